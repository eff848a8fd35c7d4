/*
 * Maps coordinates to tile names built as "LLG", a five-digit longitude minute and a five-digit
 * latitude minute, and maps names back. Longitude is first shifted into the 0 to 360 range, both
 * values are rounded to 0.001 degree, and then each is floored to whole arc minutes, so every tile
 * covers one square minute. The reverse methods return the tile centre (+0.5 minute) or its four
 * corners, and report a name of the wrong length or prefix as -999 or null.
 */
package com.valteno.android.common.location;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.valteno.android.weatherradio.tiles.WDTGeoPoint;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Utility class for converting between latitude/longitude values and "tile" names.
 *
 */
public class WDTTileHelper {

	public static final String NAME_CURRENTLOCATION_TILE = "currentLocationTile";
	private static double INVALID_COORD = -999.0;

	/**
	 * floor(0.5 + x) rounds half up, so -0.0005 gives -0.5 + 0.5 = 0, that is 0.000.
	 */
	private static double roundForMatch(double inDegrees) {
		// Will yield: -84.892272 * 1000 = -84892.272. Rounded to: -84892 / 1000 = -84.892
		double temp = inDegrees * 1000.0;
		int rounded = (int) Math.floor(0.5 + temp);
		return rounded/1000.0;
	}
	
	private static String leftPadWithZero(int inNumber) {
		// The minus sign counts toward the width, so latitude -30 minutes becomes "-0030" and the
		// name stays 13 characters for minutes down to -9999.
		return String.format(Locale.US, "%05d", inNumber);
	}

	public static double convertDegreeToMinute(double inDegrees) {
		return roundForMatch(inDegrees) * 60.0;
	}

	public static double convertMinuteToDegree(double inMinutes) {
		return inMinutes / 60.0;
	}

	public static double convertFromNegativeLongitude(double inLongitude) {
		return (inLongitude < 0) ? 360.0 + inLongitude : inLongitude;
	}

	public static double convertToNegativeLongitude(double inLongitude) {
		return (inLongitude >= 180.0) ?  inLongitude - 360.0 : inLongitude;
	}

	public static String getTileNameForLocation(Location inLocation) {
		Double latDouble = inLocation.getLatitude();
		Double lonDouble = inLocation.getLongitude();
		return getTileNameForLatLon(latDouble.floatValue(), lonDouble.floatValue());
	}

	public static String getTileNameForLocation(LatLng inLocation) {
		Double latDouble = inLocation.latitude;
		Double lonDouble = inLocation.longitude;
		return getTileNameForLatLon(latDouble.floatValue(), lonDouble.floatValue());
	}

	public static String getTileNameForLocation(WDTLocation inLocation) {
		return getTileNameForLatLon(inLocation.getLatitude(), inLocation.getLongitude());
	}

	/**
	 * For example, latitude 33.75 and longitude -84.39: longitude becomes 275.61 degrees and
	 * 16536.6 minutes, floored to 16536, and latitude becomes 2025 minutes, giving
	 * "LLG1653602025".
	 */
	public static String getTileNameForLatLon(float inLatitude, float inLongitude) {
		double lon = convertDegreeToMinute(convertFromNegativeLongitude(inLongitude));
		double lat = convertDegreeToMinute(inLatitude);
		int iLon = (int) Math.floor(lon);
		int iLat = (int) Math.floor(lat);
		String sLon = leftPadWithZero(iLon);
		String sLat = leftPadWithZero(iLat);
		return String.format("%s%s%s", "LLG", sLon, sLat);
	}

	public static double getLatitudeForTileName(String inTileName) {
		if (inTileName.length() != 13) return INVALID_COORD;

		String prefix = inTileName.substring(0, 3);
		if (!prefix.equals("LLG")) return INVALID_COORD;

		// Characters 8 to 12 hold the latitude minute; "02025" gives 2025.5 / 60 = 33.7583, the
		// tile centre, and a non-numeric field makes Double.valueOf throw NumberFormatException.
		String strLat = inTileName.substring(8, 13);
		double dblReturn = Double.valueOf(strLat) + 0.5;
		return convertMinuteToDegree(dblReturn);
	}

	public static double getLongitudeForTileName(String inTileName) {
		if (inTileName.length() != 13) return INVALID_COORD;

		String prefix = inTileName.substring(0, 3);
		if (!prefix.equals("LLG")) return INVALID_COORD;

		String strLon = inTileName.substring(3, 8);
		double dblReturn = Double.valueOf(strLon) + 0.5;
		// For "16536", 16536.5 / 60 = 275.6083, which is 180 or more and so becomes -84.3917.
		return convertToNegativeLongitude(convertMinuteToDegree(dblReturn));
	}

	public static ArrayList<WDTGeoPoint> boundsForTileName(String inTileName) {

		if (inTileName.length() != 13) return null;

		String prefix = inTileName.substring(0, 3);
		if (!prefix.equals("LLG")) return null;

		String strLat = inTileName.substring(8, 13);
		String strLon = inTileName.substring(3, 8);

		double latSouth = Double.valueOf(strLat);
		// The minute in the name is the floored south or west edge, so the opposite edge is one
		// minute further; the corners are returned in the order NE, SE, SW, NW.
		double latNorth = latSouth + 1.0; // Opposite direction

		latSouth = convertMinuteToDegree(latSouth);
		latNorth = convertMinuteToDegree(latNorth);

		double lonWest = Double.valueOf(strLon);
		double lonEast = lonWest + 1.0; // Opposite direction

		lonWest = convertToNegativeLongitude(convertMinuteToDegree(lonWest));
		lonEast = convertToNegativeLongitude(convertMinuteToDegree(lonEast));

		WDTGeoPoint ne = new WDTGeoPoint(latNorth, lonEast);
		WDTGeoPoint se = new WDTGeoPoint(latSouth, lonEast);
		WDTGeoPoint sw = new WDTGeoPoint(latSouth, lonWest);
		WDTGeoPoint nw = new WDTGeoPoint(latNorth, lonWest);

		ArrayList<WDTGeoPoint> outArray = new ArrayList<WDTGeoPoint>(4);
		outArray.add(ne);
		outArray.add(se);
		outArray.add(sw);
		outArray.add(nw);

		return outArray;
	}
}
