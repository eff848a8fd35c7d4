/*
 * Application subclass that sets up preferences at startup, resets the stored sidebar selection
 * and holds an in-memory sidebar reveal flag.
 */
package com.valteno.android.weatherradio.core;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.prefs.WDTPrefs;

public class WDTWeatherRadioApp extends WDTBaseApplication {

    private boolean mRevealSidebar = false;

    public static WDTBaseApplication getInstance() {
        return getWeatherRadioInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        WDTPrefs.initialize(this);

        // Written on every process start, so the stored sidebar selection never carries over
        // between launches.
        WDTPrefs.setIntegerForKey(-1, "sidebarSidebarSelection");
        WDTPrefs.synchronize();
    }

    public static WDTWeatherRadioApp getWeatherRadioInstance() {
        // Assumes the running application object is this class; otherwise the cast throws
        // ClassCastException.
        return (WDTWeatherRadioApp)WDTBaseApplication.getInstance();
    }

    public boolean revealSidebar() {
        return mRevealSidebar;
    }
    public void setRevealSidebar(boolean inRevealSidebar) {
        mRevealSidebar = inRevealSidebar;
    }
}
