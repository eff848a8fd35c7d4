// Stand-in for Google Maps v1's MapController: moves a MapView's centre and zoom level.
package com.google.android.maps;

public class MapController {

    private final MapView mMapView;

    MapController(MapView inMapView) {
        mMapView = inMapView;
    }

    public void setCenter(GeoPoint inPoint) {
        mMapView.mCenter = inPoint;
        mMapView.invalidate();
    }

    /** Moves at once: there is no animation. */
    public void animateTo(GeoPoint inPoint) {
        setCenter(inPoint);
    }

    public void setZoom(int inZoomLevel) {
        mMapView.mZoomLevel = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, inZoomLevel));
        mMapView.invalidate();
    }
}
