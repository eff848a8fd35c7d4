// Stand-in for Google Analytics v2's Tracker: logs what it is given and sends nothing.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    private static final String TAG = "Tracker";

    private final String mPropertyId;

    Tracker(String inPropertyId) {
        mPropertyId = inPropertyId;
    }

    /**
     * The dimension is only logged and not kept for the next hit sent, as the v2 Tracker keeps it.
     */
    public void setCustomDimension(int inIndex, String inValue) {
        Log.d(TAG, mPropertyId + " setCustomDimension " + inIndex + " " + inValue);
    }

    public void setStartSession(boolean inStartSession) {
        Log.d(TAG, mPropertyId + " setStartSession " + inStartSession);
    }

    public void sendView(String inScreenName) {
        Log.d(TAG, mPropertyId + " sendView " + inScreenName);
    }

    public void sendEvent(String inCategory, String inAction, String inLabel, Long inValue) {
        Log.d(TAG, mPropertyId + " sendEvent " + inCategory + " " + inAction + " " + inLabel + " " + inValue);
    }
}
