package com.valteno.android.common.analytics;

import android.app.Activity;
import android.content.Context;

import com.valteno.android.common.extras.WDTJsonMap;

import java.util.Set;

import org.json.JSONException;

/**
 * Abstract base class for analytics tracking classes.
 */
public abstract class WDTAnalyticsTracker {

	protected static final String KEY_TRACK = "track";
	protected static final String KEY_PAGE = "page";
	protected static final String KEY_EVENT = "event";
	protected static final String KEY_PAGENAME = "pageName";
	protected static final String KEY_EVENTNAME = "eventName";
	
	protected WDTJsonMap mTrackerConfig;
	protected boolean mInitialized = false;
	
	
	/**
	 * Returns whether the tracker is usable. The manager keeps only trackers that return true.
	 */
	public abstract boolean initialize(WDTJsonMap inAnalyticsMap);
	public abstract String getVendorId();
	public abstract void trackDictionary(WDTJsonMap inEventMap, WDTJsonMap inCustomFields);
	
	public void onActivityStart(Activity inActivity) {
		// Override to handle call for specific tracker
	}
	
	public void onActivityStop(Activity inActivity) {
		// Override to handle call for specific tracker
	}
	
	public void onApplicationResume(Context inAppContext) {
		// Override to handle call for specific tracker
	}
	
	public void onApplicationSuspend(Context inAppContext) {
		// Override to handle call for specific tracker
	}
	
	/**
	 * Utility to replace custom fields matching keys in a WDTJsonMap with passed
	 * in values in another map.
	 * 
	 * @param inCustomFields WDTJsonMap of custom fields to replace.
	 * @param inDictionary WDTJsonMap to replace the fields within.
	 * @return The modified WDTJsonMap.
	 */
	public WDTJsonMap addCustomFields(WDTJsonMap inCustomFields, WDTJsonMap inDictionary) {

		if(inCustomFields != null) {
			WDTJsonMap map = null;
			try {

				if(inDictionary != null) {
					map = new WDTJsonMap(inDictionary);
				}
				else {
					map = new WDTJsonMap();
				}
				Set<String> vendorKeys = map.keySet();
				
				Set<String> customKeys = inCustomFields.keySet();
				for(String customKey : customKeys) {
					for(String key : vendorKeys) {
						String value = map.getString(key);
						value = value.replace(customKey, inCustomFields.getString(customKey));
						map.put(key, value);
					}
				}

			}
			catch (JSONException e) {
			}

			// After a JSONException this is the partly replaced map, or null if the copy itself
			// failed.
			inDictionary = map;
		}
		return inDictionary;
	}

	/**
	 * Both arguments must be non-null.
	 */
	public String addCustomFields(WDTJsonMap inCustomFields, String inValue) {
		String value = inValue;
		Set<String> customKeys = inCustomFields.keySet();
		for(String customKey : customKeys) {
			value = value.replace(customKey, inCustomFields.getString(customKey));
		}
		return value;
	}
}
