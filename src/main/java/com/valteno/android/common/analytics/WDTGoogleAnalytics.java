/*
 * Sends Google Analytics views and events described by the "gan" section of the analytics config.
 * initialize gets the shared GoogleAnalytics instance, creates a tracker for "propertyID" and sets
 * custom dimensions, with debug mode following WDTBuildInfo.DEMO. Application resume starts a new
 * session. trackDictionary picks a view or an event from the "track" entry.
 */
package com.valteno.android.common.analytics;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.common.utils.WDTBuildInfo;

import java.util.Set;

/**
 * Supports tracking using Google Analytics.
 */
public class WDTGoogleAnalytics extends WDTAnalyticsTracker {
	
	private static final String VENDOR_ID = "gan";
	
	private static final String KEY_PROPERTYID = "propertyID";
	private static final String KEY_ACTIONNAME = "actionName";
	private static final String KEY_LABELNAME = "labelName";
	private static final String KEY_VALUE = "value";
	private static final String KEY_CUSTOM_VARIABLES = "customVariables";
	
	private GoogleAnalytics mGanInstance;
	private Tracker mGanTracker;
	
	
	@Override
	public boolean initialize(WDTJsonMap inAnalyticsMap) {
		mTrackerConfig = inAnalyticsMap.getJsonMap(VENDOR_ID);
		// Success depends only on the "gan" section being present.
		mInitialized = (mTrackerConfig != null);
			
		if(mInitialized) {
			
			// Determine configuration
			mGanInstance = GoogleAnalytics.getInstance(WDTBaseApplication.getInstance());
			mGanInstance.setDebug(WDTBuildInfo.DEMO);
			
			String propertyId = mTrackerConfig.getString(KEY_PROPERTYID);
			mGanTracker = mGanInstance.getTracker(propertyId);
			
			WDTJsonMap customVariables = mTrackerConfig.getJsonMap(KEY_CUSTOM_VARIABLES);
			if(customVariables != null) {					
				Set<String> vendorKeys = customVariables.keySet();
				
				// Dimension indexes start at 1 and follow the key set's iteration order, e.g. two
				// custom variables become dimensions 1 and 2; only the values are sent, not the
				// key names.
				int keyIndex = 0;
				for(String key : vendorKeys) {
					mGanTracker.setCustomDimension(++keyIndex, customVariables.getString(key));					
				}
			}
		}
		
		return mInitialized;
	}
	
	@Override
	public String getVendorId() {
		return VENDOR_ID;
	}
	
	@Override
	public void onApplicationResume(Context inAppContext) {
		if(mInitialized) {
			mGanTracker.setStartSession(true);
		}
	}
	
	@Override
	public void onApplicationSuspend(Context inAppContext) {
		if(mInitialized) {
			
		}
	}
	
	@Override
	public void trackDictionary(WDTJsonMap inEventMap, WDTJsonMap inCustomFields) {
		if(mInitialized) {
			// Custom-field substitution runs over the values of the event definition before any
			// field is read.
			WDTJsonMap map = addCustomFields(inCustomFields, inEventMap);

			String trackType = (String)map.get(KEY_TRACK);
			if(trackType.equals(KEY_PAGE)) {
				String pageName = (String)map.get(KEY_PAGENAME);
				mGanTracker.sendView(pageName);
			}
			else if(trackType.equals(KEY_EVENT)) {
				String eventName = (String)map.get(KEY_EVENTNAME);
				String actionName = (String)map.get(KEY_ACTIONNAME);
				String labelName = (String)map.get(KEY_LABELNAME);
				// "value" is optional: without that key the event is sent with a null value.
				Long value = map.has(KEY_VALUE) ? map.getLong(KEY_VALUE) : null;
				mGanTracker.sendEvent(eventName, actionName, labelName, value);
			}
		}
	}

}
