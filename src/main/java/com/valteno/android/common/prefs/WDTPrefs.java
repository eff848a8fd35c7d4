package com.valteno.android.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.location.WDTLocationSerializer;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.utils.WDTCryptoUtils;
import com.valteno.android.common.utils.WDTGsonUtils;
import com.valteno.android.common.utils.WDTResourceUtils;
import com.valteno.android.common.utils.WDTStringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Singleton for Preferences in the app. Reference to {@link android.content.SharedPreferences} where User Defaults and settings are stored.
 * 
 */
public class WDTPrefs {

    //! Reference to the SharedPreferences singleton.
    protected static SharedPreferences sUserDefaults = null;

    /**
     * Reference to a {@link android.content.SharedPreferences.Editor}.
     */
    protected static SharedPreferences.Editor sEditor;

    //! Conversion multiplier for saving doubles.
    private static int DOUBLE_CONVERSION = 100000000;

    /**
     * Initializes the singleton and the {@link android.content.SharedPreferences.Editor} if necessary.
     * @param inAppContext An {@link Context}.
     */
    public static void initialize(Context inAppContext) {

        // This only runs once per process. Every other method reads sUserDefaults or sEditor, so
        // initialize must be called before any of them.
        if (sUserDefaults == null) {
            sUserDefaults = PreferenceManager.getDefaultSharedPreferences(inAppContext);
            // Every setter in this class stages changes on this one shared editor. Nothing is
            // visible through the getters or persisted until synchronize() applies it.
            sEditor = sUserDefaults.edit();

            // MEDIA_STATION_ID marks the preferences as already seeded. While it is present, none
            // of these defaults are written again. If it is removed, the next first initialize in
            // a process overwrites every key below with its default.
            if (!sUserDefaults.contains("MEDIA_STATION_ID")) {
                setStringForKey(WDTConfigManager.stringForKey("defaultStationId"),
                        "MEDIA_STATION_ID");
                setBooleanForKey(false, "WDT_MAS_REGISTERED");

                setBooleanForKey(false, "firstLaunchDone");
                setStringForKey("", "WDT_UPM_savedLocations");
                setIntegerForKey(0, "wdtDefaultLocationIndex");
                setIntegerForKey(0, "wdtActiveLocationIndex");
                setFloatForKey(0.0f, "lastLocationX");
                setFloatForKey(0.0f, "lastLocationY");
                setIntegerForKey(35333100, "mapCenterLat");
                setIntegerForKey(-97277800, "mapCenterLon");
                setIntegerForKey(6, "mapZoom");
                String severeOverlayProduct = WDTResourceUtils.getStringById(R.string.defaultWeatherOverlay);
                String overlayParamsFormat = WDTResourceUtils.getStringById(R.string.defaultLayerParams);
                String overlayStyle = WDTResourceUtils.getStringById(R.string.defaultLayerStyle);
                setStringForKey(severeOverlayProduct, "mapSevereOvlyProduct");
                setStringForKey(overlayParamsFormat, "mapOvlyParmsFormat");
                setStringForKey(overlayStyle, "mapOverlayStyle");
                setBooleanForKey(true, "backgroundTracking");
                setIntegerForKey(0, "backgroundTrackingAccuracy");

                setBooleanForKey(false, "twitterLoggedIn");

                // All the defaults above are applied in a single batch, after which they become
                // visible to the getters.
                synchronize();
            }
        }
    }

    /*
     * General methods for the SharedPreferences Singleton.
     */

    /**
     * Gets a reference to the SharedPreferences singleton.
     * @return A SharedPreferences object.
     */
    public static SharedPreferences getSharedPreferences() {
        return sUserDefaults;
    }

    /**
     * Commits the {@link android.content.SharedPreferences.Editor} changes asynchronously.
     */
    public static void synchronize() {
        // Without this call, values from the set, remove and encrypt methods stay staged on the
        // editor and are not returned by the getters.
        sEditor.apply();
    }

    /**
     * Removes the value for a key from the preferences.
     * @param inKey A string specifying the key for which to remove the value.
     */
    public static void removeKey(String inKey) {
        // The removal is staged only; contains() still reports the key until synchronize() is
        // called.
        sEditor.remove(inKey);
    }

    /**
     * Checks if a key exists in the preferences.
     * @param inKey A string specifying the key to search for.
     * @return True if the key exists in the preferences, False if it doesn't.
     */
    public static boolean contains(String inKey) {
        return sUserDefaults.contains(inKey);
    }

    /*
     * Methods for getting/setting Booleans.
     */

    /**
     * Gets a boolean for the key.
     * @param inKey A string specifying the key for which to search.
     * @return A boolean for the specified key, if it exists; false otherwise.
     */
    public static boolean booleanForKey(String inKey) {
        return sUserDefaults.getBoolean(inKey, false);
    }

    /**
     * Gets a boolean for the key. If the key doesn't exist, returns a specified boolean.
     * @param inKey A string specifying the key for which to search.
     * @param inDefault A boolean to return if the key can't be found.
     * @return A boolean for the specified key, if it exists; inDefault otherwise.
     */
    public static boolean booleanForKeyWithDefault(String inKey, boolean inDefault) {
        return sUserDefaults.getBoolean(inKey, inDefault);
    }

    /**
     * Saves the specified boolean, associating it with a key.
     * @param inBool A boolean to save.
     * @param inKey A string to associate with the boolean, used for search.
     */
    public static void setBooleanForKey(boolean inBool, String inKey) {
        sEditor.putBoolean(inKey, inBool);
    }

    /*
     * Methods for getting/setting Floats.
     */

    /**
     * Gets a float for the key.
     * @param inKey A string specifying the key for which to search.
     * @return A float for the specified key, if it exists; 0 otherwise.
     */
    public static float floatForKey(String inKey) {
        return sUserDefaults.getFloat(inKey, 0.0f);
    }

    /**
     * Saves the specified float, associating it with a key.
     * @param inFloat A float to save.
     * @param inKey A string to associate with the float, used for search.
     */
    public static void setFloatForKey(float inFloat, String inKey) {
        sEditor.putFloat(inKey, inFloat);
    }

    /*
     * Methods for getting/setting Doubles.
     */

    /**
     * Gets a double for the key.
     * @param inKey A string specifying the key for which to search.
     * @return A double for the specified key, if it exists; 0 otherwise.
     */
    public static double doubleForKey(String inKey) {
        // This reverses the scaling in setDoubleForKey, so a stored 123456789 reads back as
        // 1.23456789. A missing key reads as 0.0. A key written with setIntegerForKey is also
        // scaled down here.
        return ((double) sUserDefaults.getInt(inKey, 0)) / DOUBLE_CONVERSION;
    }

    /**
     * Saves the specified double, associating it with a key.
     * @param inDouble A double to save.
     * @param inKey A string to associate with the double, used for search.
     */
    public static void setDoubleForKey(double inDouble, String inKey) {
        // The double is stored as an int scaled by 100000000, so only values of magnitude below
        // about 21.47 fit. Larger values saturate to the int limit: 35.3331 becomes 2147483647 and
        // reads back as 21.47483647. Digits past the eighth decimal are truncated toward zero, so
        // 1.234567891 is stored as 123456789.
        int convertedDouble = (int) (inDouble * (double) DOUBLE_CONVERSION);
        sEditor.putInt(inKey, convertedDouble);
    }

    /*
     * Methods for getting/setting Integers.
     */

    /**
     * Gets an int for the key.
     * @param inKey A string specifying the key for which to search.
     * @return An int for the specified key, if it exists; 0 otherwise.
     */
    public static int integerForKey(String inKey) {
        return sUserDefaults.getInt(inKey, 0);
    }

    /**
     * Gets an int for the key. If the key doesn't exist, returns a specified int.
     * @param inKey A string specifying the key for which to search.
     * @param inDefault A int to return if the key can't be found.
     * @return An int for the specified key, if it exists; inDefault otherwise.
     */
    public static int integerForKeyWithDefault(String inKey, int inDefault) {
        return sUserDefaults.getInt(inKey, inDefault);
    }

    /**
     * Saves the specified int, associating it with a key.
     * @param inInteger An int to save.
     * @param inKey A string to associate with the int, used for search.
     */
    public static void setIntegerForKey(int inInteger, String inKey) {
        sEditor.putInt(inKey, inInteger);
    }

    /*
     * Methods for getting/setting Longs.
     */

    /**
     * Gets a long for the key.
     * @param inKey A string specifying the key for which to search.
     * @return A long for the specified key, if it exists; 0 otherwise.
     */
    public static long longForKey(String inKey) {
        return sUserDefaults.getLong(inKey, 0);
    }

    /**
     * Gets a long for the key. If the key doesn't exist, returns a specified long.
     * @param inKey A string specifying the key for which to search.
     * @param inDefault A long to return if the key can't be found.
     * @return A long for the specified key, if it exists; inDefault otherwise.
     */
    public static long longForKeyWithDefault(String inKey, long inDefault) {
        return sUserDefaults.getLong(inKey, inDefault);
    }

    /**
     * Saves the specified long, associating it with a key.
     * @param inLong A long to save.
     * @param inKey A string to associate with the long, used for search.
     */
    public static void setLongForKey(long inLong, String inKey) {
        sEditor.putLong(inKey, inLong);
    }

    /*
     * Methods for getting/setting Strings.
     */

    /**
     * Gets a a String for the key.
     * @param inKey A string specifying the key for which to search.
     * @return A String for the specified key, if it exists; null otherwise.
     */
    public static String stringForKey(String inKey) {
        return sUserDefaults.getString(inKey, null);
    }

    /**
     * Gets a a String for the key. If the key doesn't exist, returns a specified String.
     * @param inKey A string specifying the key for which to search.
     * @param inDefault A String to return if the key can't be found.
     * @return A String for the specified key, if it exists; inDefault otherwise.
     */
    public static String stringForKeyWithDefault(String inKey, String inDefault) {
        return sUserDefaults.getString(inKey, inDefault);
    }

    /**
     * Saves the specified String, associating it with a key.
     * @param inString A String to save.
     * @param inKey A string to associate with the String, used for search.
     */
    public static void setStringForKey(String inString, String inKey) {
        sEditor.putString(inKey, inString);
    }

    /**
     * Gets and decrypts a {@link String}.
     * @param inKey A string specifying the key for which to search.
     * @return A String for the specified key.
     * @see com.valteno.android.common.utils.WDTCryptoUtils#decryptStringBase64(String)
     */
    public static String decryptStringForKey(String inKey) {
        String encString = sUserDefaults.getString(inKey, null);
        // A missing key returns null without calling decrypt.
        return (encString != null) ? WDTCryptoUtils.decryptStringBase64(encString) : null;
    }

    /**
     * Encrypts and saves the specified String, associating it with a key.
     * @param inString A String to save.
     * @param inKey A String to associated with the String, used for search.
     * @see com.valteno.android.common.utils.WDTCryptoUtils#encryptStringBase64(String)
     */
    public static void encryptStringForKey(String inString, String inKey) {
        sEditor.putString(inKey, WDTCryptoUtils.encryptStringBase64(inString));
    }

    /*
     * Methods for getting/setting String arrays.
     */

    /**
     * Gets a String array for the key.
     * @param inKey A string specifying the key for which to search.
     * @return A String array for the specified key, if it exists; null otherwise.
     */
    public static String[] stringArrayForKey(String inKey) {
        String commaDelimitedList = sUserDefaults.getString(inKey, null);
        // String.split drops trailing empty elements and splits any element that contains a comma.
        // A stored empty string yields a one-element array holding "".
        return (commaDelimitedList != null) ? commaDelimitedList.split(",") : null;
    }

    /**
     * Saves a String array, by concatenating the strings into a comma delimited String.
     * @param inStringArray A String array to save.
     * @param inKey A string to associate with the String array, used for search
     */
    public static void setStringArrayForKey(String[] inStringArray, String inKey) {
        String array = WDTStringUtils.stringArrayToDelimitedString(inStringArray, ",");
        setStringForKey(array, inKey);
    }

    /*
     * Methods for getting/setting String ArrayLists.
     */

    /**
     * Gets a String {@link ArrayList} for the key.
     * @param inKey A string specifying the key for which to search.
     * @return An {@link ArrayList} for the specified key, if it exists; null otherwise.
     */
    public static ArrayList<String> stringArrayListForKey(String inKey) {
        ArrayList<String> list = null;
        String commaDelimitedList = sUserDefaults.getString(inKey, null);

        if (commaDelimitedList != null) {
            // This is the same splitting as stringArrayForKey, so the same comma and empty-string
            // rules apply.
            String[] splitString = commaDelimitedList.split(",");
            list = new ArrayList<String>(Arrays.asList(splitString));
        }
        return list;
    }

    /**
     * Saves a String {@link ArrayList}, by concatenating the strings into a comma delimited String.
     * @param inStringArray An ArrayList of type String.
     * @param inKey A string to associate with the ArrayList, used for search.
     */
    public static void setStringArrayListForKey(ArrayList<String> inStringArray, String inKey) {
        String array = WDTStringUtils.arrayListToDelimitedString(inStringArray, ",");
        setStringForKey(array, inKey);
    }

    /*
     * Methods for getting/setting Map HashMaps.
     */

    /**
     * Gets a {@link HashMap} for a key. This is similar to getting products.
     * @param inKey The key associated with the HashMap you wish to retrieve.
     * @return A HashMap for the specified key, if it exists; null otherwise.
     */
    public static HashMap<String, Object> mapForKey(String inKey) {

        HashMap<String, Object> map = new HashMap<String, Object>();
        String commaDelimitedEntries = stringForKey(inKey);

        if (commaDelimitedEntries != null) {
            String[] mapEntries = commaDelimitedEntries.split(",");
            // Entries are stored as key,class pairs
            for (int i = 0; i + 1 < mapEntries.length; i += 2) {
                String entryKey = mapEntries[i];
                String entryClass = mapEntries[i + 1];
                retrieveMapEntry(entryKey, entryClass, map, inKey);
            }
        }
        // An empty result returns null rather than an empty map, even when the index string
        // exists.
        if (map.size() <= 0) {
            map = null;
        }
        return map;
    }

    /**
     * Saves a {@link Map} to the preferences. This is similar to saving products and will store the values of the Map in
     * individual "products", if applicable.
     * @param inMap A {@link Map} with keys of type String and values of type Long, String,
     *        ArrayList, or HashMap.
     * @param inKey A string to associate with the map, used for search.
     */
    public static void setMapForKey(Map<String, Object> inMap, String inKey) {

        Set<Map.Entry<String, Object>> entrySet = inMap.entrySet();
        StringBuilder commaDelimitedEntries = new StringBuilder();

        for (Iterator<Map.Entry<String, Object>> iter = entrySet.iterator(); iter.hasNext();) {
            Map.Entry<String, Object> entry = iter.next();

            Object value = entry.getValue();
            // Null values are skipped entirely, so they neither appear in the index nor get a
            // sub-key.
            if (value != null) {
                String className = value.getClass().getSimpleName();

                commaDelimitedEntries.append(entry.getKey());
                commaDelimitedEntries.append(",");
                commaDelimitedEntries.append(className);

                // Each value is stored under the map key with the entry key appended. For example,
                // map "productIdDictionary" with entry "foo" uses the key
                // "productIdDictionaryfoo".
                storeMapEntry(entry, className, inMap, inKey);

                // If the remaining entries all have null values, this leaves a trailing comma.
                // That is harmless because String.split drops trailing empty elements on read.
                if (iter.hasNext()) {
                    commaDelimitedEntries.append(",");
                }
            }
        }
        // The index string is rewritten, but sub-keys from an earlier save with other entries stay
        // in storage. They are ignored on read because only indexed entries are looked up.
        setStringForKey(commaDelimitedEntries.toString(), inKey);
    }

    private static void retrieveMapEntry(String inEntryKey, String inClass, HashMap<String, Object> inMap,
            String inMapKey) {

        // This must build the same concatenated key as storeMapEntry. The class names compared
        // below must match the getSimpleName() values written there.
        String extendedKey = inMapKey.concat(inEntryKey);
        Object entryValue = null;

        if (inClass.equals("String")) {
            entryValue = stringForKey(extendedKey);
        } else if (inClass.equals("Long")) {
            // A Long entry is always put into the map, even when its sub-key is missing, because a
            // missing key reads back as 0.
            entryValue = longForKey(extendedKey);
        } else if (inClass.equals("ArrayList")) {

            // The Type and Size suffixes and the numeric index suffix mirror storeMapEntry. If the
            // Type key is missing, as happens for an empty list, the entry is dropped.
            String elementType = stringForKey(extendedKey.concat("Type"));

            if (elementType != null) {
                if (elementType.equals("String")) {
                    entryValue = stringArrayListForKey(extendedKey);
                } else if (elementType.equals("HashMap")) {

                    int arraySize = integerForKey(extendedKey.concat("Size"));
                    ArrayList<HashMap<String, Object>> mapArray = new ArrayList<HashMap<String, Object>>(arraySize);

                    for (Integer i = 0; i < arraySize; i++) {
                        // An element saved from an empty map reads back as null here, so the list
                        // can hold null elements.
                        HashMap<String, Object> map = mapForKey(extendedKey.concat(i.toString()));
                        mapArray.add(map);
                    }
                    entryValue = mapArray;
                }
            }
        } else if (inClass.equals("HashMap")) {
            entryValue = mapForKey(extendedKey);
        }

        if (entryValue != null) {
            inMap.put(inEntryKey, entryValue);
        }
    }

    /**
     * Values of any class other than String, Long, ArrayList or HashMap are listed in the index
     * but get no sub-key. They are skipped on read.
     */
    private static void storeMapEntry(Map.Entry<String, Object> inEntry, String inClassName,
            Map<String, Object> inMap, String inMapKey) {

        String extendedKey = inMapKey.concat(inEntry.getKey());

        if (inClassName.equals("String")) {
            setStringForKey((String) inEntry.getValue(), extendedKey);
        } else if (inClassName.equals("Long")) {
            setLongForKey((Long) inEntry.getValue(), extendedKey);
        } else if (inClassName.equals("ArrayList")) {

            @SuppressWarnings("unchecked")
            ArrayList<Object> array = (ArrayList<Object>) inEntry.getValue();
            int arraySize = array.size();

            // An empty list drops its Type key, so the entry reads back as absent rather than
            // as the list saved before.
            if (arraySize == 0) {
                removeKey(extendedKey.concat("Type"));
            } else {
                Object firstElement = array.get(0);
                // The element type is taken from the first element only, and every element is cast
                // as that type. A list holding other element types is stored only as far as it
                // matches.
                String elementType = firstElement.getClass().getSimpleName();
                setStringForKey(elementType, extendedKey.concat("Type"));

                if (elementType.equals("String")) {
                    @SuppressWarnings("unchecked")
                    ArrayList<String> strArray = (ArrayList<String>) inEntry.getValue();
                    setStringArrayListForKey(strArray, extendedKey);
                } else if (elementType.equals("HashMap")) {

                    // Size is written only for lists of maps. String lists are stored as one
                    // comma-joined string, so an element containing a comma splits into several on
                    // read.
                    setIntegerForKey(arraySize, extendedKey.concat("Size"));

                    for (Integer i = 0; i < arraySize; i++) {
                        @SuppressWarnings("unchecked")
                        HashMap<String, Object> map = (HashMap<String, Object>) array.get(i);
                        // Each element map gets its own index key, e.g. list key "xyz" gives
                        // "xyz0", "xyz1", and so on.
                        setMapForKey(map, extendedKey.concat(i.toString()));
                    }
                }
            }
        } else if (inClassName.equals("HashMap")) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> mapValue = (HashMap<String, Object>) inEntry.getValue();
            setMapForKey(mapValue, extendedKey);
        }
    }

    /**
     * Saves a {@link JsonObject} to the preferences.
     * @param inMap A JsonObject to save.
     * @param inKey A unique key associated with the JsonObject.
     */
    public static void setJsonMapForKey(JsonObject inMap, String inKey) {

        String mapping = inMap.toString();
        setStringForKey(mapping, inKey);
    }

    /**
     * Gets a {@link JsonObject} for a key.
     * @param inKey The key associated with the JsonObject you wish to retrieve.
     * @return A JsonObject for the specified key.
     */
    public static JsonObject jsonMapForKey(String inKey) {
        String mapping = stringForKey(inKey);
        return WDTGsonUtils.jsonObjectFromString(mapping);
    }

    /**
     * Saves a {@link JsonArray} to the preferences.
     * @param inArray A JsonArray to save.
     * @param inKey A unique key associated with the JsonArray.
     */
    public static void setJsonArrayForKey(JsonArray inArray, String inKey) {
        String array = inArray.toString();
        setStringForKey(array, inKey);
    }

    /**
     * Gets a {@link JsonArray} for a key.
     * @param inKey The key associated with the JsonArray you wish to retrieve.
     * @return A JsonArray for the specified key.
     */
    public static JsonArray jsonArrayForKey(String inKey) {
        String array = stringForKey(inKey);
        return WDTGsonUtils.jsonArrayFromString(array);
    }

    /*
     * Methods for getting/setting byte arrays.
     */

    /**
     * Saves an array of bytes, by encoding the array to a Base64 string, and then saving the string.
     * @param inArray An array of bytes.
     * @param inKey A string to associate with the array of bytes, used for search.
     */
    public static void setByteArrayForKey(byte[] inArray, String inKey) {
        // With Base64.DEFAULT the encoded string may contain line breaks. Decoding with the same
        // flag accepts them.
        String encodedArray = Base64.encodeToString(inArray, Base64.DEFAULT);
        setStringForKey(encodedArray, inKey);
    }

    /**
     * Gets an array of bytes for the key.
     * @param inKey A string specifying the key for which to search.
     * @return An array of bytes for the specified key, if it exists; null otherwise.
     */
    public static byte[] byteArrayForKey(String inKey) {
        String encodedArray = stringForKey(inKey);
        // A missing key returns null rather than an empty array.
        return (encodedArray != null) ? Base64.decode(encodedArray, Base64.DEFAULT) : null;
    }

    /*
     * Accessors and mutators and other common methods.
     */

    /**
     * Gets the MEDIA_STATION_ID.
     * @return A String representing the MEDIA_STATION_ID if it exists; the configured default station id otherwise.
     */
    public static String wdtStationId() {
        String station = stringForKey("MEDIA_STATION_ID");

        // The configured default is returned but not written back to preferences.
        if (station == null) {
            station = WDTConfigManager.stringForKey("defaultStationId");
        }
        return station;
    }

    /* Custom Locations and Track Locations */

    /**
     * Method to check the number of {@link WDTLocation}s saved by the user.
     * @return A boolean if user has less than 10 locations saved, true; otherwise,
     *         false.
     */
    public static boolean canSaveAnotherLocation() {
        ArrayList<WDTLocation> savedLocs = savedLocations();

        // Saved locations are capped at 10. A null list counts as room to save.
        return !(savedLocs != null && savedLocs.size() >= 10);
    }

    /**
     * Checks if the current user has saved the specified location.
     * @return A boolean if the specified location has already been saved, true; otherwise,
     *         false.
     */
    public static boolean containsLocation(WDTLocation inLocation) {
        boolean contains = false;

        if (inLocation != null) {
            String locDesc = inLocation.getDescription();
            ArrayList<WDTLocation> savedLocs = savedLocations();

            if (savedLocs != null) {
                for (WDTLocation savedLoc : savedLocs) {
                    // Two locations match when both the LBS flag and the description are equal;
                    // other fields are not compared.
                    if (inLocation.getIsLBSLocation() == savedLoc.getIsLBSLocation()
                            && locDesc.equals(savedLoc.getDescription())) {
                        contains = true;
                        break;
                    }
                }
            }
        }
        return contains;
    }

    /**
     * Removes the specified {@link WDTLocation} and resaves the remainder.
     * @param inLocation A WDTLocation to remove from the saved locations.
     */
    public static void removeLocation(WDTLocation inLocation) {
        WDTLocation locationToRemove = null;
        ArrayList<WDTLocation> savedLocs = savedLocations();

        // When several saved entries match, the last match is the one removed, and only that one.
        for (WDTLocation savedLoc : savedLocs) {
            if (inLocation.getIsLBSLocation() == savedLoc.getIsLBSLocation()
                    && inLocation.getDescription().equals(savedLoc.getDescription())) {
                locationToRemove = savedLoc;
            }
        }
        if (locationToRemove != null) {
            savedLocs.remove(locationToRemove);
            // The key is removed and then rewritten. Both edits go through the shared editor, so
            // the list written by saveLocations is the value that ends up stored.
            clearSavedLocations();
            saveLocations(savedLocs);
        }
    }

    /**
     * Adds the specified {@link WDTLocation} to the saved locations.
     * @param inLocation A WDTLocation.
     * @return True if the location was added, false otherwise.
     */
    public static boolean saveLocation(WDTLocation inLocation) {
        boolean saved = false;

        // The duplicate check uses the same LBS-flag-and-description match as removeLocation. The
        // add is refused when the cap is reached or a match exists.
        if (canSaveAnotherLocation() && !containsLocation(inLocation)) {
            ArrayList<WDTLocation> oldSavedLocs = savedLocations();
            oldSavedLocs.add(inLocation);
            saveLocations(oldSavedLocs);
            saved = true;
        }
        return saved;
    }

    /**
     * Saves an {@link ArrayList} of {@link WDTLocation} to preferences.
     * @param inLocations An ArrayList of WDTLocation to save.
     */
    public static void saveLocations(ArrayList<WDTLocation> inLocations) {
        JsonArray locationArray = WDTLocationSerializer.serializeArray(inLocations);
        setStringForKey(locationArray.toString(), "WDT_UPM_savedLocations");
        // Location changes are applied immediately, unlike the plain setters.
        synchronize();
    }

    /**
     * Removes all the saved WDTLocation.
     */
    public static void clearSavedLocations() {
        removeKey("WDT_UPM_savedLocations");
        synchronize();
    }

    /**
     * Gets the current user's {@link ArrayList} of saved {@link WDTLocation}.
     * @return An {@link ArrayList} of {@link WDTLocation}.
     */
    public static ArrayList<WDTLocation> savedLocations() {
        String savedArchivedLocs = stringForKey("WDT_UPM_savedLocations");
        ArrayList<WDTLocation> locations;

        if (WDTStringUtils.isValid(savedArchivedLocs)) {
            JsonArray locationArray = WDTGsonUtils.jsonArrayFromString(savedArchivedLocs);
            locations = WDTLocationSerializer.deserializeArray(locationArray);

            // An empty result from the serializer triggers a second parse of the same string with
            // WDTLocation's own converter.
            if (locations.size() == 0) {
                // Unable to construct WDTLocation(s), try manual conversion instead
                locations = WDTLocation.convertJSONArrayToWDTLocations(savedArchivedLocs);
            }
        } else {
            // A missing or invalid stored string yields an empty list, not null.
            locations = new ArrayList<WDTLocation>();
        }
        return locations;
    }

    public static HashMap<String, Object> getProducts() {
        return mapForKey("productIdDictionary");
    }

    public static void setProducts(HashMap<String, Object> inProducts) {
        // A null argument removes only the top-level index key. Neither branch calls
        // synchronize().
        if (inProducts != null) {
            setMapForKey(inProducts, "productIdDictionary");
        } else {
            removeKey("productIdDictionary");
        }
    }

    public static boolean registerMediaSuccess() {
        return booleanForKey("WDT_REGISTER_MEDIA_SUCCESS");
    }

    public static WDTLocation locationForKey(String inKey) {
        String jsonString = stringForKey(inKey);
        WDTLocation location = null;

        if (jsonString != null) {
            location = (WDTLocation) WDTGsonUtils.deserialize(jsonString, WDTLocation.class,
                    new WDTLocationSerializer());
        }
        // A location that fails the validity check is returned as null, the same as a missing key.
        if (!WDTLocation.isValidLocation(location)) {
            location = null;
        }
        return location;
    }

    public static void setLocationForKey(WDTLocation inLocation, String inKey) {
        JsonElement element = WDTGsonUtils.serialize(inLocation, WDTLocation.class,
                new WDTLocationSerializer());
        setStringForKey(element.toString(), inKey);
    }
}
