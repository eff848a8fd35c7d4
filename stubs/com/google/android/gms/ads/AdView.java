// Stand-in for Google Play services' AdView: an ad banner that shows nothing (there is no ad
// service here), so it stays gone.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context inContext) {
        super(inContext);
        setVisibility(GONE);
    }

    public void setAdUnitId(String inAdUnitId) {
    }

    public void setAdSize(AdSize inAdSize) {
    }

    public void loadAd(AdRequest inRequest) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
