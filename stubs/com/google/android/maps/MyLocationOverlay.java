// Stand-in for Google Maps v1's MyLocationOverlay: follows the device's location through
// LocationManager (starting from the last known one) and marks it on the map with a dot.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;

public class MyLocationOverlay extends Overlay implements LocationListener {

    private final LocationManager mLocationManager;
    private final MapView mMapView;
    private final ArrayList<Runnable> mFirstFixRunnables = new ArrayList<Runnable>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Location mLastFix;

    public MyLocationOverlay(Context inContext, MapView inMapView) {
        mLocationManager = (LocationManager) inContext.getSystemService(Context.LOCATION_SERVICE);
        mMapView = inMapView;
        mPaint.setColor(Color.BLUE);
    }

    /**
     * Returns nothing here, whereas Google Maps v1 returns whether any provider could be enabled.
     */
    public void enableMyLocation() {
        for (String provider : mLocationManager.getProviders(true)) {
            Location known = mLocationManager.getLastKnownLocation(provider);
            if (known != null && (mLastFix == null || known.getTime() > mLastFix.getTime())) {
                mLastFix = known;
            }
            mLocationManager.requestLocationUpdates(provider, 0L, 0f, this);
        }
    }

    public void disableMyLocation() {
        mLocationManager.removeUpdates(this);
    }

    public Location getLastFix() {
        return mLastFix;
    }

    /** Runs the runnable now if there is a fix, else when the first one comes. */
    public void runOnFirstFix(Runnable inRunnable) {
        if (mLastFix != null) {
            inRunnable.run();
        } else {
            mFirstFixRunnables.add(inRunnable);
        }
    }

    @Override
    public void onLocationChanged(Location inLocation) {
        mLastFix = inLocation;
        for (Runnable runnable : mFirstFixRunnables) {
            runnable.run();
        }
        mFirstFixRunnables.clear();
        mMapView.invalidate();
    }

    /**
     * Draws a fixed 8-pixel dot with no accuracy circle, unlike Google Maps v1, which also shades
     * the fix's accuracy around it.
     */
    @Override
    public void draw(Canvas inCanvas, MapView inMapView, boolean inShadow) {
        if (mLastFix != null) {
            GeoPoint point = new GeoPoint((int) Math.round(mLastFix.getLatitude() * 1E6), (int) Math.round(mLastFix.getLongitude() * 1E6));
            Point pixels = inMapView.getProjection().toPixels(point, null);
            inCanvas.drawCircle(pixels.x, pixels.y, 8f, mPaint);
        }
    }
}
