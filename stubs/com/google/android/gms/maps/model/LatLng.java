// Stand-in for Google Play services' LatLng: a latitude and longitude in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double inLatitude, double inLongitude) {
        latitude = inLatitude;
        longitude = inLongitude;
    }
}
