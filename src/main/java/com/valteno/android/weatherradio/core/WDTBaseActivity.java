package com.valteno.android.weatherradio.core;

import android.app.Activity;

import com.valteno.android.common.analytics.WDTAnalyticsManager;
import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.common.utils.WDTIntentUtils;

import org.json.JSONException;

/**
 * WDTBaseActivity - Base class for the app's plain screens.
 */
public class WDTBaseActivity extends Activity {

    private WDTJsonMap mConfig;

    /**
     * The screen's config: the JSON of the intent extra "<package>.config", or an empty map.
     */
    public WDTJsonMap getConfig() {
        if (mConfig == null) {
            mConfig = configFromExtra(this);
        }
        return mConfig;
    }

    public void trackEvent(String inEvent, WDTJsonMap inCustomFields) {
        WDTAnalyticsManager.getInstance().trackEvent(inEvent, inCustomFields);
    }

    static WDTJsonMap configFromExtra(Activity inActivity) {
        String json = inActivity.getIntent().getStringExtra(WDTIntentUtils.fullExtraName("config"));
        if (json != null) {
            try {
                return new WDTJsonMap(json);
            } catch (JSONException e) {
                // an unreadable config counts as none
            }
        }
        return new WDTJsonMap();
    }
}
