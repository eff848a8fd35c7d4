/*
 * Freewheel ad vendor. initialize reads the server URL, network id and player profile from the
 * config. insert configures a Freewheel ad context for one 320x50 non-temporal site-section slot
 * and submits a request. When the request-complete event arrives, onRequestComplete fetches the
 * slot by its name and posts to the ad layout's UI thread, which scales the slot view by screen
 * density, adds it and plays it. The scale setters are looked up once by reflection in the static
 * initializer and are shared by all instances.
 */
package com.valteno.android.common.ads;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.common.utils.WDTDeviceUtils;
import com.valteno.android.common.utils.WDTStringUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

/**-----------------------------------------------------------------------------------------------
 * WDTFreewheelAd configures and inserts a FreewheelAd.
 *-----------------------------------------------------------------------------------------------*/
public final class WDTFreewheelAd extends WDTAdVendor {

    public static final String VENDOR_ID = "freewheel";
    private static final String ACCEPT_CONTENT_TYPE = "text/html_doc_lit_mobile";

    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_ADMANAGER_URL = "adManagerUrl";
    private static final String KEY_NETWORK_ID = "networkID";
    private static final String KEY_SERVER_URL = "serverURL";
    private static final String KEY_AD_UNIT = "adUnit";
    private static final String KEY_SITE_SECTION = "siteSection";
    private static final String KEY_SLOT_NAME = "slotName";

    // View scale setters, looked up by reflection; null if unavailable.
    private static Method sScaleViewXMethod;
    private static Method sScaleViewYMethod;
    static {
        initClass();
    }

    private String mAdManagerUrl;
    /**
     * Parsed from the config's networkID string; 0 marks the config as not set up.
     */
    private int mNetworkId;
    private String mServerUrl;
    private String mPlayerProfile;

    private String mAdUnit;
    private String mSiteSectionId;
    private String mSlotName;
    /**
     * Slot size in unscaled units; scaleAd multiplies these by screen density when scaling is
     * available.
     */
    private int mSlotWidth = 320;
    private int mSlotHeight = 50;

    private IAdManager mAdManager;
    private IAdContext mAdContext;
    private IConstants mAdConstants;
    private WeakReference<Activity> mActivityRef;

    @Override
    public boolean initialize(WDTJsonMap inAdConfig) {

        this.mAdManagerUrl = inAdConfig.getString(KEY_ADMANAGER_URL);
        // networkID must be a decimal integer string; otherwise Integer.valueOf throws
        // NumberFormatException before any validity check runs.
        this.mNetworkId = Integer.valueOf(inAdConfig.getString(KEY_NETWORK_ID));
        this.mServerUrl = inAdConfig.getString(KEY_SERVER_URL);
        // The config's account value serves as the Freewheel player profile.
        this.mPlayerProfile = inAdConfig.getString(KEY_ACCOUNT);

        // Check if set up properly
        this.mInitialized = WDTStringUtils.isValid(mAdManagerUrl) && (mNetworkId != 0) &&
                            WDTStringUtils.isValid(mServerUrl) && WDTStringUtils.isValid(mPlayerProfile);

        return mInitialized;
    }

    @Override
    public void insert(Activity inActivity, WDTJsonMap inAdMap) {

        if (shouldDisplayAds(inActivity)) {

            // These per-page values are kept in fields because onRequestComplete later looks the
            // slot up by mSlotName.
            this.mAdUnit = inAdMap.getString(KEY_AD_UNIT);
            this.mSiteSectionId = inAdMap.getString(KEY_SITE_SECTION);
            this.mSlotName = inAdMap.getString(KEY_SLOT_NAME);

            //-- Create/Connect Ad Manager----------------------------------------------
            mActivityRef = new WeakReference<>(inActivity);
            // The ad manager comes from the application context; the activity is handed to the ad
            // context separately below.
            mAdManager = AdManager.getInstance(WDTBaseApplication.getInstance().getApplicationContext());
            if (mAdManager != null) {

                mAdManager.setServer(this.mServerUrl);
                mAdManager.setNetwork(mNetworkId);

                // Cache the IConstants instance for later use.
                mAdContext = mAdManager.newContext();
                mAdConstants = mAdContext.getConstants();

                mAdContext.setProfile(this.mPlayerProfile, null, null, null);
                mAdContext.setSiteSection(this.mSiteSectionId, 0, 0, 0, 0);

                // The slot name given here is the custom id that onRequestComplete later passes to
                // getSlotByCustomId, and its 320x50 size is the one scaleAd scales.
                mAdContext.addSiteSectionNonTemporalSlot(this.mSlotName, this.mAdUnit,
                        this.mSlotWidth, this.mSlotHeight,
                        null, false, ACCEPT_CONTENT_TYPE, ACCEPT_CONTENT_TYPE);

                Activity activity = mActivityRef.get();
                if (activity != null) {
                    mAdContext.setActivity(activity);
                }

                // Once the request is completed, add the slot ad to the UI.
                IEventListener requestCompleteListener = new IEventListener() {
                    @Override
                    public void run (IEvent evt) {
                        onRequestComplete(evt);
                    }
                };
                // Registers for the request-complete event on this context; onRequestComplete is
                // the only place the slot view is added to the layout.
                mAdContext.addEventListener(mAdConstants.EVENT_REQUEST_COMPLETE(),
                        requestCompleteListener);
                mAdContext.submitRequest(10);
            }
        }
    }

    @Override
    public void remove() {
    }

    //-- Event Listeners-------------------------------------------------
    private void onRequestComplete(IEvent inEvent) {

        // After this call, the slot should be available.
        final ISlot nslot = mAdContext.getSlotByCustomId(this.mSlotName);
        // If no slot matches mSlotName, the response is dropped and the layout stays as it was.
        if (nslot != null) {

            // View.post queues the work on the UI thread, where changes to the view hierarchy must
            // happen.
            this.mAdViewLayout.post(new Runnable() {
                public void run() {

                    // Use getBase() method and add the returned view to the
                    // UI display hierarchy(Views or ViewGroups)
                    View adBase = nslot.getBase();
                    float scaleFactor = WDTDeviceUtils.getScreenDensity();

                    // Scale the ad by the screen density.
                    LinearLayout.LayoutParams layoutParams = scaleAd(adBase, scaleFactor);
                    // The slot view is added with layout params sized to match its scaled drawing
                    // size.
                    mAdViewLayout.addView(adBase, layoutParams);
                    mAdViewLayout.setVisibility(View.VISIBLE);
                    nslot.play();
                }
            });
        }
    }

    /**
     * Scales the slot view by inScaleFactor through the reflected setters and sizes the layout
     * params to match. For example, density 2.0 gives 640x100 and density 1.5 gives 480x75, with
     * the casts truncating fractions. Without the setters the params stay 320x50 and the view is
     * not scaled.
     */
    private LinearLayout.LayoutParams scaleAd(View inSlotBase, float inScaleFactor) {

        int layoutWidth = this.mSlotWidth;
        int layoutHeight = this.mSlotHeight;
        if (sScaleViewXMethod != null && sScaleViewYMethod != null) {
            try {
                sScaleViewXMethod.invoke(inSlotBase, inScaleFactor);
                sScaleViewYMethod.invoke(inSlotBase, inScaleFactor);
            } catch (Exception exp) {
                // Ignore.
            }
            // Runs even if invoke failed, so the params are scaled whenever both setters were
            // found.
            layoutWidth = (int) (this.mSlotWidth * inScaleFactor);
            layoutHeight = (int) (this.mSlotHeight * inScaleFactor);
        }

        return new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
    }

    /**
     * If View lacks either setter, both fields are set to null, which makes scaleAd fall back to
     * the unscaled size.
     */
    private static void initClass() {
        try {
            sScaleViewXMethod = View.class.getDeclaredMethod("setScaleX", float.class);
            sScaleViewYMethod = View.class.getDeclaredMethod("setScaleY", float.class);
        } catch (NoSuchMethodException nexp) {
            sScaleViewXMethod = null;
            sScaleViewYMethod = null;
        }
    }
}
