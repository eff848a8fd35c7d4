package com.valteno.android.common.utils;

import android.util.Log;

/**
 * Writes the app's debug messages to Android's log.
 */
public final class WDTLog {

    private static final String TAG = "WDTLog";

    public static void log(String inMessage) {
        // Log rejects a null message, and some callers pass a response message that may be null.
        Log.d(TAG, String.valueOf(inMessage));
    }

    /**
     * A tag holding a %s is a format for the message instead, e.g. log("init masService %s", s).
     */
    public static void log(String inTag, String inMessage) {
        if (inTag.contains("%s")) {
            log(String.format(inTag, inMessage));
        } else {
            Log.d(inTag, String.valueOf(inMessage));
        }
    }
}
