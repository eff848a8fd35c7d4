/*
 * Holds app-wide configuration read from two property-list files, together with the package name
 * and version name. initialize must run before any other method, because it fills the static
 * fields every accessor reads. Each typed accessor looks a key up in the Android map first, then
 * falls back to the iOS map, then to a default: false, 0, "null" text or null, depending on the
 * type. trialLengthMillis builds on dictionaryForKey, and trialLengthString formats that result as
 * a whole count with a unit.
 */
package com.valteno.android.common.managers;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.common.extras.WDTNumber;
import com.valteno.android.common.utils.WDTDateUtils;
import com.valteno.android.common.utils.WDTFileUtils;
import com.valteno.android.common.utils.XMLPropertyListParser;

import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class WDTConfigManager {
    private static final String KEY_TRIAL_LENGTH = "trialLength";
    private static final String KEY_STORE_PRODUCTS = "storeProducts";
    
    /**
     * Read only as the fallback after sAndroidConfigMap has no value for a key.
     */
    private static HashMap<String,Object> siOSConfigMap;
    private static HashMap<String,Object> sAndroidConfigMap;
    private static String sPackageName;
    private static String sVersionString;
    
    /**
     * sPackageName is assigned first because initVersionString reads it to look up the package.
     */
    public static void initialize(Application inApplication) {
        sPackageName = inApplication.getPackageName();
        sVersionString = initVersionString(inApplication);
        
        InputStream plistStream = WDTFileUtils.loadPackageSpecificPropertyList("ios_config.plist");
        XMLPropertyListParser plistParser = new XMLPropertyListParser(plistStream);
        siOSConfigMap = plistParser.getRootDictionary();
        
        plistStream = WDTFileUtils.loadPackageSpecificPropertyList("android_config.plist");
        plistParser = new XMLPropertyListParser(plistStream);
        sAndroidConfigMap = plistParser.getRootDictionary();
    }
    
    /**
     * Returns null if the package manager cannot find the package, so appVersion can be null.
     */
    private static String initVersionString(Application inApplication) {
        String versionName = null;
        PackageManager packageManager = inApplication.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(sPackageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }
        return versionName;
    }
    
    public static String appId() {
        return sPackageName;
    }
    
    public static String appVersion() {
        return sVersionString;
    }
    
    /**
     * The stored value must be a Boolean; any other stored type makes the cast throw
     * ClassCastException rather than fall back.
     */
    public static boolean booleanForKey(String inKey) {
        Boolean bool = (Boolean) sAndroidConfigMap.get(inKey);
        if (bool == null) {
            bool = (Boolean) siOSConfigMap.get(inKey);
        }
        return (bool != null ? bool.booleanValue() : false);
    }
    
   /**
    * Only Integer values are accepted; a key found in neither map yields 0, the same as a stored
    * 0.
    */
   public static int integerForKey(String inKey) {
        Integer integer = (Integer) sAndroidConfigMap.get(inKey);
        if (integer == null) {
            integer = (Integer) siOSConfigMap.get(inKey);
        }
        if (integer == null) {
            integer = 0;
        }
        return integer;
    }
   
   public static long longForKey(String inKey) {
       Long longV = (Long) sAndroidConfigMap.get(inKey);
       if (longV == null) {
           longV = (Long) siOSConfigMap.get(inKey);
       }
       if (longV == null) {
           longV = 0l;
       }
       return longV;
   }
   
   /**
    * Unlike the other accessors, this one never returns null: a missing key yields the text
    * "null". A literal "null" string in the Android map is also treated as missing. The fallback
    * concatenation turns a non-string iOS value into text, so a stored Integer 5 comes back as
    * "5".
    */
   public static String stringForKey(String inKey) {
       String string = (String) sAndroidConfigMap.get(inKey);
       if (string == null || string.equals("null") == true) {
           string = ((String) "" + siOSConfigMap.get(inKey));
       }
       return string;
   }
   
    /**
     * Returns the list held in the map itself, so callers share it with the configuration. The
     * result is null when neither map has the key.
     */
    public static ArrayList<Object> arrayForKey(String inKey) {
        @SuppressWarnings("unchecked")
        ArrayList<Object> array = (ArrayList<Object>) sAndroidConfigMap.get(inKey);
        if (array == null) {
            @SuppressWarnings("unchecked")
            ArrayList<Object> rv = (ArrayList<Object>) siOSConfigMap.get(inKey);
            array = rv;
        }
        return array;
    }
   
    /**
     * Like arrayForKey, returns the stored map itself, or null when neither map has the key.
     */
    public static HashMap<String, Object> dictionaryForKey(String inKey) {
        @SuppressWarnings("unchecked")
        HashMap<String, Object> dictionary = (HashMap<String, Object>) sAndroidConfigMap.get(inKey);
        if (dictionary == null) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> rv = (HashMap<String, Object>) siOSConfigMap.get(inKey);
            dictionary = rv;
        }
        return dictionary;
    }
    
    public static WDTJsonMap jsonMapForKey(String inKey) {        
        HashMap<String,Object> dictionary = dictionaryForKey(inKey);
        return WDTJsonMap.mapToJsonMap(dictionary);
    }
    
    /**
     * Get the trial length for the app. A trial length is only returned if it
     * exists in the store products dictionary. If it is less than 7 days,
     * 7 days in milliseconds is returned.
     * @return Trial length in milliseconds. Returns 0 if no value was found in the dictionary.
     */
    public static long trialLengthMillis() {
        // Requires a storeProducts dictionary in one of the maps, and each value in it must itself
        // be a dictionary.
        HashMap<String, Object> products = WDTConfigManager.dictionaryForKey(KEY_STORE_PRODUCTS);
        
        long trialLength = 0;
        Set<String> keys = products.keySet();
        // When several products carry a trialLength, the last one visited in HashMap order wins.
        // Products without one leave the earlier value unchanged. For example, a stored 3 days'
        // worth of seconds becomes 3 days in milliseconds, which is below 7 days and so is raised
        // to 7 days.
        for (String key : keys) {
            HashMap<String, Object> productDict = (HashMap<String, Object>) products.get(key);
            if (productDict.containsKey(KEY_TRIAL_LENGTH) == true) {
                WDTNumber trialSeconds = new WDTNumber(productDict.get(KEY_TRIAL_LENGTH));
                trialLength = trialSeconds.longValue() * WDTDateUtils.MILLIS_PER_SECOND;
                
                // be sure to use this length only if it's longer than 7 days
                if (trialLength < WDTDateUtils.MILLIS_PER_DAY * 7) {
                    trialLength = WDTDateUtils.MILLIS_PER_DAY*7;
                }
            }
        }
        
        return trialLength;
    }
    
    public static String trialLengthString() {
        long trialLengthMillis = WDTConfigManager.trialLengthMillis();
        
        float number;
        String units;
        // The comparisons are strict, so exactly one day falls through to the hour branch and
        // prints "24 hour". Long division drops any fraction before the value reaches the float,
        // so 10.5 days prints "10 day". The unit is never pluralised, so 7 days prints "7 day",
        // and 0 prints "0 second".
        if (trialLengthMillis > WDTDateUtils.MILLIS_PER_DAY) {
            number = trialLengthMillis / WDTDateUtils.MILLIS_PER_DAY;
            units = " day";
        } else if (trialLengthMillis > WDTDateUtils.MILLIS_PER_HOUR) {
            number = trialLengthMillis / WDTDateUtils.MILLIS_PER_HOUR;
            units = " hour";
        } else if (trialLengthMillis > WDTDateUtils.MILLIS_PER_MINUTE) {
            number = trialLengthMillis / WDTDateUtils.MILLIS_PER_MINUTE;
            units = " minute";
        } else {
            number = trialLengthMillis / WDTDateUtils.MILLIS_PER_SECOND;
            units = " second";
        }
        
        // The value is already whole, so zero fraction digits only guards against a decimal point.
        // The default-locale format may add grouping separators to large counts.
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(0);
        String formattedNumber = format.format(number);
        
        StringBuilder builder = new StringBuilder();
        builder.append(formattedNumber);
        builder.append(units);
        
        String finalString = builder.toString();
        return finalString;
    }
}
