/*
 * End-to-end tests of the current-conditions screen against a local server that answers the
 * weather feed, the alert list and the speech requests. The first test covers the radar layout:
 * conditions, the alert badge and its update on the next poll, and the embedded map and its tap.
 * It then covers the forecast tabs, the layout without a map, spoken forecast playback and the
 * badge's link to the location's alerts. The second test opens the screen with no location and
 * checks that it fills in once a GPS fix arrives. The static helpers app, text and resourceOf are
 * shared with the other alert screen tests in this package.
 */
package com.valteno.android.weatherradio.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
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
import com.valteno.android.common.location.WDTLocationTracker;
import com.valteno.android.common.maps.WDTMosaicOverlay;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;
import com.valteno.android.weatherradio.core.LicenceCheck;
import com.valteno.android.weatherradio.map.WDTMapActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WDTCurrentConditionsMapActivityTest {

    @Test
    public void theFeedFillsTheConditionsAndForecastUnderTheAlertBadgeAndTheRadar() throws Exception {
        LicenceCheck.refuseOnce();
        WDTLocation norman = WeatherData.norman();
        // try-with-resources closes the server at the end, even when an assertion fails.
        try (LocalServer server = new LocalServer()) {
            // The first alert list answer holds one alert of type TOW with id A1.
            server.answer(WeatherData.alertListUrl(norman), WeatherData.alerts("TOW", "A1", "1401840000", "http://audio.vendor.example/a1.mp3"));
            server.answer(WeatherData.FEED_URL, WeatherData.FEED);
            WeatherData.saveAndComeToFront(norman);
            // Waits until the alert manager holds alerts for Norman's tile, so the screen opens
            // with them already loaded.
            WeatherData.waitFor(() -> WDTLocationAlertManager.getInstance().alertsForTile(norman.getTileName()) != null);

            // The sidebar's location row (its config shows the radar)
            WDTCurrentConditionsMapActivity screen = Robolectric.buildActivity(WDTCurrentConditionsMapActivity.class,
                    WeatherData.locationIntent(WDTCurrentConditionsMapActivity.class, norman)).setup().get();
            ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.listView);
            // Waits until the list holds its two groups before any of the views are read.
            WeatherData.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);

            assertEquals(R.drawable.weathericons_set1_big_partly_cloudy_day, resourceOf(screen, R.id.currentWeatherIcon));
            assertEquals("72\u00b0", text(screen, R.id.currentWeatherTemp));
            assertEquals("Partly Cloudy", text(screen, R.id.currentWeatherText));
            // The tab row lies below both the icon and the conditions text
            int tabsTop = windowY(screen.findViewById(R.id.liveRadarOuterLayout), 0);
            assertTrue(tabsTop >= windowY(screen.findViewById(R.id.currentWeatherIcon), 1));
            assertTrue(tabsTop >= windowY(screen.findViewById(R.id.currentWeatherText), 1));
            assertEquals(R.drawable.alert_badge_red, resourceOf(screen, R.id.sidebarContentNavBarRightImageButton));
            // The count view is found by its tag "alertCount"; its text is the number of alerts.
            assertEquals("1", ((TextView) screen.findViewById(R.id.navBarFrame).findViewWithTag("alertCount")).getText().toString());

            // The next poll finds no alerts: a grey badge and no count; a move of the device
            // leaves the saved location as it is
            server.answer(WeatherData.alertListUrl(norman), WeatherData.alerts());
            // Moves the main looper forward 60 seconds so the poll timer runs; waitFor then waits
            // for the badge to change.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            WeatherData.waitFor(() -> resourceOf(screen, R.id.sidebarContentNavBarRightImageButton) == R.drawable.alert_badge_grey);
            // With no alerts the count view is removed, so the tag lookup returns null.
            assertNull(screen.findViewById(R.id.navBarFrame).findViewWithTag("alertCount"));
            // After this broadcast the title still shows the saved location.
            WDTIntentUtils.broadcastLocalMessage("currentLocationTile");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Norman, OK", text(screen, R.id.sidebarContentTitle));

            // The radar tab shows the embedded map, which fetched tiles redraw; a tap opens the full map
            MapView map = (MapView) screen.findViewById(R.id.mapView);
            assertEquals(View.VISIBLE, map.getVisibility());
            // The mosaic overlay is the map's first overlay.
            assertTrue(map.getOverlays().get(0) instanceof WDTMosaicOverlay);
            // The application holds this very MapView instance.
            assertSame(map, WDTBaseApplication.getInstance().getMapView());
            // Waits until the map has asked for radar frames.
            WeatherData.waitFor(() -> !server.requestsTo("valid_frames?products=radar").isEmpty());
            long time = SystemClock.uptimeMillis();
            // An ACTION_UP event at (10, 10) alone is treated as the tap that opens the full map.
            map.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, 10, 0));
            Intent full = shadowOf(screen).getNextStartedActivity();
            assertEquals(WDTMapActivity.class.getName(), full.getComponent().getClassName());
            // The full map's config is JSON carried in the "config" extra.
            WDTJsonMap config = new WDTJsonMap(full.getStringExtra(WDTIntentUtils.fullExtraName("config")));
            assertTrue(config.getBoolean("isModal"));
            // The latitude is compared within 1e-5 because it is a double.
            assertEquals(35.2226, config.getJsonMap("defaultLocation").getDouble("lat"), 1e-5);

            // The daily rows, under the forecast tab; the hourly tab expands them into hours
            screen.findViewById(R.id.button3).performClick();
            // Switching to the forecast tab hides the map (GONE).
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, map.getVisibility());
            assertEquals("Today", rowText(list, 0, R.id.forecastTitle));
            assertEquals("80\u00b0", rowText(list, 0, R.id.maxTemp));
            // Rows 1 and 2 are hours that follow "Today", before the next day at row 3; rowText
            // counts rows across groups and children.
            assertEquals("2 PM", rowText(list, 1, R.id.forecastTitle));
            assertEquals("3 PM", rowText(list, 2, R.id.forecastTitle));
            assertEquals("Wed", rowText(list, 3, R.id.forecastTitle));
            assertEquals("60%", rowText(list, 3, R.id.popPct));

            // Without the radar the conditions scroll as the list's first row: a tap shows the
            // details and the hours under each day, a row's tap goes back to the days
            Intent noMap = WeatherData.locationIntent(WDTCurrentConditionsMapActivity.class, norman)
                    .putExtra(WDTIntentUtils.fullExtraName("config"), "{\"showMap\":false}");
            WDTCurrentConditionsMapActivity simple = Robolectric.buildActivity(WDTCurrentConditionsMapActivity.class, noMap).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ExpandableListView days = (ExpandableListView) simple.findViewById(R.id.listView);
            View details = simple.findViewById(R.id.column1);
            // INVISIBLE hides the details but keeps their space in the layout.
            assertEquals(View.INVISIBLE, details.getVisibility());
            // Child 0 is the conditions row; idling for 2 seconds lets the delayed work after the
            // click run.
            days.getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(View.VISIBLE, details.getVisibility());
            assertEquals("NNW @ 10 mph", text(simple, R.id.weatherCondValueWind));
            assertEquals("10 miles", text(simple, R.id.weatherCondValueVisibility));
            assertEquals("Observed At 1:07 pm", text(simple, R.id.weatherCondValueObservedAt));
            assertEquals(R.drawable.weathericons_set1_current_small_wind, resourceOf(simple, R.id.weatherCondValueWindIcon));
            // getCount includes the conditions row, so 1 is taken off: 5 rows below it.
            assertEquals(5, days.getCount() - 1);
            days.performItemClick(days.getChildAt(1), 1, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // After the row tap, 2 rows are left below the conditions row, and the details are
            // hidden again.
            assertEquals(2, days.getCount() - 1);
            assertEquals(View.INVISIBLE, details.getVisibility());

            // The forecast is spoken and played; the badge opens the location's alerts instead
            server.answer("tts.speech-host.example", 200, new byte[] {1, 2, 3});
            View play = simple.findViewById(R.id.playButton);
            play.performClick();
            WeatherData.waitFor(() -> WDTAlertPlaybackService.getPlayerUrl() != null);
            String forecast = WDTAlertPlaybackService.getPlayerUrl();
            // The player URL is a local file path, and that file exists.
            assertTrue(new File(forecast).exists());
            // Paused, then an alert's audio in the player (from the alerts list): play is the forecast again
            play.performClick();
            WDTAlertPlaybackService.setupUrl("http://audio.vendor.example/a1.mp3");
            play.performClick();
            // The third click plays the forecast again from the same file path.
            assertEquals(forecast, WDTAlertPlaybackService.getPlayerUrl());
            simple.findViewById(R.id.sidebarContentNavBarRightImageButton).performClick();
            Intent alerts = shadowOf(simple).getNextStartedActivity();
            assertEquals(WDTLocationAlertsActivity.class.getName(), alerts.getComponent().getClassName());
            assertEquals("Norman, OK", ((WDTLocation) alerts.getParcelableExtra(WDTIntentUtils.fullExtraName("location"))).getName());
            // Opening the alerts screen finishes this one.
            assertTrue(simple.isFinishing());
        }
    }

    @Test
    public void withLocationOnAndNoFixTheScreenWaitsForTheFirstFix() throws Exception {
        LicenceCheck.refuseOnce();
        try (LocalServer server = new LocalServer()) {
            server.answer(WeatherData.FEED_URL, WeatherData.FEED);
            // As the launch opens it: the sidebar row's config, no location
            Intent noFix = WeatherData.locationIntent(WDTCurrentConditionsMapActivity.class, null);
            ActivityController<WDTCurrentConditionsMapActivity> controller = Robolectric.buildActivity(WDTCurrentConditionsMapActivity.class, noFix).setup();
            // The screen receives an alerts change and then a pause and resume, all before any fix
            // exists.
            WDTIntentUtils.broadcastLocalMessage("locationAlertsChanged");
            shadowOf(Looper.getMainLooper()).idle();
            controller.pause().resume();

            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(35.2226);
            fix.setLongitude(-97.4395);
            // The current time keeps the fix fresh.
            fix.setTime(System.currentTimeMillis());
            WDTLocationTracker.getInstance().updateLocation(fix);
            // The temperature appears only after the fix has been turned into a location and the
            // feed has been read for it.
            WeatherData.waitFor(() -> "72\u00b0".equals(text(controller.get(), R.id.currentWeatherTemp)));
            assertTrue(((MapView) controller.get().findViewById(R.id.mapView)).getOverlays().get(0) instanceof WDTMosaicOverlay);
        }
    }

    static android.app.Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    static String text(android.app.Activity inScreen, int inId) {
        return ((TextView) inScreen.findViewById(inId)).getText().toString();
    }

    static int resourceOf(android.app.Activity inScreen, int inId) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so tests compare
        // ids instead of images.
        return shadowOf(((ImageView) inScreen.findViewById(inId)).getDrawable()).getCreatedFromResId();
    }

    /** The view's top (0) or bottom (1) in its window. */
    private static int windowY(View inView, int inBottom) {
        int[] location = new int[2];
        inView.getLocationInWindow(location);
        // Top plus height times 0 or 1; for example, a top of 40 and a height of 30 give 40 for
        // the top or 70 for the bottom.
        return location[1] + inBottom * inView.getHeight();
    }

    private static String rowText(ExpandableListView inList, int inRow, int inId) {
        // getAdapter is the list's flat adapter, so inRow counts group and child rows together;
        // each call builds a new row view, with no view to reuse.
        return ((TextView) inList.getAdapter().getView(inRow, null, inList).findViewById(inId)).getText().toString();
    }
}
