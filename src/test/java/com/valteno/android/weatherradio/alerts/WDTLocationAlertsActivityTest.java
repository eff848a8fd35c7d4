/*
 * Drives the alerts list screen for one saved location end to end against a local server that
 * answers the alert list and the forecast feed. The list screen is opened only after the alert
 * manager holds alerts for the location's tile, so its rows come from that data. Each later step
 * reuses the same screen and list: row taps and the play button check what starts, then a changed
 * server answer and a minute of main-looper time check the poll. A second list screen, opened with
 * a deep-link extra, hands off to the detail screen, which fetches the alert text and plays its
 * audio.
 */
package com.valteno.android.weatherradio.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valteno.android.LocalServer;
import com.valteno.android.WeatherData;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.dataManagers.WDTLocationAlertManager;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;
import com.valteno.android.weatherradio.core.LicenceCheck;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WDTLocationAlertsActivityTest {

    @Test
    public void theActiveAlertsThenTheForecastOpenTheirDetailsAndPlay() throws Exception {
        // Must come before any screen is built: the first base screen that resumes is refused, and
        // only screens built after that refusal run.
        LicenceCheck.refuseOnce();
        WDTLocation norman = WeatherData.norman();
        try (LocalServer server = new LocalServer()) {
            // Two alerts, each given as type, id, a numeric value and an audio link, become two
            // rows in that order.
            server.answer(WeatherData.alertListUrl(norman), WeatherData.alerts(
                    "TOW", "A1", "1401840000", "http://audio.vendor.example/a1.mp3",
                    "FFA", "A2", "1401850000", "http://audio.vendor.example/a2.mp3"));
            server.answer(WeatherData.FEED_URL, WeatherData.FEED);
            WeatherData.saveAndComeToFront(norman);
            // Opening the screen before the manager has alerts for this tile would show a list
            // without the alert rows, so the test waits for the fetch.
            WeatherData.waitFor(() -> WDTLocationAlertManager.getInstance().alertsForTile(norman.getTileName()) != null);

            WDTLocationAlertsActivity screen = Robolectric.buildActivity(WDTLocationAlertsActivity.class,
                    WeatherData.locationIntent(WDTLocationAlertsActivity.class, norman)).setup().get();
            // Runs work posted to the main looper during setup, so the rows are laid out before
            // children are read.
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = screen.getListView();
            // Three rows: the two alerts followed by one forecast row.
            assertEquals(3, list.getCount());
            assertEquals("Norman, OK", ((TextView) screen.findViewById(R.id.sidebarContentTitle)).getText().toString());
            assertEquals("2 Active Alerts", ((TextView) screen.findViewById(R.id.mainAlertMessage)).getText().toString());
            assertEquals("Tornado Warning", label(list, 0));
            assertEquals("Flash Flood Watch", label(list, 1));
            assertEquals("Forecast", label(list, 2));
            // The nav bar's icon: today's conditions, by the feed's icon code
            WeatherData.waitFor(() -> ((ImageView) screen.findViewById(R.id.sidebarContentNavBarRightImageButton)).getDrawable() != null);
            // The feed's icon code has to resolve to this drawable. The wait above is needed
            // because the image is only set once it arrives.
            assertEquals(R.drawable.weathericons_set1_small_partly_cloudy_day, WDTCurrentConditionsMapActivityTest.resourceOf(screen, R.id.sidebarContentNavBarRightImageButton));
            // A move of the device leaves the saved location's list as it is
            WDTIntentUtils.broadcastLocalMessage("currentLocationTile");
            shadowOf(Looper.getMainLooper()).idle();

            list.getChildAt(0).performClick();
            Intent detail = shadowOf(screen).getNextStartedActivity();
            assertEquals(WDTLocationAlertDetailActivity.class.getName(), detail.getComponent().getClassName());
            // The detail screen receives the alert as a serialized map; its "alert_id" entry
            // identifies the row tapped.
            assertEquals("A1", ((HashMap<?, ?>) detail.getSerializableExtra(WDTIntentUtils.fullExtraName("alertInfo"))).get("alert_id"));
            list.getChildAt(2).performClick();
            // The trailing row opens the forecast detail, not an alert.
            assertEquals(WDTForecastDetailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

            // The row's play button plays that alert's audio
            list.getChildAt(1).findViewById(R.id.playButton).performClick();
            // The second row's button plays that row's audio link, not the first alert's.
            assertEquals("http://audio.vendor.example/a2.mp3", WDTAlertPlaybackService.getPlayerUrl());

            // The next poll (a minute on) finds one alert gone: the list follows
            server.answer(WeatherData.alertListUrl(norman), WeatherData.alerts("FFA", "A2", "1401850000", "http://audio.vendor.example/a2.mp3"));
            // Advancing the main looper's clock by 60 seconds runs the scheduled poll, which now
            // gets a one-alert answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            // Two rows is the one remaining alert plus the forecast row. The header switches to
            // the singular form.
            WeatherData.waitFor(() -> list.getCount() == 2);
            assertEquals("1 Active Alert", ((TextView) screen.findViewById(R.id.mainAlertMessage)).getText().toString());

            // A push's deep link: the list opens the alert's detail, which fetches its text and plays it
            server.answer("alerttext?ID=A2", "{\"TYPE\":\"FFA\",\"BODY\":\"FLASH FLOOD WATCH\",\"AUDIO\":\"http://audio.vendor.example/a2-full.mp3\"}");
            Intent push = WeatherData.locationIntent(WDTLocationAlertsActivity.class, norman)
                    .putExtra(WDTIntentUtils.fullExtraName("viewDetail"), "A2");
            // Setting up a list screen whose intent carries viewDetail starts the detail activity
            // straight away, without any tap.
            Intent pushed = shadowOf(Robolectric.buildActivity(WDTLocationAlertsActivity.class, push).setup().get()).getNextStartedActivity();
            assertEquals("A2", pushed.getStringExtra(WDTIntentUtils.fullExtraName("alertId")));
            WDTLocationAlertDetailActivity detailScreen = Robolectric.buildActivity(WDTLocationAlertDetailActivity.class, pushed).setup().get();
            // The audio link that plays comes from the alert-text response, not from the link in
            // the alert list. That shows the detail screen fetched the text.
            WeatherData.waitFor(() -> "http://audio.vendor.example/a2-full.mp3".equals(WDTAlertPlaybackService.getPlayerUrl()));
            assertEquals("Flash Flood Watch", ((TextView) detailScreen.findViewById(R.id.alertTitle)).getText().toString());
        }
    }

    /**
     * Reads a row's alert label by child index. ListView children count from the first visible
     * row, so the index matches the adapter position only while the list is not scrolled.
     */
    private static String label(ListView inList, int inRow) {
        View row = inList.getChildAt(inRow);
        return ((TextView) row.findViewById(R.id.alertLabel)).getText().toString();
    }
}
