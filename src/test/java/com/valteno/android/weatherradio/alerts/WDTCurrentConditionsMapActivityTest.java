package com.valteno.android.weatherradio.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.valteno.android.LocalServer;
import com.valteno.android.WeatherData;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.dataManagers.WDTLocationAlertManager;
import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.maps.WDTMosaicOverlay;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;
import com.valteno.android.weatherradio.core.LicenceCheck;
import com.valteno.android.weatherradio.map.WDTMapActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WDTCurrentConditionsMapActivityTest {

    @Test
    public void theFeedFillsTheConditionsAndForecastUnderTheAlertBadgeAndTheRadar() throws Exception {
        LicenceCheck.refuseOnce();
        WDTLocation norman = WeatherData.norman();
        try (LocalServer server = new LocalServer()) {
            server.answer(WeatherData.alertListUrl(norman), WeatherData.alerts("TOW", "A1", "1401840000", "http://audio.vendor.example/a1.mp3"));
            server.answer(WeatherData.FEED_URL, WeatherData.FEED);
            WeatherData.saveAndComeToFront(norman);
            WeatherData.waitFor(() -> WDTLocationAlertManager.getInstance().alertsForTile(norman.getTileName()) != null);

            // The sidebar's location row (its config shows the radar)
            WDTCurrentConditionsMapActivity screen = Robolectric.buildActivity(WDTCurrentConditionsMapActivity.class,
                    WeatherData.locationIntent(WDTCurrentConditionsMapActivity.class, norman)).setup().get();
            ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.listView);
            WeatherData.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);

            assertEquals(R.drawable.weathericons_set1_big_partly_cloudy_day, resourceOf(screen, R.id.currentWeatherIcon));
            assertEquals("72\u00b0", text(screen, R.id.currentWeatherTemp));
            assertEquals("Partly Cloudy", text(screen, R.id.currentWeatherText));
            assertEquals(R.drawable.alert_badge_red, resourceOf(screen, R.id.sidebarContentNavBarRightImageButton));
            assertEquals("1", ((TextView) screen.findViewById(R.id.navBarFrame).findViewWithTag("alertCount")).getText().toString());

            // The radar tab shows the embedded map, which fetched tiles redraw; a tap opens the full map
            MapView map = (MapView) screen.findViewById(R.id.mapView);
            assertEquals(View.VISIBLE, map.getVisibility());
            assertTrue(map.getOverlays().get(0) instanceof WDTMosaicOverlay);
            assertSame(map, WDTBaseApplication.getInstance().getMapView());
            WeatherData.waitFor(() -> !server.requestsTo("valid_frames?products=radar").isEmpty());
            long time = SystemClock.uptimeMillis();
            map.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, 10, 0));
            Intent full = shadowOf(screen).getNextStartedActivity();
            assertEquals(WDTMapActivity.class.getName(), full.getComponent().getClassName());
            WDTJsonMap config = new WDTJsonMap(full.getStringExtra(WDTIntentUtils.fullExtraName("config")));
            assertTrue(config.getBoolean("isModal"));
            assertEquals(35.2226, config.getJsonMap("defaultLocation").getDouble("lat"), 1e-5);

            // The daily rows, under the forecast tab; the hourly tab expands them into hours
            screen.findViewById(R.id.button3).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, map.getVisibility());
            assertEquals("Today", rowText(list, 0, R.id.forecastTitle));
            assertEquals("80\u00b0", rowText(list, 0, R.id.maxTemp));
            assertEquals("2 PM", rowText(list, 1, R.id.forecastTitle));
            assertEquals("3 PM", rowText(list, 2, R.id.forecastTitle));
            assertEquals("Wed", rowText(list, 3, R.id.forecastTitle));
            assertEquals("60%", rowText(list, 3, R.id.popPct));

            // Without the radar the conditions scroll as the list's first row: a tap shows the
            // details and the hours under each day, a row's tap goes back to the days
            Intent noMap = WeatherData.locationIntent(WDTCurrentConditionsMapActivity.class, norman)
                    .putExtra(WDTIntentUtils.fullExtraName("config"), "{\"showMap\":false}");
            screen = Robolectric.buildActivity(WDTCurrentConditionsMapActivity.class, noMap).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ExpandableListView days = (ExpandableListView) screen.findViewById(R.id.listView);
            View details = screen.findViewById(R.id.column1);
            assertEquals(View.INVISIBLE, details.getVisibility());
            days.getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            assertEquals(View.VISIBLE, details.getVisibility());
            assertEquals("NNW @ 10 mph", text(screen, R.id.weatherCondValueWind));
            assertEquals("10 miles", text(screen, R.id.weatherCondValueVisibility));
            assertEquals("Observed At 1:07 pm", text(screen, R.id.weatherCondValueObservedAt));
            assertEquals(R.drawable.weathericons_set1_current_small_wind, resourceOf(screen, R.id.weatherCondValueWindIcon));
            assertEquals(5, days.getCount() - 1);
            days.performItemClick(days.getChildAt(1), 1, 0);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            assertEquals(2, days.getCount() - 1);
            assertEquals(View.INVISIBLE, details.getVisibility());

            // The forecast is spoken and played; the badge opens the location's alerts instead
            server.answer("tts.speech-host.example", 200, new byte[] {1, 2, 3});
            screen.findViewById(R.id.playButton).performClick();
            WeatherData.waitFor(() -> WDTAlertPlaybackService.getPlayerUrl() != null);
            assertTrue(new File(WDTAlertPlaybackService.getPlayerUrl()).exists());
            screen.findViewById(R.id.sidebarContentNavBarRightImageButton).performClick();
            Intent alerts = shadowOf(screen).getNextStartedActivity();
            assertEquals(WDTLocationAlertsActivity.class.getName(), alerts.getComponent().getClassName());
            assertEquals("Norman, OK", ((WDTLocation) alerts.getParcelableExtra(WDTIntentUtils.fullExtraName("location"))).getName());
            assertTrue(screen.isFinishing());
        }
    }

    static android.app.Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    static String text(android.app.Activity inScreen, int inId) {
        return ((TextView) inScreen.findViewById(inId)).getText().toString();
    }

    static int resourceOf(android.app.Activity inScreen, int inId) {
        return shadowOf(((ImageView) inScreen.findViewById(inId)).getDrawable()).getCreatedFromResId();
    }

    private static String rowText(ExpandableListView inList, int inRow, int inId) {
        return ((TextView) inList.getChildAt(inRow).findViewById(inId)).getText().toString();
    }
}
