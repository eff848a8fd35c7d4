// Stand-in for MobileAppTracker, the install attribution library: logs what it is given and sends
// nothing.
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

public class MobileAppTracker {

    private final String mAdvertiserId;

    public MobileAppTracker(Context inContext, String inAdvertiserId, String inConversionKey) {
        mAdvertiserId = inAdvertiserId;
    }

    public void trackInstall() {
        Log.d("MobileAppTracker", "trackInstall advertiser=" + mAdvertiserId);
    }
}
