package com.valteno.android.weatherradio.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valteno.android.common.licensing.WDTLicenseDialogActivity;

import org.robolectric.Robolectric;

/**
 * Puts a test behind the licence check. The licence stand-in refuses, so the first base screen
 * that resumes finishes and starts WDTLicenseDialogActivity; WDTLicensing then waits a day before
 * it checks again, so every screen the test starts afterwards runs. Call refuseOnce() first in
 * each test that starts base screens: the refusal happens once in the test JVM (WDTLicensing's
 * schedule is static), and later calls return the same dialog intent.
 */
public final class LicenceCheck {

    private LicenceCheck() {
    }

    private static Intent sDialog;

    /** Drives the refusal through the app's own code and returns the licence dialog's intent. */
    public static Intent refuseOnce() {
        if (sDialog != null) {
            return sDialog;
        }
        WDTBaseActivity screen = Robolectric.buildActivity(WDTBaseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dialog = shadowOf(screen).getNextStartedActivity();
        if (!screen.isFinishing() || dialog == null
                || !dialog.getComponent().getClassName().equals(WDTLicenseDialogActivity.class.getName())) {
            throw new AssertionError("the licence check did not refuse the first screen");
        }
        sDialog = dialog;
        return dialog;
    }
}
