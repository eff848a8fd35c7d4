/*
 * Checks the dialogs that WDTLicenseDialogActivity shows from its intent. The unlicensed dialog is
 * reached by a refused licence or by licenseDialogId 0, and the licensing-error dialog, id 1,
 * shows the message passed in licenseDialogErrMsg. Each test builds the activity and reads the
 * latest AlertDialog through Robolectric's shadow. It then clicks a button and idles the main
 * looper, so the click's work has run before the test looks for a started intent or a finishing
 * screen.
 */
package com.valteno.android.common.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.valteno.android.alertworks.R;
import com.valteno.android.weatherradio.core.LicenceCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WDTLicenseDialogActivityTest {

    /**
     * Intent extras are keyed by this package name plus a suffix.
     */
    private static final String PACKAGE = "com.valteno.android.alertworks";

    private Activity show(Intent inIntent) {
        return Robolectric.buildActivity(WDTLicenseDialogActivity.class, inIntent).setup().get();
    }

    private static AlertDialog dialog() {
        // The latest dialog shown, cast to AlertDialog so its buttons can be reached.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(int inWhich) {
        dialog().getButton(inWhich).performClick();
        // Runs the work the click posts to the main looper before the test checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The licence stand-in refuses the first screen that resumes (LicenceCheck drives it). */
    @Test
    public void aRefusedLicenceShowsTheUnlicensedDialogWhoseBuyOpensTheListing() {
        // Built from the intent that LicenceCheck.refuseOnce returns.
        Activity screen = show(LicenceCheck.refuseOnce());
        ShadowAlertDialog shown = shadowOf(dialog());
        assertEquals(screen.getString(R.string.unlicensedDialogTitle), shown.getTitle());
        // the body names the app by the config's appDisplayName
        assertEquals(screen.getString(R.string.unlicensedDialogBody, "AlertWorks"), shown.getMessage());

        // Buy opens this package's store listing with ACTION_VIEW and finishes the screen.
        click(DialogInterface.BUTTON_POSITIVE);
        Intent listing = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, listing.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE), listing.getData());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void quitClosesTheUnlicensedDialog() {
        // Id 0 picks the unlicensed dialog directly; its negative button quits without starting
        // anything.
        Activity screen = show(new Intent().putExtra(PACKAGE + ".licenseDialogId", 0));
        click(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aLicensingErrorShowsItsMessage() {
        // Id 1 picks the error dialog, whose message is the text passed along with it.
        Activity screen = show(new Intent().putExtra(PACKAGE + ".licenseDialogId", 1)
                .putExtra(PACKAGE + ".licenseDialogErrMsg", "The licence could not be checked (error 3)."));
        ShadowAlertDialog shown = shadowOf(dialog());
        assertEquals(screen.getString(R.string.licensingErrorTitle), shown.getTitle());
        assertEquals("The licence could not be checked (error 3).", shown.getMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }
}
