package com.valteno.android.common.location;

import android.location.Location;

/**
 * Interface for notifications sent by the WDTLocationTracker to registered listeners.
 *
 */
public interface WDTLocationTrackerListener {

	/**
	 * Delivers a callback to interested listeners when a new location with better accuracy 
	 * than the last location is found.
	 * @param inLocation	The location with better accuracy than the one we received before.
	 * @param inPreviousLocation	The last better than location we had.
	 */
	public void locationDidUpdate(Location inLocation, Location inPreviousLocation);
}
