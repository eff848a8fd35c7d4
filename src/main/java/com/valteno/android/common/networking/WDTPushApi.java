/*
 * Registers this app install with a push-notification REST service and keeps that registration in
 * step with the device. A registration token comes from Google Cloud Messaging, and device id,
 * token, install response, media station, active state and last reported tile are saved in
 * WDTPrefs so they survive restarts. Device, install, location, type and media requests are built
 * as JSON under "apps/<appId>" beneath the base URL chosen in setUseStaging, carry the Basic key
 * from setAuthenticationKey, go through one shared WDTHttpClient, and report back through
 * WDTApiResponseBlock. Alert list and text lookups use fixed URL templates and call WDTUrl.request
 * directly, without the Authorization header. Call setUseStaging and setAuthenticationKey before
 * any queued request; until then mBaseUrl is null, and String.format turns it into the text "null"
 * at the front of the path.
 */
package com.valteno.android.common.networking;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.location.WDTLocationSerializer;
import com.valteno.android.common.location.WDTTileHelper;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.utils.WDTDateUtils;
import com.valteno.android.common.utils.WDTDispatchUtils;
import com.valteno.android.common.utils.WDTGsonUtils;
import com.valteno.android.common.utils.WDTLog;
import com.valteno.android.common.utils.WDTStringUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class WDTPushApi
{
	/**
	 * JSON field names written into request bodies and read back from responses.
	 */
	private static final String KEY_API_VERSION = "apiVersion";
	private static final String KEY_PARTNER_ID = "partnerID";
	private static final String KEY_PRODUCT_ID = "productID";
	private static final String KEY_APP_ID = "appID";
	private static final String KEY_VERSION = "version";
	private static final String KEY_REGION_CODE = "regionCode";
	private static final String KEY_DEVICE_ID = "deviceID";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_STATION_ID = "stationID";
	private static final String KEY_EXPIRATION_TIME = "expirationTime";
	private static final String KEY_LOCATIONS = "locations";
	private static final String KEY_TYPES = "types";

	private static final String KEY_ACTIVE_FLAG = "activeFlag";
	private static final String KEY_TILENAME = "tileName";
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_AUTH_FLAG = "authFlag";

	private static final String KEY_CARRIER_CODE = "carrierCode";

	/**
	 * Public key names for the types and locations arrays and the fields of each location entry;
	 * readTypes, readLocations and updateDeviceToken use them to pull arrays out of responses.
	 */
	public static final String WDTPUSH_TYPES = "types";
	public static final String WDTPUSH_LOCATIONS = "locations";
	public static final String WDTPUSH_LOCATION_LOCATION = "Location";
	public static final String WDTPUSH_LOCATION_ID = "id";
	public static final String WDTPUSH_LOCATION_NAME = "name";
	public static final String WDTPUSH_LOCATION_TILENAME = "tileName";

	public static final String KEY_MEDIA_ALERT_TITLE = "subject";
	public static final String KEY_MEDIA_ALERT_MSG = "message";

	/**
	 * Responses to readLocations and updateTypes change the cached server arrays only when their
	 * apiVersion field equals this string.
	 */
	static final String PUSH_API_VERSION = "1.0";
	/**
	 * WDTPrefs keys under which the registration state persists between launches.
	 */
	private static final String PUSH_DEVICE_UUID = "PUSH_UUID";
	private static final String PUSH_DEVICE_TOKEN = "PUSH_TOKEN";
	private static final String PUSH_DEVICE_STATE = "PUSH_DEVICE_STATE";
	private static final String PUSH_LASTREPORTED_TILE = "PUSH_LAST_TILE";
	private static final String PUSH_INSTALL_RESPONSE = "PUSH_INSTALL_RESPONSE";
	private static final String PUSH_DEVICE_INSTALLED = "PUSH_DEVICE_CREATED";
	private static final String PUSH_MEDIA_STATION = "PUSH_MEDIA_STATION";

	/**
	 * setUseStaging copies one of these into mBaseUrl; every path built from mAppPath is appended
	 * to it.
	 */
	private static final String BASEURL_PRODUCTION = "https://mobile.api.vendor.example/v1/";
	private static final String BASEURL_STAGING = "http://mobile-api.staging.vendor.example/v1/";

	/**
	 * Station alert list templates; %s takes the station id, and the alertfm pair is used when the
	 * package name ends with "alertfm".
	 */
	private static final String PROD_URL_MEDIA_ALERT_LIST = "https://mobile.api.vendor.example/v1/alerts/stations/%s/active";
	private static final String STAGING_URL_MEDIA_ALERT_LIST = "http://mobile-api.staging.vendor.example/v1/alerts/stations/%s/active";
	private static final String PROD_URL_MEDIA_ALERTFM_LIST = "https://mobile.api.vendor.example/v1/alerts/alertfm/%s/active";
	private static final String STAGING_URL_MEDIA_ALERTFM_LIST = "http://mobile-api.staging.vendor.example/v1/alerts/alertfm/%s/active";

	/**
	 * Templates for getAlertListForTileId and getAlertTextForAlertId; each staging string matches
	 * its production string, so mUseStaging does not change the host for these two calls.
	 */
	private static final String PROD_URL_ALERT_LIST = "http://weather.vendor.example/feeds/mwr/alertlist?TN=%s";
	private static final String STAGING_URL_ALERT_LIST = "http://weather.vendor.example/feeds/mwr/alertlist?TN=%s";
	private static final String PROD_URL_ALERT_TEXT = "http://content.vendor.example/feeds/mwr/alerttext?ID=%s";
	private static final String STAGING_URL_ALERT_TEXT = "http://content.vendor.example/feeds/mwr/alerttext?ID=%s";

	/**
	 * Alert text templates; %s takes the alert id, with the same alertfm and staging choice as the
	 * list templates.
	 */
	private static final String PROD_URL_MEDIA_ALERT_TEXT = "https://mobile.api.vendor.example/v1/alerts/stations/all/active/%s";
	private static final String STAGING_URL_MEDIA_ALERT_TEXT = "http://mobile-api.staging.vendor.example/v1/alerts/stations/all/active/%s";
	private static final String PROD_URL_MEDIA_ALERTFM_TEXT = "https://mobile.api.vendor.example/v1/alerts/alertfm/all/active/%s";
	private static final String STAGING_URL_MEDIA_ALERTFM_TEXT = "http://mobile-api.staging.vendor.example/v1/alerts/alertfm/all/active/%s";

	/**
	 * WDTPrefs key that holds the hex string made by hasUUIDChanged.
	 */
	private static final String KEY_VENDOR_DEVICE = "WDT_MAS_VENDORDEVICE";

	/**
	 * Single instance, created lazily by getInstance.
	 */
	private static WDTPushApi sInstance;

	/**
	 * Set by setUseStaging; picks staging or production templates at the time each alert URL is
	 * built.
	 */
	private boolean mUseStaging;

	/**
	 * Null until setUseStaging runs.
	 */
	private String mBaseUrl;
	/**
	 * "apps/" plus the configured app id; every device, install and media path starts with it.
	 */
	private String mAppPath;
	private String mPackageName;
	/**
	 * Sent as stationID in device payloads when non-null; loaded from prefs in initInstance and
	 * saved by setMediaStation.
	 */
	private String mMediaStation;
	/**
	 * Full Authorization header value, "Basic " followed by the key given to setAuthenticationKey.
	 */
	private String mAuthorizationKey;
	/**
	 * Read from config on first use by getSenderId and then reused.
	 */
	private String mGcmSenderId;
	/**
	 * UTC expiration time string set by setEndDate and sent as expirationTime in device payloads
	 * when non-null.
	 */
	private String mEndString;
	/**
	 * Delay in milliseconds before the next GCM registration retry; starts at 30 seconds and
	 * doubles after each failure.
	 */
	private int mExponentialBackoff;

	/**
	 * Copy of the last device payload that updateDevice sent successfully; an identical payload is
	 * skipped.
	 */
	private JsonObject mLastDevicePayload;
	/**
	 * Payload of the updateDevice request currently queued; cleared on success or failure so the
	 * same payload can be sent again.
	 */
	private JsonObject mInflightDevicePayload;

	/**
	 * Server-side device id; most device, location and type calls fail or skip while it is null.
	 */
	private String mDeviceId;
	/**
	 * Current push token with angle brackets stripped; null until one is loaded or registered.
	 */
	private String mDeviceToken;

	/**
	 * Source of the tile name reported to the server; set through setCurrentLocation or
	 * updateLocation(Location).
	 */
	private Location mCurrentLocation;

	private WDTHttpClient mHttpClient;

	/**
	 * Locations array from the last readLocations response whose apiVersion matched.
	 */
	private JsonArray mServerLocations;

	/**
	 * Types array from the last readTypes response, or the array given to updateTypes once the
	 * server confirms it.
	 */
	private JsonArray mServerTypes;

	/**
	 * In-memory copy of the value stored under KEY_VENDOR_DEVICE, loaded or created by
	 * hasUUIDChanged.
	 */
	private static String sDeviceUUID = null;

	/**
	 * Callback for every request here: json is null on failure and error is null on success; both
	 * are null when a call is skipped, for example when the payload is already in flight.
	 */
	public interface WDTApiResponseBlock
	{
		void onResponse(JsonObject json, IOException error);
	}

	/**
	 * Posted to the main-thread handler after a failed registration so registerForPushToken runs
	 * again after mExponentialBackoff.
	 */
	Runnable mRetryRegistration = new Runnable()
	{
		@Override
		public void run()
		{
			registerForPushToken();
		}
	};

	/**
	 * Returns false when a vendor device id is already stored. Otherwise it generates one, saves
	 * it and returns true, so it yields true only once per stored value. The generated id is the
	 * MD5 of a random UUID written as lowercase hex; BigInteger drops leading zero digits, so the
	 * string can be shorter than 32 characters.
	 */
	private static boolean hasUUIDChanged()
	{
		boolean changed = true;
		sDeviceUUID = WDTPrefs.stringForKey(KEY_VENDOR_DEVICE);

		if (sDeviceUUID != null) {
			changed = false;
		}

		// Only reached on first use or after the pref was removed.
		if (sDeviceUUID == null) {
			try {
				UUID uuid = UUID.randomUUID();
				String randomUUID = uuid.toString();
				MessageDigest digester = MessageDigest.getInstance("MD5");
				byte[] utf8_bytes = randomUUID.getBytes();
				digester.update(utf8_bytes, 0, utf8_bytes.length);
				// The signum of 1 makes the digest read as a positive number, so the hex text has
				// no minus sign.
				sDeviceUUID = new BigInteger(1, digester.digest()).toString(16);
				WDTPrefs.setStringForKey(sDeviceUUID, KEY_VENDOR_DEVICE);
				// If MD5 is unavailable, sDeviceUUID stays null and nothing is stored, yet the
				// method still returns true.
				WDTPrefs.synchronize();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}

		return changed;
	}

	/**
	 * Private so that instances come only from getInstance.
	 */
	private WDTPushApi()
	{
	}

	/**
	 * Synchronized so two threads calling at once cannot build two instances; initInstance runs
	 * once, inside the lock.
	 */
	public static synchronized WDTPushApi getInstance()
	{
		if (null == sInstance) {
			sInstance = new WDTPushApi();
			sInstance.initInstance();
		}
		return sInstance;
	}

	/**
	 * Restores the device id, token and media station from WDTPrefs and derives the app path, so
	 * state saved in an earlier launch is back in place before any request.
	 */
	private void initInstance()
	{
		mDeviceId = WDTPrefs.stringForKey(PUSH_DEVICE_UUID);
		setDeviceToken(WDTPrefs.stringForKey(PUSH_DEVICE_TOKEN));
		// When nothing is stored under PUSH_TOKEN, the value under "gcmRegId" is used, and
		// setDeviceToken copies it under PUSH_TOKEN.
		if (mDeviceToken == null) {
			String oldToken = WDTPrefs.stringForKey("gcmRegId");
			if (oldToken != null) {
				setDeviceToken(oldToken);
			}
		}

		mPackageName = WDTConfigManager.appId();

		mMediaStation = WDTPrefs.stringForKey(PUSH_MEDIA_STATION);

		// For an app id of "com.example.app" this gives "apps/com.example.app", which becomes
		// "<base>apps/com.example.app/devices" for device calls.
		mAppPath = String.format("apps/%s", mPackageName);
		// 30 × 1000 = 30000 ms for the first retry delay.
		mExponentialBackoff = 30 * WDTDateUtils.MILLIS_PER_SECOND;
		setupClient();
	}

	/**
	 * Sets both the flag and mBaseUrl; call before any request so paths do not start with "null".
	 */
	public void setUseStaging(boolean useStaging)
	{
		mUseStaging = useStaging;
		mBaseUrl = mUseStaging ? BASEURL_STAGING : BASEURL_PRODUCTION;
	}

	private void setupClient()
	{
		mHttpClient = new WDTHttpClient(1);
	}

	/**
	 * For key "abc" the header becomes "Basic abc"; the assert only fires when assertions are
	 * enabled.
	 */
	public void setAuthenticationKey(String key)
	{
		assert (key != null);
		mAuthorizationKey = String.format("Basic %s", key);
	}

	/**
	 * Same effect as setCurrentLocation; the next device payload reports the tile for this
	 * location.
	 */
	void updateLocation(Location location)
	{
		mCurrentLocation = location;
	}

	/**
	 * Builds a request with a JSON content type and the stored Basic Authorization header; the
	 * alert lookups further down skip this and send no Authorization header.
	 */
	private WDTUrl initPushApiUrl(String httpMethod, String path)
	{
		assert (mAuthorizationKey != null);
		WDTUrl url = new WDTUrl(httpMethod, path);
		url.setRequestProperty("Content-type", "application/json");
		url.setRequestProperty("Authorization", mAuthorizationKey);
		return url;
	}

	/**
	 * Starts GCM registration in the background only when no token is held; with a token already
	 * present the call does nothing.
	 */
	public void registerForPushToken()
	{
		@SuppressWarnings("unchecked") AsyncTask<Void, Void, String> registerTask = new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
				String msg = "";
				try {
					Context context = WDTBaseApplication.getInstance();
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

					String senderId = getSenderId();
					String regid = null;
					// gcm.register blocks on network I/O, which is why it runs in doInBackground
					// rather than on the main thread.
					regid = gcm.register(senderId);

					if (regid != null) {
						// the device has successfully registered for GCM
						msg = "Device registered, registration ID=" + regid;
						// updateDeviceToken runs before setDeviceToken, so it still sees no stored
						// token, takes its first branch, saves the token and calls updateDevice.
						updateDeviceToken(regid, null);
						setDeviceToken(regid);
					}
				}
				catch (IOException ex) {
					// A failed register leaves mDeviceToken null, which makes onPostExecute
					// schedule a retry.
					msg = "Error :" + ex.getMessage();

				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg)
			{
				if (msg != null) {
					WDTLog.log("WDTPushManager", msg);
				}
				// onPostExecute runs on the main thread; each failure doubles the delay, giving 30
				// s, then 60 s, then 120 s between attempts.
				if (getDeviceToken() == null) {
					// registration failed, retry with exponential backoff
					WDTLog.log("Google Cloud Messaging registration failed, will retry in " + (mExponentialBackoff / WDTDateUtils.MILLIS_PER_SECOND) + " seconds.");
					Handler handler = WDTDispatchUtils.mainThreadHandler();
					handler.postDelayed(mRetryRegistration, mExponentialBackoff);
					mExponentialBackoff = mExponentialBackoff * 2;
				}
			}
		};

		String pushToken = getDeviceToken();
		if (pushToken == null) {
			// The three null arguments only fill the Void varargs; doInBackground ignores them.
			registerTask.execute((Void)null, (Void)null, (Void)null);
		}
	}

	/**
	 * Stores a new push token and reports it to the server. A first token or an unchanged one just
	 * updates the existing device. A different token rebuilds the device registration, but only
	 * when hasUUIDChanged says no vendor id was stored before; otherwise it also just updates the
	 * device.
	 */
	public void updateDeviceToken(String deviceToken, WDTApiResponseBlock outResponse)
	{
		// String.format renders a null token as the text "null", which is why the null case is
		// handled on its own just below.
		String tokenString = String.format("%s", deviceToken);

		// Removes angle brackets, so "<abc123>" becomes "abc123".
		String replacingToken = String.format("%s", tokenString).replace("<", "").replace(">", "");
		if (deviceToken == null) {
			replacingToken = null;
		}
		final String token = replacingToken;

		if (getDeviceToken() == null || token.equals(getDeviceToken())) {
			setDeviceToken(token);

			updateDevice(new WDTApiResponseBlock()
			{
				@Override
				public void onResponse(JsonObject json, IOException error)
				{
					if (outResponse != null) {
						outResponse.onResponse(json, error);
					}
				}
			});
		}
		else {
			// hasUUIDChanged creates and stores an id when none exists, so this branch is taken at
			// most once per stored vendor id.
			boolean changeDevice = hasUUIDChanged();

			if (changeDevice) {
				// the token has changed, begin a new device transaction
				readTypes(new WDTApiResponseBlock()
				{
					@Override
					public void onResponse(JsonObject readTypesJson, IOException readTypesError)
					{
						if (readTypesError == null) {
							// Captured before the device is recreated so it can be posted to the
							// new device id afterwards.
							final JsonArray types = readTypesJson != null ? readTypesJson.getAsJsonArray(WDTPUSH_TYPES) : null;

							readLocations(new WDTApiResponseBlock()
							{
								@Override
								public void onResponse(JsonObject readLocationsJson, IOException readLocationsError)
								{
									if (readLocationsError == null) {
										// The token is saved only after both reads succeed, so a
										// failed read leaves the previous token in place.
										setDeviceToken(token);

										final JsonArray locations = readLocationsJson != null ? readLocationsJson.getAsJsonArray(WDTPUSH_LOCATIONS) : null;

										// Clearing the id forces createDevice to POST a new device
										// instead of passing the call on to updateDevice.
										setDeviceId(null);
										createDevice(new WDTApiResponseBlock()
										{
											@Override
											public void onResponse(JsonObject createDeviceJson, IOException createDeviceError)
											{
												if (createDeviceError == null) {
													if (types != null) {
														updateTypes(types, null);
													}

													if (locations != null) {

														// Only name and tileName are copied; entries lacking
														// either are skipped, and the server assigns new
														// location ids.
														for (int i = 0; i < locations.size(); i++) {
															JsonObject location = locations.get(i).getAsJsonObject();
															String name = WDTGsonUtils.stringForKey(location, WDTPUSH_LOCATION_NAME);
															String tileName = WDTGsonUtils.stringForKey(location, WDTPUSH_LOCATION_TILENAME);

															if (name != null && tileName != null) {
																JsonObject locationMap = new JsonObject();
																locationMap.addProperty(WDTPUSH_LOCATION_NAME, name);
																locationMap.addProperty(WDTPUSH_LOCATION_TILENAME, tileName);
																createLocation(locationMap, null);
															}
														}
													}
												}
												// outResponse gets the createDevice result at once;
												// the follow-up type and location posts run with
												// null callbacks and their results are not reported.
												if (outResponse != null) {
													outResponse.onResponse(createDeviceJson, createDeviceError);
												}
											}
										});
									}
									else if (outResponse != null) {
										outResponse.onResponse(null, readLocationsError);
									}
								}
							});
						}
						else if (outResponse != null) {
							outResponse.onResponse(null, readTypesError);
						}
					}
				});
			}
			else {
				// Same token handling as the first branch, used when a vendor id already existed.
				setDeviceToken(token);
				updateDevice(new WDTApiResponseBlock()
				{
					@Override
					public void onResponse(JsonObject json, IOException error)
					{
						if (outResponse != null) {
							outResponse.onResponse(json, error);
						}
					}
				});
			}
		}
	}


	/**
	 * Flag set by installDevice on success or on a 404 reply.
	 */
	private boolean isDeviceInstalled()
	{
		return WDTPrefs.booleanForKey(PUSH_DEVICE_INSTALLED);
	}

	/**
	 * Builds the device fields shared by every device request: fixed name and carrier code, the
	 * active flag from stateToReport ("y" or "n") and the given tile name.
	 */
	private JsonObject initDeviceMap(String tileName)
	{
		String activeState = stateToReport();

		JsonObject deviceMap = new JsonObject();
		deviceMap.addProperty(KEY_NAME, "Current Location");
		deviceMap.addProperty(KEY_CARRIER_CODE, "att");
		deviceMap.addProperty(KEY_ACTIVE_FLAG, activeState);
		deviceMap.addProperty(KEY_TILENAME, tileName);
		return deviceMap;
	}

	/**
	 * POSTs a device record whose id is the URL-encoded mDeviceId. Once the device is marked
	 * installed, later calls go to updateDevice instead; with no device id nothing is sent and the
	 * block is not called.
	 */
	void installDevice(WDTApiResponseBlock block)
	{
		if (mDeviceId == null) {
			return;
		}

		if (isDeviceInstalled()) {
			updateDevice(block);
			return;
		}

		final String path;
		// Uses mCurrentLocation directly, unlike tileToReport, which falls back to a stored or
		// default tile.
		final String tileName = WDTTileHelper.getTileNameForLocation(mCurrentLocation);
		JsonObject deviceMap = initDeviceMap(tileName);
		String escapedDeviceId = WDTStringUtils.encodeUTF8(mDeviceId);
		deviceMap.addProperty(KEY_ID, escapedDeviceId);

		WDTUrl.WDTUrlCallback onComplete = new WDTUrl.WDTUrlCallback()
		{
			@Override
			public void onSuccess(WDTUrl url, byte[] data)
			{
				String str = new String(data);
				JsonObject jsonResponse = WDTGsonUtils.jsonObjectFromString(str);
				if (jsonResponse != null) {
					WDTPrefs.setStringForKey(tileName, PUSH_LASTREPORTED_TILE);
					// The raw response is stored under a key equal to the device id itself.
					WDTPrefs.setStringForKey(str, mDeviceId);
					WDTPrefs.setBooleanForKey(true, PUSH_DEVICE_INSTALLED);
					WDTPrefs.synchronize();
				}
				if (block != null) {
					block.onResponse(jsonResponse, null);
				}
			}

			@Override
			public void onFailure(WDTUrl url)
			{
				WDTLog.log("INSTALL DEVICE ERROR:", url.getResponseMessage());
				// A 404 reply also marks the device as installed, so later calls switch to
				// updateDevice instead of posting again.
				if (url.getResponseCode() == 404) {
					WDTPrefs.setBooleanForKey(true, PUSH_DEVICE_INSTALLED);
					WDTPrefs.synchronize();
				}
				if (block != null) {
					block.onResponse(null, url.getException());
				}
			}
		};

		path = mAppPath.concat("/devices");
		String urlPath = String.format("%s%s", mBaseUrl, path);
		WDTUrl url = initPushApiUrl("POST", urlPath);
		url.setRequestBody(deviceMap);
		mHttpClient.enqueue(url, onComplete);
	}

	/**
	 * Reads gcmSenderId from config once and reuses it; a null config value is read again on the
	 * next call.
	 */
	private String getSenderId()
	{
		if (null == mGcmSenderId) {
			mGcmSenderId = WDTConfigManager.stringForKey("gcmSenderId");
		}

		return mGcmSenderId;
	}

	/**
	 * Strips angle brackets, keeps the token in memory and stores it in prefs when
	 * WDTStringUtils.isValid accepts it, otherwise removes the pref. An empty or null token is
	 * ignored completely and does not clear the current token.
	 */
	void setDeviceToken(String deviceToken)
	{
		if (!WDTStringUtils.isEmpty(deviceToken)) {
			String token = deviceToken.replace("<", "");
			token = token.replace(">", "");
			mDeviceToken = token;

			if (WDTStringUtils.isValid(token)) {
				WDTPrefs.setStringForKey(token, PUSH_DEVICE_TOKEN);
			}
			else {
				WDTPrefs.removeKey(PUSH_DEVICE_TOKEN);
			}
			WDTPrefs.synchronize();
		}
	}

	public String getDeviceToken()
	{
		return mDeviceToken;
	}

	/**
	 * Null or rejected values clear the stored station, and the next device payload then leaves
	 * out stationID.
	 */
	void setMediaStation(String mediaStation)
	{
		mMediaStation = mediaStation;

		if (WDTStringUtils.isValid(mediaStation)) {
			WDTPrefs.setStringForKey(mediaStation, PUSH_MEDIA_STATION);
		}
		else {
			WDTPrefs.removeKey(PUSH_MEDIA_STATION);
		}
		WDTPrefs.synchronize();
	}

	String getMediaStation()
	{
		return mMediaStation;
	}

	public String getDeviceId()
	{
		return mDeviceId;
	}

	/**
	 * A null or rejected id clears both the field and the stored pref; createDevice then POSTs a
	 * new device instead of updating.
	 */
	void setDeviceId(String deviceId)
	{
		mDeviceId = deviceId;

		if (WDTStringUtils.isValid(deviceId)) {
			WDTPrefs.setStringForKey(deviceId, PUSH_DEVICE_UUID);
		}
		else {
			WDTPrefs.removeKey(PUSH_DEVICE_UUID);
		}
		WDTPrefs.synchronize();
	}

	/**
	 * Stored only; it reaches the server as activeFlag "y" or "n" in the next device payload.
	 */
	void setActiveState(boolean state)
	{
		WDTPrefs.setBooleanForKey(state, PUSH_DEVICE_STATE);
		WDTPrefs.synchronize();
	}

	void setCurrentLocation(Location location)
	{
		mCurrentLocation = location;
	}

	/**
	 * Returns an empty list when readLocations has not cached an array yet.
	 */
	ArrayList<WDTLocation> getServerLocations()
	{
		ArrayList<WDTLocation> serverLocations = new ArrayList<WDTLocation>();
		if (mServerLocations != null) {
			serverLocations = WDTLocationSerializer.deserializeArray(mServerLocations);
		}
		return serverLocations;
	}

	/**
	 * Tile choice in order: the tile for mCurrentLocation if set, else the last tile the server
	 * accepted, else the tile for latitude 0 and longitude 0.
	 */
	private String tileToReport()
	{
		String tileName = WDTPrefs.stringForKey(PUSH_LASTREPORTED_TILE);

		if (mCurrentLocation != null) {
			tileName = WDTTileHelper.getTileNameForLocation(mCurrentLocation);
		}

		if (tileName == null) {
			tileName = WDTTileHelper.getTileNameForLatLon(0.0f, 0.0f);
		}

		return tileName;
	}

	/**
	 * Reads the token from prefs rather than mDeviceToken, strips angle brackets, and treats the
	 * stored value "invalid" as no token, so the payload then has no token field.
	 */
	private String tokenToReport()
	{
		String token = WDTPrefs.stringForKey(PUSH_DEVICE_TOKEN);

		if (token != null) {
			token = token.replace("<", "");
			token = token.replace(">", "");

			if (token.equals("invalid")) {
				token = null;
			}
		}

		return token;
	}

	/**
	 * Defaults to active ("y") until setActiveState has stored a value.
	 */
	private String stateToReport()
	{
		boolean activeState = true;

		if (WDTPrefs.contains(PUSH_DEVICE_STATE)) {
			activeState = WDTPrefs.booleanForKey(PUSH_DEVICE_STATE);
		}

		return activeState ? "y" : "n";
	}

	/**
	 * Formats the time as UTC with no zone suffix, for example year-month-day, a literal T, then
	 * hours, minutes and seconds.
	 */
	void setEndDate(Long date)
	{
		mEndString = WDTDateUtils.getUTCTime(date, "yyyy-MM-dd'T'HH:mm:ss");
	}

	/**
	 * PUTs the install object as given to the installs collection, with no install id in the path;
	 * a parseable reply replaces the stored install response.
	 */
	void createOrUpdateInstall(JsonObject install, final WDTApiResponseBlock block)
	{
		WDTUrl.WDTUrlCallback onComplete = new WDTUrl.WDTUrlCallback()
		{
			@Override
			public void onSuccess(WDTUrl url, byte[] data)
			{
				String str = new String(data);
				JsonObject jsonResponse = WDTGsonUtils.jsonObjectFromString(str);
				if (jsonResponse != null) {
					WDTPrefs.setStringForKey(str, PUSH_INSTALL_RESPONSE);
					WDTPrefs.synchronize();
				}
				if (block != null) {
					block.onResponse(jsonResponse, null);
				}
			}

			@Override
			public void onFailure(WDTUrl url)
			{
				WDTLog.log("CREATEORUPDATE INSTALL ERROR:", url.getResponseMessage());
				if (block != null) {
					block.onResponse(null, url.getException());
				}
			}
		};

		String path = mAppPath.concat("/installs");
		String urlPath = String.format("%s%s", mBaseUrl, path);
		WDTUrl url = initPushApiUrl("PUT", urlPath);
		url.setRequestBody(install);
		mHttpClient.enqueue(url, onComplete);
	}

	/**
	 * POSTs a new install only when none is stored; an existing install id turns the call into
	 * updateInstall. Device id and app id are always set on the body, product id defaults to the
	 * app id, and version defaults to "0.0".
	 */
	void createInstall(JsonObject installation, final WDTApiResponseBlock block)
	{
		if (mDeviceId == null) {
			return;
		}

		// The install id is the "id" field of the install response saved by an earlier successful
		// call.
		String existingAlertsInstallId = WDTGsonUtils.stringForKey(WDTPrefs.jsonMapForKey(PUSH_INSTALL_RESPONSE), KEY_ID);
		if (existingAlertsInstallId != null) {
			updateInstall(installation, block);
			return;
		}

		JsonObject installationMap = WDTGsonUtils.copyJsonObject(installation);
		installationMap.addProperty(KEY_DEVICE_ID, mDeviceId);

		installationMap.addProperty(KEY_APP_ID, mPackageName);

		String productId = WDTGsonUtils.stringForKey(installationMap, KEY_PRODUCT_ID);
		if (productId == null) {
			installationMap.addProperty(KEY_PRODUCT_ID, mPackageName);
		}

		String version = WDTBaseApplication.getInstance().getVersionString();
		if (version == null) {
			version = "0.0";
		}
		installationMap.addProperty(KEY_VERSION, version);

		String partnerId = WDTGsonUtils.stringForKey(installationMap, KEY_PARTNER_ID);
		String regionCode = WDTGsonUtils.stringForKey(installationMap, KEY_REGION_CODE);
		// Missing partnerID or regionCode ends the call without a request and without calling the
		// block.
		if (partnerId == null || regionCode == null) {
			return;
		}

		WDTUrl.WDTUrlCallback onComplete = new WDTUrl.WDTUrlCallback()
		{
			@Override
			public void onSuccess(WDTUrl url, byte[] data)
			{
				String str = new String(data);
				JsonObject jsonResponse = WDTGsonUtils.jsonObjectFromString(str);
				if (jsonResponse != null) {
					// Saving the response stores the install id that later read, update and delete
					// calls put in their paths.
					WDTPrefs.setStringForKey(str, PUSH_INSTALL_RESPONSE);
					WDTPrefs.synchronize();
				}
				if (block != null) {
					block.onResponse(jsonResponse, null);
				}
			}

			@Override
			public void onFailure(WDTUrl url)
			{
				WDTLog.log("CREATEINSTALL ERROR:", url.getResponseMessage());
				if (block != null) {
					block.onResponse(null, url.getException());
				}
			}
		};

		String path = mAppPath.concat("/installs");
		String urlPath = String.format("%s%s", mBaseUrl, path);
		WDTUrl url = initPushApiUrl("POST", urlPath);
		url.setRequestBody(installationMap);
		mHttpClient.enqueue(url, onComplete);
	}

	/**
	 * GETs the stored install; with no stored install id the block gets (null, null) and nothing
	 * is sent.
	 */
	void readInstall(final WDTApiResponseBlock block)
	{
		String installId = WDTGsonUtils.stringForKey(WDTPrefs.jsonMapForKey(PUSH_INSTALL_RESPONSE), KEY_ID);
		if (installId == null) {
			if (block != null) {
				block.onResponse(null, null);
			}
			return;
		}

		WDTUrl.WDTUrlCallback onComplete = new WDTUrl.WDTUrlCallback()
		{
			@Override
			public void onSuccess(WDTUrl url, byte[] data)
			{
				JsonObject jsonResponse = WDTGsonUtils.jsonObjectFromData(data);
				if (block != null) {
					block.onResponse(jsonResponse, null);
				}
			}

			@Override
			public void onFailure(WDTUrl url)
			{
				WDTLog.log("CREATEINSTALL ERROR:", url.getResponseMessage());
				if (block != null) {
					block.onResponse(null, url.getException());
				}
			}
		};

		String path = mAppPath.concat("/installs");
		// Gives "<base>apps/<appId>/installs/<installId>"; the id is inserted without URL
		// encoding.
		String urlPath = String.format("%s%s/%s", mBaseUrl, path, installId);
		WDTUrl url = initPushApiUrl("GET", urlPath);
		mHttpClient.enqueue(url, onComplete);
	}

	/**
	 * PUTs the install to its stored id with the same defaults as createInstall; with no stored id
	 * the block gets (null, null).
	 */
	void updateInstall(JsonObject installation, final WDTApiResponseBlock block)
	{
		String installId = WDTGsonUtils.stringForKey(WDTPrefs.jsonMapForKey(PUSH_INSTALL_RESPONSE), KEY_ID);
		if (installId == null) {
			if (block != null) {
				block.onResponse(null, null);
			}
			return;
		}

		JsonObject installationMap = WDTGsonUtils.copyJsonObject(installation);
		installationMap.addProperty(KEY_DEVICE_ID, mDeviceId);
		installationMap.addProperty(KEY_APP_ID, mPackageName);

		if (WDTGsonUtils.stringForKey(installationMap, KEY_PRODUCT_ID) == null) {
			installationMap.addProperty(KEY_PRODUCT_ID, mPackageName);
		}

		String version = WDTBaseApplication.getInstance().getVersionString();
		if (version == null) {
			version = "0.0";
		}
		installationMap.addProperty(KEY_VERSION, version);

		String partnerId = WDTGsonUtils.stringForKey(installationMap, KEY_PARTNER_ID);
		String regionCode = WDTGsonUtils.stringForKey(installationMap, KEY_REGION_CODE);
		// As in createInstall, a missing partnerID or regionCode returns without calling the
		// block.
		if (partnerId == null || regionCode == null) {
			return;
		}

		WDTUrl.WDTUrlCallback onComplete = new WDTUrl.WDTUrlCallback()
		{
			@Override
			public void onSuccess(WDTUrl url, byte[] data)
			{
				String str = new String(data);
				JsonObject jsonResponse = WDTGsonUtils.jsonObjectFromString(str);
				if (jsonResponse != null) {
					WDTPrefs.setStringForKey(str, PUSH_INSTALL_RESPONSE);
					WDTPrefs.synchronize();
				}
				if (block != null) {
					block.onResponse(jsonResponse, null);
				}
			}

			@Override
			public void onFailure(WDTUrl url)
			{
				WDTLog.log("UPDATEINSTALL ERROR:", url.getResponseMessage());
				if (block != null) {
					block.onResponse(null, url.getException());
				}
			}
		};

		String path = mAppPath.concat("/installs");
		String urlPath = String.format("%s%s/%s", mBaseUrl, path, installId);
		WDTUrl url = initPushApiUrl("PUT", urlPath);
		url.setRequestBody(installationMap);
		mHttpClient.enqueue(url, onComplete);
	}

	/**
	 * With no stored install id this returns without calling the block. The stored response is
	 * removed only when the reply body parses as JSON, so createInstall will POST a new install
	 * next time.
	 */
	void deleteInstall(final WDTApiResponseBlock block)
	{
		String installId = WDTGsonUtils.stringForKey(WDTPrefs.jsonMapForKey(PUSH_INSTALL_RESPONSE), KEY_ID);
		if (installId == null) {
			return;
		}

		WDTUrl.WDTUrlCallback onComplete = new WDTUrl.WDTUrlCallback()
		{
			@Override
			public void onSuccess(WDTUrl url, byte[] data)
			{
				JsonObject jsonResponse = WDTGsonUtils.jsonObjectFromData(data);
				if (jsonResponse != null) {
					WDTPrefs.removeKey(PUSH_INSTALL_RESPONSE);
					WDTPrefs.synchronize();
				}
				if (block != null) {
					block.onResponse(jsonResponse, null);
				}
			}

			@Override
			public void onFailure(WDTUrl url)
			{
				WDTLog.log("DELETEINSTALL ERROR:", url.getResponseMessage());
				if (block != null) {
					block.onResponse(null, url.getException());
				}
			}
		};

		String path = mAppPath.concat("/installs");
		String urlPath = String.format("%s%s/%s", mBaseUrl, path, installId);
		WDTUrl url = initPushApiUrl("DELETE", urlPath);
		mHttpClient.enqueue(url, onComplete);
	}

	/**
	 * Looks up the current token on the server and adopts the deviceID in the reply; with no token
	 * the block gets (null, null).
	 */
	void readToken(final WDTApiResponseBlock block)
	{
		if (mDeviceToken == null) {
			if (block != null) {
				block.onResponse(null, null);
			}
			return;
		}

		WDTUrl.WDTUrlCallback onComplete = new WDTUrl.WDTUrlCallback()
		{
			@Override
			public void onSuccess(WDTUrl url, byte[] data)
			{
				JsonObject jsonResponse = WDTGsonUtils.jsonObjectFromData(data);
				if (jsonResponse != null) {
					String deviceId = WDTGsonUtils.stringForKey(jsonResponse, KEY_DEVICE_ID);
					if (deviceId != null) {
						// A reply without deviceID leaves the current device id unchanged.
						setDeviceId(deviceId);
					}
				}
				if (block != null) {
					block.onResponse(jsonResponse, null);
				}
			}

			@Override
			public void onFailure(WDTUrl url)
			{
				WDTLog.log("READ TOKEN ERROR:", url.getResponseMessage());
				if (block != null) {
					block.onResponse(null, url.getException());
				}
			}
		};

		String escapedToken = WDTStringUtils.encodeUTF8(mDeviceToken);
		String path = mAppPath.concat("/tokens");
		String urlPath = String.format("%s%s/%s", mBaseUrl, path, escapedToken);
		WDTUrl url = initPushApiUrl("GET", urlPath);
		mHttpClient.enqueue(url, onComplete);
	}

	/**
	 * POSTs a new device record when no device id is held; with an id already set it calls
	 * updateDevice instead, so this call never makes a second device.
	 */
	void createDevice(final WDTApiResponseBlock block)
	{
		if (mDeviceId != null) {
			updateDevice(block);
			return;
		}

		final String tileName = tileToReport();
		final String token = tokenToReport();
		JsonObject deviceMap = initDeviceMap(tileName);

		// The token, station and expiration fields are added only when present, so the server
		// keeps whatever it already has for missing ones.
		if (token != null) {
			deviceMap.addProperty(KEY_TOKEN, token);
		}

		if (mMediaStation != null) {
			deviceMap.addProperty(KEY_STATION_ID, mMediaStation);
		}

		if (mEndString != null) {
			deviceMap.addProperty(KEY_EXPIRATION_TIME, mEndString);
		}

		WDTUrl.WDTUrlCallback onComplete = new WDTUrl.WDTUrlCallback()
		{
			@Override
			public void onSuccess(WDTUrl url, byte[] data)
			{
				JsonObject jsonResponse = WDTGsonUtils.jsonObjectFromData(data);
				if (jsonResponse != null) {
					String deviceId = WDTGsonUtils.stringForKey(jsonResponse, KEY_ID);
					// The new id is taken from the reply's "id" field; a reply without one stores
					// null and clears the saved id.
					setDeviceId(deviceId);
					// The last reported tile is saved so tileToReport can fall back to it when no
					// current location is known.
					WDTPrefs.setStringForKey(tileName, PUSH_LASTREPORTED_TILE);
					WDTPrefs.synchronize();
				}
				if (block != null) {
					block.onResponse(jsonResponse, null);
				}
			}

			@Override
			public void onFailure(WDTUrl url)
			{
				WDTLog.log("CREATE DEVICE ERROR:", url.getResponseMessage());
				if (block != null) {
					block.onResponse(null, url.getException());
				}
			}
		};

		String path = mAppPath.concat("/devices");
		String urlPath = String.format("%s%s", mBaseUrl, path);
		WDTUrl url = initPushApiUrl("POST", urlPath);
		url.setRequestBody(deviceMap);
		mHttpClient.enqueue(url, onComplete);
	}

	/**
	 * GETs the device record by its URL-encoded id; with no id the block gets an IOException at
	 * once.
	 */
	void readDevice(final WDTApiResponseBlock block)
	{
		if (mDeviceId == null) {
			if (block != null) {
				IOException exception = new IOException("The device ID is not set.");
				block.onResponse(null, exception);
			}
			return;
		}

		WDTUrl.WDTUrlCallback onComplete = new WDTUrl.WDTUrlCallback()
		{
			@Override
			public void onSuccess(WDTUrl url, byte[] data)
			{
				JsonObject jsonResponse = WDTGsonUtils.jsonObjectFromData(data);
				if (block != null) {
					block.onResponse(jsonResponse, null);
				}
			}

			@Override
			public void onFailure(WDTUrl url)
			{
				WDTLog.log("READ DEVICE ERROR:", url.getResponseMessage());
				if (block != null) {
					block.onResponse(null, url.getException());
				}
			}
		};

		String escapedDeviceId = WDTStringUtils.encodeUTF8(mDeviceId);
		String path = mAppPath.concat("/devices");
		String urlPath = String.format("%s%s/%s", mBaseUrl, path, escapedDeviceId);
		WDTUrl url = initPushApiUrl("GET", urlPath);
		mHttpClient.enqueue(url, onComplete);
	}

	/**
	 * PUTs the current device payload, built the same way as in createDevice, to the stored device
	 * id. A payload equal to the one already queued or to the last one sent successfully is
	 * skipped, and the block gets (null, null).
	 */
	void updateDevice(final WDTApiResponseBlock block)
	{
		if (mDeviceId == null) {
			if (block != null) {
				IOException exception = new IOException("The device ID is not set.");
				block.onResponse(null, exception);
			}
			return;
		}

		final String tileName = tileToReport();
		final String token = tokenToReport();
		JsonObject deviceMap = initDeviceMap(tileName);

		if (token != null) {
			deviceMap.addProperty(KEY_TOKEN, token);
		}

		if (mMediaStation != null) {
			deviceMap.addProperty(KEY_STATION_ID, mMediaStation);
		}

		if (mEndString != null) {
			deviceMap.addProperty(KEY_EXPIRATION_TIME, mEndString);
		}

		// Gson's JsonObject.equals compares members, so an identical payload built in a later call
		// counts as a match.
		if (deviceMap.equals(mInflightDevicePayload)) {
			WDTLog.log("This dictionary is already in flight.");
			if (block != null) {
				block.onResponse(null, null);
			}
			return;
		}

		if (deviceMap.equals(mLastDevicePayload)) {
			WDTLog.log("This dictionary already successfully sent.");
			if (block != null) {
				block.onResponse(null, null);
			}
			return;
		}

		WDTUrl.WDTUrlCallback onComplete = new WDTUrl.WDTUrlCallback()
		{
			@Override
			public void onSuccess(WDTUrl url, byte[] data)
			{
				// Records what was just sent; a second call with the same tile, token, state,
				// station and expiration is then skipped.
				mLastDevicePayload = WDTGsonUtils.copyJsonObject(deviceMap);
				mInflightDevicePayload = null;
				JsonObject jsonResponse = WDTGsonUtils.jsonObjectFromData(data);
				if (jsonResponse != null) {
					WDTPrefs.setStringForKey(tileName, PUSH_LASTREPORTED_TILE);
					WDTPrefs.synchronize();
				}
				if (block != null) {
					block.onResponse(jsonResponse, null);
				}
			}

			@Override
			public void onFailure(WDTUrl url)
			{
				WDTLog.log("UPDATE DEVICE ERROR:", url.getResponseMessage());
				// Clearing the in-flight payload without setting mLastDevicePayload lets the same
				// payload be retried.
				mInflightDevicePayload = null;
				if (block != null) {
					block.onResponse(null, url.getException());
				}
			}
		};

		String path = mAppPath.concat("/devices");
		String escapedDeviceId = WDTStringUtils.encodeUTF8(mDeviceId);
		String urlPath = String.format("%s%s/%s", mBaseUrl, path, escapedDeviceId);
		WDTUrl url = initPushApiUrl("PUT", urlPath);
		url.setRequestBody(deviceMap);
		// Marked in flight just before queuing, so a repeat call made before the reply arrives is
		// skipped.
		mInflightDevicePayload = deviceMap;
		mHttpClient.enqueue(url, onComplete);
	}

	/**
	 * DELETEs the device record on the server; the local device id and prefs stay as they are, and
	 * forgetDevice is what clears them.
	 */
	void deleteDevice(final WDTApiResponseBlock block)
	{
		if (mDeviceId == null) {
			if (block != null) {
				IOException exception = new IOException("The device ID is not set.");
				block.onResponse(null, exception);
			}
			return;
		}

		WDTUrl.WDTUrlCallback onComplete = new WDTUrl.WDTUrlCallback()
		{
			@Override
			public void onSuccess(WDTUrl url, byte[] data)
			{
				JsonObject jsonResponse = WDTGsonUtils.jsonObjectFromData(data);
				if (block != null) {
					block.onResponse(jsonResponse, null);
				}
			}

			@Override
			public void onFailure(WDTUrl url)
			{
				WDTLog.log("DELETE DEVICE ERROR:", url.getResponseMessage());
				if (block != null) {
					block.onResponse(null, url.getException());
				}
			}
		};

		String escapedDeviceId = WDTStringUtils.encodeUTF8(mDeviceId);
		String path = mAppPath.concat("/devices");
		String urlPath = String.format("%s%s/%s", mBaseUrl, path, escapedDeviceId);
		WDTUrl url = initPushApiUrl("DELETE", urlPath);
		mHttpClient.enqueue(url, onComplete);
	}

	/**
	 * POSTs a location under the current device, adding authFlag "y" and the app id to the body.
	 * The id in the reply is only logged; the caller gets the whole reply.
	 */
	void createLocation(JsonObject locationMap, final WDTApiResponseBlock block)
	{
		WDTLog.log("WDTPushApi - createLocation(): " + locationMap.toString());

		if (mDeviceId == null) {
			if (block != null) {
				IOException exception = new IOException("The device ID is not set.");
				block.onResponse(null, exception);
			}
			return;
		}

		JsonObject newLocation = WDTGsonUtils.copyJsonObject(locationMap);
		newLocation.addProperty(KEY_AUTH_FLAG, "y");

		newLocation.addProperty(KEY_APP_ID, mPackageName);

		WDTUrl.WDTUrlCallback onComplete = new WDTUrl.WDTUrlCallback()
		{
			@Override
			public void onSuccess(WDTUrl url, byte[] data)
			{
				WDTLog.log("WDTPushApi.createLocation - onSuccess");

				JsonObject jsonResponse = WDTGsonUtils.jsonObjectFromData(data);

				if (jsonResponse != null) {
					String id = WDTGsonUtils.stringForKey(jsonResponse, KEY_ID);
					WDTLog.log("Created id: " + id);
				}

				if (block != null) {
					block.onResponse(jsonResponse, null);
				}
			}

			@Override
			public void onFailure(WDTUrl url)
			{
				WDTLog.log("WDTPushApi.createLocation - onFailure");
				WDTLog.log("CREATE LOCATION ERROR: " + url.getResponseMessage());

				if (block != null) {
					block.onResponse(null, url.getException());
				}
			}
		};

		String escapedDeviceId = WDTStringUtils.encodeUTF8(mDeviceId);
		String path = mAppPath.concat("/devices");
		String pathLocations = String.format("%s%s/%s/locations", mBaseUrl, path, escapedDeviceId);

		WDTLog.log("WDTPushApi.createLocation: " + pathLocations);

		WDTUrl url = initPushApiUrl("POST", pathLocations);
		url.setRequestBody(newLocation);
		mHttpClient.enqueue(url, onComplete);
	}

	/**
	 * GETs the device's locations and caches the array only when the reply's apiVersion matches. A
	 * null app id ends the call without calling the block; a missing device id reports an
	 * IOException.
	 */
	void readLocations(final WDTApiResponseBlock block)
	{
		if (mPackageName == null) {
			return;
		}

		if (mDeviceId == null) {
			if (block != null) {
				IOException exception = new IOException("The device ID is not set.");
				block.onResponse(null, exception);
			}
			return;
		}

		WDTUrl.WDTUrlCallback onComplete = new WDTUrl.WDTUrlCallback()
		{
			@Override
			public void onSuccess(WDTUrl url, byte[] data)
			{
				JsonObject jsonResponse = WDTGsonUtils.jsonObjectFromData(data);

				if (jsonResponse != null) {
					if (PUSH_API_VERSION.equals(WDTGsonUtils.stringForKey(jsonResponse, KEY_API_VERSION))) {
						mServerLocations = WDTGsonUtils.arrayForKey(jsonResponse, WDTPUSH_LOCATIONS);
					}
				}

				if (block != null) {
					block.onResponse(jsonResponse, null);
				}
			}

			@Override
			public void onFailure(WDTUrl url)
			{
				WDTLog.log("READ LOCATIONS ERROR: " + url.getResponseMessage());

				if (block != null) {
					block.onResponse(null, url.getException());
				}
			}
		};

		String escapedDeviceId = WDTStringUtils.encodeUTF8(mDeviceId);
		String path = mAppPath.concat("/devices");
		String pathLocations = String.format("%s%s/%s/locations", mBaseUrl, path, escapedDeviceId);
		WDTUrl url = initPushApiUrl("GET", pathLocations);
		mHttpClient.enqueue(url, onComplete);
	}

	/**
	 * DELETEs one location of the current device; a null location id returns without calling the
	 * block.
	 */
	void deleteLocation(String locationId, final WDTApiResponseBlock block)
	{
		if (locationId == null) {
			return;
		}

		if (mDeviceId == null) {
			if (block != null) {
				IOException exception = new IOException("The device ID is not set.");
				block.onResponse(null, exception);
			}
			return;
		}

		WDTUrl.WDTUrlCallback onComplete = new WDTUrl.WDTUrlCallback()
		{
			@Override
			public void onSuccess(WDTUrl url, byte[] data)
			{
				JsonObject jsonResponse = WDTGsonUtils.jsonObjectFromData(data);
				if (block != null) {
					block.onResponse(jsonResponse, null);
				}
			}

			@Override
			public void onFailure(WDTUrl url)
			{
				WDTLog.log("DELETE LOCATION ERROR: " + url.getResponseMessage());
				if (block != null) {
					block.onResponse(null, url.getException());
				}
			}
		};

		String escapedLocationId = WDTStringUtils.encodeUTF8(locationId);
		String escapedDeviceId = WDTStringUtils.encodeUTF8(mDeviceId);
		String path = mAppPath.concat("/devices");
		String urlPath = String.format("%s%s/%s/locations/%s", mBaseUrl, path, escapedDeviceId, escapedLocationId);
		WDTUrl url = initPushApiUrl("DELETE", urlPath);
		mHttpClient.enqueue(url, onComplete);
	}

	/**
	 * PUTs a location, taking its id from the map's "id" field. The app id is always set, and
	 * authFlag is added as "y" only when the caller left it out. A null app id or a missing
	 * location id returns without calling the block.
	 */
	void updateLocation(JsonObject locationMap, final WDTApiResponseBlock block)
	{
		if (mPackageName == null) {
			return;
		}

		if (mDeviceId == null) {
			if (block != null) {
				IOException exception = new IOException("The device ID is not set.");
				block.onResponse(null, exception);
			}
			return;
		}

		String locationId = WDTGsonUtils.stringForKey(locationMap, KEY_ID);
		if (locationId == null) {
			return;
		}

		JsonObject updateLocation = WDTGsonUtils.copyJsonObject(locationMap);
		updateLocation.addProperty(KEY_APP_ID, mPackageName);
		if (WDTGsonUtils.stringForKey(updateLocation, KEY_AUTH_FLAG) == null) {
			updateLocation.addProperty(KEY_AUTH_FLAG, "y");
		}

		WDTUrl.WDTUrlCallback onComplete = new WDTUrl.WDTUrlCallback()
		{
			@Override
			public void onSuccess(WDTUrl url, byte[] data)
			{
				JsonObject jsonResponse = WDTGsonUtils.jsonObjectFromData(data);
				if (block != null) {
					block.onResponse(jsonResponse, null);
				}
			}

			@Override
			public void onFailure(WDTUrl url)
			{
				WDTLog.log("UPDATE LOCATION ERROR: " + url.getResponseMessage());
				if (block != null) {
					block.onResponse(null, url.getException());
				}
			}
		};

		String escapedLocationId = WDTStringUtils.encodeUTF8(locationId);
		String escapedDeviceId = WDTStringUtils.encodeUTF8(mDeviceId);
		String path = mAppPath.concat("/devices");
		String urlPath = String.format("%s%s/%s/locations/%s", mBaseUrl, path, escapedDeviceId, escapedLocationId);
		WDTUrl url = initPushApiUrl("PUT", urlPath);
		url.setRequestBody(updateLocation);
		mHttpClient.enqueue(url, onComplete);
	}

	/**
	 * GETs the device's notification types and caches the array from any reply that parses, with
	 * no apiVersion check, unlike readLocations.
	 */
	void readTypes(final WDTApiResponseBlock block)
	{
		if (mDeviceId == null) {
			if (block != null) {
				IOException exception = new IOException("The device ID is not set.");
				block.onResponse(null, exception);
			}
			return;
		}

		WDTUrl.WDTUrlCallback onComplete = new WDTUrl.WDTUrlCallback()
		{
			@Override
			public void onSuccess(WDTUrl url, byte[] data)
			{
				JsonObject jsonResponse = WDTGsonUtils.jsonObjectFromData(data);
				if (jsonResponse != null) {
					mServerTypes = WDTGsonUtils.arrayForKey(jsonResponse, WDTPUSH_TYPES);
				}
				if (block != null) {
					block.onResponse(jsonResponse, null);
				}
			}

			@Override
			public void onFailure(WDTUrl url)
			{
				WDTLog.log("READ TYPES ERROR: " + url.getResponseMessage());
				if (block != null) {
					block.onResponse(null, url.getException());
				}
			}
		};

		String escapedDeviceId = WDTStringUtils.encodeUTF8(mDeviceId);
		String path = mAppPath.concat("/devices");
		String pathTypes = String.format("%s%s/%s/types", mBaseUrl, path, escapedDeviceId);
		WDTUrl url = initPushApiUrl("GET", pathTypes);
		mHttpClient.enqueue(url, onComplete);
	}

	/**
	 * PUTs the device's notification types with duplicates removed. On a reply with a matching
	 * apiVersion, the types array as passed in, duplicates included, becomes the cache.
	 */
	void updateTypes(JsonArray types, final WDTApiResponseBlock block)
	{
		if (mDeviceId == null) {
			if (block != null) {
				IOException exception = new IOException("The device ID is not set.");
				block.onResponse(null, exception);
			}
			return;
		}

		// turn json array into HashSet to eliminate duplicate values
		ArrayList<String> typesArray = WDTGsonUtils.arrayListFromJson(types);
		// The HashSet does not keep order, so ["a","b","a"] is sent as two entries in whatever
		// order the set yields.
		Set<String> typesSet = new HashSet<String>(typesArray);
		JsonArray uniqueTypesArray = WDTGsonUtils.jsonArrayFromSet(typesSet);

		JsonObject typesMap = new JsonObject();
		typesMap.add(WDTPUSH_TYPES, uniqueTypesArray);

		WDTUrl.WDTUrlCallback onComplete = new WDTUrl.WDTUrlCallback()
		{
			@Override
			public void onSuccess(WDTUrl url, byte[] data)
			{
				JsonObject jsonResponse = WDTGsonUtils.jsonObjectFromData(data);
				if (jsonResponse != null) {
					if (PUSH_API_VERSION.equals(WDTGsonUtils.stringForKey(jsonResponse, KEY_API_VERSION))) {
						mServerTypes = types;
					}
				}
				if (block != null) {
					block.onResponse(jsonResponse, null);
				}
			}

			@Override
			public void onFailure(WDTUrl url)
			{
				WDTLog.log("UPDATE TYPES ERROR: " + url.getResponseMessage());
				if (block != null) {
					block.onResponse(null, url.getException());
				}
			}
		};

		String escapedDeviceId = WDTStringUtils.encodeUTF8(mDeviceId);
		String path = mAppPath.concat("/devices");
		String pathTypes = String.format("%s%s/%s/types", mBaseUrl, path, escapedDeviceId);
		WDTUrl url = initPushApiUrl("PUT", pathTypes);
		url.setRequestBody(typesMap);
		mHttpClient.enqueue(url, onComplete);
	}

	/**
	 * GETs media for a region, passing it as the "region" parameter; a null region returns without
	 * calling the block.
	 */
	void readMedia(String regionCode, final WDTApiResponseBlock block)
	{
		if (regionCode == null) {
			return;
		}

		WDTUrl.WDTUrlCallback onComplete = new WDTUrl.WDTUrlCallback()
		{
			@Override
			public void onSuccess(WDTUrl url, byte[] data)
			{
				JsonObject jsonResponse = WDTGsonUtils.jsonObjectFromData(data);
				if (block != null) {
					block.onResponse(jsonResponse, null);
				}
			}

			@Override
			public void onFailure(WDTUrl url)
			{
				WDTLog.log("READ MEDIA ERROR: " + url.getResponseMessage());
				if (block != null) {
					block.onResponse(null, url.getException());
				}
			}
		};

		String path = mAppPath.concat("/media");
		String urlPath = String.format("%s%s", mBaseUrl, path);
		WDTUrl url = initPushApiUrl("GET", urlPath);
		url.addParameter("region", regionCode);
		mHttpClient.enqueue(url, onComplete);
	}

	/**
	 * Picks the list template by package name and staging flag; a package such as
	 * "com.example.alertfm" in production gets the production alertfm template with the station id
	 * filled in.
	 */
	private String urlForMediaAlerts(String stationIdentifier)
	{
		String urlString;
		// Requires mPackageName to be non-null, since endsWith is called on it.
		boolean isAlertFM = mPackageName.endsWith("alertfm");
		if (isAlertFM) {
			if (mUseStaging) {
				urlString = STAGING_URL_MEDIA_ALERTFM_LIST;
			}
			else {
				urlString = PROD_URL_MEDIA_ALERTFM_LIST;
			}
		}
		else {
			if (mUseStaging) {
				urlString = STAGING_URL_MEDIA_ALERT_LIST;
			}
			else {
				urlString = PROD_URL_MEDIA_ALERT_LIST;
			}
		}
		return String.format(urlString, stationIdentifier);
	}

	/**
	 * Same selection as urlForMediaAlerts, using the text templates, which take the alert id.
	 */
	private String urlForMediaAlertText(String alertIdentifier)
	{
		String urlString;
		boolean isAlertFM = mPackageName.endsWith("alertfm");
		if (isAlertFM) {
			if (mUseStaging) {
				urlString = STAGING_URL_MEDIA_ALERTFM_TEXT;
			}
			else {
				urlString = PROD_URL_MEDIA_ALERTFM_TEXT;
			}
		}
		else {
			if (mUseStaging) {
				urlString = STAGING_URL_MEDIA_ALERT_TEXT;
			}
			else {
				urlString = PROD_URL_MEDIA_ALERT_TEXT;
			}
		}
		return String.format(urlString, alertIdentifier);
	}

	/**
	 * Fetches the alert list for a tile through WDTUrl.request, outside the shared client queue
	 * and without the Authorization header. A reply that does not parse as a JSON object is
	 * reported as an IOException, not as a null result.
	 */
	public void getAlertListForTileId(String tileId, final WDTApiResponseBlock outResponse)
	{
		if (tileId == null) {
			if (outResponse != null) {
				outResponse.onResponse(null, new IOException("No tile ID provided in location dictionary."));
			}
			return;
		}

		WDTUrl.WDTUrlCallback onComplete = new WDTUrl.WDTUrlCallback()
		{
			@Override
			public void onSuccess(WDTUrl url, byte[] data)
			{
				String str = new String(data);
				JsonObject jsonResponse = WDTGsonUtils.jsonObjectFromString(str);
				if (outResponse != null) {
					outResponse.onResponse(jsonResponse, jsonResponse == null ? new IOException("The response could not be parsed.") : null);
				}
			}

			@Override
			public void onFailure(WDTUrl url)
			{
				if (outResponse != null) {
					outResponse.onResponse(null, url.getException());
				}
			}
		};

		String baseURL;
		if (mUseStaging) {
			baseURL = STAGING_URL_ALERT_LIST;
		}
		else {
			baseURL = PROD_URL_ALERT_LIST;
		}
		String urlString = String.format(baseURL, tileId);

		WDTUrl url = new WDTUrl("GET", urlString);
		url.request(onComplete);
	}

	/**
	 * Fetches one alert's text with the same request and error handling as getAlertListForTileId.
	 */
	public void getAlertTextForAlertId(String alertId, final WDTApiResponseBlock outResponse)
	{
		if (alertId == null) {
			if (outResponse != null) {
				outResponse.onResponse(null, new IOException("No alert ID provided in payload."));
			}
			return;
		}

		WDTUrl.WDTUrlCallback onComplete = new WDTUrl.WDTUrlCallback()
		{
			@Override
			public void onSuccess(WDTUrl url, byte[] data)
			{
				String str = new String(data);
				JsonObject jsonResponse = WDTGsonUtils.jsonObjectFromString(str);
				if (outResponse != null) {
					outResponse.onResponse(jsonResponse, jsonResponse == null ? new IOException("The response could not be parsed.") : null);
				}
			}

			@Override
			public void onFailure(WDTUrl url)
			{
				if (outResponse != null) {
					outResponse.onResponse(null, url.getException());
				}
			}
		};

		String baseURL;
		if (mUseStaging) {
			baseURL = STAGING_URL_ALERT_TEXT;
		}
		else {
			baseURL = PROD_URL_ALERT_TEXT;
		}
		String urlString = String.format(baseURL, alertId);

		WDTUrl url = new WDTUrl("GET", urlString);
		url.request(onComplete);
	}

	/**
	 * Fetches active alerts for a station from the URL chosen by urlForMediaAlerts, with the same
	 * unparsable-reply handling as the tile alert list.
	 */
	public void getCustomAlertListForStationId(String stationId, final WDTApiResponseBlock outResponse)
	{
		if (stationId == null) {
			if (outResponse != null) {
				outResponse.onResponse(null, new IOException("No station ID provided."));
			}
			return;
		}

		WDTUrl.WDTUrlCallback onComplete = new WDTUrl.WDTUrlCallback()
		{
			@Override
			public void onSuccess(WDTUrl url, byte[] data)
			{
				String str = new String(data);
				JsonObject jsonResponse = WDTGsonUtils.jsonObjectFromString(str);
				if (outResponse != null) {
					outResponse.onResponse(jsonResponse, jsonResponse == null ? new IOException("The response could not be parsed.") : null);
				}
			}

			@Override
			public void onFailure(WDTUrl url)
			{
				if (outResponse != null) {
					outResponse.onResponse(null, url.getException());
				}
			}
		};

		String urlString = urlForMediaAlerts(stationId);
		WDTUrl url = new WDTUrl("GET", urlString);
		url.request(onComplete);
	}

	/**
	 * Fetches one media alert's text from the URL chosen by urlForMediaAlertText.
	 */
	public void getCustomAlertTextForAlertId(String alertId, final WDTApiResponseBlock outResponse)
	{
		if (alertId == null) {
			if (outResponse != null) {
				outResponse.onResponse(null, new IOException("No alert ID provided."));
			}
			return;
		}

		WDTUrl.WDTUrlCallback onComplete = new WDTUrl.WDTUrlCallback()
		{
			@Override
			public void onSuccess(WDTUrl url, byte[] data)
			{
				String str = new String(data);
				JsonObject jsonResponse = WDTGsonUtils.jsonObjectFromString(str);
				if (outResponse != null) {
					outResponse.onResponse(jsonResponse, jsonResponse == null ? new IOException("The response could not be parsed.") : null);
				}
			}

			@Override
			public void onFailure(WDTUrl url)
			{
				if (outResponse != null) {
					outResponse.onResponse(null, url.getException());
				}
			}
		};

		String urlString = urlForMediaAlertText(alertId);
		WDTUrl url = new WDTUrl("GET", urlString);
		url.request(onComplete);
	}

	/** Resets the device ID. */
	public void forgetDevice()
	{
		// Also removes the stored id, so the next createDevice POSTs a new device and calls that
		// need an id report an error until then.
		setDeviceId(null);
	}

}
