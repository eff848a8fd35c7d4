/*
 * Checks that WDTVoiceForge turns a feed map into spoken text and gets audio for that text from a
 * speech service, running under Robolectric with the project's application. The map helper builds
 * nested feed maps. The speak helper calls constructForecast and waits for its listener. Each test
 * then checks the text, the saved audio file, the request the LocalServer recorded, and the error
 * text given on a failed request or an empty feed.
 */
package com.valteno.android.common.audioVideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.valteno.android.LocalServer;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.weatherradio.audio.WDTOnForecastAvailableListener;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = WDTBaseApplication.class)
public class WDTVoiceForgeTest {

    /**
     * Builds a map from alternating keys and values. An odd number of arguments reaches past the
     * array end on the last pair, and a key that is not a String fails the cast.
     */
    private static HashMap<String, Object> map(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Has the forecast spoken and returns the listener's third argument, the error text. */
    private static String speak(WDTVoiceForge forge, HashMap<String, Object> feed) throws Exception {
        // Slot 0 holds the error text, which is null on success, so slot 1 is a separate flag
        // showing that the listener ran at all.
        final String[] result = new String[2];
        WDTLocation location = new WDTLocation();
        location.setName("Home");
        forge.constructForecast(feed, location, new WDTOnForecastAvailableListener() {
            @Override
            public void onForecastAvailable(WDTVoiceForge inForge, WDTLocation inLocation, String inError) {
                result[0] = inError;
                result[1] = "called";
            }
        });
        // Polls up to 200 times at 25 ms, about five seconds, running queued main-looper work each
        // time so a callback posted to the main thread can run. The assertNotNull below fails the
        // test if the listener never fires.
        for (int i = 0; i < 200 && result[1] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result[1]);
        return result[0];
    }

    @Test
    public void theFeedsForecastIsSpokenByTheSpeechService() throws Exception {
        // The expected text below speaks the first daily entry, which has no summary_date, as
        // Today, and names the second by its weekday.
        HashMap<String, Object> feed = map(
                "current", map("wx", "Sunny", "temp_F", 72.4, "wnd_dir", "NNW", "wnd_spd_mph", 10),
                "daily", new ArrayList<Object>(Arrays.asList(
                        map("max_temp_F", 80, "min_temp_F", 60, "pop", 20),
                        map("summary_date", "06/03/2014", "max_temp_F", 82, "min_temp_F", 61, "pop", 0))));
        WDTVoiceForge forge = new WDTVoiceForge();
        String text = forge.constructReadableForecast(feed);
        // The 72.4 reading is spoken as whole degrees, 72, and the NNW code is spelled out as
        // North Northwest.
        assertEquals("Currently Sunny, 72 degrees. Wind North Northwest at 10 miles per hour."
                + " Today, high 80, low 60, 20 percent chance of precipitation."
                + " Tuesday, high 82, low 61, 0 percent chance of precipitation.", text);

        byte[] audio = {1, 2, 3, 4};
        // Answers the speech host with status 200 and four bytes, which must then be found
        // unchanged in the file named by getAudioUrl.
        try (LocalServer server = new LocalServer().answer("tts.speech-host.example", 200, audio)) {
            assertNull(speak(forge, feed));
            assertArrayEquals(audio, Files.readAllBytes(new File(forge.getAudioUrl()).toPath()));
            assertEquals("POST", server.requests.get(0).method);
            // The text travels as a POST body in a text parameter, encoded the same way Uri.encode
            // encodes it.
            assertEquals("text=" + Uri.encode(text), server.requests.get(0).body);
        }
    }

    @Test
    public void aFailingServiceOrAnEmptyFeedGivesAnErrorText() throws Exception {
        try (LocalServer server = new LocalServer()) {
            WDTVoiceForge forge = new WDTVoiceForge();
            // No answer is set on this server, so the one speech request fails: an error text
            // comes back and getAudioUrl stays null.
            assertNotNull(speak(forge, map("current", map("wx", "Rain", "temp_F", 50))));
            assertNull(forge.getAudioUrl());
            assertEquals(1, server.requests.size());
            // An empty feed gives an error without any request, which the request count staying at
            // 1 shows.
            assertNotNull(speak(forge, map()));
            assertEquals(1, server.requests.size());
        }
    }
}
