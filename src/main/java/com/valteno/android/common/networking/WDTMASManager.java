/*
 * Keeps one shared object that mirrors the user's alert types, saved locations, service state and
 * product registrations against a push server reached through WDTPushApi. It stores copies in
 * WDTPrefs and sends local broadcasts with status values for screens to observe. getInstance
 * builds the object once, and initInstance restores state from preferences without contacting the
 * server. goOnline turns on server syncing; if there is no device id, makeDevice creates a device
 * and then, in a chain of callbacks, pushes alert types, moves saved locations across and resends
 * registrations. Alert edits change mAlertTypes at once and queue their outcomes, which
 * alertsChanged later applies, saves and broadcasts. Location calls go to the server while
 * mSyncsToServer is set and to preferences otherwise.
 */
package com.valteno.android.common.networking;

import android.location.Location;
import android.os.Handler;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.location.WDTLocationListProvider;
import com.valteno.android.common.location.WDTLocationSerializer;
import com.valteno.android.common.location.WDTTileHelper;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.utils.WDTBuildInfo;
import com.valteno.android.common.utils.WDTCryptoUtils;
import com.valteno.android.common.utils.WDTDateUtils;
import com.valteno.android.common.utils.WDTDispatchUtils;
import com.valteno.android.common.utils.WDTGsonUtils;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.common.utils.WDTLog;
import com.valteno.android.common.utils.WDTResourceUtils;
import com.valteno.android.common.utils.WDTStringUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class WDTMASManager implements WDTLocationListProvider {

    /**
     * Preference key for the generated device identifier, which hasUUIDChanged reads and writes.
     */
    private static final String KEY_VENDOR_DEVICE          = "WDT_MAS_VENDORDEVICE";
    /**
     * Holds an encrypted map with "flag" and "status", written by requestSetServiceState; "status"
     * records whether the server confirmed the flag.
     */
    private static final String KEY_MAS_SERVICE            = "masService";                 //is service on or off
    /**
     * Holds an encrypted map from product id to "date" and "registered", rewritten after each
     * registration attempt and read by the retry and redo passes.
     */
    private static final String KEY_MAS_REGISTRATION       = "masRegistration";            //product registration status

    //Intent broadcast message names
    public static final String MSG_ALERT_TYPES = "alertTypes";
    /**
     * Sent after refreshMediaInfoByZipCode replaces mMediaInfo.
     */
    public static final String MSG_MEDIA_INFO = "mediaInfo";
    /**
     * Sent only when the location list differs from the one it replaced.
     */
    public static final String MSG_LOCATIONS = "locations";
    /**
     * Each status name carries one of the STATUS_ values as broadcast data, sent by the matching
     * private set...Status helper at the end of the class.
     */
    public static final String MSG_ALERT_TYPE_STATUS = "alertTypeStatus";
    public static final String MSG_LOCATION_DOWNLOAD_STATUS = "locationDownloadStatus";
    public static final String MSG_ADD_LOCATION_STATUS = "addLocationStatus";
    public static final String MSG_REMOVE_LOCATION_STATUS = "removeLocationStatus";
    public static final String MSG_SET_LOCATION_NAME_STATUS = "setLocationNameStatus";
    public static final String MSG_REGISTER_STATUS = "registerStatus";
    public static final String MSG_MEDIA_STATUS = "mediaStatus";

    //Intent status values
    public static final int STATUS_LOADING = 1;
    /**
     * The register and rename flows send STATUS_FINISHED whatever the server answered; only the
     * alert, location and media flows ever send STATUS_ERROR.
     */
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_ERROR = 3;

    /**
     * Cached identifier, reloaded from preferences on every hasUUIDChanged call.
     */
    private static String sDeviceUUID = null;

    /**
     * Returns false when an identifier is already stored; otherwise it generates one, stores it
     * and returns true, so later calls return false once the store has happened.
     */
    private static boolean hasUUIDChanged() {
        boolean deviceChanged = true;

        sDeviceUUID = WDTPrefs.stringForKey(KEY_VENDOR_DEVICE);
        if (sDeviceUUID != null) {
            deviceChanged = false;
        }

        // A random UUID is hashed, so the stored value is a hex digest rather than the UUID text.
        if (sDeviceUUID == null) { //build new uuid and save
            try {

                UUID uuid = UUID.randomUUID();
                String deviceId = uuid.toString();

                MessageDigest md = MessageDigest.getInstance("MD5");

                byte[] utf8_bytes = deviceId.getBytes();
                md.update(utf8_bytes, 0, utf8_bytes.length);

                // Signum 1 reads the 16 digest bytes as unsigned, and toString(16) drops leading
                // zeros, so a digest whose first byte is 0x0f gives 31 hex digits instead of 32.
                sDeviceUUID = new BigInteger(1, md.digest()).toString(16);

                // A configured suffix is appended; a missing value or the literal text "null"
                // leaves the hash as it is.
                String udidSuffix = WDTConfigManager.stringForKey("deviceSuffix");
                if (udidSuffix != null && !udidSuffix.equals("null")) {
                    sDeviceUUID = sDeviceUUID.concat(udidSuffix);
                }

                // Saved so that the next call finds a value and reports no change.
                WDTPrefs.setStringForKey(sDeviceUUID, KEY_VENDOR_DEVICE);
                WDTPrefs.synchronize();

            } catch (NoSuchAlgorithmException e) {
                // If MD5 is unavailable nothing is stored, sDeviceUUID stays null and the method
                // still returns true.
                e.printStackTrace();
            }
        }
        return deviceChanged;
    }

    /**
     * Serializes the map, encrypts it with the Base64 scheme and replaces the whole stored record.
     */
    private static void encryptMasRegistration(JsonObject inRegistrationMap) {
        byte[] data = WDTGsonUtils.dataFromJsonObject(inRegistrationMap);
        WDTPrefs.setByteArrayForKey(WDTCryptoUtils.encryptBytesBase64(data),KEY_MAS_REGISTRATION);
        WDTPrefs.synchronize();
    }

    /**
     * Tries the Base64 scheme first and falls back to DESede only when that returns null; gives
     * null when nothing is stored or neither scheme decodes the bytes.
     */
    private static byte[] decryptMasRegistration() {
        byte[] data = null;

        //Support old encryption schemes to prevent users losing subscription status.
        byte[] encryptedData = WDTPrefs.byteArrayForKey(KEY_MAS_REGISTRATION);
        if (encryptedData != null) {
            data = WDTCryptoUtils.decryptBytesBase64(encryptedData);
            if (data == null) {
                data = WDTCryptoUtils.decryptBytesDESede(encryptedData);
            }
        }
        return data;
    }

    /**
     * Same storage pattern as encryptMasRegistration, applied to the service map.
     */
    private static void encryptMasService(JsonObject inServiceMap) {
        byte[] data = WDTGsonUtils.dataFromJsonObject(inServiceMap);
        WDTPrefs.setByteArrayForKey(WDTCryptoUtils.encryptBytesBase64(data),KEY_MAS_SERVICE);
        WDTPrefs.synchronize();
    }

    /**
     * Same two-scheme decoding as decryptMasRegistration, for KEY_MAS_SERVICE.
     */
    private static byte[] decryptMasService() {
        byte[] data = null;

        //Support old encryption schemes to prevent users losing subscription status.
        byte[] encryptedData = WDTPrefs.byteArrayForKey(KEY_MAS_SERVICE);
        if (encryptedData != null) {
            data = WDTCryptoUtils.decryptBytesBase64(encryptedData);
            if (data == null) {
                data = WDTCryptoUtils.decryptBytesDESede(encryptedData);
            }
        }
        return data;
    }

    /**
     * Shared WDTPushApi singleton that every server call here goes through; this class sets its
     * device token, station, active state, end date and location before making those calls.
     */
    private WDTPushApi mPushApi;
    /**
     * These two are filled from preferences only after a device is created, and are then passed to
     * requestRegisterAppForZip.
     */
    private String                     mStationId;
    private String                     mZipCode;
    /**
     * Subscribed alert type strings; edits replace the array before the server answers, and
     * alertsChanged rebuilds and saves it.
     */
    private JsonArray                  mAlertTypes;
    /**
     * Last media array from refreshMediaInfoByZipCode; null until one read succeeds.
     */
    private JsonArray                  mMediaInfo;
    /**
     * Error from the last alert read or edit; a successful edit resets it to null.
     */
    private IOException mAlertDownloadError;
    /**
     * Current location list, loaded from preferences or from the server depending on
     * mSyncsToServer.
     */
    private ArrayList<WDTLocation>     mLocations;
    /**
     * Error from the last location call; add and remove overwrite it, including with null on
     * success, while a successful read leaves it as it was.
     */
    private IOException mLocationDownloadError;
    /**
     * True between goOnline and goOffline; it gates the retry, zip registration and device
     * updates, and is restored across launches through "masRunning" and startIfWasRunning.
     */
    private boolean                    mIsRunning;
    /**
     * Types with an edit in flight, read by isChangePending. This list and the outcome lists below
     * are each guarded by synchronizing on the list itself.
     */
    private ArrayList<String> mPendingTypes;
    /**
     * Outcome queues filled by the addAlertType and removeAlertType callbacks and emptied by
     * alertsChanged.
     */
    private ArrayList<String> mAddedTypes;
    private ArrayList<String> mRemovedTypes;
    private ArrayList<String> mFailedToAddTypes;
    private ArrayList<String> mFailedToRemoveTypes;
    /**
     * Message for each type's last outcome, kept until clearAlertStatus.
     */
    private HashMap<String,String>     mTypeSyncStatus;
    /**
     * Lifetime in milliseconds that is added to the current time to get an expiry; it is not
     * restored from preferences, because initInstance restores only the end date.
     */
    private Long mLifetime;

    /**
     * Private, so instances come only from getInstance, which runs initInstance right after
     * construction.
     */
    private WDTMASManager() {

    }

    private static WDTMASManager sInstance;

    /**
     * Synchronized, so concurrent first calls build a single instance, and initInstance finishes
     * before any caller receives it.
     */
    public static synchronized WDTMASManager getInstance() {
        if (sInstance == null) {
            sInstance = new WDTMASManager();
            sInstance.initInstance();
        }
        return sInstance;
    }

    /**
     * Restores state from preferences and configures mPushApi; it contacts no server, and
     * mIsRunning stays false until goOnline.
     */
    private void initInstance() {
        mPushApi = WDTPushApi.getInstance();
        // Staging endpoints are used unless the build is flagged for production URLs.
        mPushApi.setUseStaging(!WDTBuildInfo.PRODUCTION_URLS);
        mPushApi.setAuthenticationKey(WDTConfigManager.stringForKey("alertApiKey"));

        mPendingTypes = new ArrayList<String>();
        mAddedTypes = new ArrayList<String>();
        mRemovedTypes = new ArrayList<String>();
        mFailedToAddTypes = new ArrayList<String>();
        mFailedToRemoveTypes = new ArrayList<String>();
        mTypeSyncStatus = new HashMap<String, String>();
        mLocations = WDTPrefs.savedLocations();

        // The saved list, or an empty array on first run; makeDevice also treats a saved list as
        // the sign that old data must be moved to the new device.
        mAlertTypes = WDTPrefs.jsonArrayForKey("userAlertListArray");
        if (mAlertTypes == null) {
            mAlertTypes = new JsonArray();
        }

        mSyncsToServer = false;
        mIsRunning = false;
        // Default lifetime of 10000 days, which setLifetime replaces.
        mLifetime = WDTDateUtils.MILLIS_PER_DAY * 10000L;//default to 10000 days
        // The expiry saved by setLifetime is parsed with the same pattern it was written with; a
        // result of 0 is treated as unparsable and leaves the end date unset.
        String expString = WDTPrefs.decryptStringForKey("WDT_MAS_XP");
        if (expString != null) {

            String timeFormat = "yyyy-MM-dd+HH:mm:ss";
            long utcMillis = WDTDateUtils.getMillisFromUTCString(expString, timeFormat);
            if (utcMillis != 0) {
                mPushApi.setEndDate(utcMillis);
            }
        }

        boolean flag;
        // Restores the last requested service flag into mPushApi without sending it; the "status"
        // half is used only by retryPendingProductRegistrations.
        byte[] masServiceData = decryptMasService();
        if (masServiceData != null) {
            JsonObject masServiceMap = WDTGsonUtils.jsonObjectFromData(masServiceData);
            WDTLog.log("init masService %s", masServiceMap.toString());
            flag = WDTGsonUtils.booleanForKey(masServiceMap, "flag");
            mPushApi.setActiveState(flag);
        }

        String stationId = WDTPrefs.wdtStationId();
        mPushApi.setMediaStation(stationId);
    }

    /**
     * Call after getInstance at launch; it resumes only when goOnline last saved "masRunning" as
     * true and goOffline has not cleared it since.
     */
    public void startIfWasRunning() {
        if (WDTPrefs.booleanForKey("masRunning")) {
            goOnline(false);
        }
    }

    private JsonArray copyAlertTypes() {
        return WDTGsonUtils.copyJsonObject(mAlertTypes);
    }

    public ArrayList<String> getAlertTypes() {
        return WDTGsonUtils.arrayListFromJson(mAlertTypes);
    }

    public IOException getAlertDownloadError() {
        return mAlertDownloadError;
    }

    @Override
    public ArrayList<WDTLocation> getLocations() {
        // ArrayList.clone is shallow: callers may reorder or add entries without touching
        // mLocations, but the WDTLocation objects are shared with it.
        return (ArrayList<WDTLocation>)mLocations.clone();
    }

    public IOException getLocationDownloadError() {
        return mLocationDownloadError;
    }

    public JsonArray getMediaInfo() {
        return WDTGsonUtils.copyJsonObject(mMediaInfo);
    }

    /**
     * Acts only when mPushApi has no device id. After creation the chain is: set alert types, read
     * them back, recreate saved locations, refresh, resend registrations when migrating, then
     * update the device. Zip registration starts alongside that chain once creation succeeds.
     */
    private void makeDevice() {
        WDTLog.log("WDTMASManager.getInstance().makeDevice");
        if (mPushApi.getDeviceId() == null) {

            // Snapshot taken before the create call, so the callbacks use what was saved when it
            // started.
            final JsonArray oldTypes = WDTPrefs.jsonArrayForKey("userAlertListArray");
            final ArrayList<WDTLocation> currentSavedLocations = WDTPrefs.savedLocations();
            // A saved alert list marks a migration: those types replace the defaults, and the
            // stored product registrations are resent.
            final boolean migrate = (oldTypes != null);

            WDTPushApi.WDTApiResponseBlock onCreateDeviceBlock = new WDTPushApi.WDTApiResponseBlock() {

                @Override
                public void onResponse(JsonObject inCreateJson, IOException inCreateError) {

                    WDTPushApi.WDTApiResponseBlock onUpdateTypesBlock = new WDTPushApi.WDTApiResponseBlock() {

                        @Override
                        public void onResponse(JsonObject inUpdateTypesJson, IOException inUpdateTypesError) {

                            WDTLog.log("WDTPushApi.getInstance().updateTypes");
                            // Location id format is the device id plus a dash and an index, so
                            // device id "abc" gives "abc-0", "abc-1" and so on.
                            final String locFormat = mPushApi.getDeviceId().concat("-%d");
                            WDTPushApi.getInstance().readTypes(new WDTPushApi.WDTApiResponseBlock() {

                                @Override
                                public void onResponse(JsonObject inReadTypesJson, IOException inReadTypesError) {

                                    WDTLog.log("WDTPushApi.getInstance().readTypes");
                                    if (currentSavedLocations != null) {
                                        // Indices count from 0 in list order; addLocationToServer
                                        // later takes the highest suffix plus one, so after three
                                        // migrated locations the next one added gets "-3".
                                        Integer i = 0;
                                        for (WDTLocation loc : currentSavedLocations) {
                                            JsonObject locMap = new JsonObject();
                                            locMap.addProperty("name", loc.getName());
                                            locMap.addProperty("tileName", WDTTileHelper.getTileNameForLocation(loc));
                                            locMap.addProperty("id", String.format(locFormat, i++));

                                            // No callback is passed, so nothing here waits for or
                                            // checks these creations.
                                            mPushApi.createLocation(locMap, null);
                                        }
                                    }
                                    refreshLocations();

                                    if (migrate) {
                                        redoProductRegistrations();
                                    }
                                    // Final device update; its result is not recorded.
                                    mPushApi.updateDevice(new WDTPushApi.WDTApiResponseBlock() {

                                        @Override
                                        public void onResponse(JsonObject inUpdateDeviceJson, IOException inUpdateDeviceError) {
                                        }
                                    });
                                }
                            });
                        }
                    };

                    // Types come from configuration, or from the fixed list below when none are
                    // set, and the comma-separated string becomes a JSON array.
                    String defaultAlerts = WDTConfigManager.stringForKey("defaultAlertTypes");

                    if (WDTStringUtils.isEmpty(defaultAlerts)) {
                        defaultAlerts = "ffw,bzw,zzz,lby,hia,hua,zfy,hiw,bza,ffa,tia,ipy,ipw,fla,fay,faw,tyw,tra,sby,isw,hfa,lsw,hsw,lsy,tiw,hfw,fly,flw,faa,trw,tys,tsa,tya,cfa,fzw,wwy,bsy,sny,hzw,wsw,toa,wsa,tow,tsy,tsw,tor,sva,lsa,ley,lew,hza,hus,huw,fza,cfy,zry,cfw,eca,svw,ecw,lea,fry,dws,duy,qqq";
                    }

                    JsonArray defaultTypes = WDTStringUtils.delimitedStringToJsonArray(defaultAlerts, ",");

                    // Migrated types win over the defaults.
                    if (oldTypes != null) {
                        defaultTypes = oldTypes;
                    }

                    // The type chain and the zip registration both need the id that a successful
                    // create has set, so neither starts after an error.
                    if (inCreateError == null) {

                        WDTPushApi.getInstance().updateTypes(defaultTypes, onUpdateTypesBlock);
                        // Runs beside the type chain, not after it. It only needs the device id
                        // that creation has just set, and the zip and station the provider screen
                        // stored.
                        mZipCode = WDTPrefs.stringForKey("WDT_MAS_ZIPCODE");
                        mStationId = WDTPrefs.wdtStationId();
                        requestRegisterAppForZip(mZipCode, mStationId);

                    } else {
                        // On a failed create, makeDevice is tried again on the main thread every
                        // 30 seconds until it succeeds, a device id appears or the service stops.
                        Handler handler = WDTDispatchUtils.mainThreadHandler();
                        long retryInterval = WDTDateUtils.MILLIS_PER_SECOND * 30;
                        handler.postDelayed(mRetryMakeDevice, retryInterval);
                    }
                }
            };
            mPushApi.createDevice(onCreateDeviceBlock);
        }
    }

    /**
     * Checks mIsRunning when it runs, not when it is posted, so stopping between the post and the
     * run ends the retries.
     */
    Runnable mRetryMakeDevice = new Runnable() {

        @Override
        public void run() {
            if (mIsRunning) {
                makeDevice();
            }
        }
    };

    /**
     * Does nothing when already running, so repeated calls do not register twice. Otherwise it
     * turns on server syncing, marks the device active, asks for a push token, creates the device
     * if there is no id, and saves the running flag for startIfWasRunning.
     */
    public void goOnline(boolean inShouldSyncToServer) {
        if (!mIsRunning) {
            mSyncsToServer = true;
            mIsRunning = true;

            mPushApi.setActiveState(true);

            WDTPushApi.getInstance().registerForPushToken();
            if (mPushApi.getDeviceId() == null) {
                makeDevice();
            }
            WDTPrefs.setBooleanForKey(true, "masRunning");
            WDTPrefs.synchronize();
        }
    }

    /**
     * Chooses the server or preferences for location reads and edits; goOnline and goOffline set
     * it together with mIsRunning, and initInstance starts it as false.
     */
    private boolean mSyncsToServer;

    /**
     * Sends an empty type list, deletes every known location on the server, requests the inactive
     * state and drops the device id after a device read. The local flags and "masRunning" change
     * right away, before any of these replies arrive.
     */
    public void goOffline() {
        // An empty array unsubscribes from every type on the server, while mAlertTypes keeps the
        // local list.
        JsonArray typesArray = new JsonArray();
        mPushApi.updateTypes(typesArray, null);
        for (WDTLocation loc : mLocations) {
            mPushApi.deleteLocation(loc.getTargetId(), null);
        }

        requestSetServiceState(false);
        // The id is cleared in this reply whether or not the read failed, after which goOnline
        // will call makeDevice.
        mPushApi.readDevice(new WDTPushApi.WDTApiResponseBlock() {

            @Override
            public void onResponse(JsonObject inJson, IOException inError) {
                mPushApi.setDeviceId(null);
            }
        });

        mSyncsToServer = false;
        mIsRunning = false;
        WDTPrefs.setBooleanForKey(false, "masRunning");
        WDTPrefs.synchronize();
        // Tells listeners that the service has stopped.
        WDTIntentUtils.broadcastLocalMessage("WDTMASManager.goOffline");
    }

    //  Gets the alert/location running state.
    public boolean isRunning() {
        return mIsRunning;
    }

    //  Sets the service lifetime in milliseconds.
    public void setLifetime(Long inLifetimeMillis) {
        if (inLifetimeMillis != mLifetime) {
            mLifetime = inLifetimeMillis;

            Long expiryMillis = WDTDateUtils.currentTime() + mLifetime;
            mPushApi.setEndDate(expiryMillis);

            WDTPrefs.encryptStringForKey(WDTDateUtils.getUTCTime(expiryMillis, "yyyy-MM-dd+HH:mm:ss"), "WDT_MAS_XP");
        }
    }

    //  Returns the service lifetime in milliseconds.
    public Long getLifetime() {
        return mLifetime;
    }

    /**
     * Renews from now for the current lifetime, turns the service on, and records the registration
     * under "com.valteno.mwr".
     */
    public void extendProduct() {
        //Register for lifetime.
        Long expiryMillis = WDTDateUtils.currentTime() + mLifetime;

        mPushApi.setEndDate(expiryMillis);
        requestSetServiceState(true);
        // Registration writes the new end date to the server installation, and its outcome is
        // stored under this product id for retryPendingProductRegistrations.
        requestRegisterProduct("com.valteno.mwr", expiryMillis);
    }

    /**
     * Reads the server installation, sets endServiceDate and productID on it and writes it back.
     * The reply is recorded under the product id, with "registered" true only when the update
     * returned no error and a body. A failed read records nothing.
     */
    private void requestRegisterProduct(final String inProduct, final Long inExpiryMillis) {
        mPushApi.readInstall(new WDTPushApi.WDTApiResponseBlock() {

            @Override
            public void onResponse(JsonObject inReadInstall, IOException inReadInstallError) {
                if (inReadInstall != null) {
                    JsonObject installMap = inReadInstall.getAsJsonObject("installation");

                    // Only the UTC day of the expiry is sent.
                    String endString = WDTDateUtils.getUTCTime(inExpiryMillis, "yyyy-MM-dd");

                    if (endString != null) {
                        WDTGsonUtils.setProperty(installMap, "endServiceDate", endString);
                    }
                    if (inProduct != null) {
                        WDTGsonUtils.setProperty(installMap, "productID", inProduct);
                    }

                    mPushApi.updateInstall(installMap, new WDTPushApi.WDTApiResponseBlock() {

                        @Override
                        public void onResponse(JsonObject inReadInstall, IOException inReadInstallError) {
                            //Save product as registered through update.
                            byte[] masRegistrationData = decryptMasRegistration();
                            if (masRegistrationData == null) {
                                masRegistrationData = new byte[0]; //The first registration starts an empty map.
                            }
                            if (masRegistrationData != null) {
                                // If parsing gives null, a new map is started and earlier entries
                                // are not carried over.
                                JsonObject masRegistrationMap = WDTGsonUtils.jsonObjectFromData(masRegistrationData);
                                if (masRegistrationMap == null) {
                                    masRegistrationMap = new JsonObject();
                                }

                                JsonObject productMap = new JsonObject();

                                boolean success = false;
                                if (inReadInstallError == null) {
                                    success = (inReadInstall != null);

                                    //Turn the service back on while the product is still valid.
                                    if (success && inProduct.equals("com.valteno.mwr")) {
                                        // An expiry already in the past leaves the service state
                                        // alone, even when the update succeeded.
                                        if (inExpiryMillis > WDTDateUtils.currentTime()) {
                                            requestSetServiceState(true);
                                        }
                                    }
                                }

                                // Stored as epoch milliseconds, the same value the retry and redo
                                // passes send back in.
                                productMap.addProperty("date", inExpiryMillis);
                                productMap.addProperty("registered", success);

                                // Replaces any earlier entry, so the map holds one entry per
                                // product id.
                                masRegistrationMap.add(inProduct, productMap);

                                encryptMasRegistration(masRegistrationMap);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Sets the flag on mPushApi at once, then sends it; the reply decides "status". Flag and
     * status are saved encrypted, so an unconfirmed flag can be resent after a restart.
     */
    private void requestSetServiceState(final boolean inState) {
        mPushApi.setActiveState(inState);
        mPushApi.updateDevice(new WDTPushApi.WDTApiResponseBlock() {
            @Override
            public void onResponse(JsonObject inUpdateDeviceJson, IOException inUpdateDeviceError) {
                boolean success = false;
                if (inUpdateDeviceError == null) {
                    // A reply with apiVersion "1.0" counts as success, and so does the empty
                    // answer to a payload already sent or in flight.
                    if (inUpdateDeviceJson == null || "1.0".equals(WDTGsonUtils.stringForKey(inUpdateDeviceJson, "apiVersion"))) {
                        success = true;
                    }
                }
                WDTPrefs.setBooleanForKey(success, "masServiceSuccess");

                JsonObject masServiceMap = new JsonObject();
                masServiceMap.addProperty("flag", inState);
                masServiceMap.addProperty("status", success);
                encryptMasService(masServiceMap);
            }
        });
    }

    /**
     * Re-sends product registrations that the server has not confirmed, and re-sends the service
     * flag if the last attempt was not confirmed.
     */
    public void retryPendingProductRegistrations() {
        // Each resend goes through requestRegisterProduct, which rewrites the entry when it
        // finishes, so a product stays queued until one attempt succeeds.
        byte[] masRegistrationData = decryptMasRegistration();
        if (masRegistrationData != null) {
            JsonObject masRegistrationMap = WDTGsonUtils.jsonObjectFromData(masRegistrationData);
            if (WDTGsonUtils.isValid(masRegistrationMap)) {
                Set<String> keys = WDTGsonUtils.keySet(masRegistrationMap);

                for (String productId : keys) {
                    JsonObject productMap = masRegistrationMap.getAsJsonObject(productId);
                    int i = WDTGsonUtils.booleanForKey(productMap, "registered")?0:1; //Only products not yet registered are retried.
                    // The stored expiry is reused, so a retry does not extend the product.
                    Long date = WDTGsonUtils.longForKey(productMap, "date");
                    if (i != 0) {
                        requestRegisterProduct(productId, date);
                    }
                }
            }
        }

        boolean flag;
        byte[] masServiceData = decryptMasService();
        if (masServiceData != null) {
            JsonObject masServiceMap = WDTGsonUtils.jsonObjectFromData(masServiceData);
            if (WDTGsonUtils.isValid(masServiceMap)) {
                boolean status = WDTGsonUtils.booleanForKey(masServiceMap, "status");
                // A confirmed flag is not resent; an unconfirmed one is resent with its saved
                // value, on or off.
                if (!status) {
                    flag = WDTGsonUtils.booleanForKey(masServiceMap, "flag");
                    requestSetServiceState(flag);
                }
            }
        }
    }

    /**
     * Unlike the retry pass, this resends every stored product and the service flag whatever their
     * status; makeDevice calls it when migrating data to a new device.
     */
    private void redoProductRegistrations() {
        boolean flag;
        byte[] masRegistrationData = decryptMasRegistration();
        if (masRegistrationData != null) {
            JsonObject masRegistrationMap = WDTGsonUtils.jsonObjectFromData(masRegistrationData);
            if (WDTGsonUtils.isValid(masRegistrationMap)) {
                Set<String> keys = WDTGsonUtils.keySet(masRegistrationMap);

                for (String productId : keys) {
                    JsonObject productMap = masRegistrationMap.getAsJsonObject(productId);

                    Long date = WDTGsonUtils.longForKey(productMap, "date");
                    requestRegisterProduct(productId, date);
                }
            }
        }

        byte[] masServiceData = decryptMasService();
        if (masServiceData != null) {
            JsonObject masServiceMap = WDTGsonUtils.jsonObjectFromData(masServiceData);
            if (WDTGsonUtils.isValid(masServiceMap)) {
                flag = WDTGsonUtils.booleanForKey(masServiceMap, "flag");
                requestSetServiceState(flag);
            }
        }
    }

    /**
     * Reads the station from preferences. When stopped it only records it on mPushApi; when
     * running it updates the device only if the station changed. "WDT_REGISTER_MEDIA_SUCCESS" is
     * written only while running.
     */
    public void registerMediaPartner() {
        String stationId = WDTPrefs.wdtStationId();

        if (!mIsRunning) {
            mPushApi.setMediaStation(stationId);

        } else {
            if (!stationId.equals(mPushApi.getMediaStation())) {
                mPushApi.setMediaStation(stationId);
                mPushApi.updateDevice(new WDTPushApi.WDTApiResponseBlock() {

                    @Override
                    public void onResponse(JsonObject inJson, IOException inError) {
                        boolean success = false;
                        if (inError == null) {
                            // Same test as requestSetServiceState: no error, and either an empty
                            // reply or apiVersion "1.0".
                            success = (inJson == null || "1.0".equals(WDTGsonUtils.stringForKey(inJson, "apiVersion")));
                        }
                        WDTPrefs.setBooleanForKey(success, "WDT_REGISTER_MEDIA_SUCCESS");
                    }
                });

            } else {
                WDTPrefs.setBooleanForKey(true, "WDT_REGISTER_MEDIA_SUCCESS");
            }
        }
    }

    /**
     * Always stores the location on mPushApi, but sends it only while running, with no callback.
     */
    public void updateDeviceLocation(Location inLocation) {
        mPushApi.setCurrentLocation(inLocation);
        if (mIsRunning) {
            mPushApi.updateDevice(null);
        }
    }

    /**
     * Needs both the running state and a device id; otherwise it sends no status at all.
     */
    public void refreshAlerts() {
        if (mIsRunning && mPushApi.getDeviceId() != null) {
            setAlertTypeStatus(STATUS_LOADING);

            mPushApi.readTypes(new WDTPushApi.WDTApiResponseBlock() {
                @Override
                public void onResponse(JsonObject inJson, IOException inError) {
                    if (inJson != null && inError == null) {
                        mAlertTypes = WDTGsonUtils.arrayForKey(inJson, "types");
                        // alertsChanged also applies any outcomes still queued, on top of the
                        // server list.
                        alertsChanged();
                    }
                    mAlertDownloadError = inError;
                    // A null body without an error still reports FINISHED and keeps the old list.
                    Integer alertTypeStatus = (inError != null)?STATUS_ERROR:STATUS_FINISHED;

                    setAlertTypeStatus(alertTypeStatus);
                }
            });
        }
    }

    /**
     * Takes a comma-separated list such as "a,b". On success every requested type is queued as
     * added; on error only the types that were newly appended are queued as failed, so
     * alertsChanged takes out just those and keeps types that were already subscribed.
     */
    public void addAlertType(String inAlertTypes) {
        final List<String> types = WDTStringUtils.delimitedStringToArrayList(inAlertTypes, ",");
        final List<String> newTypeIds = new ArrayList<String>();
        // If parsing yields no items, nothing is marked pending and nothing is sent.
        if (types.size() == 0) return;

        WDTPushApi.WDTApiResponseBlock onComplete = new WDTPushApi.WDTApiResponseBlock() {

            @Override
            public void onResponse(JsonObject inJson, IOException inError) {
                synchronized (mPendingTypes) {
                    // Pending is cleared first, so isChangePending already returns false when
                    // listeners hear of the change.
                    mPendingTypes.removeAll(types);
                }

                boolean success = (inError == null);
                if (success) {
                    synchronized (mAddedTypes) {
                        mAddedTypes.addAll(types);
                    }
                } else {
                    synchronized (mFailedToAddTypes) {
                        mFailedToAddTypes.addAll(newTypeIds);
                    }
                    mAlertTypes = copyAlertTypes();
                }
                alertsChanged();
                mAlertDownloadError = inError;
            }
        };

        synchronized (mPendingTypes) {
            mPendingTypes.addAll(types);
        }

        JsonArray newTypes = copyAlertTypes();
        for (String type : types) {
            if (!WDTGsonUtils.arrayContainsString(newTypes, type)) {
                WDTGsonUtils.addStringToArray(newTypes, type);
                // newTypeIds holds only types that were not in the list yet, so adding "a,b" to
                // [a] sends [a,b] with newTypeIds [b].
                newTypeIds.add(type);
            }
        }
        // Set before the request, so readers see the change immediately.
        mAlertTypes = newTypes;

        mPushApi.updateTypes(newTypes, onComplete);
    }

    /**
     * Same flow as addAlertType, except that success also needs a reply body and a failure queues
     * every requested type.
     */
    public void removeAlertType(String inAlertTypes) {
        final List<String> types = WDTStringUtils.delimitedStringToArrayList(inAlertTypes, ",");
        if (types.size() == 0) return;

        WDTPushApi.WDTApiResponseBlock onComplete = new WDTPushApi.WDTApiResponseBlock() {

            @Override
            public void onResponse(JsonObject inJson, IOException inError) {

                // A missing body counts as failure even when there is no error.
                boolean prefRemoved = inError == null && inJson != null;

                synchronized (mPendingTypes) {
                    mPendingTypes.removeAll(types);
                }

                if (prefRemoved) {
                    synchronized (mRemovedTypes) {
                        mRemovedTypes.addAll(types);
                    }
                } else {
                    synchronized (mFailedToRemoveTypes) {
                        mFailedToRemoveTypes.addAll(types);
                    }
                    mAlertTypes = copyAlertTypes();
                }
                alertsChanged();
                mAlertDownloadError = inError;
            }
        };

        synchronized (mPendingTypes) {
            mPendingTypes.addAll(types);
        }

        JsonArray newTypes = copyAlertTypes();
        for (String type : types) {
            if (WDTGsonUtils.arrayContainsString(newTypes, type)) {
                // Its result replaces newTypes and is used for the rest of the loop.
                newTypes = WDTGsonUtils.removeStringFromArray(newTypes, type);
            }
        }
        mAlertTypes = newTypes;

        mPushApi.updateTypes(newTypes, onComplete);
    }

    public boolean isChangePending(String inAlertType) {
        synchronized (mPendingTypes) {
            return mPendingTypes.contains(inAlertType);
        }
    }

    public String getSyncStatusForAlertType(String inAlertType) {
        // A null type gives an empty string; a type with no recorded outcome gives null, as
        // HashMap.get does.
        return inAlertType == null ? "" : mTypeSyncStatus.get(inAlertType);
    }

    /**
     * Sends only those exceptions that are currently subscribed; on success the server's list
     * becomes mAlertTypes. Nothing is queued here, so alertsChanged only applies what other calls
     * queued, then saves and broadcasts.
     */
    public void unregisterAlertTypesExcept(ArrayList<String> inExceptions) {
        JsonArray myAlerts = new JsonArray();
        for (String exception : inExceptions) {
            if (WDTGsonUtils.arrayContainsString(mAlertTypes, exception)) {
                WDTGsonUtils.addStringToArray(myAlerts, exception);
            }
        }

        mPushApi.updateTypes(myAlerts, new WDTPushApi.WDTApiResponseBlock() {

            @Override
            public void onResponse(JsonObject inJson, IOException inError) {
                if (inError == null) {
                    mAlertTypes = WDTGsonUtils.arrayForKey(inJson, "types");
                }
                alertsChanged();
            }
        });
    }

    /**
     * Drains the four result queues into mTypeSyncStatus, then saves and broadcasts the list.
     * Failures undo the change in the list and map to localized messages, successes to "Added"
     * or "Removed".
     */
    private void alertsChanged() {
        // Queues are applied in order, so the later one wins: a type in both mAddedTypes and
        // mRemovedTypes ends up absent and marked "Removed".
        ArrayList<String> prefArray = WDTGsonUtils.arrayListFromJson(mAlertTypes);

        synchronized (mFailedToRemoveTypes) {
            for (String alertId : mFailedToRemoveTypes) {
                // A type whose removal failed is put back without creating a duplicate.
                if (!prefArray.contains(alertId)) prefArray.add(alertId);
                String deleteErrMsg = WDTResourceUtils.getStringByName("deleteAlertFailed");
                mTypeSyncStatus.put(alertId, deleteErrMsg);
            }
            mFailedToRemoveTypes.clear();
        }

        synchronized (mFailedToAddTypes) {
            for (String alertId : mFailedToAddTypes) {
                // ArrayList.remove(Object) takes out the first match only.
                prefArray.remove(alertId);
                String saveErrMsg = WDTResourceUtils.getStringByName("saveAlertFailed");
                mTypeSyncStatus.put(alertId, saveErrMsg);
            }
            mFailedToAddTypes.clear();
        }

        synchronized (mAddedTypes) {
            for (String alertId : mAddedTypes) {
                if (!prefArray.contains(alertId)) prefArray.add(alertId);
                mTypeSyncStatus.put(alertId, "Added");
            }
            mAddedTypes.clear();
        }

        synchronized (mRemovedTypes) {
            for (String alertId : mRemovedTypes) {
                prefArray.remove(alertId);
                mTypeSyncStatus.put(alertId, "Removed");
            }
            mRemovedTypes.clear();
        }

        // The rebuilt array replaces mAlertTypes and is saved under the key that initInstance and
        // makeDevice read.
        mAlertTypes = WDTGsonUtils.arrayListToJson(prefArray);
        if (mAlertTypes != null) {
            WDTPrefs.setJsonArrayForKey(mAlertTypes, "userAlertListArray");
            WDTPrefs.synchronize();
        }

        // Broadcast even when nothing changed, so listeners also hear about finished requests.
        WDTIntentUtils.broadcastLocalMessage(MSG_ALERT_TYPES);
    }

    //Clears the sync status messages ("Added", "Removed", errors) for alert types.
    public void clearAlertStatus() {
        mTypeSyncStatus.clear();
    }

    /**
     * Reads from preferences when not syncing and from the server otherwise. In both modes
     * MSG_LOCATIONS goes out only when the list differs, judged by ArrayList.equals and
     * WDTLocation.equals. Only the server mode sends download statuses.
     */
    public void refreshLocations() {
        if (!mSyncsToServer) {
            ArrayList<WDTLocation> oldLocations = mLocations;

            mLocations = WDTPrefs.savedLocations();
            if (oldLocations == null || !oldLocations.equals(mLocations)) {
                WDTIntentUtils.broadcastLocalMessage(MSG_LOCATIONS);
            }
        } else {
            setLocationDownloadStatus(STATUS_LOADING);

            mPushApi.readLocations(new WDTPushApi.WDTApiResponseBlock() {
                @Override
                public void onResponse(JsonObject inJson, IOException inError) {
                    if (inError == null) {
                        ArrayList<WDTLocation> oldLocations = mLocations;

                        // The list comes from getServerLocations on mPushApi, not from inJson.
                        ArrayList<WDTLocation> serverLocations = WDTPushApi.getInstance().getServerLocations();
                        mLocations = serverLocations;

                        // Preferences are rewritten to mirror the server, so local mode starts
                        // from this list later.
                        WDTPrefs.clearSavedLocations();
                        for (WDTLocation loc : mLocations) {
                            WDTPrefs.saveLocation(loc);
                        }
                        WDTPrefs.synchronize();

                        if (oldLocations == null || !oldLocations.equals(mLocations)) {
                            WDTIntentUtils.broadcastLocalMessage(MSG_LOCATIONS);
                        }
                    }
                    // A success keeps an earlier error: a refused add or remove refreshes before
                    // the screen reads it.
                    if (inError != null) {
                        mLocationDownloadError = inError;
                    }
                    // The status reports this read alone, even though an earlier error stays
                    // stored.
                    Integer locationDownloadStatus = (inError != null)?STATUS_ERROR:STATUS_FINISHED;

                    setLocationDownloadStatus(locationDownloadStatus);
                }
            });
        }
    }

    /**
     * Fills a missing tile name from latitude and longitude first, which changes the caller's
     * object. Local mode saves at once and sends LOADING and then FINISHED without waiting.
     */
    public void addLocation(WDTLocation inLocation) {
        if (WDTStringUtils.isEmpty(inLocation.getTileName())) {
            String tileName = WDTTileHelper.getTileNameForLatLon(inLocation.getLatitude(), inLocation.getLongitude());
            inLocation.setTileName(tileName);
        }

        if (mSyncsToServer) {
            addLocationToServer(inLocation);
        } else {
            setAddLocationStatus(STATUS_LOADING);
            setLocationNameStatus(STATUS_LOADING);

            WDTPrefs.saveLocation(inLocation);
            refreshLocations();
            setAddLocationStatus(STATUS_FINISHED);
            setLocationNameStatus(STATUS_FINISHED);
        }
    }

    /**
     * Returns without any status broadcast when there is no device id.
     */
    private void addLocationToServer(WDTLocation inLocation) {
        if (mPushApi == null || mPushApi.getDeviceId() == null) {
            return;
        }

        setAddLocationStatus(STATUS_LOADING);
        setLocationNameStatus(STATUS_LOADING);

        String locFormat = mPushApi.getDeviceId().concat("-%d");
        if (locFormat != null) {
            Integer index = 0;

            //Find the highest numeric suffix among existing target ids.
            for (WDTLocation location : mLocations) {
                Integer intValue = null;

                try {
                    // An id like "abc-4" splits to the suffix 4. An id without a dash leaves
                    // lastPart null, and Integer.valueOf throws; the catch turns that, and a
                    // non-numeric suffix, into no value.
                    String[] tokens = WDTStringUtils.delimitedStringToStringArray(location.getTargetId(), "-");
                    String lastPart = null;
                    int length = tokens.length;

                    if (length > 1) {
                        lastPart = tokens[length - 1];
                    }
                    intValue = Integer.valueOf(lastPart);

                } catch (Exception e){}

                // index starts at 0 and keeps the highest suffix, so suffixes 0, 1 and 4 give
                // "-5", and an empty list gives "-1", not "-0".
                if (intValue != null && intValue > index) {
                    index = intValue;
                }
            }

            JsonObject locationMap = new JsonObject();
            String newId = String.format(locFormat, index+1);

            locationMap.addProperty("name", inLocation.getName());
            locationMap.addProperty("tileName", WDTTileHelper.getTileNameForLocation(inLocation));
            locationMap.addProperty("id", newId);

            mPushApi.createLocation(locationMap, new WDTPushApi.WDTApiResponseBlock() {

                @Override
                public void onResponse(JsonObject inJson, IOException inError) {
                    mLocationDownloadError = inError;
                    Integer addLocationStatus = (inError != null)?STATUS_ERROR:STATUS_FINISHED;

                    setAddLocationStatus(addLocationStatus);
                    // The name status is FINISHED even on error; the refresh runs either way, so
                    // the list shows what the server holds.
                    setLocationNameStatus(STATUS_FINISHED);
                    refreshLocations();
                }
            });
        }
    }

    /**
     * Server mode needs a target id; local mode removes by object and reports FINISHED with no
     * LOADING before it.
     */
    public void removeLocation(WDTLocation inLocation) {
        if (mSyncsToServer) {
            removeLocationFromServer(inLocation.getTargetId());
        } else {
            WDTPrefs.removeLocation(inLocation);
            refreshLocations();
            setRemoveLocationStatus(STATUS_FINISHED);
        }
    }

    private void removeLocationFromServer(String inLocationId) {
        // A null id sends nothing and no status.
        if (inLocationId != null) {
            setRemoveLocationStatus(STATUS_LOADING);

            mPushApi.deleteLocation(inLocationId, new WDTPushApi.WDTApiResponseBlock() {
                @Override
                public void onResponse(JsonObject inJson, IOException inError) {
                    mLocationDownloadError = inError;
                    Integer removeLocationStatus = (inError != null)?STATUS_ERROR:STATUS_FINISHED;

                    setRemoveLocationStatus(removeLocationStatus);
                    refreshLocations();
                }
            });
        }
    }

    /**
     * Removes only that preference key; mLocations and the server are not changed here.
     */
    public void clearLocations() {
        WDTPrefs.removeKey("WDT_UPM_savedLocations");
        WDTPrefs.synchronize();
    }

    /**
     * Server mode serializes the matching cached server location, renames it and sends the whole
     * map; with no match nothing is sent and no status goes out. Local mode re-saves every
     * location and renames those with the target id.
     */
    public void setLocationNameForTarget(String inTargetId, String inName) {
        if (inTargetId != null) {
            if (mSyncsToServer) {
                JsonObject locationMap = null;

                ArrayList<WDTLocation> serverLocations = mPushApi.getServerLocations();
                for (WDTLocation location : serverLocations) {
                    // If several locations match, the last one is used.
                    if (location.getTargetId().equals(inTargetId)) {

                        JsonElement element = WDTGsonUtils.serialize(location, WDTLocation.class, new WDTLocationSerializer());
                        if (element != null) {
                            locationMap = element.getAsJsonObject();
                        }
                    }
                }

                if (locationMap != null) {
                    setLocationNameStatus(STATUS_LOADING);

                    WDTGsonUtils.setProperty(locationMap, "name", inName);
                    mPushApi.updateLocation(locationMap, new WDTPushApi.WDTApiResponseBlock() {

                        @Override
                        public void onResponse(JsonObject inUpdateDeviceJson, IOException inUpdateDeviceError) {

                            setLocationNameStatus(STATUS_FINISHED);
                            refreshLocations();
                        }
                    });
                }
            } else {
                // Clearing and re-saving all of mLocations keeps the order. The rename also
                // changes the WDTLocation objects shared with earlier getLocations clones.
                WDTPrefs.clearSavedLocations();
                for (WDTLocation location : mLocations) {
                    if (inTargetId.equals(location.getTargetId())) {
                        location.setName(inName);
                    }
                    WDTPrefs.saveLocation(location);
                }
                setLocationNameStatus(STATUS_FINISHED);
                refreshLocations();
            }
        }
    }

    public void requestRegisterDeviceToken(String inToken) {
        // Angle brackets are stripped, so "<ab12>" becomes "ab12".
        String token = inToken.replace("<", "").replace(">", "");

        // A new token replacing a known one: if a new identifier was just generated, the device id
        // is dropped and recreated when running; otherwise the device is updated with the token.
        if (mPushApi.getDeviceToken() != null && !token.equals(mPushApi.getDeviceToken())) {
            mPushApi.setDeviceToken(token);

            boolean changeDevice = hasUUIDChanged();
            if (changeDevice) {
                mPushApi.setDeviceId(null);

                if (mIsRunning) {
                    makeDevice();
                }
            } else {
                mPushApi.updateDevice(null);
            }
        } else if (mPushApi.getDeviceToken() == null) {
            // First token: it is stored, then the server is asked for it, and an update is sent
            // only when that read returns no body.
            mPushApi.setDeviceToken(token);
            mPushApi.readToken(new WDTPushApi.WDTApiResponseBlock() {

                @Override
                public void onResponse(JsonObject inJson, IOException inError) {
                    if (inJson == null) {
                        mPushApi.updateDevice(null);
                    }
                }
            });
        } else {
            // Same token again: it is stored and sent with an update.
            mPushApi.setDeviceToken(token);
            mPushApi.updateDevice(null);
        }
    }

    /**
     * Does nothing when stopped; with no device id it only reports FINISHED.
     */
    private void requestRegisterAppForZip(final String inZipCode, final String inStationId) {
        if (mIsRunning) {
            if (mPushApi.getDeviceId() != null) {
                registerAppForZip(inZipCode, inStationId);
            } else {
                //Error
                setRegisterStatus(STATUS_FINISHED);
            }
        }
    }

    /**
     * Saves zip and station, reads media for the zip, and for each partner whose station id
     * matches, saves the partner id and creates an installation ending mLifetime from now. Sends
     * no request when both inputs are null.
     */
    private void registerAppForZip(final String inZipCode, final String inStationId) {
        if (inZipCode == null && inStationId == null) {
            setRegisterStatus(STATUS_FINISHED);
        } else {
            // Saved before the request, so they are kept even if it fails; null values are written
            // too.
            WDTPrefs.setStringForKey(inZipCode, "WDT_MAS_ZIPCODE");
            WDTPrefs.setStringForKey(inStationId, "MEDIA_STATION_ID");
            WDTPrefs.synchronize();

            setRegisterStatus(STATUS_LOADING);
            mPushApi.readMedia(inZipCode, new WDTPushApi.WDTApiResponseBlock() {

                @Override
                public void onResponse(JsonObject inJson, IOException inError) {
                    if (inError == null) {
                        JsonArray partners = inJson.getAsJsonArray("media");
                        // Every matching partner gets an installation; if none match, only
                        // FINISHED is sent.
                        for (int i = 0; i < partners.size(); ++i) {
                            JsonObject partner = partners.get(i).getAsJsonObject();
                            JsonObject stationMap = partner.getAsJsonObject("station");

                            if (inStationId != null && inStationId.equals(WDTGsonUtils.stringForKey(stationMap, "id"))) {
                                String partnerId = WDTGsonUtils.stringForKey(partner, "partnerID");
                                if (partnerId != null) {
                                    WDTPrefs.setStringForKey(partnerId, "WDT_MAS_PARTNERID");
                                }

                                //Create the installation
                                JsonObject partnerMap = null;
                                Long expiryMillis = WDTDateUtils.currentTime() + mLifetime;
                                String expString = WDTDateUtils.getUTCTime(expiryMillis, "yyyy-MM-dd");

                                if (partnerId != null && expString != null) {
                                    partnerMap = new JsonObject();
                                    partnerMap.addProperty("partnerID", partnerId);
                                    partnerMap.addProperty("regionCode", inZipCode);
                                    partnerMap.addProperty("endServiceDate", expString);
                                    partnerMap.addProperty("productID", "com.valteno.mwr");
                                }

                                if (partnerMap != null) {
                                    mPushApi.createInstall(partnerMap, new WDTPushApi.WDTApiResponseBlock() {

                                        @Override
                                        public void onResponse(JsonObject inCreateInstallJson, IOException inCreateInstallError) {
                                        }
                                    });
                                }
                            }
                        }
                    }
                    // Sent after an error as well as after success.
                    setRegisterStatus(STATUS_FINISHED);
                }
            });
        }
    }

    /**
     * Only caches the media array and broadcasts it; nothing is saved.
     */
    public void refreshMediaInfoByZipCode(final String inZipCode) {
        setMediaStatus(STATUS_LOADING);
        mPushApi.readMedia(inZipCode, new WDTPushApi.WDTApiResponseBlock() {

            @Override
            public void onResponse(JsonObject inJson, IOException inError) {
                if (inJson != null && inError == null) {
                    JsonArray array = inJson.getAsJsonArray("media");
                    mMediaInfo = array;
                    WDTIntentUtils.broadcastLocalMessage(MSG_MEDIA_INFO);
                    setMediaStatus(STATUS_FINISHED);
                } else {
                    setMediaStatus(STATUS_ERROR);
                }
            }
        });
    }

    private void setAlertTypeStatus(Integer inStatus) {
        // Each helper sends a STATUS_ value under its own action name, so listeners can tell the
        // flows apart.
        WDTIntentUtils.broadcastLocalMessageWithData(MSG_ALERT_TYPE_STATUS, inStatus);
    }

    private void setLocationDownloadStatus(Integer inStatus) {
        WDTIntentUtils.broadcastLocalMessageWithData(MSG_LOCATION_DOWNLOAD_STATUS, inStatus);
    }

    private void setAddLocationStatus(Integer inStatus) {
        WDTIntentUtils.broadcastLocalMessageWithData(MSG_ADD_LOCATION_STATUS, inStatus);
    }

    private void setRemoveLocationStatus(Integer inStatus) {
        WDTIntentUtils.broadcastLocalMessageWithData(MSG_REMOVE_LOCATION_STATUS, inStatus);
    }

    private void setLocationNameStatus(Integer inStatus) {
        WDTIntentUtils.broadcastLocalMessageWithData(MSG_SET_LOCATION_NAME_STATUS, inStatus);
    }

    private void setRegisterStatus(Integer inStatus) {
        WDTIntentUtils.broadcastLocalMessageWithData(MSG_REGISTER_STATUS, inStatus);
    }

    private void setMediaStatus(Integer inStatus) {
        WDTIntentUtils.broadcastLocalMessageWithData(MSG_MEDIA_STATUS, inStatus);
    }

    /**
     * Callback shape taking a JSON body and an IOException.
     */
    public interface WDTMASCallback {

        void onResponse(JsonObject inJson, IOException inError);
    }
}
