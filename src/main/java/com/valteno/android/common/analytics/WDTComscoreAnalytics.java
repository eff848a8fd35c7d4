/*
 * Configures the comScore library from the "comscore" section of the analytics config and reports
 * foreground entry and exit as activities start and stop. The lifecycle callbacks do nothing until
 * initialize has returned true.
 */
package com.valteno.android.common.analytics;

import android.app.Activity;

import com.comscore.analytics.comScore;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.extras.WDTJsonMap;

/**
 * Supports tracking using Comscore Analytics.
 */
public class WDTComscoreAnalytics extends WDTAnalyticsTracker {

	private static final String VENDOR_ID = "comscore";
	
	private static final String KEY_CLIENTID = "C2";
	private static final String KEY_APPNAME = "C4";
	private static final String KEY_PUBLISHER_SECRET = "secret";
			

	@Override
	public boolean initialize(WDTJsonMap inAnalyticsMap) {

		mTrackerConfig = inAnalyticsMap.getJsonMap(VENDOR_ID);
		mInitialized = false;
		if(mTrackerConfig != null) {

			String clientId = mTrackerConfig.getString(KEY_CLIENTID);
			String publisherSecret = mTrackerConfig.getString(KEY_PUBLISHER_SECRET);
			String appName = mTrackerConfig.getString(KEY_APPNAME);

			// The "C4" app name is applied even when C2 or the secret is missing and
			// initialization then fails.
			if (appName != null) {
				comScore.setAppName(appName);
			}

			// Both C2 and secret are required before the library gets the customer ID, secret and
			// application context.
			mInitialized = (clientId != null) && (publisherSecret != null);
			if(mInitialized) {
				comScore.setCustomerC2(clientId);
				comScore.setPublisherSecret(publisherSecret);
				comScore.setAppContext(WDTBaseApplication.getInstance());
			}
		}
		return mInitialized;
	}
	
	@Override
	public String getVendorId() {		
		return VENDOR_ID;
	}

	/**
	 * Event dictionaries are ignored; this tracker only reports foreground transitions.
	 */
	@Override
	public void trackDictionary(WDTJsonMap inEventMap, WDTJsonMap inCustomFields) {}

	@Override
	public void onActivityStart(Activity inActivity) {
		if(mInitialized) {
			comScore.onEnterForeground();
		}
	}

	@Override
	public void onActivityStop(Activity inActivity) {
		if(mInitialized) {
			comScore.onExitForeground();
		}
	}
	
}
