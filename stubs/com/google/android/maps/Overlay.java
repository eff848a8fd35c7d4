// Stand-in for Google Maps v1's Overlay: a layer that a MapView draws and hands touches to.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

    public void draw(Canvas inCanvas, MapView inMapView, boolean inShadow) {
    }

    /** Returns whether the overlay took the event. */
    public boolean onTouchEvent(MotionEvent inEvent, MapView inMapView) {
        return false;
    }
}
