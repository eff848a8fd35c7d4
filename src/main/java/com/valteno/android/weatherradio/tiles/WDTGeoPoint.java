/*
 * Holds a fixed latitude and longitude pair with getters only; note the constructor takes latitude
 * before longitude.
 */
package com.valteno.android.weatherradio.tiles;

public class WDTGeoPoint {

	private double mLongitude;
	private double mLatitude;

	
	public WDTGeoPoint(double inLatitude, double inLongitude) {
		
		mLongitude = inLongitude;
		mLatitude = inLatitude;
	}
	
	
	// *** GETTERS ***
	
	public double getLongitude() {
		
		return mLongitude;
	}
	
	public double getLatitude() {
		
		return mLatitude;
	}
	
}
