package com.valteno.android.weatherradio.core;

import android.app.ListActivity;

import com.valteno.android.common.analytics.WDTAnalyticsManager;
import com.valteno.android.common.extras.WDTJsonMap;

/**
 * WDTBaseListActivity - Base class for the app's list screens.
 */
public class WDTBaseListActivity extends ListActivity {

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
}
