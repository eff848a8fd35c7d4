// Stand-in for Google Play services' PublisherAdView: a DFP ad banner that shows nothing (there is
// no ad service here), so it stays gone.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends View {

    public PublisherAdView(Context inContext) {
        super(inContext);
        setVisibility(GONE);
    }

    public void setAdUnitId(String inAdUnitId) {
    }

    public void setAdSizes(AdSize... inAdSizes) {
    }

    public void loadAd(PublisherAdRequest inRequest) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
