/*
 * Drives Flurry sessions and events from the "flurry" section of the analytics config. initialize
 * stores the API key and the location flag. Each activity start and stop opens and closes a
 * session, and trackDictionary turns an event definition into a page view or a named event with
 * parameters. Nothing is sent until initialize has returned true.
 */
package com.valteno.android.common.analytics;

import android.app.Activity;
import android.location.Criteria;

import com.flurry.android.FlurryAgent;
import com.valteno.android.common.extras.WDTJsonMap;

import java.util.HashMap;

public class WDTFlurryAnalytics extends WDTAnalyticsTracker {
	
	
	private static final String VENDOR_ID = "flurry";
	
	private static final String KEY_APIKEY = "apiKey";
	private static final String KEY_REPORTLOCATION = "reportLocation";
	
	private static final String KEY_LOGTYPE = "logType";
	private static final String KEY_EVENTNAME = "eventName";
	private static final String KEY_PARAMETERS = "parameters";
	
	private String mApiKey;
	private boolean mTrackLocation = false;
	

	@Override
	public boolean initialize(WDTJsonMap inAnalyticsMap) {
		mTrackerConfig = inAnalyticsMap.getJsonMap(VENDOR_ID);
		// Success needs both a "flurry" section and an "apiKey" entry.
		mInitialized = (mTrackerConfig != null);

		if(mInitialized) {
			mApiKey = mTrackerConfig.getString(KEY_APIKEY);
			mTrackLocation = mTrackerConfig.getBoolean(KEY_REPORTLOCATION);

			mInitialized = (mApiKey != null);
		}
		
		return mInitialized;
	}

	@Override
	public String getVendorId() {
		return VENDOR_ID;
	}
	
	@Override
	public void onActivityStart(Activity inActivity) {
		if(mInitialized) {			
			// Coarse location criteria are set before the session starts, and only when
			// "reportLocation" was true.
			if(mTrackLocation) {
				Criteria reportCriteria = new Criteria();
				reportCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
				FlurryAgent.setLocationCriteria(reportCriteria);  
				FlurryAgent.setReportLocation(true);
			}
			FlurryAgent.onStartSession(inActivity, mApiKey);
		}
	}
	
	@Override
	public void onActivityStop(Activity inActivity) {		
		if(mInitialized) {
			FlurryAgent.onEndSession(inActivity);
		}
	}
	
	public void trackPage() {
		if(mInitialized) {
			FlurryAgent.onPageView();
		}
	}
	
	private void trackEvent(String inEventName, WDTJsonMap inParameters) {
		HashMap<String, String> paramMap = inParameters.toHashMapWithStringValues();	
		// An empty parameter map is logged as a bare event name rather than with an empty map.
		if(paramMap.size() > 0) {
			FlurryAgent.logEvent(inEventName, paramMap);
		}
		else {
			FlurryAgent.logEvent(inEventName);
		}
	}
	
	@Override
	public void trackDictionary(WDTJsonMap inEventMap, WDTJsonMap inCustomFields) {
		if(mInitialized) {
			String trackType = inEventMap.getString(KEY_LOGTYPE);
			// logType "page" ignores eventName and parameters and only counts a page view; "event"
			// uses both; any other type sends nothing.
			String eventName = inEventMap.getString(KEY_EVENTNAME);
			WDTJsonMap parameters = inEventMap.getJsonMap(KEY_PARAMETERS);

			// Platform replacement
			eventName = eventName.replace("/$platform/", "/Android/");

			// Custom fields replacement
			eventName = addCustomFields(inCustomFields, eventName);
			// With the manager's non-null variables, a missing "parameters" entry becomes an empty
			// map here, so the event is logged without parameters.
			parameters = addCustomFields(inCustomFields, parameters);
			
			if(trackType.equals(KEY_PAGE)) {
				trackPage();
			}
			else if (trackType.equals(KEY_EVENT)) {
				trackEvent(eventName, parameters);
			}
		}
	}

}
