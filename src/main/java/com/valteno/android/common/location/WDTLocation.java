/*
 * Holds one named place on the earth: name, zip, country code, coordinates, tile name, a target id
 * and a location-based flag. A location can be built empty, from a Gson object, from a server JSON
 * list or from a Parcel, and its fields can be set one by one afterwards. Float.MAX_VALUE
 * coordinates mark an unset point, which isValidLocation rejects. Coordinates and tile names are
 * kept in step through WDTTileHelper, each derived from the other when one is missing, and equals
 * compares by distance rather than by field values.
 */
package com.valteno.android.common.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.utils.WDTGsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * An object which defines a spot on the earth.
 *
 */
public class WDTLocation implements Parcelable {

	/**
	 * Keys for passing a location and its current-location flag between components.
	 */
	public static final String INTENT_LOCATION = "location";

	public static final String INTENT_IS_CURRENTLOCATION = "isCurrentLocation";
	public static final String NAME_CURRENTLOCATION = "Current Location";
	/**
	 * Formats for place labels: name and region, plus a zip in parentheses in the first.
	 */
	public static final String PLACENAME_FORMAT_WITHZIP = "%s, %s (%s)";
	public static final String PLACENAME_FORMAT_NOZIP = "%s, %s";

	/**
	 * Field keys read by the JsonObject constructor.
	 */
	public static final String JSON_TARGETID = "id";
	public static final String JSON_NAME = "name";
	public static final String JSON_ZIP = "zip";
	public static final String JSON_COUNTRYCODE = "countryCode";
	public static final String JSON_LATITUDE = "latitude";
	public static final String JSON_LONGITUDE = "longitude";
	public static final String JSON_TILENAME = "tileName";
	public static final String JSON_LBSLOCATION = "isLBSLocation";
	
	/**
	 * Two locations closer than this are equal under equals.
	 */
	private static final double MINIMUM_DISTINCT_DISTANCE_KILOMETERS = 2.0;
	
	private String mName;
	private String mZip;
	private String mTileName;
	private String mTargetId;
	private String mCountryCode;

	private float mLatitude;
	private float mLongitude;
	private boolean mIsLBSLocation;
	
	public enum EnumLocationNotification {
		WLA_LOCATION_ADDED_NOTIFICATION,
		WLA_LOCATION_DELETED_NOTIFICATION,
		WLA_LOCATION_RENAMED_NOTIFICATION,
		WLA_DEFAULT_LOCATION_CHANGED_NOTIFICATION,
		WLA_ACTIVE_LOCATION_CHANGED_NOTIFICATION,
		WLA_LOCATIONS_REORDERED_NOTIFICATION,
		WLA_LBS_LOCATION_UPDATED_NOTIFICATION
	}
	
	/**
	 * True for a named location within latitude -90..90 and longitude -180..180; a location from
	 * the default constructor fails because its coordinates are Float.MAX_VALUE.
	 */
	public static boolean isValidLocation(WDTLocation inLocation)
	{
		return (inLocation != null && inLocation.getName() != null && Math.abs(inLocation.mLatitude) <= 90.0f && Math.abs(inLocation.mLongitude) <= 180.0f);
	}
	
	/**
	 * Great-circle distance by the spherical law of cosines. The central angle in degrees times 60
	 * gives nautical miles, and the 1.1515 factor turns that into statute miles, which is the
	 * result for any unit other than 'K' (kilometres) or 'N' (nautical miles). Example: one degree
	 * of arc gives 60 * 1.1515 = 69.09 miles, or 111.19 km with 'K'.
	 */
	private static double distanceBetween(double inLat1Degrees, double inLon1Degrees, double inLat2Degrees, double inLon2Degrees, char unit) {
		double theta = inLon1Degrees - inLon2Degrees;
		double thetaRadians = Math.toRadians(theta);
		double inLat1Radians = Math.toRadians(inLat1Degrees);
		double inLat2Radians = Math.toRadians(inLat2Degrees);

		double dist = Math.sin(inLat1Radians) * Math.sin(inLat2Radians) + Math.cos(inLat1Radians) * Math.cos(inLat2Radians) * Math.cos(thetaRadians);
		// rounding can push the cosine just outside [-1, 1], where acos yields NaN
		dist = Math.max(-1.0, Math.min(1.0, dist));
		dist = Math.acos(dist);
		dist = Math.toDegrees(dist);
		dist = dist * 60 * 1.1515;
		if (unit == 'K') {
			dist = dist * 1.609344;
		} else if (unit == 'N') {
			dist = dist * 0.8684;
			}
		return (dist);
	}
 
	/**
	 * Reads a server array of objects with LOCATION_NAME, TILE_NAME, TARGET_PHONE_NO and APP_ID
	 * keys. Returns an empty list for null input; on a JSONException, such as a missing key, it
	 * returns the entries collected before that point.
	 */
	public static ArrayList<WDTLocation> convertJSONArrayToWDTLocations(String inJSONLocations)
	{
		ArrayList<WDTLocation> serverLocations = new ArrayList<WDTLocation>();
		try
		{
			if(inJSONLocations != null){
				final JSONArray array = new JSONArray(inJSONLocations);
				if(array != null){
					for(int i = 0; i < array.length(); i++){
		
						// get info
						JSONObject dictOutput = array.getJSONObject(i);
						String locationName = dictOutput.getString("LOCATION_NAME");
						String targetLocation = dictOutput.getString("TILE_NAME");
						String targetPhone = dictOutput.getString("TARGET_PHONE_NO");
						String appId = dictOutput.getString("APP_ID");
						
						// do not include server information (locations and notifications) that do not apply to us
						if(!appId.equals(WDTBaseApplication.getInstance().getPackageName())){
							continue;
						}
		
						// The coordinates come from the tile name. The tile name is then rebuilt
						// from them only when both are non-zero; otherwise the default tile name
						// stays.
						float lat = (float)WDTTileHelper.getLatitudeForTileName(targetLocation);
						float lon = (float)WDTTileHelper.getLongitudeForTileName(targetLocation);
		
						WDTLocation location = new WDTLocation();
						location.setName(locationName);
						location.setLatitude(lat);
						location.setLongitude(lon);
						location.setTargetId(targetPhone);
						
						if(lat != 0 && lon != 0){
							String tileName = WDTTileHelper.getTileNameForLatLon(lat, lon);
							location.setTileName(tileName);
						}
						
						serverLocations.add(location);
					}
				}
			}
		}
		catch(JSONException e) { }
		
		return serverLocations;
	}
	
	// General use constructor
	public WDTLocation() {
		mName = "";
		mZip = "";
		mTileName = "LLG0000000000";
		mTargetId = "";
		mCountryCode = "";
		
		mLatitude = Float.MAX_VALUE;
		mLongitude = Float.MAX_VALUE;
	} 
	
	/**
	 * Rebuilds a location from the keys named by the JSON_ constants.
	 */
	public WDTLocation(JsonObject inObj) {
		mName = WDTGsonUtils.stringForKey(inObj, JSON_NAME);
		mZip = WDTGsonUtils.stringForKey(inObj, JSON_ZIP);
		mCountryCode = WDTGsonUtils.stringForKey(inObj, JSON_COUNTRYCODE);
		mTargetId = WDTGsonUtils.stringForKey(inObj, JSON_TARGETID);
		mTileName = WDTGsonUtils.stringForKey(inObj, JSON_TILENAME);
		
		mLatitude = WDTGsonUtils.floatForKey(inObj, JSON_LATITUDE);
		mLongitude = WDTGsonUtils.floatForKey(inObj, JSON_LONGITUDE);
		
		// sanity check here
		if(mLatitude == 0 && mLongitude == 0 && mTileName != null) {
			mLatitude = (float)WDTTileHelper.getLatitudeForTileName(mTileName);
			mLongitude = (float)WDTTileHelper.getLongitudeForTileName(mTileName);
		}
		if(mTileName == null && mLatitude != 0 && mLongitude != 0) {
			mTileName = WDTTileHelper.getTileNameForLatLon(mLatitude, mLongitude);
		}
		
		final JsonElement lbsLocation = inObj.get(JSON_LBSLOCATION);
		// The flag is stored as a number and counts as true only when it equals 1.
		mIsLBSLocation = lbsLocation != null ? (lbsLocation.getAsByte() == 1) : false;
	}
	
	public void setName(String inName) {
		mName = inName;
	}
	public String getName() {
		return mName;
	}
	public String toString() {
		return mName;
	}
	public void setZip(String inZip) {
		mZip = inZip;
	}
	
	public String getZip()
	{
		return mZip;
	}
	
	public void setCountryCode(String inCountryCode)
	{
		mCountryCode = inCountryCode;
	}
	
	public String getCountryCode()
	{
		return mCountryCode;
	}
	
	public void setLatitude(float inLatitude)
	{
		mLatitude = inLatitude;
	}
	
	public float getLatitude()
	{
		return mLatitude;
	}
	
	public void setLongitude(float inLongitude)
	{
		mLongitude = inLongitude;
	}
	
	public float getLongitude()
	{
		return mLongitude;
	}
	
	/**
	 * Narrows the map library's double coordinates to floats, which hold about seven significant
	 * digits.
	 */
	public void setLatLng(LatLng inLatLng) {
		final Double latDouble = inLatLng.latitude;
		final Double lonDouble = inLatLng.longitude;
		mLatitude = latDouble.floatValue();
		mLongitude = lonDouble.floatValue();
	}
	
	public LatLng getLatLng() {
		final Float latFloat = mLatitude;
		final Float lonFloat = mLongitude;
		
		return new LatLng(latFloat.doubleValue(), lonFloat.doubleValue());
	}
	
	public void setTileName(String inTileName)
	{
		mTileName = inTileName;
	}
	
	public String getTileName()
	{
		return mTileName;
	}

	public boolean getIsLBSLocation() {
		return mIsLBSLocation;
	}
	
	public void setIsLBSLocation(boolean inFlag) {
		mIsLBSLocation = inFlag;
	}
	
	/**
	 * GeoPoint takes integer microdegrees: 39.5 becomes 39500000, and the cast truncates toward
	 * zero.
	 */
	public GeoPoint getGeoPoint() {
		final int geoLon = (int) (mLongitude * 1e6f);
		final int geoLat = (int) (mLatitude * 1e6f);
		
		return new GeoPoint(geoLat, geoLon);
	}
	
	public void setTargetId(String inTargetId) {
		mTargetId = inTargetId;
	}
	public String getTargetId() {
		return mTargetId;
	}
	
	public String getDescription() {
		String descFormat = "WDTLocation: %s (%s) at (%f, %f) isLBS:%d %s";
		
		// The flag prints as 1 or 0 to fit %d.
		return String.format(descFormat, mName, mZip, mLatitude, mLongitude, mIsLBSLocation ? 1 : 0, mTargetId);	
	}
	
	@Override
	public int hashCode() {
		int result = 17;
		
		result = 31 * result + (mIsLBSLocation ? 1 : 0);		
		result = 31 * result + Float.floatToIntBits(mLatitude);
		result = 31 * result + Float.floatToIntBits(mLongitude);
		result = 31 * result + mName.hashCode();
		result = 31 * result + mZip.hashCode();
		result = 31 * result + mCountryCode.hashCode();
		result = 31 * result + mTargetId.hashCode();

		return result;
	}
	
	@Override
	public boolean equals(Object inObject) {
		boolean isEqual = false;
		
		if(this == inObject) {
			isEqual = true;
		} else if(!(inObject instanceof WDTLocation)) {
			isEqual = false;
		} else {
			final WDTLocation otherLoc = (WDTLocation)inObject;
			
			// distance threshold for equality - attempt to create "distinct" locations
			isEqual = distanceBetween(mLatitude, mLongitude, otherLoc.mLatitude, otherLoc.mLongitude, 'K') < MINIMUM_DISTINCT_DISTANCE_KILOMETERS;
		}
		
		return isEqual;
	}
	

	/**
	 * Android uses this to rebuild locations from a Parcel through the private constructor.
	 */
	public static final Parcelable.Creator<WDTLocation> CREATOR =		
	new Parcelable.Creator<WDTLocation>() {   
		public WDTLocation createFromParcel(Parcel in) {       
			return new WDTLocation(in);   
		}  
		public WDTLocation[] newArray(int size) {   
			return new WDTLocation[size];  
		}
	}; 
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order must match the read order in the Parcel constructor; changing one
		// without the other puts values into the wrong fields.
		out.writeString(mName);
		out.writeString(mZip);
		out.writeString(mCountryCode);
		out.writeString(mTargetId);
		out.writeString(mTileName);
				
		out.writeFloat(mLatitude);
		out.writeFloat(mLongitude);
		
		// The boolean is written as one byte and read back as true only for 1.
		out.writeByte((byte) (mIsLBSLocation ? 1 : 0));
	}
	
	// recovers WDTLocation from parcel 
    private WDTLocation(Parcel in) {
    	mName = in.readString();
    	mZip = in.readString();
    	mCountryCode = in.readString();
    	mTargetId = in.readString();
    	mTileName = in.readString();
    	
    	mLatitude = in.readFloat();
    	mLongitude = in.readFloat();
    	
    	mIsLBSLocation = in.readByte() == 1;
    }
	
}
