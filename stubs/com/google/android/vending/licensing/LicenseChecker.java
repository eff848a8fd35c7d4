// Stand-in for the Play licensing library's LicenseChecker. There is no licence server here, so
// every check is refused: checkAccess answers dontAllow on the main thread.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    /** The reason handed to dontAllow: the licence is refused. */
    private static final int NOT_LICENSED = 0;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context inContext, Policy inPolicy, String inPublicKey) {
    }

    public void checkAccess(final LicenseCheckerCallback inCallback) {
        mHandler.post(new Runnable() {
            public void run() {
                inCallback.dontAllow(NOT_LICENSED);
            }
        });
    }

    /** Drops an answer that has not been delivered yet. */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
