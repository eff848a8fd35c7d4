package com.valteno.android.common.networking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.location.WDTLocationTracker;
import com.valteno.android.common.location.WDTTileHelper;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.utils.WDTBuildInfo;
import com.valteno.android.common.utils.WDTDateUtils;
import com.valteno.android.common.utils.WDTDeviceUtils;
import com.valteno.android.common.utils.WDTFileUtils;
import com.valteno.android.common.utils.WDTIntentUtils;

import java.io.File;
import java.util.Date;

/**
 * Process-wide reporter that sends the device location to the server when tracking or the accepted
 * location changes.
 */
public final class WDTLocationReporter {

    public static final String MSG_BACKGROUND_TRACKING = "backgroundTracking";
    public static final String MSG_LASTACCEPTED_LOCATION = "lastAcceptedLocation";

	//------------------------------------------------------
	//Members
	//------------------------------------------------------
    private PrivateReceiver mReceiver;
	private Location mLastReportedLocation;
	private static WDTLocationReporter sInstance;

	//------------------------------------------------------
	//Init/Reset
	//------------------------------------------------------

    /**
     * Singleton
     *
     */
    private WDTLocationReporter() {

        // Intentional Blank

	}

    /**
     * Singleton accessor
     * @return
     */
    public synchronized static WDTLocationReporter getInstance() {

        // Synchronized, so only one instance is created and its receiver is registered once.
        if (sInstance == null) {

            sInstance = new WDTLocationReporter();
            sInstance.initInstance();

        }

        return sInstance;

    }

    /**
     * Initializes the new instance.
     */
    private void initInstance() {

        mReceiver = new PrivateReceiver();
        // The application context is used so that the registration is not tied to an activity's
        // lifetime.
        mReceiver.register(WDTBaseApplication.getInstance().getApplicationContext());

    }

    /**
     * LocalBroadcastManager delivers to this receiver on the main thread, and only broadcasts from
     * inside this app.
     */
    class PrivateReceiver extends BroadcastReceiver {
        public void register(Context inContext) {

            IntentFilter filter = new IntentFilter(WDTIntentUtils.fullActionName(MSG_BACKGROUND_TRACKING));
            filter.addAction(WDTIntentUtils.fullActionName(MSG_LASTACCEPTED_LOCATION));

            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance( inContext );
            broadcastManager.registerReceiver(this, filter);

        }
        public void unregister(Context inContext) {

            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance( inContext);
            broadcastManager.unregisterReceiver(this);

        }

        /**
         * Broadcast receiver method.
         *
         * @param inContext
         * @param inIntent
         */
        @Override
        public void onReceive(Context inContext, Intent inIntent) {

            String action = inIntent.getAction();
            // These action names must match the ones registered in the filter.
            if (action.equals(WDTIntentUtils.fullActionName(MSG_BACKGROUND_TRACKING))) {

                onBackgroundTrackingChanged();

            } else if (action.equals(WDTIntentUtils.fullActionName(MSG_LASTACCEPTED_LOCATION))) {

                onLocationChanged();

            }

        }

        private void onBackgroundTrackingChanged() {

            reportLocation();

        }

        private void onLocationChanged() {

            reportLocation();

        }

    }

	//------------------------------------------------------
	//Methods
	//------------------------------------------------------

    /**
     * Reports the device's location to the server. If background tracking is off,
     * reports nil values (0,0).
     *
     * To prevent duplicates, mLastReportedLocation is updated by this method
     * and checked to see if the latest location needs reporting. Only if the
     * latest loocation is in a different "tile" than the last reported
     * location should the new location be reported.
     */
    private void reportLocation() {

        // Extract last accepted, if != null
        Location newLocation =
            WDTLocationTracker.getInstance().lastAcceptedLocation() != null ?
            WDTLocationTracker.getInstance().lastAcceptedLocation() : new Location(LocationManager.PASSIVE_PROVIDER);

        // Opted out of location reporting?
        if (!WDTPrefs.booleanForKey(MSG_BACKGROUND_TRACKING)) {

            // Opting out reports (0,0) in place of the real position.
            newLocation = new Location(LocationManager.PASSIVE_PROVIDER);
            newLocation.setLatitude(0);
            newLocation.setLongitude(0);

        }

        // Check if new location needs update
        boolean newLocationNeedsUpdate = true;
        // The first report always goes out. After that a location is sent only when its tile name
        // differs from that of the last reported one. After opting out, repeated reports of (0,0)
        // fall in one tile and are sent only once.
        if (mLastReportedLocation != null) {

            String newTile = WDTTileHelper.getTileNameForLocation(newLocation);
            String oldTile = WDTTileHelper.getTileNameForLocation(mLastReportedLocation);
            // A location still in the same tile is dropped, even if it moved within that tile.
            newLocationNeedsUpdate = newTile.equals(oldTile) == false;

        }

        // Update if needed
        if (newLocationNeedsUpdate == true) {

            // This passes an empty message, so the log entry starts with a bare line break.
            logLocation(newLocation, "");

            // Notify server of changes
            WDTMASManager.getInstance().updateDeviceLocation(newLocation);

            // Update internal cache
            mLastReportedLocation = newLocation;

        }

    }

	/**
	 * This method is called to append each location created to the location log for debugging and testing.
	 * This will only write to the file if the DEMO flag is set.
     *
	 * @param inLocation: location to save to the file.
	 * @param inErrMessage: message (error) to print to file.
	 */
	private void logLocation(Location inLocation, String inErrMessage) {

		// only do this for the DEMO build.
		if (WDTBuildInfo.DEMO) {

			StringBuilder lineToLog = new StringBuilder();

			// line to identify (print) to log file including title time and date
			lineToLog.append(inErrMessage + "\r\n");
			// Each entry is the message line, then the current date followed by " )", then the
			// location details.
			lineToLog.append(new Date().toString() + " )");

			// Each entry ends with a blank line that separates it from the next.
			if (inLocation != null) {

				// time and latest location
				String currentLocationLogString = "Time: " + WDTDateUtils.getLocalizedTime(inLocation.getTime(), "%b %e, %Y %l:%M %p") +
						"; Provider: " + inLocation.getProvider() +
						"; Latitude: " + inLocation.getLatitude() +
						"; Longitude: " + inLocation.getLongitude() +
						"; Altitude: " + inLocation.getAltitude() +
						"; Accuracy: " + inLocation.getAccuracy() +
						"; Bearing: " + inLocation.getBearing();
				lineToLog.append(currentLocationLogString);

				// tile for current location.
				String currentLocTile = WDTTileHelper.getTileNameForLocation(inLocation);
				lineToLog.append("; Tile: " + currentLocTile);

			}

			// append new location to the file, then close it.
			lineToLog.append("\r\n\r\n");
			writeToExternalLocationLogFileAndClose(lineToLog.toString());

		}

	}

	/**
	 * Writes the log file to external storage, if available. This method also checks to ensure
	 * external storage is both available and writable for the app; if not, no action is taken.
     *
	 * Note: can only write to external storage if app has write permission
	 *   <uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE"/>
	 * @param inLogString
	 */
	private void writeToExternalLocationLogFileAndClose(String inLogString) {

		if (WDTDeviceUtils.getExternalStorageAvailable() && WDTDeviceUtils.getExternalStorageWritable()) {

			// get root path for external storage.
			File root = Environment.getExternalStorageDirectory();
			// The file "<package name>.location.log" sits at the root of external storage. Each
			// call hands this text to WDTFileUtils for the same file.
			String filename = WDTBaseApplication.getInstance().getPackageName() + ".location.log";
			File externalLocationLog = new File(root, filename);

			WDTFileUtils.writeToExternalFileAndClose(externalLocationLog, inLogString);

		}

	}

}
