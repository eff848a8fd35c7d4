// Stand-in for Google Maps v1's MapActivity: the Activity that hosts a MapView.
package com.google.android.maps;

import android.app.Activity;

public class MapActivity extends Activity {

    /** Whether the map shows a route; the stand-in draws none. */
    protected boolean isRouteDisplayed() {
        return false;
    }
}
