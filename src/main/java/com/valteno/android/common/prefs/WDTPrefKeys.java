/*
 * String constants naming stored settings, kept in one class so every reader and writer uses the
 * same spelling, plus one int default for the background tracking accuracy setting.
 */
package com.valteno.android.common.prefs;

public class WDTPrefKeys {
    /**
     * The values follow no single naming pattern, some prefixed and some camelCase, so each must
     * be used exactly as written; changing a value would stop anything already saved under the old
     * string from being found.
     */
    public static final String KEY_UDID             = "WDT_APP_UDID";
    public static final String KEY_STORE_DICTIONARY = "storeStateDictionary";
    public static final String KEY_BACKGROUND_TRACKING_ACCURACY = "backgroundTrackingAccuracy";
    /**
     * Int default paired with KEY_BACKGROUND_TRACKING_ACCURACY, value 0.
     */
    public static final int DEFAULT_BACKGROUND_TRACKING_ACCURACY = 0;
    public static final String KEY_BACKGROUND_TRACKING = "backgroundTracking";
 
    // config stuff
    public static final String KEY_JSON_CONFIG       = "jsonconfig_2";
    public static final String KEY_BRANDING_SIDEBAR_LASTUPDATED = "brandingSidebarLastUpdate";
    public static final String KEY_BRANDING_MEDIAALERTS_LASTUPDATED = "brandingMediaAlertsLastUpdate";
    public static final String KEY_BRANDING_MEDIAVIDEOS_LASTUPDATED = "brandingMediaVideosLastUpdate";
    public static final String KEY_MEDIA_CONFIG_LASTUPDATED = "mediaConfigLastUpdate";

    public static final String KEY_ZIPCODE             = "WDT_MAS_ZIPCODE";
    public static final String KEY_SAVED_LOCATIONS     = "WDT_UPM_savedLocations";
    
    public static final String KEY_REGISTERED           = "WDT_MAS_REGISTERED";
    public static final String KEY_REGISTER_MEDIA_SUCCESS = "WDT_REGISTER_MEDIA_SUCCESS";
    public static final String KEY_MAS_REGISTRATION     = "masRegistration";
    public static final String KEY_MAS_INSTALLID        = "masInstallId";
    public static final String KEY_MAS_EXPIRY           = "WDT_MAS_XP";
    public static final String KEY_MAS_SERVICE          = "masService";
    public static final String KEY_MAS_SERVICE_SUCCESS  = "masServiceSuccess";
    public static final String KEY_MAS_RUNNING          = "masRunning";
    
    /**
     * The last location is split over two separate keys, one for X and one for Y.
     */
    public static final String KEY_LAST_LOCATIONX      = "lastLocationX";
    public static final String KEY_LAST_LOCATIONY      = "lastLocationY";

    // gcm    
    public static final String KEY_GCM_REGID = "gcmRegId";
    
    public static final String KEY_MEDIA_STATION_ID = "MEDIA_STATION_ID";
    
    public static final String KEY_TWITTER_LOGGED_IN = "twitterLoggedIn";
}
