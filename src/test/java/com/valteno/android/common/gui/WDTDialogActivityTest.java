/*
 * Checks that WDTInterfaceUtils.displayDialogWithOK starts WDTDialogActivity from the application
 * context, and that the activity built from that intent shows the given title and message, hides
 * its negative button and finishes on OK.
 */
package com.valteno.android.common.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.utils.WDTInterfaceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WDTDialogActivityTest {

    @Test
    public void showsTheTitleAndMessageItWasStartedWith() {
        // A caller with no screen at hand shows its message as the dialog activity.
        WDTInterfaceUtils.displayDialogWithOK("Error", "The forecast is not available.");
        // getNextStartedActivity takes the intent off the application's shadow so that it can be
        // built into the activity below.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        WDTDialogActivity dialog = Robolectric.buildActivity(WDTDialogActivity.class, intent).setup().get();

        assertEquals("Error", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("The forecast is not available.", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // A dialog with only OK keeps its negative button gone.
        assertEquals(View.GONE, dialog.findViewById(R.id.negativeButton).getVisibility());
        // Pressing OK finishes the activity.
        dialog.findViewById(R.id.positiveButton).performClick();
        assertTrue(dialog.isFinishing());
    }
}
