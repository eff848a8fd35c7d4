/*
 * Tests the forecast detail screen as the alerts list opens it. With the feed and radar frames
 * served, the screen shows the forecast as text over a radar map at zoom 9, speaks it through the
 * playback service on play and shows the player's progress in its seek bar. The second test checks
 * that the radar keeps asking for new frames after a pause and resume. app() and text() come from
 * WDTCurrentConditionsMapActivityTest.
 */
package com.valteno.android.weatherradio.alerts;

import static com.valteno.android.weatherradio.alerts.WDTCurrentConditionsMapActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;

import com.google.android.maps.MapView;
import com.valteno.android.LocalServer;
import com.valteno.android.WeatherData;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.store.WDTStoreManager;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;
import com.valteno.android.weatherradio.core.LicenceCheck;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class WDTForecastDetailActivityTest {

    @Test
    public void theReadableForecastOverTheRadarIsSpokenOnPlay() throws Exception {
        LicenceCheck.refuseOnce();
        WDTLocation norman = WeatherData.norman();
        try (LocalServer server = new LocalServer()) {
            server.answer(WeatherData.FEED_URL, WeatherData.FEED);
            server.answer("valid_frames?products=lowaltradarcontours", WeatherData.frames("lowaltradarcontours"));
            // The speech answer is three bytes, which become the spoken forecast's file.
            server.answer("tts.speech-host.example", 200, new byte[] {1, 2, 3});
            WeatherData.saveAndComeToFront(norman);
            // Done before play is pressed; in WDTLocationAlertDetailActivityTest a play before
            // this setup opened the store instead.
            WDTStoreManager.getInstance().setup();

            // As the alerts list's forecast row opens it
            Intent intent = new Intent(WDTCurrentConditionsMapActivityTest.app(), WDTForecastDetailActivity.class)
                    .putExtra(WDTIntentUtils.fullExtraName("location"), norman);
            WDTForecastDetailActivity screen = Robolectric.buildActivity(WDTForecastDetailActivity.class, intent).setup().get();
            // The body is filled only once the feed has been read, so the test waits for it before
            // checking.
            WeatherData.waitFor(() -> text(screen, R.id.alertBody).startsWith("CURRENTLY"));
            assertEquals("Forecast", text(screen, R.id.alertTitle));
            // The forecast text is written out in capitals as spoken sentences.
            assertTrue(text(screen, R.id.alertBody).startsWith("CURRENTLY PARTLY CLOUDY, 72 DEGREES. FEELS LIKE 74 DEGREES. WIND NORTH NORTHWEST AT 10 MILES PER HOUR. TODAY, HIGH 80"));
            assertEquals(9, ((MapView) screen.findViewById(R.id.mapView)).getZoomLevel());
            // Waits for a tile request for the contour product at the served frame time.
            WeatherData.waitFor(() -> !server.requestsTo("swarmweb/tile/lowaltradarcontours/2014-06-03T12:25:00/7/").isEmpty());

            // The spoken forecast (a minute long) plays; the screen follows the player's messages
            ShadowMediaPlayer.setMediaInfoProvider(inSource -> new ShadowMediaPlayer.MediaInfo(60000, 500));
            // Creates and starts the playback service so play has a player to use.
            Robolectric.buildService(WDTAlertPlaybackService.class).create().startCommand(0, 1);
            screen.findViewById(R.id.playButton).performClick();
            WeatherData.waitFor(() -> WDTAlertPlaybackService.getPlayerUrl() != null);
            assertTrue(new File(WDTAlertPlaybackService.getPlayerUrl()).exists());
            // The first speech request carries a non-empty body.
            assertFalse(server.requestsTo("tts.speech-host.example").get(0).body.isEmpty());
            // Three seconds cover the 500 ms preparation and let the player's messages reach the
            // screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            SeekBar seekBar = (SeekBar) screen.findViewById(R.id.audioSeekbar);
            assertTrue(seekBar.isEnabled());
            assertEquals(60000, seekBar.getMax());
            // The seek bar's progress matches the service's reported position.
            assertEquals(WDTAlertPlaybackService.getMediaPosition(), seekBar.getProgress());
        }
    }

    @Test
    public void theRadarKeepsRefreshingAfterAPause() throws Exception {
        LicenceCheck.refuseOnce();
        WDTLocation norman = WeatherData.norman();
        try (LocalServer server = new LocalServer()) {
            server.answer(WeatherData.FEED_URL, WeatherData.FEED);
            server.answer("valid_frames?products=lowaltradarcontours", WeatherData.frames("lowaltradarcontours"));
            WeatherData.saveAndComeToFront(norman);
            Intent intent = new Intent(WDTCurrentConditionsMapActivityTest.app(), WDTForecastDetailActivity.class)
                    .putExtra(WDTIntentUtils.fullExtraName("location"), norman);
            ActivityController<WDTForecastDetailActivity> controller = Robolectric.buildActivity(WDTForecastDetailActivity.class, intent).setup();
            WeatherData.waitFor(() -> text(controller.get(), R.id.alertBody).startsWith("CURRENTLY"));
            WeatherData.waitFor(() -> !server.requestsTo("swarmweb/tile/lowaltradarcontours/").isEmpty());
            // The number of frame requests before the pause; the check below needs it to grow.
            int frameRequests = server.requestsTo("valid_frames?products=lowaltradarcontours").size();

            // A dialog over the screen pauses it; back in front, the radar refreshes on its timer
            controller.pause().resume();
            // Two minutes of main looper time give the refresh timer room to fire after resume.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
            WeatherData.waitFor(() -> server.requestsTo("valid_frames?products=lowaltradarcontours").size() > frameRequests);
        }
    }
}
