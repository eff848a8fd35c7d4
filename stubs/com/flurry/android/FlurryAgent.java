// Stand-in for the Flurry analytics agent: logs what it is given and sends nothing.
package com.flurry.android;

import android.content.Context;
import android.location.Criteria;
import android.util.Log;

import java.util.Map;

/**
 * Keeps no state: each method only writes one debug log line of its arguments, while Flurry itself
 * tracks sessions and reports events.
 */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void setLocationCriteria(Criteria inCriteria) {
        Log.d(TAG, "setLocationCriteria accuracy=" + inCriteria.getAccuracy());
    }

    public static void setReportLocation(boolean inReportLocation) {
        Log.d(TAG, "setReportLocation " + inReportLocation);
    }

    public static void onStartSession(Context inContext, String inApiKey) {
        Log.d(TAG, "onStartSession " + inContext + " key=" + inApiKey);
    }

    public static void onEndSession(Context inContext) {
        Log.d(TAG, "onEndSession " + inContext);
    }

    public static void onPageView() {
        Log.d(TAG, "onPageView");
    }

    public static void logEvent(String inEventName) {
        Log.d(TAG, "logEvent " + inEventName);
    }

    public static void logEvent(String inEventName, Map<String, String> inParameters) {
        Log.d(TAG, "logEvent " + inEventName + " " + inParameters);
    }
}
