/*
 * Same forwarding as WDTBaseActivity, but on FragmentActivity so that support fragments can be
 * used, as WDTBaseTabActivity's tab manager does through getSupportFragmentManager. The helper is
 * the only state kept here.
 */
package com.valteno.android.weatherradio.core;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valteno.android.common.analytics.WDTAnalyticsManager;
import com.valteno.android.common.extras.WDTJsonMap;

/**
 * WDTBaseFragmentActivity - Base class for the app's screens built from support fragments.
 * Its joins live in WDTBaseScreenHelper.
 */
public class WDTBaseFragmentActivity extends FragmentActivity {

    private final WDTBaseScreenHelper mScreen = new WDTBaseScreenHelper(this);

    public WDTJsonMap getConfig() {
        return mScreen.getConfig();
    }

    public void trackEvent(String inEvent, WDTJsonMap inCustomFields) {
        WDTAnalyticsManager.getInstance().trackEvent(inEvent, inCustomFields);
    }

    @Override
    public void setContentView(int inLayoutResID) {
        mScreen.setContentView(inLayoutResID);
    }

    @Override
    protected void onCreate(Bundle inSavedInstanceState) {
        super.onCreate(inSavedInstanceState);
        mScreen.onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mScreen.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScreen.onResume();
    }

    @Override
    protected void onStop() {
        // The helper runs first, so the analytics stop and the service unbind happen before
        // FragmentActivity's own onStop; this mirrors onStart, where the helper runs after super.
        mScreen.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mScreen.onDestroy();
        super.onDestroy();
    }
}
