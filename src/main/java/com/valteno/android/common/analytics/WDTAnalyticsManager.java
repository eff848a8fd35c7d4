/*
 * Builds the analytics trackers from the "analytics" section of WDTConfigManager and fans
 * lifecycle calls and events out to them. getInstance creates the single instance lazily. It reads
 * the configuration once, keeps each vendor tracker whose initialize returns true, and reports an
 * install to MobileAppTracker when its keys are present. setActivityConfig must be called before
 * the short trackEvent overloads, which otherwise drop the event.
 */
package com.valteno.android.common.analytics;

import android.app.Activity;
import android.content.Context;

import com.mobileapptracker.MobileAppTracker;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.common.managers.WDTConfigManager;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;

public class WDTAnalyticsManager {
	
	private static WDTAnalyticsManager sInstance;

	private static final String KEY_ANALYTICS = "analytics";
	private static final String KEY_PLATFORM = "platform";
	private static final String KEY_MAT = "mobileAppTracker";
	private static final String KEY_FACEBOOK = "facebook";
	
	private static final String KEY_MAT_ADVERTISER_ID = "advertiserID";
	private static final String KEY_MAT_CONVERSION_KEY = "conversionKey";
	
	private ArrayList<WDTAnalyticsTracker> mTrackers;
	private String mPlatformName;
	
	private WDTJsonMap mActivityConfig;
	
	
	/**
	 * Synchronized so concurrent first callers build only one instance; initInstance runs before
	 * the instance is returned, so callers never see a null mTrackers.
	 */
	public static synchronized WDTAnalyticsManager getInstance() {
		if(sInstance == null) {
			sInstance = new WDTAnalyticsManager();
			sInstance.initInstance();
		}
		return sInstance;
	}
	
	private WDTAnalyticsManager() {
		
	}
	
	private void initInstance() {
		addTrackers();
	}
	
	/**
	 * Trackers are kept in the order Flurry, Google, Omniture, which is the order every forwarding
	 * method uses. Without an analytics section, mTrackers stays empty and mPlatformName stays
	 * null, so forwarding does nothing.
	 */
	private void addTrackers() {
		mTrackers = new ArrayList<WDTAnalyticsTracker>();
		WDTJsonMap analyticsConfig = WDTConfigManager.jsonMapForKey(KEY_ANALYTICS);
		if(analyticsConfig != null) {
			// A missing "platform" entry falls back to "Android"; trackEvent passes this value as
			// the "$platform" variable.
			mPlatformName = (String)analyticsConfig.get(KEY_PLATFORM);
			if(mPlatformName == null) {
				mPlatformName = "Android";
			}
			
			WDTFlurryAnalytics flurry = new WDTFlurryAnalytics();
			if(flurry.initialize(analyticsConfig)) {
				mTrackers.add(flurry);
			}
			
			WDTGoogleAnalytics google = new WDTGoogleAnalytics();
			if(google.initialize(analyticsConfig)) {
				mTrackers.add(google);
			}
			
			WDTOmnitureAnalytics omniture = new WDTOmnitureAnalytics();
			if(omniture.initialize(analyticsConfig)) {
				mTrackers.add(omniture);
			}
			
			initMobileAppTracking(analyticsConfig);
		}
	}
	
	/**
	 * Both advertiserID and conversionKey are required. The tracker object lives only for this
	 * call and reports the install once per process, since the singleton runs this once.
	 */
	private void initMobileAppTracking(WDTJsonMap inAnalyticsConfig) {
		WDTJsonMap matConfig = inAnalyticsConfig.getJsonMap(KEY_MAT);
		if(matConfig != null) {
			String advertiserId = matConfig.getString(KEY_MAT_ADVERTISER_ID);
			String conversionKey = matConfig.getString(KEY_MAT_CONVERSION_KEY);
			if(advertiserId != null && conversionKey != null) {
				Context context = WDTBaseApplication.getInstance();
				MobileAppTracker appTracker = new MobileAppTracker(context, advertiserId, conversionKey);
				appTracker.trackInstall();
			}
		}
	}
	
	/**
	 * Reads the config afresh on each call and returns true whenever a "facebook" key exists,
	 * whatever its value.
	 */
	public boolean hasFacebookConversionTracking() {
		boolean recordKey = false;
		WDTJsonMap analyticsConfig = WDTConfigManager.jsonMapForKey(KEY_ANALYTICS);
		if(analyticsConfig != null) {
			recordKey = analyticsConfig.has(KEY_FACEBOOK);
		}
		return recordKey;
	}
	
	public void onActivityStart(Activity inActivity) {
		for(WDTAnalyticsTracker tracker : mTrackers) {
			tracker.onActivityStart(inActivity);
		}
	}
	
	public void onActivityStop(Activity inActivity) {
		for(WDTAnalyticsTracker tracker : mTrackers) {
			tracker.onActivityStop(inActivity);
		}
	}
	
	public void onApplicationResume(Context inAppContext) {
		for(WDTAnalyticsTracker tracker : mTrackers) {
			tracker.onApplicationResume(inAppContext);
		}
	}
	
	public void onApplicationSuspend(Context inAppContext) {
		for(WDTAnalyticsTracker tracker : mTrackers) {
			tracker.onApplicationSuspend(inAppContext);
		}
	}
	
	public void setActivityConfig(WDTJsonMap inAnalyticsConfig) {
		mActivityConfig = inAnalyticsConfig;
	}
	
	public void trackEvent(String inEvent) {
		if(mActivityConfig != null) {
			trackEvent(inEvent, mActivityConfig, null);
		}
	}
	
	public void trackEvent(String inEvent, WDTJsonMap inCustomFields) {
		if(mActivityConfig != null) {
			trackEvent(inEvent, mActivityConfig, inCustomFields);
		}
	}
	
	/**
	 * Each tracker finds its event definition under "<event>-<vendorId>", e.g. event "login" is
	 * looked up as "login-flurry", "login-gan" and "login-omniture". Trackers without such an
	 * entry are skipped. The custom fields plus "$platform" form the substitution variables, and a
	 * JSONException stops delivery to the remaining trackers.
	 */
	public void trackEvent(String inEvent, WDTJsonMap inAnalyticsConfig, WDTJsonMap inCustomFields) {
		try {
			WDTJsonMap analyticsVariables;
			if(inCustomFields == null) {
				analyticsVariables = new WDTJsonMap();
			}
			else {
				analyticsVariables = new WDTJsonMap(inCustomFields);
			}
			analyticsVariables.put("$platform", mPlatformName);
			
			for(WDTAnalyticsTracker tracker : mTrackers) {
				String eventKey = String.format(Locale.getDefault(), "%s-%s", inEvent, tracker.getVendorId());
				WDTJsonMap eventMap = inAnalyticsConfig.getJsonMap(eventKey);
				if(eventMap != null) {
					tracker.trackDictionary(eventMap, analyticsVariables);
				}
			}
		}
		catch (JSONException e) {
		}
	}

}
