// Stand-in for Google Maps v1's Projection: Web Mercator between GeoPoints and a MapView's pixels.
// At zoom level z the world is 256 << z pixels wide (256-px tiles); the map's centre sits at the
// middle of the view.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {

    private final MapView mMapView;

    Projection(MapView inMapView) {
        mMapView = inMapView;
    }

    public Point toPixels(GeoPoint inPoint, Point outPoint) {
        if (outPoint == null) {
            outPoint = new Point();
        }
        GeoPoint center = mMapView.getMapCenter();
        outPoint.x = (int) Math.round(worldX(inPoint) - worldX(center) + mMapView.getWidth() / 2.0);
        outPoint.y = (int) Math.round(worldY(inPoint) - worldY(center) + mMapView.getHeight() / 2.0);
        return outPoint;
    }

    public GeoPoint fromPixels(int inX, int inY) {
        GeoPoint center = mMapView.getMapCenter();
        double x = (inX - mMapView.getWidth() / 2.0 + worldX(center)) / worldSize();
        double y = (inY - mMapView.getHeight() / 2.0 + worldY(center)) / worldSize();
        double lon = x * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y))));
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
    }

    private double worldSize() {
        return 256.0 * (1L << mMapView.getZoomLevel());
    }

    private double worldX(GeoPoint inPoint) {
        return (inPoint.getLongitudeE6() / 1E6 + 180.0) / 360.0 * worldSize();
    }

    private double worldY(GeoPoint inPoint) {
        double sin = Math.sin(Math.toRadians(inPoint.getLatitudeE6() / 1E6));
        return (0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI)) * worldSize();
    }
}
