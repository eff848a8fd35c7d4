/*
 * Tests the by-name resource lookups against the app's real resources under WDTBaseApplication,
 * and the error dialog that WDTNetworkUtils.reportError shows for each kind of network failure.
 */
package com.valteno.android.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTBaseApplication;

import java.io.IOException;
import java.net.UnknownHostException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = WDTBaseApplication.class)
public class WDTResourceUtilsTest {

    @Test
    public void byNameLookupsGiveNullOrZeroForAMissingName() {
        // A name that exists resolves to its string text, and the id lookup returns the generated
        // R constant.
        assertEquals("Network Error", WDTResourceUtils.getStringByName("dialogTitleNetworkErr"));
        assertEquals(R.string.dir_N, WDTResourceUtils.getResourceIdByName("dir_N", "string"));
        // A missing name and a null name both return null rather than throwing.
        assertNull(WDTResourceUtils.getStringByName("noSuchString"));
        assertNull(WDTResourceUtils.getStringByName(null));
        // The id lookups report a missing name as 0, which is never a valid resource id.
        assertEquals(0, WDTResourceUtils.getResourceIdByName("noSuchDrawable", "drawable"));
        assertEquals(0, WDTResourceUtils.getDrawableId("noSuchDrawable"));
        assertNull(WDTResourceUtils.getResourceByName("noSuchInteger", "integer"));
        // Both plist lookups return null for a list that is not found.
        assertNull(WDTResourceUtils.getArrayFromPList("noSuchList"));
        assertNull(WDTResourceUtils.getArrayFromPackageSpecificPList("noSuchList"));
    }

    @Test
    public void aNetworkErrorIsReportedByItsKind() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // An UnknownHostException gets its own message; getLatestAlertDialog reads the dialog this
        // call has just shown.
        WDTNetworkUtils.reportError(activity, new UnknownHostException("host"), null);
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.UnknownHostException), message.getText().toString());

        // Any other IOException falls back to the generic network error text.
        WDTNetworkUtils.reportError(activity, new IOException("other"), null);
        message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.UnknownNetworkError), message.getText().toString());
    }
}
