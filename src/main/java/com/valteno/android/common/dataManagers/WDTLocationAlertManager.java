/*
 * Caches weather alerts per map tile and media alerts per station, fetches them through the push
 * API and announces each changed entry by local broadcast. A single shared instance keeps one
 * dictionary. Its keys are tile names, the literal "currentLocationTile" and the station id, and
 * each value is a list of alert maps, an exception or null. refresh fires one asynchronous request
 * per key, and a pending-key list stops a second request for a key already in flight. Each
 * callback compares its result with the stored value and writes it back only when it differs. A
 * Handler loop started by startUpdating repeats refresh each minute, and a receiver reacts to
 * location-list, current-tile and tracker-error broadcasts.
 */
package com.valteno.android.common.dataManagers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.location.WDTLocationListProvider;
import com.valteno.android.common.location.WDTLocationTracker;
import com.valteno.android.common.location.WDTTileHelper;
import com.valteno.android.common.networking.WDTMASManager;
import com.valteno.android.common.networking.WDTPushApi;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.utils.WDTDateUtils;
import com.valteno.android.common.utils.WDTGsonUtils;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.common.utils.WDTResourceUtils;
import com.valteno.android.common.utils.WDTStringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

/**
 * The constructor is private, so getInstance is the only way in, and it builds and wires the
 * instance on first use.
 */
public class WDTLocationAlertManager {

	/**
	 * Severity ranks returned by alertLevelForTile; when a tile has several alerts the highest
	 * number wins, so the order of these values matters.
	 */
	public static final int ALERT_LEVEL_WARNING = 3;
    public static final int ALERT_LEVEL_WATCH = 2;
    public static final int ALERT_LEVEL_ADVISORY = 1;
    public static final int ALERT_LEVEL_CLEAR = 0;

    /**
     * Keys of the maps built by parseAlertsJson for each tile alert; a map holds only the keys
     * whose source field was present.
     */
    public static final String KEY_ALERT_TITLE = "title";
    public static final String KEY_AUDIO_LINK = "body_audio_link";
    public static final String KEY_ALERT_END = "alert_end";
    public static final String KEY_ALERT_TYPE = "alert_type";
    public static final String KEY_ALERT_ID = "alert_id";
    public static final String KEY_ALERT_ICON = "alert_icon";
    public static final String KEY_ALERT_BOUNDS = "alert_bounds";
    
    /**
     * Keys of the maps built by parseMediaAlertsJson, one map per media alert.
     */
    public static final String KEY_MEDIAALERT_ID = "id";
    public static final String KEY_MEDIAALERT_SUBJECT = "subject";
    public static final String KEY_MEDIAALERT_CREATIONTIME = "creationTime";
    public static final String KEY_MEDIAALERT_EXPIRETIME = "expireTime";
    
    /**
     * Name of the JSON array read from the station's media-alert response.
     */
    private static final String KEY_MEDIAALERTS = "active_alerts";
    
    /**
     * Period of the update loop: one minute between refresh passes.
     */
    private static final long UPDATE_INTERVAL = WDTDateUtils.MILLIS_PER_MINUTE;
    
    private static WDTLocationAlertManager sInstance;
    
    /**
     * Handler driving the update loop; null while updating is stopped, and replaced on each
     * reschedule.
     */
    private Handler mUpdateTimer;
    /**
     * Wall-clock time of the last loop run; it starts at zero, so the first reschedule runs at
     * once.
     */
    private long mLastUpdateTime;
    
    private LocationsChangedReceiver mLocationsChangedReceiver;

    /**
     * Tile name for each location, in list order; compared as a whole to detect location changes.
     */
    private ArrayList<String> mTileNames;
    /**
     * Per-key fetch results; refresh replaces the whole map with a pruned copy.
     */
    private HashMap<String,Object> mAlertDictionary;
    private WDTLocationListProvider mLocationProvider;

    /**
     * Keys of requests in flight, either "tile-key" strings or the station id; a key is added
     * before its request and removed when the callback completes, whatever the outcome.
     */
    private ArrayList<String> mPendingRequests;
    
    /**
     * Station whose media alerts are fetched; also their dictionary key and pending key. While
     * null, refresh skips media alerts.
     */
    private String mStationId;
    
    /**
     * Body of the update loop: each run stamps the time, refreshes, then re-posts itself on the
     * same Handler, so it repeats until stopUpdating removes it.
     */
    private Runnable mUpdateAlertsRunnable = new Runnable () {
		@Override
		public void run() {
	        mLastUpdateTime = System.currentTimeMillis();
	        refresh();
	        mUpdateTimer.postDelayed(mUpdateAlertsRunnable, UPDATE_INTERVAL);
		}
    };

    private WDTLocationAlertManager () {

    }

    /**
     * Synchronized so concurrent first calls build only one instance; initInstance finishes before
     * the instance is returned.
     */
    public static synchronized WDTLocationAlertManager getInstance() {
        if (sInstance == null) {
        	sInstance = new WDTLocationAlertManager();
        	sInstance.initInstance();
        }

        return sInstance;
    }

    /**
     * Seeds tile names from the saved locations and registers for location broadcasts. No fetch
     * starts here; the dictionary stays empty until refresh runs.
     */
    private void initInstance () {
        mTileNames = new ArrayList<String>();
        mAlertDictionary = new HashMap<String,Object>();
        mPendingRequests = new ArrayList<String>();
        
        // The saved id may be null, which leaves media alerts off until setStationId is called.
        mStationId = WDTPrefs.stringForKey("MEDIA_STATION_ID");
        
        ArrayList<WDTLocation> savedLocs = WDTMASManager.getInstance().getLocations();
        for (WDTLocation location : savedLocs) {
            String locationKey = WDTTileHelper.getTileNameForLocation(location);
            mTileNames.add(locationKey);
        }

        mLocationsChangedReceiver = new LocationsChangedReceiver ();
        mLocationsChangedReceiver.register(WDTBaseApplication.getInstance().getApplicationContext());
    }
    
    /**
     * Only stores the id; media alerts for it are fetched on the next refresh.
     */
    public void setStationId(String inStationId) {
    	mStationId = inStationId;
    }

    /**
     * Setting a provider immediately recomputes the tile list and refreshes if it differs from the
     * current one.
     */
    public void setLocationProvider (WDTLocationListProvider inProvider) {
        mLocationProvider = inProvider;
        onLocationsChanged();
    }

    /**
     * Rebuilds the tile names from the provider and refreshes only on a change. List equality is
     * order-sensitive, so the same tiles in a new order, e.g. [a, b] becoming [b, a], still count
     * as a change. With no provider set, nothing happens.
     */
    private void onLocationsChanged () {
        
        if (mLocationProvider != null) {

            ArrayList<WDTLocation> locations = mLocationProvider.getLocations();

            ArrayList<String> newTileNames = new ArrayList<String>();
            for (WDTLocation location : locations) {
                String locationKey = WDTTileHelper.getTileNameForLocation(location);
                newTileNames.add(locationKey);
            }

            if (!mTileNames.equals(newTileNames)) {
            	mTileNames = newTileNames;
                refresh();
            }
        }
    }

    /**
     * Starts the loop on a fresh Handler bound to the calling thread's Looper, so the caller's
     * thread must have one.
     */
    private void reschedule () {

        mUpdateTimer = new Handler();
        // If the last run was more than a minute ago, run now; otherwise wait out the rest of the
        // minute. Example: a run 20 s ago gives a delay of 60 - 20 = 40 s.
        long lastUpdateInterval = System.currentTimeMillis() - mLastUpdateTime;

        if (lastUpdateInterval > UPDATE_INTERVAL) {
        	mUpdateTimer.post(mUpdateAlertsRunnable);
        } else {
        	mUpdateTimer.postDelayed(mUpdateAlertsRunnable, UPDATE_INTERVAL - lastUpdateInterval);

        }
    }

    /**
     * Stopping first leaves only one copy of the update runnable queued once the new loop starts.
     */
    public void startUpdating () {
        stopUpdating();
        reschedule();
    }

    /**
     * Removes the queued runnable and drops the Handler; does nothing when updating is already
     * stopped.
     */
    public void stopUpdating () {
        if (mUpdateTimer != null) {
        	mUpdateTimer.removeCallbacks(mUpdateAlertsRunnable);
        	mUpdateTimer = null;
        }
    }

    /**
     * Linear search of the tile's alert list for a map whose alert_id equals inAlertId. Returns
     * null when the tile has no list, holds an error or has no match; a null inAlertId throws
     * NullPointerException once any map is checked.
     */
    public HashMap<String, Object> getAlertInfoForTile (String inTileName, String inAlertId) {
        
        ArrayList<HashMap<String, Object>> alertsArray = alertsForTile(inTileName);
        HashMap<String, Object> foundInfo = null;
        
        if (alertsArray != null) {
            // The loop stops at the first match, so an earlier map wins over later ones with the
            // same id.
            for (int i = 0; foundInfo == null && i < alertsArray.size(); i++) {

                HashMap<String, Object> alertDict = alertsArray.get(i);
                if (inAlertId.equals(alertDict.get(KEY_ALERT_ID))) {
                    foundInfo = alertDict;
                }
            }
        }

        return foundInfo;
    }

    /**
     * Turns the OUTPUT array into a list with one map per entry. It always returns an ArrayList,
     * empty when the JSON or the array is missing, and never an exception; an entry with none of
     * the known fields still adds an empty map.
     */
    private Object parseAlertsJson (JsonObject inAlertsJson) {

        ArrayList<HashMap<String, Object>> alertArray = new ArrayList<HashMap<String, Object>>();
        if (inAlertsJson != null) {

            JsonArray jsonArray = WDTGsonUtils.arrayForKey(inAlertsJson, "OUTPUT");
            for (int i = 0; jsonArray != null && i < jsonArray.size(); i++) {

                JsonObject dictOutput = WDTGsonUtils.objectFromArrayAtIndex(jsonArray, i);
                String type = WDTGsonUtils.stringForKey(dictOutput, "TYPE");
                if (type != null) {
                    // Locale.US keeps lowercasing stable across device locales; the lowercased
                    // type is both the stored alert_type and the resource name used for the title.
                    type = type.toLowerCase(Locale.US);
                }
                String alertId = WDTGsonUtils.stringForKey(dictOutput, "ID");
                String expireString = WDTGsonUtils.stringForKey(dictOutput, "END");
                String audioUrl = WDTGsonUtils.stringForKey(dictOutput, "AUDIO");
                String iconCode = WDTGsonUtils.stringForKey(dictOutput, "ICON_CODE");
                String[] polygonPoints = null;
                String polygonBounds = WDTGsonUtils.stringForKey(dictOutput, "BOUNDS");
                // BOUNDS is a comma-separated string; its pieces are turned into a RectF by the
                // string utility.
                if (polygonBounds != null) {
                    polygonPoints = polygonBounds.split(",");
                }

                HashMap<String, Object> alertDict = new HashMap<String, Object>();

                // The title is a string resource named after the type; when the lookup returns
                // null, no title is stored.
                String title = WDTResourceUtils.getStringByName(type);
                if (title != null) {
                    alertDict.put(KEY_ALERT_TITLE, title);
                }
                if (audioUrl != null) {
                    alertDict.put(KEY_AUDIO_LINK, audioUrl);
                }
                if (expireString != null) {
                    alertDict.put(KEY_ALERT_END, expireString);
                }
                if (type != null) {
                    alertDict.put(KEY_ALERT_TYPE, type);
                }
                if (alertId != null) {
                    alertDict.put(KEY_ALERT_ID, alertId);
                }
                if (iconCode != null) {
                	alertDict.put(KEY_ALERT_ICON, iconCode);
                }
                if (polygonPoints != null) {
                	RectF bounds = WDTStringUtils.stringArrayToRectF(polygonPoints);
                	alertDict.put(KEY_ALERT_BOUNDS, bounds);
                }
                
                alertArray.add(alertDict);
            }
        }

        return alertArray;
    }
    
    /**
     * Same shape as parseAlertsJson, but reads the active_alerts array and keeps id, subject,
     * creation time and expiry time as strings. It also returns an empty list, never null, when
     * the data is absent.
     */
    private Object parseMediaAlertsJson (JsonObject inAlertsJson) {

        ArrayList<HashMap<String, Object>> alertArray = new ArrayList<HashMap<String, Object>>();
        if (inAlertsJson != null) {

            JsonArray alertsArray = WDTGsonUtils.arrayForKey(inAlertsJson, KEY_MEDIAALERTS);
            
            if (alertsArray != null) {
            
	            for (int i = 0; i < alertsArray.size(); i++) {
	
	                JsonObject dictOutput = WDTGsonUtils.objectFromArrayAtIndex(alertsArray, i);
	                String id = WDTGsonUtils.stringForKey(dictOutput, "id");
	                String subject = WDTGsonUtils.stringForKey(dictOutput, "subject");
	                String creationTime = WDTGsonUtils.stringForKey(dictOutput, "creationTime");
	                String expireTime = WDTGsonUtils.stringForKey(dictOutput, "expireTime");
	                
	                HashMap<String, Object> alertDict = new HashMap<String, Object>();
	
	                if (id != null) {
	                    alertDict.put(KEY_MEDIAALERT_ID, id);
	                }
	                if (subject != null) {
	                    alertDict.put(KEY_MEDIAALERT_SUBJECT, subject);
	                }
	                if (creationTime != null) {
	                    alertDict.put(KEY_MEDIAALERT_CREATIONTIME, creationTime);
	                }
	                if (expireTime != null) {
	                    alertDict.put(KEY_MEDIAALERT_EXPIRETIME, expireTime);
	                }
	                
	                alertArray.add(alertDict);
	            }
        }
        }
        
        return alertArray;
    }

    /**
     * One pass: fetch each listed tile, the current-location tile and, when a station is set,
     * media alerts, after pruning entries whose keys are no longer in use. Fetches are
     * asynchronous, so results arrive later through the complete methods.
     */
    synchronized public void refresh () {

        for (String tileName : mTileNames) {
            // Listed tiles are stored under their own name as key.
            refreshTile(tileName, tileName);
        }

        String currentLocTile = WDTLocationTracker.getInstance().currentLocationTile();
        if (currentLocTile != null) {
            // The current tile is stored under the fixed key "currentLocationTile", so it is
            // requested and kept apart from a listed tile of the same name.
            refreshTile(currentLocTile, "currentLocationTile");
        }

        // Removals go to a copy while the original's key set is iterated, avoiding a
        // ConcurrentModificationException; the copy then becomes the dictionary.
        HashMap<String, Object> alertDictCopy = new HashMap<String, Object>(mAlertDictionary);
        Set<String> allKeys = mAlertDictionary.keySet();
        for (String keyString : allKeys) {
            
            // A key survives if it is a listed tile, the current tile name, the fixed
            // current-location key or the station id. Example: once a location is removed, its
            // tile name matches none of these and its entry is dropped.
            boolean isKnownTile = (keyString.equals(currentLocTile) || mTileNames.contains(keyString) || keyString.equals("currentLocationTile") || keyString.equals(mStationId));

            if (!isKnownTile) {

                alertDictCopy.remove(keyString);
            }
        }
        mAlertDictionary = alertDictCopy;
        
        if (mStationId != null) {
        	refreshMediaAlerts();
        }
    }

    /**
     * Badge text: the alert count for a non-empty list, "!" for a stored exception, and an empty
     * string for an empty list, null or no entry. Example: three alerts give "3".
     */
    public String statusStringForTile (String inTile) {

        String badgeString = "";
        Object alerts = mAlertDictionary.get(inTile);
        if (alerts != null) {
            if (alerts instanceof ArrayList) {

                @SuppressWarnings("unchecked")
                ArrayList<HashMap<String, Object>> alertArray = (ArrayList<HashMap<String, Object>>)alerts;
                int alertCount = alertArray.size();
                if (alertCount > 0) {
                    badgeString = String.format(Locale.US,"%d", alertArray.size());
                }
            } else if (alerts instanceof Exception) {
                badgeString = "!";
            }
        }

        return badgeString;
    }

    /**
     * Returns the stored list, or null when the entry is missing, null or an exception; an empty
     * list means a successful fetch with no alerts.
     */
    public ArrayList<HashMap<String, Object>> alertsForTile (String inTile) {
        
        Object alerts = mAlertDictionary.get(inTile);
        if (alerts != null && alerts instanceof ArrayList) {

            alerts = (ArrayList<?>)alerts;
        } else {
            alerts = null;
        }

        return (ArrayList<HashMap<String, Object>>)alerts;
    }

    /**
     * Returns the stored failure as an IOException, or null when the key holds a list or nothing.
     */
    public IOException errorForTile (String inTile) {
        
        Object alerts = mAlertDictionary.get(inTile);
        if (alerts != null && alerts instanceof Exception) {
            
            // The location tracker's error is a plain Exception; wrapped, it reads as an error too.
            alerts = (alerts instanceof IOException) ? alerts : new IOException((Exception)alerts);
        } else {
            
            alerts = null;
        }

        return (IOException)alerts;
    }

    /**
     * Highest severity among the tile's alerts: types ending in "w" rank as warning, types ending
     * in "a" as watch, and any other type, including a missing one, as advisory. Example: types
     * "xa" and "yw" give warning (3). An empty list gives clear, and a stored exception gives
     * watch.
     */
    public int alertLevelForTile (String inTile) {
        int level = ALERT_LEVEL_CLEAR;

        Object alerts = mAlertDictionary.get(inTile);
        if (alerts != null) {
            // Only an exact ArrayList or an Exception (a failed request's) is matched.
            if (alerts.getClass() == ArrayList.class) {

                @SuppressWarnings("unchecked")
                ArrayList<HashMap<String,Object>> alertArray = (ArrayList<HashMap<String,Object>>)alerts;
                for (HashMap<String, Object> map : alertArray) {
                    int levelForThisAlert = ALERT_LEVEL_ADVISORY;
                    String type = (String) map.get(KEY_ALERT_TYPE);
                    if (type != null && type.endsWith("w")) {
                        levelForThisAlert = ALERT_LEVEL_WARNING;
                    } else if (type != null && type.endsWith("a")) {
                        levelForThisAlert = ALERT_LEVEL_WATCH;
                    }
                    if (levelForThisAlert > level) {
                        level = levelForThisAlert;
                    }
                }
            } else if (alerts instanceof Exception) {
                level = ALERT_LEVEL_WATCH;
            }
        }

        return level;
    }

    /**
     * Starts one alert fetch for a tile, stored under inKey. It is skipped while the app is in the
     * background or while the same tile and key pair is in flight.
     */
    private void refreshTile (final String inTileId, final String inKey) {

        if (WDTBaseApplication.getInstance().inForeground()) {

            // The pending key joins the tile and the dictionary key with a hyphen, e.g. tile t1
            // fetched as the current location gives "t1-currentLocationTile"; completeRefreshTile
            // splits it back at the first hyphen.
            final String pendingKey = String.format("%s-%s", inTileId, inKey);
            // Check and add share one lock, so two callers cannot both start the same request.
            synchronized (mPendingRequests) {
                if (mPendingRequests.contains(pendingKey)) {
                    return;
                }
                mPendingRequests.add(pendingKey);
            }

            WDTPushApi.getInstance().getAlertListForTileId(inTileId, new WDTPushApi.WDTApiResponseBlock () {

				@Override
				public void onResponse(JsonObject inJson, IOException inError) {
					completeRefreshTile(inJson, inError, pendingKey);
				}
            });
        }
    }

    /**
     * Callback for a tile fetch: decides whether the stored value changed, stores and broadcasts
     * only on a change, then clears the pending key so the tile can be requested again.
     */
    private void completeRefreshTile (JsonObject inJson, IOException inError, String inPendingKey) {

        int searchOffset = inPendingKey.indexOf('-');
        // Everything after the first hyphen is the dictionary key, so a hyphen inside the tile id
        // would shift the split. Example: "t1-t1" gives key "t1".
        String key = inPendingKey.substring(searchOffset + 1);

        Object oldAlerts;
        Object alertData = null;
        boolean alertChanged = false;
        // Success needs JSON and no error; any other combination stores the error, which is null
        // when neither was given.
        boolean success = inJson != null && inError == null;

        if (success) {

            Object parseResponse = parseAlertsJson(inJson);

            synchronized (mAlertDictionary) {

                if (parseResponse != null) {

                    if (parseResponse.getClass() == ArrayList.class) {

                        @SuppressWarnings("unchecked")
                        ArrayList<HashMap<String,Object>> alertArray = (ArrayList<HashMap<String,Object>>)parseResponse;
                                                // Lists compare element by element, so an identical
                                                // alert set fetched again causes no broadcast.
                                                oldAlerts = alertsForTile(key);
                        if (oldAlerts != null && oldAlerts.equals(alertArray)) {
                            
                            alertChanged = false;
                        } else {

                            alertChanged = true;
                        }
                        
                        alertData = alertArray;
                    } else if (parseResponse.getClass() == Exception.class) {

                        if (parseResponse.equals(mAlertDictionary.get(key))) {

                            alertChanged = false;
                        } else {

                            alertChanged = true;
                        }
                        
                        alertData = parseResponse;
                    }
                }
            }
                        
        } else {

            synchronized (mAlertDictionary) {

                // Exceptions compare by identity, so each new error object counts as a change and
                // is broadcast, even with the same message.
                if (inError != null && inError.equals(mAlertDictionary.get(key))) {

                    alertChanged = false;
                } else {

                    alertChanged = true;
                }
                
                alertData = inError;
            }
        }
        
        if (alertChanged) {

            synchronized (mAlertDictionary) {
                
                mAlertDictionary.put(key, alertData);
                // The broadcast carries the key that changed under "tileName", where its receivers
                // read it: a tile name, "currentLocationTile" or the station id.
                LocalBroadcastManager.getInstance(WDTBaseApplication.getInstance()).sendBroadcast(new Intent(WDTIntentUtils.fullActionName("locationAlertsChanged")).putExtra("tileName", key));
            }
        }

        // Runs on every path, failures included, so a failed tile is requested again on the next
        // refresh.
        synchronized (mPendingRequests) {
            if (mPendingRequests.contains(inPendingKey)) {
                mPendingRequests.remove(inPendingKey);
            }
        }
    }
    
    /**
     * Fetches media alerts for the current station. It is skipped in the background or while a
     * request for the same station is in flight.
     */
    public void refreshMediaAlerts() {

        if (WDTBaseApplication.getInstance().inForeground()) {
        	
        	
            // Captured now, so the callback clears the key it added even if the station id changes
            // before the response arrives.
            final String pendingKey = mStationId;
            synchronized (mPendingRequests) {
                if (mPendingRequests.contains(pendingKey)) {
                    return;
                }
                mPendingRequests.add(pendingKey);
            }

            WDTPushApi.getInstance().getCustomAlertListForStationId(mStationId, new WDTPushApi.WDTApiResponseBlock () {

				@Override
				public void onResponse(JsonObject inJson, IOException inError) {
					completeRefreshMediaAlerts(inJson, inError, pendingKey);
				}
            });
        }
    }

    /**
     * Mirrors completeRefreshTile for media alerts: the key arrives ready to use, the parsed list
     * is compared with what is stored under the station id, and only a change is stored and
     * broadcast, with the station id sent as tileName.
     */
    private void completeRefreshMediaAlerts (JsonObject inJson, IOException inError, String inKey) {

        Object oldAlerts;
        Object alertData = null;
        boolean alertChanged = false;
        boolean success = inJson != null && inError == null;

        if (success) {

            Object parseResponse = parseMediaAlertsJson(inJson);

            synchronized (mAlertDictionary) {

                if (parseResponse != null) {

                    if (parseResponse.getClass() == ArrayList.class) {

                        @SuppressWarnings("unchecked")
                        ArrayList<HashMap<String,Object>> alertArray = (ArrayList<HashMap<String,Object>>)parseResponse;
                                                oldAlerts = alertsForTile(inKey);
                        if (oldAlerts != null && oldAlerts.equals(alertArray)) {
                            
                            alertChanged = false;
                        } else {

                            alertChanged = true;
                        }
                        
                        alertData = alertArray;
                    } else if (parseResponse.getClass() == Exception.class) {

                        if (parseResponse.equals(mAlertDictionary.get(inKey))) {

                            alertChanged = false;
                        } else {

                            alertChanged = true;
                        }
                        
                        alertData = parseResponse;
                    }
                }
            }
                        
        } else {

            synchronized (mAlertDictionary) {

                if (inError != null && inError.equals(mAlertDictionary.get(inKey))) {

                    alertChanged = false;
                } else {

                    alertChanged = true;
                }
                
                alertData = inError;
            }
        }
        
        if (alertChanged) {

            synchronized (mAlertDictionary) {
                
                mAlertDictionary.put(inKey, alertData);
                LocalBroadcastManager.getInstance(WDTBaseApplication.getInstance()).sendBroadcast(new Intent(WDTIntentUtils.fullActionName("locationAlertsChanged")).putExtra("tileName", inKey));
            }
        }

        // Cleared on every outcome, so the station can be fetched again.
        synchronized (mPendingRequests) {
            if (mPendingRequests.contains(inKey)) {
                mPendingRequests.remove(inKey);
            }
        }
    }

    /**
     * Bridges local broadcasts from the location side into this manager: a location-list change
     * recomputes tiles, a new current tile is fetched, and a tracker error is stored.
     */
    class LocationsChangedReceiver extends BroadcastReceiver {

        public LocationsChangedReceiver() {
        }

        public void register(Context inContext) {
            // Listens for three actions on the app-local bus; onReceive matches the same action
            // names.
            IntentFilter filter = new IntentFilter(WDTIntentUtils.fullActionName("locations"));
            filter.addAction(WDTIntentUtils.fullActionName("currentLocationTile"));
            filter.addAction(WDTIntentUtils.fullActionName("lastError"));
            LocalBroadcastManager broadcastManager = LocalBroadcastManager
                    .getInstance(inContext);
            broadcastManager.registerReceiver(this, filter);
        }

        public void unregister(Context inContext) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager
                    .getInstance(inContext);
            broadcastManager.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context inContext, Intent inIntent) {

            String action = inIntent.getAction();
            if (action.equals(WDTIntentUtils.fullActionName("locations"))) {
                onLocationsChanged();
            } else if (action.equals(WDTIntentUtils.fullActionName("currentLocationTile"))) {
                onTileChanged();
            } else if (action.equals(WDTIntentUtils.fullActionName("lastError"))) {
                onErrorOccurred();
            }
        }

        private void onLocationsChanged () {
            WDTLocationAlertManager.this.onLocationsChanged();
        }

        /**
         * Fetches only the current tile, under the fixed current-location key, instead of running
         * a full refresh.
         */
        private void onTileChanged () {
            String currentLocTile = WDTLocationTracker.getInstance().currentLocationTile();
            if (currentLocTile != null) {
                refreshTile(currentLocTile, "currentLocationTile");
            }
        }

        /**
         * Stores the tracker's last error under the current-location key, so badge, level and
         * error queries for that key report it. No change broadcast is sent here, and a null error
         * leaves the entry as it was.
         */
        private void onErrorOccurred () {
            synchronized (mAlertDictionary) {
                Exception error = WDTLocationTracker.getInstance().lastErrorException();
                if (error != null) {
                    mAlertDictionary.put("currentLocationTile", error);
                }
            }
        }
    }
}
