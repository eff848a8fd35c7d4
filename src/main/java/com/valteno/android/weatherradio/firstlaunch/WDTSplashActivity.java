package com.valteno.android.weatherradio.firstlaunch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.dataManagers.WDTLocationAlertManager;
import com.valteno.android.common.dataManagers.WDTMediaConfigManager;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.location.WDTLocationTracker;
import com.valteno.android.common.location.WDTTileHelper;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.networking.WDTMASManager;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.utils.WDTBuildInfo;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.common.utils.WDTLocationUtils;
import com.valteno.android.common.utils.WDTNetworkUtils;
import com.valteno.android.weatherradio.alerts.WDTCurrentConditionsMapActivity;
import com.valteno.android.weatherradio.core.WDTWeatherRadioApp;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The Splash Screen. The screen that appears when you launch the app
 */
public class WDTSplashActivity extends Activity
{
	/**
	 * Delay in milliseconds before the launch runs: 2000 is two seconds.
	 */
	private static long sSplashScreenTime;

    static
    {
        sSplashScreenTime = 2000;
    }

    ///-----------------------------------------
    /// Activity Life-Cycle Methods
    ///-----------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if(WDTBuildInfo.timeBombExpired()) {
            finish();
        }

		setContentView(R.layout.activity_splash);
        parseScheme();
	}

    /**
     * When launched from a URI, its whole query string is passed to changeBranding. Launches with
     * no data or no query keep the current branding.
     */
    private void parseScheme() {
        Intent launchIntent = this.getIntent();
        Uri data = launchIntent.getData();

        if (null != data) {
            String queryString = data.getQuery();

            if (null != queryString) {
                WDTMediaConfigManager.changeBranding(queryString);
            }
        }
    }

    private final Handler mHandler = new Handler();

    @Override
    protected void onResume() {
        super.onResume();

        // Posted on every onResume and removed on pause, so only the screen in front launches
        mHandler.postDelayed(mLaunchRunnable, sSplashScreenTime);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mLaunchRunnable);
    }

    /**
     * The splash goes once it has started a screen. Where the launch reports an error instead, it
     * stays with its dialog.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        finish();
    }

    ///-----------------------------------------
    /// Internal Methods
    ///-----------------------------------------

    Runnable mLaunchRunnable = new Runnable() {
        @Override
        public void run() {
            startupInit(WDTSplashActivity.this);
        }
    };

    private static void firstLaunch(Activity inActivity) {

        ArrayList<Object> array = (ArrayList<Object>) WDTConfigManager.dictionaryForKey("launchItems").get("startupTrials");
        // A missing or empty "startupTrials" list means sponsor mode, which goes straight to the
        // provider screen. Otherwise the trial notice comes first.
        boolean sponsorMode = (array == null || array.size() == 0);

        WDTIntentUtils.launchActivity(inActivity, ((sponsorMode) ?
        WDTFirstLaunchProviderActivity.class :
        WDTTrialNotificationActivity.class), 0);
    }

    public static void regularLaunch(Activity inActivity, boolean inRevealSidebar) {

        // Mark the first launch as complete
        if(!WDTPrefs.booleanForKey("firstLaunchDone")) {
            // Once set, startupInit never runs the first-launch sequence again. Until
            // regularLaunch runs, every start repeats that sequence.
            WDTPrefs.setBooleanForKey(true, "firstLaunchDone");
        }

        // Default selection is 1. The branches without a usable current location overwrite it with
        // -1.
        WDTPrefs.setIntegerForKey(1, "sidebarSidebarSelection");

        // Update flag for forced sidebar behavior
        WDTWeatherRadioApp.getWeatherRadioInstance().setRevealSidebar(inRevealSidebar);

        // Prefer the current location when location services are available; otherwise use the
        // first custom location, else the configured fallback activity
        ArrayList<WDTLocation> locations = WDTMASManager.getInstance().getLocations();

        // Check if location services are available on this device and application
        if(!WDTLocationUtils.isAvailable()) {
            if(null != locations && locations.size() > 0) {
                WDTPrefs.setIntegerForKey(-1, "sidebarSidebarSelection");
                WDTLocation location = locations.get(0);
                // The first saved location is used and is not flagged as the current location.
                launchCurrentConditionsForLocation(inActivity, location, false);
            }
            else {
                // Can't use current location and haven't setup any custom locations yet
                WDTPrefs.setIntegerForKey(-1, "sidebarSidebarSelection");
                // Always show sidebar in this situation
                WDTWeatherRadioApp.getWeatherRadioInstance().setRevealSidebar(true);

                // Attempt to forward to default startup launch
                try {
                    String defaultClassName = WDTMediaConfigManager.getInstance().fallbackLaunchActivityClassName();
                    // The fallback name must be a fully qualified class name. If it cannot be
                    // loaded, the stack trace is printed and no activity is launched.
                    Class<?> activityClazz = Class.forName(defaultClassName);
                    WDTIntentUtils.launchActivityWithConfig(inActivity, activityClazz, 0);

                } catch (ClassNotFoundException inClassNotFoundException) {
                    inClassNotFoundException.printStackTrace();
                }
            }
        } else {
            WDTLocationTracker locationTracker = WDTLocationTracker.getInstance();
            // With location services, a last accepted fix opens conditions for that position.
            // Without a fix, the map activity opens with no location extra.
            if(null != locationTracker.lastAcceptedLocation()) {
                launchForecastWithCurrentLocation(inActivity);
            } else {
                WDTIntentUtils.launchActivityWithConfig(inActivity, WDTCurrentConditionsMapActivity.class, 0);
            }
        }

        // Writes any data we may have recorded
        WDTPrefs.synchronize();
	}

    private static void launchCurrentConditionsForLocation(Activity inActivity, final WDTLocation inLocation, boolean inIsCurrentLocation) {
        Intent intent = new Intent(inActivity, WDTCurrentConditionsMapActivity.class);

        intent.putExtra(WDTIntentUtils.fullExtraName("location"), inLocation);
        intent.putExtra(WDTIntentUtils.fullExtraName("isCurrentLocation"), inIsCurrentLocation);

        String configString = WDTMediaConfigManager.getInstance().configForActivityClass(WDTCurrentConditionsMapActivity.class);
        if(configString != null) {
            // The config extra is added only when one is configured for this activity class.
            intent.putExtra(WDTIntentUtils.fullExtraName("config"), configString);
        }

        inActivity.startActivity(intent);
    }

    private static void launchForecastWithCurrentLocation(Activity inActivity) {
        WDTLocationTracker lc = WDTLocationTracker.getInstance();
        // Coordinates are narrowed from double to float before tile lookup and storage.
        float lat = (float)lc.lastAcceptedLocation().getLatitude();
        float lon = (float)lc.lastAcceptedLocation().getLongitude();

        WDTLocation loc = new WDTLocation();
        loc.setName("Current Location");
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        String tileId = WDTTileHelper.getTileNameForLatLon(lat, lon);
        loc.setTileName(tileId);

        // Any error recorded for the current-location tile blocks the launch. The error is
        // reported instead.
        IOException error = WDTLocationAlertManager.getInstance().errorForTile("currentLocationTile");
        if(error == null) {
            launchCurrentConditionsForLocation(inActivity, loc, true);
        } else {
            WDTNetworkUtils.reportError(inActivity, error, null);
        }
    }

	/* Check for user initialization */
	private static void startupInit(Activity inActivity) {

        // The first-launch sequence runs only when "firstLaunchDone" is unset and the config
        // accepts a zip code at launch. Every other case takes the regular launch.
        boolean firstLaunch;

        if (WDTPrefs.booleanForKey("firstLaunchDone")) {
            firstLaunch = false;
        }
        else {
            firstLaunch = true;
        }

        /* Is this the first launch? */
		boolean acceptsZipCodeAtLaunch = WDTConfigManager.booleanForKey("acceptsZipCodeAtLaunch");

        boolean forceShowSidebar = WDTConfigManager.booleanForKey("forceShowSidebar");

        if (firstLaunch && acceptsZipCodeAtLaunch) {
            // User has never run before, start the firstLaunch sequence
            firstLaunch(inActivity);
        } else {
            // Launch directly based on the config
            regularLaunch(inActivity, forceShowSidebar);
        }
    }

}
