/*
 * Gives plain Activity screens the shared behaviour of WDTBaseScreenHelper by passing
 * setContentView and the lifecycle callbacks to one helper per activity. Start-up calls reach the
 * helper after the super call and teardown calls before it, so the helper unwinds in reverse order
 * while the activity is still started or alive.
 */
package com.valteno.android.weatherradio.core;

import android.app.Activity;
import android.os.Bundle;

import com.valteno.android.common.analytics.WDTAnalyticsManager;
import com.valteno.android.common.extras.WDTJsonMap;

/**
 * WDTBaseActivity - Base class for the app's plain screens. Its joins live in WDTBaseScreenHelper.
 */
public class WDTBaseActivity extends Activity {

    private final WDTBaseScreenHelper mScreen = new WDTBaseScreenHelper(this);

    /**
     * The screen's config: the JSON of the intent extra "<package>.config", or an empty map.
     */
    public WDTJsonMap getConfig() {
        return mScreen.getConfig();
    }

    public void trackEvent(String inEvent, WDTJsonMap inCustomFields) {
        WDTAnalyticsManager.getInstance().trackEvent(inEvent, inCustomFields);
    }

    @Override
    public void setContentView(int inLayoutResID) {
        // Overrides without calling super: the helper inflates the layout and gives the activity
        // either that layout or the sidebar layout wrapping it.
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
}
