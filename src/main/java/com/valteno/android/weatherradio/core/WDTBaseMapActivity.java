/*
 * Gives MapActivity screens the behaviour of the other base screens by passing content and
 * lifecycle calls to one WDTBaseScreenHelper, with start-up work after super and teardown before
 * it.
 */
package com.valteno.android.weatherradio.core;

import android.os.Bundle;

import com.google.android.maps.MapActivity;
import com.valteno.android.common.analytics.WDTAnalyticsManager;
import com.valteno.android.common.extras.WDTJsonMap;

/**
 * WDTBaseMapActivity - Base class for the app's screens that show a MapView.
 * Its joins live in WDTBaseScreenHelper.
 */
public class WDTBaseMapActivity extends MapActivity {

    private final WDTBaseScreenHelper mScreen = new WDTBaseScreenHelper(this);

    public WDTJsonMap getConfig() {
        return mScreen.getConfig();
    }

    public void trackEvent(String inEvent, WDTJsonMap inCustomFields) {
        WDTAnalyticsManager.getInstance().trackEvent(inEvent, inCustomFields);
    }

    @Override
    public void setContentView(int inLayoutResID) {
        // The helper's onStart looks for an adViewLayout only after this has set the content, so a
        // map layout with that view gets ads inserted.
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
        mScreen.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mScreen.onDestroy();
        super.onDestroy();
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }
}
