package com.valteno.android.weatherradio.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valteno.android.alertworks.R;

import java.util.function.BooleanSupplier;

/**
 * Test helper for screens whose work runs on background threads (requests, image decoding) and
 * comes back through the main looper, and for reading the sidebar's rows.
 */
public final class Screens {

    private Screens() {
    }

    /** Runs the main looper until {@code done} holds, for up to ten seconds. */
    public static void settle(String inWhat, BooleanSupplier inDone) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (inDone.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + inWhat);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The screen's sidebar row labelled {@code inLabel}, as the sidebar's adapter binds it, or null. */
    public static View sidebarRow(Activity inScreen, String inLabel) {
        ListView list = (ListView) inScreen.findViewById(R.id.sidebarList);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView label = (TextView) row.findViewById(R.id.label);
            if (label != null && label.getText().toString().equals(inLabel)) {
                return row;
            }
        }
        return null;
    }
}
