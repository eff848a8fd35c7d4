// Stand-in for Google Maps v1's MapView: a plain ViewGroup with a centre, a zoom level and a
// Web-Mercator Projection. It draws its overlays in order and hands them touches, the last added
// first; a one-finger drag that no overlay takes pans the map. It shows no map imagery.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

    static final int MIN_ZOOM = 1;
    static final int MAX_ZOOM = 21;

    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final MapController mController = new MapController(this);
    private final Projection mProjection = new Projection(this);
    GeoPoint mCenter = new GeoPoint(0, 0);
    int mZoomLevel = MIN_ZOOM;
    private float mLastX;
    private float mLastY;

    public MapView(Context inContext, AttributeSet inAttrs) {
        super(inContext, inAttrs);
    }

    public MapController getController() {
        return mController;
    }

    public Projection getProjection() {
        return mProjection;
    }

    public GeoPoint getMapCenter() {
        return mCenter;
    }

    public int getZoomLevel() {
        return mZoomLevel;
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    /** There is no imagery, so satellite and road maps look the same. */
    public void setSatellite(boolean inSatellite) {
    }

    @Override
    protected void onLayout(boolean inChanged, int inLeft, int inTop, int inRight, int inBottom) {
    }

    @Override
    protected void dispatchDraw(Canvas inCanvas) {
        for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
            overlay.draw(inCanvas, this, false);
        }
        super.dispatchDraw(inCanvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent inEvent) {
        float dx = mLastX - inEvent.getX();
        float dy = mLastY - inEvent.getY();
        mLastX = inEvent.getX();
        mLastY = inEvent.getY();
        ArrayList<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTouchEvent(inEvent, this)) {
                return true;
            }
        }
        if (inEvent.getActionMasked() == MotionEvent.ACTION_MOVE && inEvent.getPointerCount() == 1) {
            mController.setCenter(mProjection.fromPixels(Math.round(getWidth() / 2f + dx), Math.round(getHeight() / 2f + dy)));
        }
        return true;
    }
}
