// Stand-in for Google Maps v1's GeoPoint: a latitude and longitude in microdegrees.
package com.google.android.maps;

public class GeoPoint {

    private final int mLatitudeE6;
    private final int mLongitudeE6;

    public GeoPoint(int inLatitudeE6, int inLongitudeE6) {
        mLatitudeE6 = inLatitudeE6;
        mLongitudeE6 = inLongitudeE6;
    }

    public int getLatitudeE6() {
        return mLatitudeE6;
    }

    public int getLongitudeE6() {
        return mLongitudeE6;
    }
}
