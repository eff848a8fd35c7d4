/*
 * Keeps one shared record of the device's location: a platform LocationListener fed by the network
 * and GPS providers hands each fix to updateLocation, which stores the latest and the accepted
 * fix, notifies an optional transient listener, and sends local broadcasts when the accepted fix
 * or its tile changes. startUpdating first calls stopUpdating and then chooses foreground provider
 * updates or background polling, where a repeating AlarmManager broadcast fires at an interval
 * taken from preferences and resources. Transient fixes reuse the same listener object without
 * disturbing foreground tracking. Provider errors, and in DEMO builds every fix, are written to a
 * log file on external storage.
 */
package com.valteno.android.common.location;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.utils.WDTBuildInfo;
import com.valteno.android.common.utils.WDTDateUtils;
import com.valteno.android.common.utils.WDTDeviceUtils;
import com.valteno.android.common.utils.WDTFileUtils;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.common.utils.WDTLocationUtils;
import com.valteno.android.common.utils.WDTResourceUtils;
import com.valteno.android.weatherradio.service.location.WDTAlarmManagerReceiver;
import com.valteno.android.weatherradio.service.location.WDTLocationReceiver;
import com.valteno.android.weatherradio.service.location.WDTLocationService;

import java.io.File;
import java.util.Date;

/**
 * Tracks actual location, and updates software about current location based on 
 * application state.  Notifies listeners when location changes.
 *
 */
public final class WDTLocationTracker {

	// Minimum distance and time between location updates.
	private static final int DISTANCE_FILTER = 500; // 500 meters
	private static final int UPDATE_INTERVAL = WDTDateUtils.MILLIS_PER_SECOND * 30; // 30 seconds

	//////////////////
	// Singleton
	//////////////////
	private static WDTLocationTracker sInstance;
	
	/**
	 * Creation and initInstance both run inside the class lock, so no caller sees the instance
	 * before the LocationManager and the seeded locations are set.
	 */
	public static synchronized WDTLocationTracker getInstance() {
		if (sInstance == null) {
			sInstance = new WDTLocationTracker();
			sInstance.initInstance();
		}
		return sInstance;
	}
	
	//////////////////
	// Properties (and property accessors, if needed).
	//////////////////
	private Location mLastReportedLocation;
	/**
	 * mLastReportedLocation holds every non-null fix received whatever its quality, while this
	 * field holds only fixes that passed isBetterLocation and serves as the baseline for the next
	 * comparison.
	 */
	private Location mLastAcceptedLocation;
	/**
	 * Null until the first accepted fix and again after a null update; a change here triggers the
	 * NAME_CURRENTLOCATION_TILE broadcast.
	 */
	private String mCurrentLocationTile; 
	/**
	 * Set only by startTransientFix and cleared by stopTransientFix; foreground tracking alone
	 * does not notify anyone through it.
	 */
	private WDTLocationTrackerListener mListener;
	private LocationManager mLocationManager = null;
	private String mLastError;
	/**
	 * Each flag is set by its own start method and cleared by its stop method; stopUpdating checks
	 * foreground first and stops only one mode, so at most one is expected to be active.
	 */
	private boolean mForegroundTracking;
	private boolean mBackgroundPolling;
	/**
	 * Kept so that stopBackgroundPolling cancels the same alarm that startBackgroundPolling
	 * scheduled.
	 */
	private PendingIntent mPendingIntent;

	//////////////////
	// Private constructor
	//////////////////
	/**
	 * Default constructor (private). Prevents instantiation.
	 */
	private WDTLocationTracker() {
		super();
	}

	/**
	 * Both locations are seeded from the last best known fix so the first incoming fix is judged
	 * against something real; the tile is not seeded, so the first accepted fix always broadcasts
	 * it.
	 */
	private void initInstance() {
		
		Context ctx = WDTBaseApplication.getInstance().getApplicationContext();
		mLocationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		mForegroundTracking = false;
		mBackgroundPolling = false;
		
		if (WDTLocationUtils.isAvailable()) {
			mLastReportedLocation = WDTLocationUtils.getLastBestLocation();
			mLastAcceptedLocation = mLastReportedLocation;
		}
	}
	
	public String currentLocationTile() {
		return mCurrentLocationTile;
	}

	public Location lastAcceptedLocation() {
		return mLastAcceptedLocation;
	}
	
	public String lastErrorString() {
		return mLastError;
	}
	
	/**
	 * A new Exception is built on each call; its message may be null after an AVAILABLE status or
	 * empty after a fix arrives.
	 */
	public Exception lastErrorException() {
		return new Exception(mLastError);
	}

	///////////////////////////
	// Public Methods
	///////////////////////////
	public void setLastError(String inErrMessage) {
		mLastError = inErrMessage;
		// Unlike logLocation, this write is not limited to DEMO builds, so every provider status
		// change appends a line, including "null" for an AVAILABLE status.
		writeToExternalLocationLogFileAndClose("\nError in receiver: " + mLastError + "\n");
	}
	
	/**
	 * Update the tracker with the current location. The listener is notified when the fix is better
	 * than the last accepted one; local broadcasts are sent when the accepted location or its tile changes.
	 * A null location clears the tracked state.
	 * @param inLocation
	 */
	public void updateLocation(Location inLocation) {

		if (inLocation != null) {
			
			mLastReportedLocation = inLocation;
			
			// The listener receives the old accepted fix as the previous location because it is
			// called before mLastAcceptedLocation is replaced.
			if (WDTLocationUtils.isBetterLocation(inLocation, mLastAcceptedLocation)) {
				if (mListener != null) {
					mListener.locationDidUpdate(inLocation, mLastAcceptedLocation);
				}
				// When the new fix equals the stored one, neither the accepted location nor the
				// tile changes and no broadcast is sent.
				if (!inLocation.equals(mLastAcceptedLocation)) {
					mLastAcceptedLocation = inLocation;
					WDTIntentUtils.broadcastLocalMessage("lastAcceptedLocation");
					String currentLocTile = WDTTileHelper.getTileNameForLatLon((float) inLocation.getLatitude(), (float) inLocation.getLongitude());
					// The null check makes the first accepted fix after startup or a reset always
					// broadcast its tile.
					if (mCurrentLocationTile == null ||
							!currentLocTile.equals(mCurrentLocationTile)) {
						mCurrentLocationTile = currentLocTile;
						WDTIntentUtils.broadcastLocalMessage(WDTTileHelper.NAME_CURRENTLOCATION_TILE);
					}
				}
			}
		} else {
			// A null update clears all tracked state, so the next fix is compared against a null
			// baseline and re-broadcasts its tile.
			mCurrentLocationTile = null;
			mLastAcceptedLocation = null;
			mLastReportedLocation = null;
		}

		// Every call is logged, including null and rejected fixes, but logLocation writes only in
		// DEMO builds.
		logLocation(inLocation, "");
	}

	///////////////////
	// Private helpers
	///////////////////
	private void logLocation(Location inLocation, String inErrMessage) {
		if (WDTBuildInfo.DEMO) {
			// updateLocation passes an empty message, so each entry starts with a bare line break,
			// then the time of logging, which can differ from the fix time logged below.
			StringBuilder lineToLog = new StringBuilder(inErrMessage + "\r\n");
			lineToLog.append(new Date().toString() + " )");
			if (inLocation != null) {
				String locationInfo = "Time: " + WDTDateUtils.getLocalizedTime(inLocation.getTime(), "%b %e, %Y %l:%M %p") +
						"; Provider: " + inLocation.getProvider() + "; Latitude: " + inLocation.getLatitude() +
						"; Longitude: " + inLocation.getLongitude() + "; Altitude: " + inLocation.getAltitude() +
						"; Accuracy: " + inLocation.getAccuracy() + "; Bearing: " + inLocation.getBearing();

				lineToLog.append(locationInfo);				

				// The tile is recomputed here so the log shows the tile even for fixes that were
				// not accepted.
				String currentLocTile = WDTTileHelper.getTileNameForLatLon((float) inLocation.getLatitude(), (float) inLocation.getLongitude());
				lineToLog.append("; Tile: " + currentLocTile);

			}
			lineToLog.append("\r\n\r\n");

			writeToExternalLocationLogFileAndClose(lineToLog.toString());
		}
	}
	
	private void writeToExternalLocationLogFileAndClose(String inLogString) {

		// Logging silently does nothing unless external storage is both available and writable;
		// the file is named after the application package and sits at the root of external
		// storage.
		if ((WDTDeviceUtils.getExternalStorageAvailable()) &&
				(WDTDeviceUtils.getExternalStorageWritable()))	{

			File sdCard = Environment.getExternalStorageDirectory();
			String fileName = WDTBaseApplication.getInstance().getPackageName() + ".location.log";
			File logFile = new File (sdCard, fileName);
			WDTFileUtils.writeToExternalFileAndClose(logFile, inLogString);
		}
	}

	///////////////////
	// Foreground and Background Tracking
	///////////////////
	public void startUpdating(boolean inForeground) {
		// Stopping first keeps a mode switch from leaving foreground updates and alarms running
		// together; if location is unavailable, the tracker stays stopped.
		stopUpdating();

		if (WDTLocationUtils.isAvailable()) {
		
			if (inForeground) {
				startForegroundTracking();
			} else {
				startBackgroundPolling();
			}
		}
	}
	
	public void stopUpdating() {

		if (mForegroundTracking) {
			stopForegroundTracking();
		} else if(mBackgroundPolling) {
			stopBackgroundPolling();
		}
	}
	
    /**
     * Start the Location Tracker managing user location
     */
	private void startForegroundTracking() {
		// The flag is set even when neither provider is enabled, so stopForegroundTracking still
		// removes updates and saves the last location.
		mForegroundTracking = true;
		
		// Both providers feed the same listener; isBetterLocation in updateLocation decides which
		// of their fixes are accepted.
		if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, UPDATE_INTERVAL, DISTANCE_FILTER, mLocationListener);
		}
		if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {			
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL, DISTANCE_FILTER, mLocationListener);
		}
	}
	
    /**
     * Stop the Location Tracker.
     */
	private void stopForegroundTracking() {
		if(mForegroundTracking) {
			mLocationManager.removeUpdates(mLocationListener);
			// The accepted location is saved to preferences each time foreground tracking stops.
			writeLastLocationToDefaults();
			mForegroundTracking = false;
		}
	}

    /**
     * Start the Location Tracker listening for current location updates for a specific purpose.
     */
	public void startTransientFix(WDTLocationTrackerListener inListener) {
		mListener = inListener;
		
		// Keep on updating the location even if we have a valid location already.
		if (!mForegroundTracking) {
			// Each provider is requested only if it is enabled.
			if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, UPDATE_INTERVAL, DISTANCE_FILTER, mLocationListener);
			}
			if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {			
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL, DISTANCE_FILTER, mLocationListener);
			}
		}
	}
	
    /**
     * Stop the Location Tracker.
     */
	public void stopTransientFix() {
		mListener = null;
		
		// Only remove updates if we were not previously foreground tracking
		if (!mForegroundTracking) {
			// removeUpdates drops both providers at once, which is skipped during foreground
			// tracking so that tracking keeps running.
			mLocationManager.removeUpdates(mLocationListener);
		}
	}

	//////////////////
	// Background polling
	//////////////////
	private void startBackgroundPolling() {

		// Don't re-start background polling that's already running
		if (mBackgroundPolling) return;
		
		// Return early if tracking is not enabled
		if (!WDTPrefs.booleanForKey("backgroundTracking"))
			return;

		// The polling intervals are integer resources looked up by name and read as minutes.
		Integer shortIntervalMins = (Integer)WDTResourceUtils.getResourceByName("locationPollingIntervalShort", "integer");
		Integer mediumIntervalMins = (Integer)WDTResourceUtils.getResourceByName("locationPollingIntervalMedium", "integer");
		Integer longIntervalMins = (Integer)WDTResourceUtils.getResourceByName("locationPollingIntervalLong", "integer");

		// Preference value 0, also the default, selects the long interval, 1 the medium one, and
		// any other value the short one; for example, 2 falls to the default branch.
		int criteriaVal = WDTPrefs.integerForKeyWithDefault("backgroundTrackingAccuracy", 0);
		int timer;
		switch (criteriaVal) {
			case 0: timer = longIntervalMins * WDTDateUtils.MILLIS_PER_MINUTE; break;
			case 1: timer = mediumIntervalMins * WDTDateUtils.MILLIS_PER_MINUTE; break;
			default: timer = shortIntervalMins * WDTDateUtils.MILLIS_PER_MINUTE; break;
		}
		
		Intent intent = new Intent(WDTBaseApplication.getInstance(), WDTAlarmManagerReceiver.class);	
		// The alarm broadcast targets WDTAlarmManagerReceiver and carries a second intent for
		// WDTLocationReceiver in the WDTLocationService.EXTRA_INTENT extra.
		intent.putExtra(WDTLocationService.EXTRA_INTENT, new Intent(WDTBaseApplication.getInstance(), WDTLocationReceiver.class));
		// Request code 2 with FLAG_CANCEL_CURRENT replaces any earlier matching pending intent, so
		// only the stored one stays live.
		mPendingIntent = PendingIntent.getBroadcast(WDTBaseApplication.getInstance(), 2, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager)WDTBaseApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
		
		// The first alarm fires at once, counted on the elapsed-realtime clock, then repeats every
		// timer milliseconds and wakes the device.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,  SystemClock.elapsedRealtime(), timer, mPendingIntent);
		// The flag is set only after scheduling, so either early return above leaves polling
		// marked as stopped.
		mBackgroundPolling = true;
	}

	private void stopBackgroundPolling() {
		AlarmManager alarmManager = (AlarmManager)WDTBaseApplication.getInstance().getSystemService(Context.ALARM_SERVICE);

		// Cancel alarms
		alarmManager.cancel(mPendingIntent);
		mBackgroundPolling = false;
	}
	
	/**
	 * Running services are matched by class name against WDTLocationService.LOCK_NAME_STATIC; any
	 * match makes the result true.
	 */
	public boolean isLocationServiceRunning() {
		ActivityManager manager = (ActivityManager) WDTBaseApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE); 
		boolean running = false;
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (WDTLocationService.LOCK_NAME_STATIC.equals(service.service.getClassName())) {
				running = true;
			}
		}
		return running;
	}
	
	///////////////////////////
	// Private Methods
	///////////////////////////
	private final void writeLastLocationToDefaults() {
		
		// With no accepted fix, 0,0 is stored; longitude goes under "lastLocationX" and latitude
		// under "lastLocationY", and synchronize runs after both writes.
		float userLon = 0;
		float userLat = 0;
		if (mLastAcceptedLocation != null) {
			userLon = (float)mLastAcceptedLocation.getLongitude();
			userLat = (float)mLastAcceptedLocation.getLatitude();
		}
		
		WDTPrefs.setFloatForKey(userLon, "lastLocationX");
		WDTPrefs.setFloatForKey(userLat, "lastLocationY");
		WDTPrefs.synchronize();
	
	}

	// Receiver that updates the Map location
	LocationListener mLocationListener = new LocationListener() {

		public void onLocationChanged(Location inLocation) {
			// location updated
			updateLocation(inLocation);
			// A fix clears the error string directly, bypassing setLastError, so nothing is logged
			// for the clear.
			mLastError = "";
		}

		public void onStatusChanged(String inProvider, int inStatus, Bundle extras) {
			StringBuilder errorBuilder = new StringBuilder();

			// An unknown provider name adds no subject, leaving just the status phrase.
			if (inProvider.equals(LocationManager.NETWORK_PROVIDER)) {
				errorBuilder.append("The network provider ");
			} else if (inProvider.equals(LocationManager.GPS_PROVIDER)) {
				errorBuilder.append("The GPS provider ");
			}

			switch (inStatus) {
			case LocationProvider.OUT_OF_SERVICE:
				errorBuilder.append("is out of service.");
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				errorBuilder.append("is temporarily unavailable.");
				break;
			case LocationProvider.AVAILABLE:
				// A null builder marks the AVAILABLE status, so setLastError stores null; any
				// unlisted status leaves only the provider prefix as the message.
				errorBuilder = null;
				break;
			default: // do nothing
			}

			String errMessage = errorBuilder != null ? errorBuilder.toString() : null;
			setLastError(errMessage);

		}

		public void onProviderEnabled(String inProvider) {
			// not used
		}

		public void onProviderDisabled(String inProvider) {
			// not used
		}
	};
	
	
}
