// Stand-in for Google Analytics v2's GoogleAnalytics: hands out Trackers that log and send nothing.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

public final class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context inContext) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public void setDebug(boolean inDebug) {
        Log.d("GoogleAnalytics", "setDebug " + inDebug);
    }

    public Tracker getTracker(String inPropertyId) {
        return new Tracker(inPropertyId);
    }
}
