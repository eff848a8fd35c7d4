package com.valteno.android.weatherradio.core;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.ads.WDTAdManager;
import com.valteno.android.common.analytics.WDTAnalyticsManager;
import com.valteno.android.common.application.WDTApplicationStateServiceConnection;
import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.common.licensing.WDTLicensing;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.sidebar.WDTSidebarButton;

import org.json.JSONException;

/**
 * WDTBaseScreenHelper - What every base screen joins, in one place: the sidebar around the
 * screen's layout, the private receiver, the state service binding, analytics, ads and the
 * licence check. The base screens forward their lifecycle calls here.
 */
final class WDTBaseScreenHelper {

    private final Activity mActivity;
    private final WDTPrivateBaseActivityReceiver mReceiver;
    private final WDTApplicationStateServiceConnection mConnection = new WDTApplicationStateServiceConnection();
    private WDTJsonMap mConfig;

    WDTBaseScreenHelper(Activity inActivity) {
        mActivity = inActivity;
        mReceiver = new WDTPrivateBaseActivityReceiver(inActivity);
    }

    /**
     * The screen's config: the JSON of the intent extra "<package>.config", or an empty map.
     */
    WDTJsonMap getConfig() {
        if (mConfig == null) {
            String json = mActivity.getIntent().getStringExtra(WDTIntentUtils.fullExtraName("config"));
            mConfig = new WDTJsonMap();
            if (json != null) {
                try {
                    mConfig = new WDTJsonMap(json);
                } catch (JSONException e) {
                    // an unreadable config counts as none
                }
            }
        }
        return mConfig;
    }

    /**
     * A layout holding the slide button becomes the content beside the sidebar, which it reveals
     * once when the app asks for that. A layout holding navbarBackCloseActivityButton belongs to a
     * screen opened without the sidebar, and that button closes it.
     */
    void setContentView(int inLayoutResID) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View content = inflater.inflate(inLayoutResID, new FrameLayout(mActivity), false);
        WDTSidebarButton slideButton = (WDTSidebarButton) content.findViewById(R.id.slideButton);
        if (slideButton == null) {
            mActivity.setContentView(content, content.getLayoutParams());
            View closeButton = content.findViewById(R.id.navbarBackCloseActivityButton);
            if (closeButton != null) {
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View inView) {
                        mActivity.onBackPressed();
                    }
                });
            }
            return;
        }
        View sidebarLayout = inflater.inflate(R.layout.sidebar, null);
        ((ViewGroup) sidebarLayout.findViewById(R.id.sidebar_content)).addView(content);
        mActivity.setContentView(sidebarLayout);
        slideButton.setSidebar(sidebarLayout.findViewById(R.id.sidebar));

        WDTWeatherRadioApp app = WDTWeatherRadioApp.getWeatherRadioInstance();
        if (app.revealSidebar()) {
            app.setRevealSidebar(false);
            slideButton.slideSidebarContent();
        }
    }

    void onCreate() {
        mReceiver.register(mActivity);
    }

    void onStart() {
        mConnection.bindToService(mActivity);
        WDTAnalyticsManager analytics = WDTAnalyticsManager.getInstance();
        analytics.setActivityConfig(getConfig().getJsonMap("analytics"));
        analytics.onActivityStart(mActivity);
        if (mActivity.findViewById(R.id.adViewLayout) != null) {
            WDTAdManager.getInstance().insert(mActivity, getConfig().getJsonMap("ads"));
        }
    }

    void onResume() {
        WDTLicensing.checkOnSchedule(mActivity);
    }

    void onStop() {
        WDTAnalyticsManager.getInstance().onActivityStop(mActivity);
        mConnection.unbindFromService(mActivity);
    }

    void onDestroy() {
        mReceiver.unregister(mActivity);
        WDTLicensing.onDestroy();
    }
}
