/*
 * Checks that WDTLocationAlertManager polls the alert lists of saved locations and of the media
 * station once a minute while the app is in front, announcing each changed tile through a local
 * broadcast. The first test drives that cycle on the main looper's clock: a first fetch for two
 * locations and the station, a later minute where one list fails, and no more polling once the
 * app-state service is destroyed. The second test stops the timer and calls refresh by hand, to
 * show that an unreadable page sets an error that a later good answer clears.
 */
package com.valteno.android.common.dataManagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.valteno.android.LocalServer;
import com.valteno.android.WeatherData;
import com.valteno.android.common.application.WDTApplicationStateService;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.location.WDTTileHelper;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.utils.WDTBuildInfo;
import com.valteno.android.common.utils.WDTIntentUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class WDTLocationAlertManagerTest {

    @Test
    public void savedLocationsAndTheStationArePolledEachMinuteWhileTheAppIsInFront() throws Exception {
        WDTBuildInfo.PRODUCTION_URLS = false; // the station's alerts come from the plain-http staging API
        WDTLocation norman = WeatherData.norman();
        // Moore starts as a copy of Norman's location and is moved north, so its tile name is
        // worked out again from the new latitude and differs from Norman's.
        WDTLocation moore = WeatherData.norman();
        moore.setName("Moore, OK");
        moore.setLatitude(35.3395f);
        moore.setTileName(WDTTileHelper.getTileNameForLocation(moore));
        final ArrayList<String> changed = new ArrayList<String>();
        // Collects the tileName extra of each locationAlertsChanged broadcast, one entry per
        // announcement, so the test can count announcements and see which tiles they named.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context inContext, Intent inIntent) {
                changed.add(inIntent.getStringExtra("tileName"));
            }
        }, new IntentFilter(WDTIntentUtils.fullActionName("locationAlertsChanged")));

        try (LocalServer server = new LocalServer()) {
            // Norman gets two alerts and Moore two others, each with an id, a time and an audio
            // link, while the station AW001 gets one active message.
            server.answer(WeatherData.alertListUrl(norman), WeatherData.alerts(
                    "TOW", "A1", "1401840000", "http://audio.vendor.example/a1.mp3", "SVA", "A2", "1401840000", "http://audio.vendor.example/a2.mp3"));
            server.answer(WeatherData.alertListUrl(moore), WeatherData.alerts(
                    "WSY", "A3", "1401840000", "http://audio.vendor.example/a3.mp3", "FFA", "A4", "1401840000", "http://audio.vendor.example/a4.mp3"));
            server.answer("alerts/stations/AW001/active", "{\"active_alerts\":[{\"id\":\"M1\",\"subject\":\"Schools closed\"}]}");
            // Moore is saved as a location before Norman is saved and brought to the front, so
            // both tiles are polled along with the station.
            WDTPrefs.saveLocation(moore);
            WeatherData.saveAndComeToFront(norman);
            WDTLocationAlertManager alerts = WDTLocationAlertManager.getInstance();
            // Three announcements are expected, one for each location tile and one for the
            // station.
            WeatherData.waitFor(() -> changed.size() == 3);
            assertTrue(changed.containsAll(Arrays.asList(norman.getTileName(), moore.getTileName(), "AW001")));

            // Status and badge: the count, and the most severe (warning, watch, advisory)
            assertEquals("2", alerts.statusStringForTile(norman.getTileName()));
            // Norman's list yields the warning level and Moore's the watch level.
            assertEquals(WDTLocationAlertManager.ALERT_LEVEL_WARNING, alerts.alertLevelForTile(norman.getTileName()));
            assertEquals(WDTLocationAlertManager.ALERT_LEVEL_WATCH, alerts.alertLevelForTile(moore.getTileName()));
            assertEquals("Schools closed", alerts.alertsForTile("AW001").get(0).get(WDTLocationAlertManager.KEY_MEDIAALERT_SUBJECT));
            // A tile whose list was never fetched shows an empty status rather than a zero.
            assertEquals("", alerts.statusStringForTile("LLG0000000000"));

            // A minute on: asked again; what did not change is not announced, a failure is
            server.answer(WeatherData.alertListUrl(moore), 500, new byte[0]);
            // Cleared so that only announcements from this minute's poll are counted.
            changed.clear();
            // Advancing the main looper by sixty seconds fires the next poll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            // Four alertlist requests in all: two from the first poll and two from this one.
            WeatherData.waitFor(() -> server.requestsTo("alertlist").size() == 4 && !changed.isEmpty());
            // The short sleep and idle let any further announcement land before the list is
            // compared, so the check that only Moore was announced is not made too early.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            // Norman's unchanged list brings no announcement, while Moore's failed fetch does.
            assertEquals(Arrays.asList(moore.getTileName()), changed);
            assertNotNull(alerts.errorForTile(moore.getTileName()));
            // A failed tile shows ! as its status.
            assertEquals("!", alerts.statusStringForTile(moore.getTileName()));
            assertEquals(WDTLocationAlertManager.ALERT_LEVEL_WATCH, alerts.alertLevelForTile(moore.getTileName())); // the error level

            // Out of the front (the last screen unbinds the app-state service): no more polling
            ServiceController<WDTApplicationStateService> state = Robolectric.buildService(WDTApplicationStateService.class);
            // Creating and then destroying the app-state service takes the app out of the front,
            // as the last screen's unbind would.
            state.create().destroy();
            // Three minutes pass with no new alertlist request, so the count stays at four.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
            Thread.sleep(300);
            assertEquals(4, server.requestsTo("alertlist").size());
        }
    }

    @Test
    public void anUnreadableAlertListShowsAnErrorAndIsAskedAgain() throws Exception {
        WDTLocation norman = WeatherData.norman();
        // A shifted latitude gives Norman a tile name of its own, worked out again from the new
        // position.
        norman.setLatitude(35.1f);
        norman.setTileName(WDTTileHelper.getTileNameForLocation(norman));
        try (LocalServer server = new LocalServer()) {
            // a page that is not the feed, as a proxy or a maintenance page gives
            server.answer(WeatherData.alertListUrl(norman), "<html>Down for maintenance</html>");
            WeatherData.saveAndComeToFront(norman);
            WDTLocationAlertManager alerts = WDTLocationAlertManager.getInstance();
            alerts.stopUpdating(); // the minute's refresh is called by hand below
            // refresh asks for the lists at once; waitFor then polls until the status turns to !.
            alerts.refresh();
            // An HTML page that cannot be read as the alert feed counts as an error, so the tile
            // shows !.
            WeatherData.waitFor(() -> "!".equals(alerts.statusStringForTile(norman.getTileName())));

            // With a single alert answered, the next refresh replaces the error with the count 1,
            // so an error does not stick once the feed reads again.
            server.answer(WeatherData.alertListUrl(norman), WeatherData.alerts("TOW", "A1", "1401840000", "http://audio.vendor.example/a1.mp3"));
            alerts.refresh();
            WeatherData.waitFor(() -> "1".equals(alerts.statusStringForTile(norman.getTileName())));
            // Destroying the app-state service takes the app out of the front at the end of the
            // test.
            Robolectric.buildService(WDTApplicationStateService.class).create().destroy();
        }
    }
}
