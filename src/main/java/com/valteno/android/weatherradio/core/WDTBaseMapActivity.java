package com.valteno.android.weatherradio.core;

import com.google.android.maps.MapActivity;
import com.valteno.android.common.analytics.WDTAnalyticsManager;
import com.valteno.android.common.extras.WDTJsonMap;

/**
 * WDTBaseMapActivity - Base class for the app's screens that show a MapView.
 */
public class WDTBaseMapActivity extends MapActivity {

    private WDTJsonMap mConfig;

    public WDTJsonMap getConfig() {
        if (mConfig == null) {
            mConfig = WDTBaseActivity.configFromExtra(this);
        }
        return mConfig;
    }

    public void trackEvent(String inEvent, WDTJsonMap inCustomFields) {
        WDTAnalyticsManager.getInstance().trackEvent(inEvent, inCustomFields);
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }
}
