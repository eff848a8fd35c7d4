package com.valteno.android.weatherradio.core;


import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valteno.android.alertworks.R;


/**
 * Test helper for screens whose work runs on background threads (requests, image decoding) and
 * comes back through the main looper, and for reading the sidebar's rows.
 */
public final class Screens {

    private Screens() {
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
