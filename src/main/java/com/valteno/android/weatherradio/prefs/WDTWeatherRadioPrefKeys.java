package com.valteno.android.weatherradio.prefs;

import com.valteno.android.common.prefs.WDTPrefKeys;

/**
 * Names under which settings are stored. Changing a string leaves values saved under the old name
 * unread. KEY_MAP_OVERLAYGROUP and KEY_MAP_SVROVERLAYPRODUCT hold the same string, so both address
 * one stored value.
 */
public class WDTWeatherRadioPrefKeys extends WDTPrefKeys
{
	//Base Layers
	final public static String KEY_MAP_BASELAYER = "iMapBaseLayer";
	
	//Overlay - Group
	final public static String KEY_MAP_OVERLAYGROUP = "mapSevereOvlyProduct";
	
	//Overlay - Style
	final public static String KEY_MAP_OVERLAYSTYLE  = "mapOverlayStyle";
	
	//Overlay - Settings
	final public static String KEY_MAP_OVERLAYPARMSFORMAT = "mapOvlyParmsFormat";
	
	//Map Zoom
	final public static String KEY_MAP_ZOOM = "mapZoom";
	
	//Map Center Latitude and Longitude
	final public static String KEY_MAP_CENTERLAT = "mapCenterLat";
	final public static String KEY_MAP_CENTERLON = "mapCenterLon";
	
	//Map Severe Overlay Product
	final public static String KEY_MAP_SVROVERLAYPRODUCT = "mapSevereOvlyProduct"; 
	
	//Current Location Geo Name
	final public static String KEY_CURRENTLOCATION_GEONAME = "currentLocationGeoName"; 
	final public static String KEY_CURRENTLOCATION_TILE = "currentLocationTile";
	
	//Alert List Array
	final public static String KEY_USER_ALERTLIST_ARRAY = "userAlertListArray"; 
	
	//First launch
	final public static String KEY_FIRST_LAUNCHED = "firstLaunchDone";
	
	//Twitter Logged in?
	final public static String KEY_TWITTER_LOGGED_IN = "twitterLoggedIn"; 
	
	//Media Station Name
	final public static String KEY_MEDIA_STATION_NAME = "MEDIA_STATION_NAME"; 
	
	//Last position of sidebar
	final public static String KEY_SIDEBAR_SELECTED_POSITION = "sidebarSidebarSelection";
	
	//Push Device ID
	final public static String KEY_PUSH_DEVICE_UUID = "PUSH_UUID";
	/**
	 * Push registration values: the device token and the last tile reported for push.
	 */
	final public static String KEY_PUSH_DEVICE_TOKEN = "PUSH_TOKEN";
	final public static String KEY_PUSH_LASTREPORTED_TILE = "PUSH_LAST_TILE";
	
	final public static String KEY_PUSH_MEDIA_STATION = "PUSH_MEDIA_STATION";

	final public static String KEY_VENDOR_DEVICE = "WDT_MAS_VENDORDEVICE";
	
	/**
	 * Active and default entries are stored as separate indices, so each can change on its own.
	 */
	final public static String KEY_ACTIVE_LOCATION_INDEX = "wdtActiveLocationIndex";
	final public static String KEY_DEFAULT_LOCATION_INDEX = "wdtDefaultLocationIndex";
	
	/**
	 * The default map center is kept as ints, unlike the string keys above.
	 */
	public static final int DEFAULT_MAP_LATITUDE = 35333100;
	public static final int DEFAULT_MAP_LONGITUDE = -97277800;
}
