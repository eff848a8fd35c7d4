/*
 * Lazily builds one shared manager that reads the "ads" configuration map once and, from its
 * vendorID, creates and initializes a single ad vendor. insert and remove then forward to that
 * vendor, and do nothing when no vendor was set up. The vendor choice is fixed for the life of the
 * process, because initInstance runs only on the first getInstance call.
 */
package com.valteno.android.common.ads;

import android.app.Activity;

import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.common.managers.WDTConfigManager;

/**-----------------------------------------------------------------------------------------------
 * WDTAdManager is a singleton class which loads and inserts ads.
 *-----------------------------------------------------------------------------------------------*/
public class WDTAdManager {

    private static final String KEY_ADS = "ads";
    private static final String KEY_VENDORID = "vendorID";

    private static WDTAdManager sInstance;

    private WDTAdVendor mAdVendor;

    private WDTAdManager() {}

    /**
     * Synchronized so that two threads calling it at once cannot build two managers or read a
     * half-initialized one.
     */
    public static synchronized WDTAdManager getInstance() {

        if (sInstance == null) {
            sInstance = new WDTAdManager();
            sInstance.initInstance();
        }
        return sInstance;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // INIT-DELETE
    // -----------------------------------------------------------------------------------------------------------------

    private void initInstance() {

        this.mAdVendor = null;

        // A missing ads map, a missing vendorID, or an id matching neither the freewheel nor the
        // google vendor leaves mAdVendor null, which turns insert and remove into no-ops.
        WDTJsonMap adConfig = WDTConfigManager.jsonMapForKey(KEY_ADS);
        if (adConfig != null) {

            String vendorId = adConfig.getString(KEY_VENDORID);
            if (vendorId != null) {

                if (vendorId.equals(WDTFreewheelAd.VENDOR_ID)) {
                    WDTFreewheelAd adVendor = new WDTFreewheelAd();
                    // The vendor is kept only if initialize accepted its config; otherwise it is
                    // dropped and mAdVendor stays null.
                    if (adVendor.initialize(adConfig)) {
                        this.mAdVendor = adVendor;
                    }

                }
                else if (vendorId.equals(WDTDfpAd.VENDOR_ID)) {
                    WDTDfpAd adVendor = new WDTDfpAd();
                    if (adVendor.initialize(adConfig)) {
                        this.mAdVendor = adVendor;
                    }
                }
            }
        }
    }
    // -----------------------------------------------------------------------------------------------------------------
    // AD
    // -----------------------------------------------------------------------------------------------------------------

    public void insert(Activity inActivity, WDTJsonMap inAdMap) {

        // Skips quietly when no vendor was configured or the caller passes no ad map.
        if (this.mAdVendor != null && inAdMap != null) {
            this.mAdVendor.insert(inActivity, inAdMap);
        }
    }

    public void remove() {
        if (mAdVendor != null) {
            mAdVendor.remove();
        }
    }
}
