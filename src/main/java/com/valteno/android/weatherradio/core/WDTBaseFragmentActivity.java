package com.valteno.android.weatherradio.core;

import android.support.v4.app.FragmentActivity;

import com.valteno.android.common.analytics.WDTAnalyticsManager;
import com.valteno.android.common.extras.WDTJsonMap;

/**
 * WDTBaseFragmentActivity - Base class for the app's screens built from support fragments.
 */
public class WDTBaseFragmentActivity extends FragmentActivity {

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
