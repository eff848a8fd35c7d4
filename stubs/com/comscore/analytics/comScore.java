// Stand-in for the comScore analytics library: logs what it is given and sends nothing.
package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

public final class comScore {

    private static final String TAG = "comScore";

    private comScore() {
    }

    public static void setAppName(String inAppName) {
        Log.d(TAG, "setAppName " + inAppName);
    }

    public static void setCustomerC2(String inCustomerC2) {
        Log.d(TAG, "setCustomerC2 " + inCustomerC2);
    }

    public static void setPublisherSecret(String inPublisherSecret) {
        Log.d(TAG, "setPublisherSecret (" + inPublisherSecret.length() + " characters)");
    }

    public static void setAppContext(Context inContext) {
        Log.d(TAG, "setAppContext " + inContext);
    }

    /**
     * Only logs here, where the comScore library starts measuring the app's foreground time.
     */
    public static void onEnterForeground() {
        Log.d(TAG, "onEnterForeground");
    }

    public static void onExitForeground() {
        Log.d(TAG, "onExitForeground");
    }
}
