/*
 * Abstract base for ad vendors: it tracks whether the subclass accepted its configuration and
 * provides the shared check that finds the activity's ad container before an ad is inserted.
 */
package com.valteno.android.common.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.common.store.WDTStoreManager;

/**-----------------------------------------------------------------------------------------------
 * WDTAdVendor is a base vendor implementation for all ad vendors.
 *-----------------------------------------------------------------------------------------------*/
public abstract class WDTAdVendor {

    protected boolean mInitialized;
    protected ViewGroup mAdViewLayout;

    protected WDTAdVendor() {
        mInitialized = false;
    }

    /**
     * Stores the activity's adViewLayout in mAdViewLayout as a side effect. Returns true only when
     * the vendor is initialized, the store allows ads, and the layout exists with no children yet,
     * so a layout that already holds an ad is skipped.
     */
    protected boolean shouldDisplayAds(Activity inActivity) {
        boolean shouldDisplayAds = WDTStoreManager.getInstance().shouldDisplayAds();
        this.mAdViewLayout = (ViewGroup) inActivity.findViewById(R.id.adViewLayout);
        boolean adInserted = false;
        if (this.mAdViewLayout != null) {
            adInserted = this.mAdViewLayout.getChildCount() > 0;
        }
        return mInitialized && shouldDisplayAds && (this.mAdViewLayout != null) && !adInserted;
    }

    public abstract boolean initialize(WDTJsonMap inAdConfig);

    public abstract void insert(Activity inActivity, WDTJsonMap inAdMap);

    public abstract void remove();
}
