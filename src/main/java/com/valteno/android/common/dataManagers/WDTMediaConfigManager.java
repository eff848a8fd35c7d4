/*
 * Keeps one JSON media configuration for the app and refreshes it on a 15-minute schedule. On
 * first use the config comes from the copy saved in preferences under jsonconfig_2, or from the
 * bundled default asset when none is saved. Each scheduled run reads the station id from
 * preferences and either downloads that station's config or, in demo builds, reloads the bundled
 * asset. A changed config replaces mConfig, is saved back to preferences, is broadcast as
 * mediaConfigUpdated and passes its megafeed URL to WDTMegaFeedManager. Scheduling starts with
 * startUpdating or refresh, continues after each request finishes while the timer is set, and
 * stopUpdating ends it.
 */
package com.valteno.android.common.dataManagers;

import android.os.Handler;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.cellJournalist.WDTCellJournalistManager;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.networking.WDTMASManager;
import com.valteno.android.common.networking.WDTUrl;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.social.WDTTwitterManager;
import com.valteno.android.common.utils.WDTBuildInfo;
import com.valteno.android.common.utils.WDTDateUtils;
import com.valteno.android.common.utils.WDTFileUtils;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.common.utils.WDTLog;
import com.valteno.android.common.utils.WDTResourceUtils;
import com.valteno.android.common.utils.WDTStringUtils;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WDTMediaConfigManager implements Runnable, WDTUrl.WDTUrlListener {
	
	private static WDTMediaConfigManager sInstance;
	/**
	 * False in demo builds, which makes run() load the bundled asset instead of downloading.
	 */
	private static boolean sUseLiveData;
	
	private JSONObject mConfig;
	private String mStationId;
	/**
	 * Gap between config runs, 15 minutes, measured from the last recorded update time.
	 */
	private long mTimerInterval;
	/**
	 * Non-null only while scheduling is active; the URL callbacks check it to decide whether to
	 * queue the next run.
	 */
	private Handler mUpdateTimer;
		
	private static String KEY_MEDIA_NAME = "name";
	private static String KEY_MEDIA_URL = "url";
	private static String KEY_MEGAFEED_URL = "megafeedUrl";
	private static String KEY_IMAP_CONNECT = "imapconnect";
	private static String KEY_CONTENT = "content";
	private static String KEY_SIDEBAR = "sidebar";
	
	static {
		sUseLiveData = WDTBuildInfo.DEMO ? false : true;
	}
			
	/**
	 * Switches to another station: saves its id where run() reads it, clears the stored update
	 * timestamps of this config and of the branding alerts, videos and sidebar, then refreshes at
	 * once and re-registers with the partner and social managers.
	 */
	public static void changeBranding(String inStationId) {
		WDTPrefs.setStringForKey(inStationId, "MEDIA_STATION_ID");
		WDTPrefs.removeKey("mediaConfigLastUpdate");
		WDTPrefs.removeKey("brandingMediaAlertsLastUpdate");
		WDTPrefs.removeKey("brandingMediaVideosLastUpdate");
		WDTPrefs.removeKey("brandingSidebarLastUpdate");
		WDTPrefs.synchronize();
		
		WDTCellJournalistManager.reset();
		// With an active timer this posts a run immediately; otherwise reschedule() decides from
		// the just-removed timestamp.
		getInstance().refresh();
		
		WDTMASManager.getInstance().registerMediaPartner();
		WDTTwitterManager.getInstance().resetUserAndListNameFromConfig();
	}
	
	/**
	 * Builds the per-station download URL from the app package name and the station id, which
	 * appears both as a directory and as the file name prefix.
	 */
	private static String urlForConfigUpdate(String inStationId) {
		String pkg = WDTBaseApplication.getInstance().getPackageName();
		return String.format(Locale.getDefault(), "http://content.forecast-data.example/clients/app/%s/%s/%s_2.json", pkg, inStationId, inStationId);
	}
	
	private WDTMediaConfigManager() {
	}
		
	/**
	 * Lazily creates the single instance; synchronized so two threads cannot both construct it,
	 * and initInstance finishes before the instance is returned.
	 */
	public static synchronized WDTMediaConfigManager getInstance() {
		if (sInstance == null) {
			sInstance = new WDTMediaConfigManager();
			sInstance.initInstance();
		}
		return sInstance;
	}
	
	private void initInstance() {
		// Used by getMediaName until the first run() replaces it with MEDIA_STATION_ID from
		// preferences.
		mStationId = WDTConfigManager.stringForKey("defaultStationId");
		mUpdateTimer = null;
		mTimerInterval = 15L * WDTDateUtils.MILLIS_PER_MINUTE;
		mConfig = null;
		
		// A previously saved config wins over the bundled default; if the saved text fails to
		// parse, mConfig stays null and the bundled asset is not tried.
		String config = WDTPrefs.stringForKey("jsonconfig_2");
		if (config != null) {
			try {
				this.mConfig = new JSONObject(config);
			} catch (JSONException except) {
				except.printStackTrace();
			}
		}
		else {		
			try {
				byte[] configData = WDTFileUtils.readAsset("package/plist/defaultJson.json");
				String jsonString = new String(configData);
				this.mConfig = new JSONObject(jsonString);
			} catch (JSONException except) {
				except.printStackTrace();
			}
		}
	}
	
	public String getMediaName() {
		assert(this.mConfig != null);
		String name = this.mConfig.optString(KEY_MEDIA_NAME);
		// Falls back to the station id when the config has no name or an empty one.
		if (WDTStringUtils.isEmpty(name)) {
			name = this.mStationId;
		}
		return name;
	}
	
	public String getMediaUrl() {		
		assert(this.mConfig != null);
		JSONObject sidebarMap = this.mConfig.optJSONObject(KEY_SIDEBAR);
		// optString gives an empty string, not null, when the sidebar exists but has no url; null
		// comes back only when there is no sidebar object.
		return ( sidebarMap != null ? sidebarMap.optString(KEY_MEDIA_URL) : null );
	}
	
	public String getMegaFeedUrl() {
		assert(this.mConfig != null);
		String megaFeedUrl = this.mConfig.optString(KEY_MEGAFEED_URL);
		// optString returns an empty string for a missing key, so both a missing and a blank value
		// come back as null.
		if ( megaFeedUrl != null && megaFeedUrl.trim().equals("") ) {
			megaFeedUrl = null;
		}
		return megaFeedUrl;
	}
		
	public JSONArray getConfigContent() {
		assert(this.mConfig != null);
		JSONArray configContent = null;
		try {
			// A missing or non-array content key throws here and becomes a null return.
			configContent = this.mConfig.getJSONArray(KEY_CONTENT);
		} catch ( JSONException exObj ) {
		}
		return configContent;
	}	
	
	/**
	 * Used to locate the fallback launch activity from the media config
	 */
	public String fallbackLaunchActivityClassName() {
		assert(this.mConfig != null);
		
		JSONArray configContent;
		String androidClassPropertyName = null;
		
		configContent = this.getConfigContent();
		if ( configContent != null ) {
			JSONArray sectionRows;
			JSONObject sectionDict, rowDict, fallbackRowDict = null;
			
			// A malformed entry ends the scan but keeps whatever row was chosen so far.
			try {
				for ( int sectionStep = 0; sectionStep < configContent.length(); sectionStep++ ) {
					sectionDict = configContent.getJSONObject(sectionStep);
					if ( sectionDict.has("items") ) {
						sectionRows = sectionDict.optJSONArray("items");
						for ( int rowStep = 0; rowStep < sectionRows.length(); rowStep++ ) {
							rowDict = sectionRows.getJSONObject(rowStep);
							// The first row seen becomes the fallback and every later row carrying
							// fallbackLaunchView replaces it, so the last flagged row wins; with
							// no flag, the first row of the first items section is used.
							if ( fallbackRowDict == null || rowDict.has("fallbackLaunchView") ) {
								fallbackRowDict = rowDict;
							}
						}
					}
				}
			}
			catch ( JSONException exObj ) {
			}
			
			if ( fallbackRowDict != null ) {
				androidClassPropertyName = fallbackRowDict.optString("androidClass");
			}
		}
		
		String className = null;
		if ( WDTStringUtils.isValid(androidClassPropertyName) ) {
			// androidClass holds a string-resource name; the class name returned is that
			// resource's value.
			className = WDTResourceUtils.getStringByName(androidClassPropertyName);
		}
		/*
		 * Default to "use the settings fragment" if a class couldn't be located
		 */
		if ( WDTStringUtils.isEmpty(className) ) {
			className = WDTResourceUtils.getStringByName("WDTSettingsFragment");
		}
		
		return className;
	}
	
	public String configForActivityClass(Class<?> inActivityClass) {
		assert(this.mConfig != null);
		String tabConfig, activityClassPropertyName;
		
		tabConfig = null;
		// The activity's simple name is looked up as a string resource, and that value is what
		// each row's androidClass is compared with.
		activityClassPropertyName = WDTResourceUtils.getStringByName(inActivityClass.getSimpleName());
						
		JSONArray configContent = this.getConfigContent();
		if ( configContent != null ) {
			
			JSONObject sectionDict, rowDict;
			JSONArray sectionRows;
			String androidClassName, locationClassName;
			
			boolean isLocationSection;
			
			int sectionStep = 0;
			// Walks sections in order until a match is found, the sections run out, or a section
			// entry is not a JSON object.
			while ( tabConfig == null ) {
				try {
					if ( sectionStep < configContent.length() ) {
						sectionDict = configContent.getJSONObject(sectionStep++);
						
						locationClassName = sectionDict.optString("locationItems");
						isLocationSection = WDTStringUtils.isValid(locationClassName);
						// A section with locationItems answers only for the current-conditions
						// fragment, returning the locationItems string itself rather than a row;
						// for any other class its items are searched like a normal section.
						if ( isLocationSection && activityClassPropertyName.equals("WDTCurrentConditionsFragment") ) {
							tabConfig = locationClassName;
						}
						else {
							sectionRows = sectionDict.optJSONArray("items");
							if ( sectionRows != null ) {
								for ( int rowStep = 0; tabConfig == null && rowStep < sectionRows.length(); rowStep++ ) {
									try {
										rowDict = sectionRows.getJSONObject(rowStep);
										androidClassName = rowDict.optString("androidClass");
										if ( androidClassName != null && androidClassName.equals(activityClassPropertyName) ) {
											// The matching row is returned as its JSON text.
											tabConfig = rowDict.toString();
											break;
										}
									}
									catch ( JSONException ioEx ) {
										ioEx.printStackTrace();
										break;
									}
								}
							}
						}
					}
					else {
						break;
					}
				}
				catch ( JSONException ioEx ) {
					break;
				}
			}
		}
		
		return tabConfig;
	}
	
	public boolean hasImapConnect() {
		boolean connect = false;
		if ( mConfig != null ) {
			connect = mConfig.optBoolean(KEY_IMAP_CONNECT, false);
		}
		return connect;
	}
	
	/**
	 * Clears any queued run and schedules the next one from the stored last-update time; new
	 * Handler() binds to the calling thread's Looper. Example: an update 5 minutes ago gives
	 * 300000 ms elapsed, below 900000, so the run is posted after 600000 ms; one 20 minutes ago
	 * posts it at once.
	 */
	private void reschedule() {
		stopUpdating();
		mUpdateTimer = new Handler();
		long lastUpdateTime = WDTPrefs.longForKey("mediaConfigLastUpdate");
		long lastUpdateInterval = System.currentTimeMillis() - lastUpdateTime;
		if ( lastUpdateInterval > mTimerInterval ) {
			mUpdateTimer.post(this);
		}
		else {
			mUpdateTimer.postDelayed(this, (mTimerInterval - lastUpdateInterval));
		} 
	}
	
	public void startUpdating() {
		stopUpdating();
		reschedule();
	}
	
	public void stopUpdating() {
		if ( mUpdateTimer != null ) {
			mUpdateTimer.removeCallbacks(this);
			mUpdateTimer = null;
		}
	}
	
	/**
	 * With an active timer the queued run is replaced by an immediate one; otherwise scheduling
	 * starts through reschedule, which honours the 15-minute gap.
	 */
	public void refresh() {
		if ( mUpdateTimer != null ) {
			mUpdateTimer.removeCallbacks(this);
			mUpdateTimer.post(this);
		}
		else {
			reschedule();
		}
	}

	@Override
	public void run() {
		// Re-read on each run so a changeBranding call takes effect on the next download.
		mStationId = WDTPrefs.stringForKey("MEDIA_STATION_ID");
		if ( sUseLiveData ) {
			updateConfig();
		}
		else {
			loadCannedConfig();
		}
		
		// Runs right after updateConfig has only started the request, so registration does not
		// wait for the new config.
		WDTMASManager.getInstance().registerMediaPartner();
	}
	
	private void loadCannedConfig() {
		String cannedDataPath = "package/plist/defaultJson.json";
		byte[] data = WDTFileUtils.readAsset(cannedDataPath);
		parseConfig(data);
	}
	
	private void updateConfig() {
		String urlString = urlForConfigUpdate(mStationId);
		WDTLog.log("-- media config url: "+urlString);
		
		WDTUrl url = new WDTUrl("GET", urlString);
		// 30-second timeout; the matching popNetworkActivity happens in completeUpdateConfig or
		// urlTaskDidFail.
		url.setTimeout(30000);
		url.request(this);
		WDTBaseApplication.getInstance().pushNetworkActivity();
	}
	
	private void completeUpdateConfig(WDTUrl inUrl, byte[] inData) {
		WDTBaseApplication.getInstance().popNetworkActivity();
					
		boolean success = false;
		// Only an HTTP 200 with a body counts; otherwise the current config is kept and the
		// bundled asset is loaded only when there is none.
		if ( inUrl.getResponseCode() == HttpURLConnection.HTTP_OK && inData != null ) {
			success = true;
		}
		
		if ( success ) {
			parseConfig(inData);
		}
		else if ( mConfig == null ) {
			loadCannedConfig();
		}
	}
	
	private void parseConfig(byte[] inData) {
		try {
			String jsonString = new String(inData);
			JSONObject configDict = new JSONObject(jsonString);
			
			// String.valueOf(null) is "null", so the first parse always counts as a change, while
			// a download identical to the current config is neither saved nor broadcast.
			if ( configDict != null && !configDict.toString().equals(String.valueOf(mConfig)) ) {
				mConfig = configDict;
				WDTPrefs.setStringForKey(mConfig.toString(), "jsonconfig_2");
				WDTPrefs.synchronize();
				WDTIntentUtils.broadcastLocalMessage("mediaConfigUpdated");
				
				// Only a non-blank megaFeedUrl overrides the feed manager's URL; an absent one
				// leaves its previous URL in place.
				String megaFeedUrl = getMegaFeedUrl();
				if (megaFeedUrl != null) {
					WDTMegaFeedManager.getInstance().setUrl(megaFeedUrl);
				}
			}
		}
		catch (JSONException except) {
			except.printStackTrace();
		}
	}
	
	private void recordLastUpdate() {
		long currentTimestamp = System.currentTimeMillis();
		WDTPrefs.setLongForKey(currentTimestamp, "mediaConfigLastUpdate");
		WDTPrefs.synchronize();
	}

	@Override
	public void urlTaskDidComplete(WDTUrl inUrl, byte[] inResult) {
		completeUpdateConfig(inUrl, inResult);
		// The time is recorded even for a non-200 reply, so a bad response still waits the full
		// interval before the next try.
		recordLastUpdate();
		// A null timer means stopUpdating was called, so no further run is queued.
		if ( mUpdateTimer != null ) {
			reschedule();
		}
	}

	@Override
	public void urlTaskDidFail(WDTUrl inUrl) {
		WDTBaseApplication.getInstance().popNetworkActivity();
		// A failed request keeps any existing config and also records the time, so retries come at
		// most every 15 minutes.
		if ( mConfig == null ) {
			loadCannedConfig();
		}
		recordLastUpdate();
		if ( mUpdateTimer != null ) {
			reschedule();
		}
	}

}
