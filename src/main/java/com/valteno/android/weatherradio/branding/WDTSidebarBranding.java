/*
 * Sidebar branding banner that sizes itself to the sidebar width, loads its image through the base
 * branding class from a URL built from the package name and stored station id, and reacts to
 * gestures. Every touch goes to a gesture detector. Its listener opens the configured media URL in
 * a browser and logs an analytics event on a long press, and slides the sidebar content on a
 * leftward fling. The context passed to the constructor is held weakly for the listener's use.
 */
package com.valteno.android.weatherradio.branding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.analytics.WDTAnalyticsManager;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.dataManagers.WDTMediaConfigManager;
import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.common.extras.WDTMediaBranding;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.common.utils.WDTLog;
import com.valteno.android.weatherradio.sidebar.WDTSidebarButton;

import java.lang.ref.WeakReference;

public final class WDTSidebarBranding extends WDTMediaBranding {

    private static final int SIDEBAR_BRANDING_WIDTH = 540;
    private static final int SIDEBAR_BRANDING_HEIGHT = 88;

    /**
     * Weak so the view does not keep its context alive; get() can return null once the context is
     * collected.
     */
    private WeakReference<Context> mWeakContext;
    private GestureDetector mSimpleGestureDetector;

    public WDTSidebarBranding(Context inContext) {
        super(inContext);
        privateInit(inContext);
    }

    public WDTSidebarBranding(Context inContext, AttributeSet inAttrs) {
        super(inContext, inAttrs);
        privateInit(inContext);
    }

    public WDTSidebarBranding(Context inContext, AttributeSet inAttrs, int inDefStyle) {
        super(inContext, inAttrs, inDefStyle);
        privateInit(inContext);
    }



    // PRIVATE METHODS

    /**
     * Initialize the branding view
     *
     * @param inContext app activity context
     */
    private void privateInit(Context inContext) {
        mWeakContext = new WeakReference<Context>(inContext);
        mSimpleGestureDetector = new GestureDetector(inContext, new PrivateGestureListener());
    }




    // SUB CLASS OVERRIDES

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width comes from the sidebar button's constant, ignoring the measure specs; height keeps
        // the 540 by 88 aspect ratio, multiplying before dividing so integer division truncates
        // only once, e.g. a width of 270 gives 270 * 88 / 540 = 44.
        int currentMeasuredWidth = (int)WDTSidebarButton.SIDEBAR_WIDTH;
        int currentMeasuredHeight = currentMeasuredWidth * SIDEBAR_BRANDING_HEIGHT / SIDEBAR_BRANDING_WIDTH;

        setMeasuredDimension(currentMeasuredWidth, currentMeasuredHeight);
    }

    @Override
    protected String urlStringForBrandingImage() {
        String packageName = WDTBaseApplication.getInstance().getPackageName();
        String stationId = WDTPrefs.stringForKey("MEDIA_STATION_ID");

        // Unlike the alerts and video banners, this one uses the plain brand1 suffix with no @2x
        // marker.
        String imgUrl = String.format("http://content.brandhost.example/clients/BRAND/%s/%s/%s_%s.png", packageName,
                stationId, stationId, "brand1");

        // Debug log
        WDTLog.log("WDTSidebarBranding","imgUrl: " + imgUrl);
        return imgUrl;
    }

    @Override
    protected String getUpdateDefaultsKey() {
        // Sidebar branding update date
        return "brandingSidebarLastUpdate";
    }

    @Override
    protected int getDefaultImageResource() {
        // Default/local branding image
        return R.drawable.imap_weather_radio_banner;
    }

    @Override
    protected String getDefaultImageAssetName() {
        // Default/local branding asset (offline) image
        return "brand1.png";
    }

    @Override
    public boolean onTouchEvent(MotionEvent inEvent) {
        mSimpleGestureDetector.onTouchEvent(inEvent);
        // Returning true for every event, including the initial down, keeps the rest of the
        // gesture coming to this view so the detector can recognise long presses and flings.
        return true;
    }

    private class PrivateGestureListener extends GestureDetector.SimpleOnGestureListener  {

        @Override
        public void onLongPress(MotionEvent e) {

            // Get context, open station url
            Context context = mWeakContext.get();

            WDTMediaConfigManager configManager = WDTMediaConfigManager.getInstance();
            String urlString = configManager.getMediaUrl();
            if(urlString != null) {
                WDTIntentUtils.openUrlInBrowser(context, urlString);
            }

            // Analytics
            WDTJsonMap customItems = new WDTJsonMap();
            String stationId = WDTPrefs.stringForKey("MEDIA_STATION_ID");
            customItems.put("$brandingStationName", stationId);

            // The event is tracked whether or not a media URL was available.
            WDTAnalyticsManager.getInstance().trackEvent("brandingTapped",
                    customItems);
        }

        @Override
        public boolean onFling(MotionEvent inEvent1, MotionEvent inEvent2, float inVelocityX, float inVelocityY) {
            // Negative horizontal velocity means the finger moved left; any other fling returns
            // false and is not consumed.
            boolean isFlingLeft = (inVelocityX < -0);

            if(isFlingLeft) {

                // Activate sidebar button
                ViewGroup grandParent = (ViewGroup)WDTSidebarBranding.this.getParent().getParent();
                WDTSidebarButton sidebarButton = (WDTSidebarButton)grandParent.findViewById(R.id.slideButton);
                sidebarButton.slideSidebarContent();
            }

            return isFlingLeft;
        }

    }

}
