/*
 * Checks the alert audio service through the alert detail screen and directly, with a Robolectric
 * media player given a one-minute clip. Time moves only when idle() advances the main looper's
 * clock, so every assertion about buffering, progress or completion follows an explicit amount of
 * simulated seconds. The service keeps its state in static methods, which the test reads between
 * steps. The second test stops the service with a headset unplug and checks that a fresh start
 * still plays.
 */
package com.valteno.android.weatherradio.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valteno.android.WeatherData;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.store.WDTStoreManager;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.alerts.WDTLocationAlertDetailActivity;
import com.valteno.android.weatherradio.core.LicenceCheck;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class WDTAlertPlaybackServiceTest {

    /**
     * The same link is registered with ShadowMediaPlayer and handed to the service, so the player
     * finds the clip's duration and buffering delay under it.
     */
    private static final String AUDIO = "http://audio.vendor.example/a1.mp3";

    @Test
    public void anAlertsAudioBuffersPlaysSeeksPausesAndEndsOnItsScreen() {
        LicenceCheck.refuseOnce();
        // A minute of audio that takes half a second to buffer
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(60000, 500));
        WDTStoreManager.getInstance().setup();
        // The detail screen reads the alert from this map: its id, its type and the audio link it
        // plays.
        HashMap<String, Object> alert = new HashMap<String, Object>();
        alert.put("alert_id", "A1");
        alert.put("alert_type", "tow");
        alert.put("body_audio_link", AUDIO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDTLocationAlertDetailActivity.class)
                .putExtra(WDTIntentUtils.fullExtraName("alertInfo"), alert)
                .putExtra(WDTIntentUtils.fullExtraName("location"), WeatherData.norman());
        WDTLocationAlertDetailActivity screen = Robolectric.buildActivity(WDTLocationAlertDetailActivity.class, intent).setup().get();
        // Android creates and starts the service the screen started
        Robolectric.buildService(WDTAlertPlaybackService.class).create().startCommand(0, 1);
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.audioSeekbar);
        View play = screen.findViewById(R.id.playButton);

        // The first tap only starts preparing. The seek bar stays disabled until the half-second
        // preparation ends.
        play.performClick();
        assertTrue(WDTAlertPlaybackService.isPreparing());
        assertFalse(seekBar.isEnabled());
        // One second is more than the 500 ms preparation, so the player is playing afterwards.
        idle(1);
        assertTrue(WDTAlertPlaybackService.isPlaying());
        assertTrue(seekBar.isEnabled());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.audioControllerPanel).getVisibility());

        // Progress each second; the user's seek moves the player
        idle(2);
        // The seek bar's maximum is the clip's duration in milliseconds (60000), and its progress
        // tracks the service's position.
        assertEquals(60000, seekBar.getMax());
        assertEquals(WDTAlertPlaybackService.getMediaPosition(), seekBar.getProgress());
        assertTrue(seekBar.getProgress() >= 1000);
        seekBar.setProgress(30000);
        // setProgress alone does not call the listener as a user change, so the test calls it with
        // fromUser true to move the player the way a drag would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        idle(1);
        // Times show as minutes and seconds: 30000 ms played reads "0:30".
        assertEquals("0:30", ((TextView) screen.findViewById(R.id.audioTimePlayed)).getText().toString());
        assertEquals("0:29", ((TextView) screen.findViewById(R.id.audioTimeRemaining)).getText().toString());

        // Pause, resume, and the end resets the controls
        play.performClick();
        assertFalse(WDTAlertPlaybackService.isPlaying());
        play.performClick();
        assertTrue(WDTAlertPlaybackService.isPlaying());
        // Thirty more seconds carry playback past the 60-second end. Completion stops the player
        // and puts the seek bar and played label back to zero.
        idle(30);
        assertFalse(WDTAlertPlaybackService.isPlaying());
        assertEquals(0, seekBar.getProgress());
        assertEquals("0:00", ((TextView) screen.findViewById(R.id.audioTimePlayed)).getText().toString());
    }

    @Test
    public void afterAHeadsetUnplugStopsTheServiceTheNextAlertStillPlays() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(60000, 500));
        // Creates and starts the service by hand with start id 1, because Robolectric does not run
        // services it is asked to start.
        ServiceController<WDTAlertPlaybackService> first = Robolectric.buildService(WDTAlertPlaybackService.class).create().startCommand(0, 1);
        // A plug event (state 1) followed by an unplug (state 0). Only the unplug is expected to
        // make the service stop itself.
        first.get().sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle(1);
        first.get().sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle(1);
        assertTrue(shadowOf(first.get()).isStoppedBySelf());
        first.destroy();

        // The next alert screen starts the service again, and its audio plays
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        WDTAlertPlaybackService.start();
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // start() only records the request, so the new instance is built and started here with
        // start id 2.
        Robolectric.buildService(WDTAlertPlaybackService.class).create().startCommand(0, 2);
        WDTAlertPlaybackService.setupUrl(AUDIO);
        // One second covers the clip's 500 ms preparation, so the new URL is playing by now.
        idle(1);
        assertTrue(WDTAlertPlaybackService.isPlaying());
        WDTAlertPlaybackService.stopMedia();
    }

    private static void idle(int inSeconds) {
        // Advances the main looper's clock by the given seconds, running every task that falls due
        // in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(inSeconds));
    }
}
