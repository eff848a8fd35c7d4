/*
 * Tests that when the trial-expiry alarm fires while the app is in front, a dialog activity is
 * started with the trial warning, and that its positive button opens the store screen.
 */
package com.valteno.android.common.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTApplicationStateService;
import com.valteno.android.weatherradio.store.WDTStoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WDTTrialExpiryDialogActivityTest {

    @Test
    public void inFrontTheWarningIsADialogThatOpensTheStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Setting up the store manager is what leaves an alarm scheduled for the next line to
        // read.
        WDTStoreManager.getInstance().setup();
        // a screen in front binds the state service, which tells the app it is in front
        Robolectric.buildService(WDTApplicationStateService.class).create();
        // Fires the alarm's pending intent directly instead of advancing the clock; idling the
        // main looper then runs the work that the firing posted.
        shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        WDTTrialExpiryDialogActivity dialog = Robolectric.buildActivity(WDTTrialExpiryDialogActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Trial Expiring", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // The expected message is storeTrialExpiring formatted with 10.
        assertEquals(app.getString(R.string.storeTrialExpiring, 10), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.positiveButton).performClick();
        Intent store = shadowOf(dialog).getNextStartedActivity();
        assertEquals(WDTStoreActivity.class.getName(), store.getComponent().getClassName());
        // With CLEAR_TOP, a store screen already in the task is brought forward and the activities
        // above it are closed, rather than a second copy being stacked.
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
