/*
 * Tests background location tracking along its whole chain. The tracker schedules a repeating
 * wake-up alarm, and the alarm starts WDTLocationService. The service registers for provider
 * updates, and an accepted fix reaches the push API as a device PUT. The first test maps the
 * accuracy levels to alarm intervals and checks that the alarm goes when tracking moves to the
 * foreground or is turned off. The other two fire the alarm's PendingIntent by hand and build the
 * service from the intent it started. One feeds GPS fixes and the other lets the poll time out.
 * Both then check the tracker's last accepted location, and that the service stops itself.
 */
package com.valteno.android.weatherradio.service.location;

import static com.valteno.android.WeatherData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.valteno.android.LocalServer;
import com.valteno.android.common.location.WDTLocationTracker;
import com.valteno.android.common.location.WDTTileHelper;
import com.valteno.android.common.networking.WDTLocationReporter;
import com.valteno.android.common.networking.WDTMASManager;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.utils.WDTBuildInfo;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

/** Background tracking: the tracker's alarm, the service polling the providers, the receiver, the reporter. */
@RunWith(RobolectricTestRunner.class)
public class WDTLocationServiceTest {

    /**
     * The Robolectric application, refreshed before each test.
     */
    private Application mApp;
    /**
     * The shadow of the alarm manager, used to read and fire the alarms the tracker sets.
     */
    private ShadowAlarmManager mAlarms;

    @Before
    public void locationOn() {
        mApp = RuntimeEnvironment.getApplication();
        // the manifest's location permissions are granted at install
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Taken after the permission grant, but still before any tracker call, so every alarm the
        // test causes shows up here.
        mAlarms = shadowOf(mApp.getSystemService(AlarmManager.class));
        // Background tracking starts on in every test; the first test turns it off at the end.
        WDTPrefs.setBooleanForKey(true, "backgroundTracking");
        WDTPrefs.synchronize();
    }

    @Test
    public void theIntervalFollowsTheAccuracyLevelAndStopsWithTracking() {
        WDTLocationTracker tracker = WDTLocationTracker.getInstance();
        // Levels 0, 1 and 2 give 60, 30 and 15 minutes; for example, level 1 is 30 × 60000 =
        // 1,800,000 ms.
        int[] minutes = {60, 30, 15};
        for (int level = 0; level < 3; level++) {
            WDTPrefs.setIntegerForKey(level, "backgroundTrackingAccuracy");
            WDTPrefs.synchronize();
            // Passing false asks for background updating, which is the alarm path.
            tracker.startUpdating(false);
            // Still one alarm after the level changes, so each reschedule replaces the previous
            // alarm rather than adding another.
            assertEquals(1, mAlarms.getScheduledAlarms().size());
            ShadowAlarmManager.ScheduledAlarm alarm = mAlarms.getNextScheduledAlarm();
            assertEquals(minutes[level] * 60000L, alarm.interval);
            // An elapsed-realtime wakeup alarm fires even while the device sleeps.
            assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        }
        // back in front, the providers are followed instead
        tracker.startUpdating(true);
        // Foreground updating cancels the alarm.
        assertNull(mAlarms.getNextScheduledAlarm());
        WDTPrefs.setBooleanForKey(false, "backgroundTracking");
        WDTPrefs.synchronize();
        tracker.startUpdating(false);
        // With background tracking off, a background start schedules nothing.
        assertNull(mAlarms.getNextScheduledAlarm());
    }

    @Test
    public void theAlarmPollsTheProvidersAndTheFixReachesThePushApi() throws Exception {
        // A static switch, left false for later tests in the same JVM.
        WDTBuildInfo.PRODUCTION_URLS = false;
        // a device online before the app went to the background
        WDTPrefs.setStringForKey("dev1", "PUSH_UUID");
        // With "masRunning" true and a stored PUSH_UUID, startIfWasRunning takes the device online
        // as "dev1".
        WDTPrefs.setBooleanForKey(true, "masRunning");
        WDTPrefs.synchronize();
        // Answering the device path lets the device's requests succeed, and the server's log later
        // shows the location PUT.
        try (LocalServer server = new LocalServer().answer("/devices/dev1", "{\"apiVersion\":\"1.0\"}")) {
            WDTMASManager.getInstance().startIfWasRunning();
            // The reporter is created before any fix arrives, so it exists when the tracker
            // accepts one.
            WDTLocationReporter.getInstance();
            WDTLocationTracker.getInstance().startUpdating(false);
            // Sending the alarm's PendingIntent stands in for the alarm firing; idling the main
            // looper then runs the receiver, which starts the service.
            mAlarms.getNextScheduledAlarm().operation.send();
            shadowOf(Looper.getMainLooper()).idle();
            Intent start = shadowOf(mApp).getNextStartedService();
            assertEquals(WDTLocationService.class.getName(), start.getComponent().getClassName());
            // onStartCommand is called with flags 0 and startId 1; the service begins polling the
            // providers from there.
            WDTLocationService service = Robolectric.buildService(WDTLocationService.class, start).create().startCommand(0, 1).get();

            LocationManager locations = mApp.getSystemService(LocationManager.class);
            // The providers are registered off the test thread, so the test waits for exactly one
            // GPS listener before simulating a fix.
            waitFor(() -> shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size() == 1);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(35.2226);
            fix.setLongitude(-97.4395);
            // The fix is stamped with the current time, so it counts as recent.
            fix.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(fix);
            // The PUT body must carry the tile computed from the same fix, in the "tileName" JSON
            // field.
            String tile = "\"tileName\":\"" + WDTTileHelper.getTileNameForLocation(fix) + "\"";
            waitFor(() -> server.requestsTo("/devices/dev1").stream().anyMatch(r -> r.method.equals("PUT") && r.body.contains(tile)));
            // Once reported, the fix is the tracker's last accepted location.
            assertEquals(fix, WDTLocationTracker.getInstance().lastAcceptedLocation());

            // a second fix ends the poll: the wake lock goes and the service stops
            Location next = new Location(fix);
            // One second later, so the second fix is a distinct and newer location from the same
            // place.
            next.setTime(fix.getTime() + 1000);
            shadowOf(locations).simulateLocation(next);
            waitFor(() -> shadowOf(service).isStoppedBySelf() && next.equals(WDTLocationTracker.getInstance().lastAcceptedLocation()));
            // The service drops its wake lock as it stops.
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        }
    }

    @Test
    public void aPollThatTimesOutGivesTheTrackerTheLastKnownFix() throws Exception {
        LocationManager locations = mApp.getSystemService(LocationManager.class);
        Location last = new Location(LocationManager.NETWORK_PROVIDER);
        last.setLatitude(36.1540);
        last.setLongitude(-95.9928);
        last.setTime(System.currentTimeMillis());
        // The network provider's last known fix is the only location the poll can fall back on.
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, last);
        WDTLocationTracker.getInstance().updateLocation(null); // no fix yet
        WDTLocationTracker.getInstance().startUpdating(false);
        mAlarms.getNextScheduledAlarm().operation.send();
        // As in the previous test, idling runs the receiver that starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(mApp).getNextStartedService();
        WDTLocationService service = Robolectric.buildService(WDTLocationService.class, start).create().startCommand(0, 1).get();
        // The poll is registered but gets no fix, so only the timeout can end it.
        waitFor(() -> shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size() == 1);

        // no fix within the 30 seconds: the providers' last known one is the poll's answer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Thirty seconds of main-looper time fire the poll's timeout, after which the service
        // stops itself.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // The fallback fix is the network provider's last known one, even though the GPS listener
        // was the one registered.
        assertEquals(last, WDTLocationTracker.getInstance().lastAcceptedLocation());
    }
}
