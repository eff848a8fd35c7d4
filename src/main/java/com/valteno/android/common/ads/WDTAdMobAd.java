/*
 * Banner ad vendor built on the Google Mobile Ads AdView. initialize keeps the config's account
 * and marks the vendor ready only if the account is present. insert builds an ad unit from that
 * account plus the page's adKey and loads a banner into the activity's ad layout. pause, resume
 * and remove act on the last AdView created, if any.
 */
package com.valteno.android.common.ads;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.valteno.android.common.extras.WDTJsonMap;

import java.util.Locale;

/**-----------------------------------------------------------------------------------------------
 * WDTAdMobAd loads and inserts an AdView.
 *
 * Example Usage:
 *
 * Initialize
 * WDTJsonMap adConfig = ...
 * WDTAdMobAd admobAd = new WDTAdMobAd();
 * if (admobAd.initialize(adConfig))
 * {
 *      // Request Ad
 * }
 *
 * Insert
 * WDTJsonMap adMap = ...
 * admobAd.insert(myActivity, adMap);
 *-----------------------------------------------------------------------------------------------*/
public final class WDTAdMobAd extends WDTAdVendor {

    public static final String VENDOR_ID = "admob";

    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_ADKEY = "adKey";

    private String mAccount;
    private AdView mAdView;

    @Override
    public boolean initialize(WDTJsonMap inAdConfig) {

        mAccount = inAdConfig.getString(KEY_ACCOUNT);

        // Check if set up properly
        this.mInitialized = (this.mAccount != null);

        return mInitialized;
    }

    @Override
    public void insert(Activity inActivity, WDTJsonMap inAdMap) {

        // shouldDisplayAds also sets mAdViewLayout, so it must run before the layout is used
        // below.
        if (shouldDisplayAds(inActivity)) {

            String adKey =  inAdMap.getString(KEY_ADKEY);
            // For account "1234" and adKey "home" the unit is "/1234/home"; a missing adKey
            // formats as "null".
            String adUnitId = String.format(Locale.getDefault(), "/%s/%s", mAccount, adKey);

            mAdView = new AdView(inActivity);
            mAdView.setAdUnitId(adUnitId);
            mAdView.setAdSize(AdSize.BANNER);

            mAdViewLayout.addView(mAdView);
            mAdViewLayout.setVisibility(View.VISIBLE);

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    @Override
    public void remove() {
        // mAdView is null until the first successful insert, so removing before then does nothing.
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    public void pause() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    public void resume() {
        if (mAdView != null) {
            mAdView.resume();
        }
    }
}
