/*
 * Reports page states and events to the Adobe measurement library using the "omniture" section of
 * the analytics config. initialize requires a report suite ID and a tracking server. configure
 * then sets up the shared measurement instance with the application context, debug logging for
 * demo builds and persistent context data. Activity start and stop go to the shared instance.
 * trackDictionary substitutes custom fields into the "appState" name and the "contextData" map,
 * then sends them as context data or as numbered eVar, prop, hier and list variables, depending on
 * mUseContextData.
 */
package com.valteno.android.common.analytics;

import android.app.Activity;
import android.content.Context;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.common.utils.WDTBuildInfo;
import com.valteno.android.common.utils.WDTStringUtils;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supports tracking using Omniture Analytics (Adobe).
 */
public class WDTOmnitureAnalytics extends WDTAnalyticsTracker {
	
	private static final String VENDOR_ID = "omniture";
	
	private static final String KEY_REPORT_SUITEID = "suiteID";
	private static final String KEY_TRACKING_SERVER = "trackingServer";
	
	private static final String KEY_CONTEXTDATA = "contextData";
	private static final String KEY_PERSISTENT_DATA = "persistentData";
	private static final String KEY_APPSTATE = "appState";

	private static final String VARIABLE_EVAR = "eVar";
	private static final String VARIABLE_PROP = "prop";
	private static final String VARIABLE_HIER = "hier";
	private static final String VARIABLE_LISTVAR = "list";
	private static final String VARIABLE_CHANNEL = "channel";
	
	private ADMS_Measurement mMeasure;
	
	private String mReportSuiteId;
	private String mTrackingServer;
	/**
	 * Selects trackUsingContextData or trackUsingVariables in trackDictionary; initialize sets it
	 * to false.
	 */
	private boolean mUseContextData;
	
	@Override
	public boolean initialize(WDTJsonMap inAnalyticsMap) {

		mTrackerConfig = inAnalyticsMap.getJsonMap(VENDOR_ID);
		mUseContextData = false;
				
		if(mTrackerConfig != null) {

			mReportSuiteId = (String)mTrackerConfig.get(KEY_REPORT_SUITEID);
			mTrackingServer = (String)mTrackerConfig.get(KEY_TRACKING_SERVER);
		}
		
		// Both suiteID and trackingServer must pass WDTStringUtils.isValid; configure runs only
		// when all three checks hold.
		mInitialized = (mTrackerConfig != null)
				&& WDTStringUtils.isValid(mReportSuiteId)
				&& WDTStringUtils.isValid(mTrackingServer);
		if(mInitialized) {
			configure();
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
			// The shared instance is fetched with the activity on each call rather than through
			// mMeasure.
			ADMS_Measurement measurement = ADMS_Measurement.sharedInstance(inActivity);
			measurement.startActivity(inActivity);			
		}
	}
	
	@Override
	public void onActivityStop(Activity inActivity) {
		if(mInitialized) {
			ADMS_Measurement measurement = ADMS_Measurement.sharedInstance(inActivity);
			measurement.stopActivity();
		}
	}
	
	private void configure() {
		Context context = WDTBaseApplication.getInstance();
		mMeasure = ADMS_Measurement.sharedInstance(context);
		mMeasure.configureMeasurement(mReportSuiteId, mTrackingServer);
		if(WDTBuildInfo.DEMO) {
			mMeasure.setDebugLogging(true);
		}
		
		// Set persistent context data
		JSONObject persistentData = mTrackerConfig.getJSONObject(KEY_PERSISTENT_DATA);
		// A missing "persistentData" object leaves persistent context data unset. A JSONException
		// while wrapping it is ignored, and initialize still reports success.
		if (persistentData != null) {
			try {
				WDTJsonMap persistentDataMap = new WDTJsonMap(persistentData);
				configurePersistentContextData(persistentDataMap);
			} catch (JSONException e) {
			}
		}
	}
	
	/**
	 * Copies every key and value unchanged into a Hashtable and passes the whole table to
	 * setPersistentContextData in one call.
	 */
	private void configurePersistentContextData(WDTJsonMap inPersistentVars) {
		Hashtable<String, Object> contextData = new Hashtable<String, Object>();
		
		Set<String> allKeys = inPersistentVars.keySet();
		for (String keyString : allKeys) {
			contextData.put(keyString, inPersistentVars.get(keyString));
		}
		
		mMeasure.setPersistentContextData(contextData);
	}
	
	private void configurePersistentVariables(WDTJsonMap inPersistentVars) {
		Set<String> allKeys = inPersistentVars.keySet();
		for (String keyString : allKeys) {
			String[] trackComponents = keyString.split("(?<=\\p{L})(?=\\d)");
			String trackingVar = trackComponents[0].toLowerCase(Locale.US);
			int varNum;
			if (trackComponents.length > 1) {
				varNum = Integer.valueOf(trackComponents[1]);
			} else {
				varNum = 0;
			}
			
			if (WDTStringUtils.isValid(trackingVar)) {
				String value = (String)inPersistentVars.get(keyString);
				if (trackingVar.equalsIgnoreCase(VARIABLE_EVAR)) {
					mMeasure.setEvar(varNum, value);
				} else if (trackingVar.equalsIgnoreCase(VARIABLE_PROP)) {
					mMeasure.setProp(varNum, value);
				} else if (trackingVar.equalsIgnoreCase(VARIABLE_HIER) || trackingVar.equalsIgnoreCase("heir")) {
					mMeasure.setHier(varNum, value);
				} else if (trackingVar.equalsIgnoreCase(VARIABLE_LISTVAR)) {
					mMeasure.setListVar(varNum, value);
				} else if (trackingVar.equalsIgnoreCase(VARIABLE_CHANNEL)) {
					mMeasure.setChannel(value);
				}
			}
		}
	}
		
	private void trackUsingContextData(String inTrackType, String inAppState, WDTJsonMap inPageContextData) {
		Hashtable<String, Object> table = inPageContextData.toHashTable();
		if (inTrackType.equals(KEY_PAGE)) {
			mMeasure.trackAppState(inAppState, table);
		} else if (inTrackType.equals(KEY_EVENT)) {
			mMeasure.trackEvents(inAppState, table);
		}
	}
	
	/**
	 * Each key is split into a variable name and a number and the matching setter is called; the
	 * app state is tracked only after every variable is set.
	 */
	private void trackUsingVariables(String inTrackType, String inAppState, WDTJsonMap inPageContextData) {
		Set<String> allKeys = inPageContextData.keySet();
		for (String keyString : allKeys) {
			// The split happens at each boundary between a letter and a digit, e.g. "eVar12" gives
			// ["eVar", "12"], so trackingVar is "evar" and varNum is 12; "channel" has no digit
			// and keeps varNum 0.
			String[] trackComponents = keyString.split("(?<=\\p{L})(?=\\d)");
			String trackingVar = trackComponents[0].toLowerCase(Locale.US);
			int varNum;
					
			if (trackComponents.length > 1) {
				varNum = Integer.valueOf(trackComponents[1]);
			} else {
				varNum = 0;
			}
					
			if (WDTStringUtils.isValid(trackingVar)) {
				// Values are cast to String, so each context value must be a string. Keys whose
				// prefix matches none of the names below are ignored, and "heir" is accepted like
				// "hier".
				String value = (String)inPageContextData.get(keyString);
				if (trackingVar.equalsIgnoreCase(VARIABLE_EVAR)) {
					mMeasure.setEvar(varNum, value);
				} else if (trackingVar.equalsIgnoreCase(VARIABLE_PROP)) {
					mMeasure.setProp(varNum, value);
				} else if (trackingVar.equalsIgnoreCase(VARIABLE_HIER) || trackingVar.equalsIgnoreCase("heir")) {
					mMeasure.setHier(varNum, value);
				} else if (trackingVar.equalsIgnoreCase(VARIABLE_LISTVAR)) {
					mMeasure.setListVar(varNum, value);
				} else if (trackingVar.equalsIgnoreCase(VARIABLE_CHANNEL)) {
					mMeasure.setChannel(value);
				}
			}
		}
		// A track type other than "page" or "event" sets the variables but sends nothing.
		if (inTrackType.equals(KEY_PAGE)) {
			mMeasure.trackAppState(inAppState);
		} else if (inTrackType.equals(KEY_EVENT)) {
			mMeasure.trackEvents(inAppState);
		}
	}
	
	@Override
	public void trackDictionary(WDTJsonMap inEventMap, WDTJsonMap inCustomFields) {
		if(mInitialized) {
			// appState and contextData both go through custom-field substitution, e.g. the
			// manager's "$platform" variable is replaced by the platform name wherever it appears.
			String appState = inEventMap.getString(KEY_APPSTATE);
			appState = addCustomFields(inCustomFields, appState);

			WDTJsonMap contextData = inEventMap.getJsonMap(KEY_CONTEXTDATA);
			contextData = addCustomFields(inCustomFields, contextData);

			String trackType = inEventMap.getString(KEY_TRACK);
			
			if (mUseContextData) {
				trackUsingContextData(trackType, appState, contextData);
			} else {
				trackUsingVariables(trackType, appState, contextData);
			}
		}
	}

}
