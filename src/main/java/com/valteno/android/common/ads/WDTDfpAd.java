/*
 * Banner ad vendor built on the Google Mobile Ads PublisherAdView. initialize accepts the config
 * only when it carries an account. insert builds the ad unit from that account and the page's
 * adKey, adds the view to the activity's ad layout and loads a request. Demo builds swap in a
 * fixed test ad unit. remove, pause and resume act on the last view inserted.
 */
package com.valteno.android.common.ads;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.common.utils.WDTBuildInfo;

import java.util.Locale;

public final class WDTDfpAd extends WDTAdVendor {

    public static final String VENDOR_ID = "google";

    private static final String KEY_TEST_ADUNIT = "/6253334/dfp_example_ad";

    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_ADKEY = "adKey";

    private String mAccount;
    private PublisherAdView mAdView;

    @Override
    public boolean initialize(WDTJsonMap inAdConfig) {

        mAccount = inAdConfig.getString(KEY_ACCOUNT);

        // Check if set up properly
        this.mInitialized = (this.mAccount != null);

        return mInitialized;
    }

    @Override
    public void insert(Activity inActivity, WDTJsonMap inAdMap) {

        if (shouldDisplayAds(inActivity)) {

            String adKey =  inAdMap.getString(KEY_ADKEY);
            // Uses the same "/account/adKey" form as WDTAdMobAd; for example, account "1234" and
            // adKey "home" give "/1234/home".
            String adUnitId = String.format(Locale.getDefault(), "/%s/%s", mAccount, adKey);

            // Use the test ad unit for demo builds
            if (WDTBuildInfo.DEMO) {
                adUnitId = KEY_TEST_ADUNIT;
            }

            this.mAdView = new PublisherAdView(inActivity);
            this.mAdView.setAdUnitId(adUnitId);
            this.mAdView.setAdSizes(AdSize.BANNER);

            // mAdViewLayout was set by shouldDisplayAds above and is non-null inside this branch.
            this.mAdViewLayout.addView(this.mAdView);
            this.mAdViewLayout.setVisibility(View.VISIBLE);

            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    @Override
    public void remove() {
        // mAdView is null before the first insert, so remove does nothing then.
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
