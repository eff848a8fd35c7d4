/*
 * Robolectric tests of the app's start, run with staging URLs against a LocalServer that has no
 * answers registered. Each splash is built from the launcher intent or a deep link, the main
 * looper is advanced by a fixed delay, and the intent the splash started shows where the launch
 * landed. The regular-launch test moves one shared state forward step by step. Preferences, saved
 * places, a granted permission, a location fix and then an alert error each change which screen
 * the next splash picks. Other tests count server requests by polling, to check the media config
 * fetch and an alert poll that runs only while the state service keeps the app in the foreground.
 */
package com.valteno.android.weatherradio.firstlaunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import com.valteno.android.LocalServer;
import com.valteno.android.WeatherData;
import com.valteno.android.common.application.WDTApplicationStateService;
import com.valteno.android.common.dataManagers.WDTLocationAlertManager;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.location.WDTLocationTracker;
import com.valteno.android.common.networking.WDTMASManager;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.utils.WDTBuildInfo;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.alerts.WDTCurrentConditionsMapActivity;
import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;
import com.valteno.android.weatherradio.core.WDTWeatherRadioApp;
import com.valteno.android.weatherradio.map.WDTMapActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: the manifest's application and launcher, the regular launch's landing screens, a
 * link's branding, and the application's resume and suspend. The landing screens are checked by
 * the intent the app starts for them.
 */
@RunWith(RobolectricTestRunner.class)
public class WDTSplashActivityTest {

    /**
     * Prefix of the package-qualified extra names read from started intents, as in PKG + "config".
     */
    private static final String PKG = "com.valteno.android.alertworks.";
    /**
     * Path part of the alert poll requests counted in the state-service test.
     */
    private static final String ALERTS = "/v1/alerts/stations/";

    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        // Set in setUp, before any screen or service is built, so every request in these tests
        // goes to the staging URLs.
        WDTBuildInfo.PRODUCTION_URLS = false;
        mServer = new LocalServer(); // every request gets a 404 here
    }

    @After
    public void tearDown() {
        mServer.close();
    }

    @Test
    public void theLauncherStartsTheAppAndTheFirstLaunchAfterTheSplashDelay() {
        // The manifest's application, and its launcher
        assertEquals(WDTWeatherRadioApp.class, RuntimeEnvironment.getApplication().getClass());
        assertEquals(WDTSplashActivity.class.getName(), launcherIntent().getComponent().getClassName());
        // Marked not done, so the splash takes the first-launch path.
        WDTPrefs.setBooleanForKey(false, "firstLaunchDone");
        WDTPrefs.synchronize();

        // Home and back within the delay: one launch, the delay after the return
        ActivityController<WDTSplashActivity> splash = Robolectric.buildActivity(WDTSplashActivity.class, launcherIntent()).setup();
        // After 1000 ms the splash is sent to the background and brought back before anything
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        splash.pause().stop().restart().resume();
        // Nothing has started 1900 ms after the return, though 2900 ms have passed since setup, so
        // the delay restarted on return instead of running on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(startedBy(splash.get()));
        // Another 3000 ms starts the trial screen. The null that follows shows it started only
        // once, despite two resumes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(WDTTrialNotificationActivity.class.getName(), startedBy(splash.get()).getComponent().getClassName());
        assertNull(startedBy(splash.get()));
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void theRegularLaunchLandsOnTheFallbackTheSavedOrTheCurrentLocationOrStaysWithItsError() throws Exception {
        // Marks the first launch done, so every splash below takes the regular launch path.
        WDTPrefs.setBooleanForKey(true, "firstLaunchDone");
        WDTPrefs.synchronize();
        WDTWeatherRadioApp app = WDTWeatherRadioApp.getWeatherRadioInstance();

        // No location services and no saved location: the media config's fallback, sidebar revealed
        Intent fallback = startedBy(splash(launcherIntent(), 2000));
        assertEquals(WDTMapActivity.class.getName(), fallback.getComponent().getClassName());
        assertTrue(fallback.getStringExtra(PKG + "config").contains("\"fallbackLaunchView\":true"));
        assertTrue(app.revealSidebar());
        // The fallback leaves no sidebar row selected, stored as -1; later cases store row 1.
        assertEquals(-1, WDTPrefs.integerForKey("sidebarSidebarSelection"));

        // A new process with two saved places: the first one's conditions
        WDTLocation home = new WDTLocation();
        home.setName("Home");
        home.setLatitude(35.2f);
        home.setLongitude(-97.4f);
        WDTPrefs.saveLocation(home);
        // Home is saved first, and the launch below must pick it over the second saved place.
        WDTPrefs.saveLocation(WeatherData.norman());
        // Clearing WDTMASManager's static sInstance by reflection makes the next launch build a
        // new manager instead of reusing the one from the launch above.
        Field manager = WDTMASManager.class.getDeclaredField("sInstance");
        manager.setAccessible(true);
        manager.set(null, null);
        Intent saved = startedBy(splash(launcherIntent(), 2000));
        assertEquals(WDTCurrentConditionsMapActivity.class.getName(), saved.getComponent().getClassName());
        assertEquals("Home", ((WDTLocation) saved.getParcelableExtra(PKG + "location")).getName());
        assertFalse(saved.getBooleanExtra(PKG + "isCurrentLocation", true));
        assertFalse(app.revealSidebar());

        // Location services but no fix yet: the conditions screen with its config and no location
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission granted, the saved Home is no longer chosen, even though there is no
        // fix yet.
        Intent noFix = startedBy(splash(launcherIntent(), 2000));
        assertEquals(WDTCurrentConditionsMapActivity.class.getName(), noFix.getComponent().getClassName());
        assertTrue(noFix.getStringExtra(PKG + "config").contains("showMap"));
        assertFalse(noFix.hasExtra(PKG + "location"));
        assertEquals(1, WDTPrefs.integerForKey("sidebarSidebarSelection"));

        // A fix: the current location's conditions
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.75);
        fix.setLongitude(-73.99);
        fix.setTime(System.currentTimeMillis());
        // The fix is handed straight to WDTLocationTracker, so no location provider has to deliver
        // it.
        WDTLocationTracker.getInstance().updateLocation(fix);
        Intent current = startedBy(splash(launcherIntent(), 2000));
        WDTLocation here = current.getParcelableExtra(PKG + "location");
        assertEquals("Current Location", here.getName());
        // WDTLocation's setters take floats (35.2f above), so the latitude is compared within
        // 0.001.
        assertEquals(40.75, here.getLatitude(), 0.001);
        assertTrue(current.getBooleanExtra(PKG + "isCurrentLocation", false));

        // In front, the fix's alert poll answered 404: the splash stays with its error, no screen
        Robolectric.buildService(WDTApplicationStateService.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the next poll, whichever test ran first
        // Waits until the 404 from the local server is recorded as the current-location tile's
        // error, which the splash below then finds.
        WeatherData.waitFor(() -> WDTLocationAlertManager.getInstance().errorForTile("currentLocationTile") != null);
        Activity failed = splash(launcherIntent(), 2000);
        assertNull(startedBy(failed));
        // The splash stays open behind its error dialog.
        assertFalse(failed.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aLinkChangesTheBrandingToItsStation() throws Exception {
        // A custom-scheme link carrying the station id as its query; resolving it first proves
        // that the manifest routes it to the splash.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.valteno.android.alertworks://?KXYZ"));
        assertEquals(WDTSplashActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);

        // Only 500 ms, short of the launch delay seen in the first test, so only the link's own
        // effects are checked.
        splash(link, 500);
        assertEquals("KXYZ", WDTPrefs.stringForKey("MEDIA_STATION_ID"));
        // The media config is fetched again, for the new station
        assertEquals(1, requests("/KXYZ/KXYZ_2.json", 1));
    }

    @Test
    public void theStateServiceResumesAndSuspendsTheApplication() throws Exception {
        WDTWeatherRadioApp app = WDTWeatherRadioApp.getWeatherRadioInstance();
        // Creating the service is what puts the app in the foreground and starts the playback
        // service.
        ServiceController<WDTApplicationStateService> service = Robolectric.buildService(WDTApplicationStateService.class).create();
        assertTrue(app.inForeground());
        assertEquals(WDTAlertPlaybackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The media config is fetched, and the station's alerts each minute
        assertEquals(1, requests("_2.json", 1));
        assertEquals(1, requests(ALERTS, 1));
        // One minute plus a second past the first poll yields the second poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(2, requests(ALERTS, 2));

        service.destroy();
        assertFalse(app.inForeground());
        // Two more minutes pass with the service gone. Asking for 3 waits out the whole polling
        // loop, and a count still at 2 shows the polling stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(2, requests(ALERTS, 3));
    }

    /** The count of requests to inUrlPart, once it reaches inCount or after a while. */
    private int requests(String inUrlPart, int inCount) throws InterruptedException {
        // At most 40 rounds of 50 ms, about two seconds. Each round sleeps so requests can reach
        // the server, then idles the main looper so posted work runs. It returns early once
        // inCount is met, so a count above it can show up only when more requests had already
        // arrived.
        for (int i = 0; i < 40 && mServer.requestsTo(inUrlPart).size() < inCount; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return mServer.requestsTo(inUrlPart).size();
    }

    private static Intent launcherIntent() {
        // The first test checks that this resolves to WDTSplashActivity; a null here would mean
        // the package has no launcher activity.
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.valteno.android.alertworks");
    }

    /** The splash, started with inIntent and run for inMillis. */
    private static Activity splash(Intent inIntent, long inMillis) {
        // setup() runs create, start and resume, so the splash's delayed work is already posted
        // before the looper is advanced.
        Activity splash = Robolectric.buildActivity(WDTSplashActivity.class, inIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(inMillis));
        return splash;
    }

    private static Intent startedBy(Activity inActivity) {
        // Consumes the next recorded start; a repeated call returns the one after it or null,
        // which the single-launch checks rely on.
        return shadowOf(inActivity).getNextStartedActivity();
    }
}
