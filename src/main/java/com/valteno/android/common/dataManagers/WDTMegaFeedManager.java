/*
 * Downloads and caches a property-list weather feed per location and turns it into spoken-forecast
 * text and audio links. Feed dictionaries are cached by location description for 3 minutes, and a
 * self-reposting purge task drops older entries with their forecast links every 4.5 minutes unless
 * alert audio is playing. getDataForLocation returns cached data and starts a download when data
 * is missing or stale. A finished download is stored, announced with a FEED_LOADED local broadcast
 * and, if a forecast was waiting on it, handed to WDTVoiceForge, whose result arrives in
 * onForecastAvailable and is announced as FORECAST_AUDIO. Location-update broadcasts prefetch the
 * feed for the new location.
 */
package com.valteno.android.common.dataManagers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.audioVideo.WDTVoiceForge;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.networking.WDTUrl;
import com.valteno.android.common.utils.WDTDateUtils;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.common.utils.WDTInterfaceUtils;
import com.valteno.android.common.utils.XMLPropertyListParser;
import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;
import com.valteno.android.weatherradio.audio.WDTOnForecastAvailableListener;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class WDTMegaFeedManager implements WDTUrl.WDTUrlListener, WDTOnForecastAvailableListener {
	
	/**
	 * Value to pass as the request flag of getForecastAudioLinkForLocation to start building
	 * audio.
	 */
	public static final boolean REQUEST_FORECAST = true;
	/**
	 * Local broadcast actions, each sent with the affected location as data.
	 */
	public static final String FEED_LOADED = "feedLoaded";
	public static final String FORECAST_AUDIO = "forecastAudio";
	
	private static WDTMegaFeedManager sInstance;
	private static final long sCacheAge = 3 * WDTDateUtils.MILLIS_PER_MINUTE;
	/**
	 * 4.5 minutes; an entry added just after a purge can survive until the second purge, nearly
	 * 7.5 minutes, though getDataForLocation stops treating it as fresh after 3.
	 */
	private static final long PURGE_INTERVAL = (long) (sCacheAge * 1.5);
	
	/**
	 * Filled with latitude then longitude to two decimals; a URL given to setUrl needs the same
	 * two %f placeholders in that order.
	 */
	private String mUrl = 
		"http://feeds.forecast-data.example/feeds/mobile/mega2.php?FORMAT=plistxml&TIMEZONE=LOCAL&UNITS=us&LAT=%.2f&LON=%.2f";
		
	/**
	 * Both maps are keyed by location description; mForecastLinks holds per-location forecastText,
	 * tts and ttsError.
	 */
	private HashMap<String, HashMap<String, Object>> mCache, mForecastLinks;
	private ArrayList<WDTUrl> mDownloads;
	/**
	 * mPendingForecasts lists descriptions waiting for audio; mUrls holds URL strings with a
	 * request in flight and blocks duplicate requests.
	 */
	private ArrayList<String> mPendingForecasts, mUrls;
	private Handler mPurgeTimer;
	private Runnable mPurgeCacheRunnable;
	private LocationsChangedReceiver mLocationsChangedReceiver;
	
	private WDTMegaFeedManager() {
		this.mPurgeCacheRunnable = new Runnable() {
			@Override
			public void run() {
				if ( !WDTAlertPlaybackService.isPlaying() ) {
					long downloaded, age;
					HashMap<String, Object> cache;
					
			        // Iterates over a copy of the keys so entries can be removed from mCache
			        // inside the loop.
			        Set<String> keys = new HashSet<String>(mCache.keySet());
			        for ( String key : keys ) {
			        	cache = mCache.get(key);
			        	
			        	downloaded = (Long) cache.get("timestamp");
			        	age = System.currentTimeMillis() - downloaded;
			        	if ( age > sCacheAge ) {
			        		mCache.remove(key);
			        		mForecastLinks.remove(key);
			        	}
			        }
				}
		        // Reposts itself every time, so purging keeps running for the life of the
		        // instance; while alert audio plays only that pass is skipped.
		        mPurgeTimer.postDelayed(this, PURGE_INTERVAL);
			}
		};
	}
	
	public void setUrl(String inUrl) {
		this.mUrl = inUrl;
	}
	
	public static synchronized WDTMegaFeedManager getInstance() {
		if (sInstance == null) {
			sInstance = new WDTMegaFeedManager();
			sInstance.initInstance();
		}
		return sInstance;
	}
	
	private void initInstance() {
		
		// new Handler() binds to the calling thread's Looper, so the first getInstance call needs
		// a thread that has one.
		this.mPurgeTimer = new Handler();
		this.mPurgeTimer.postDelayed(this.mPurgeCacheRunnable, PURGE_INTERVAL);
		this.mCache = new HashMap<String, HashMap<String, Object>>();
		this.mDownloads = new ArrayList<WDTUrl>();
		this.mUrls = new ArrayList<String>();
		this.mForecastLinks = new HashMap<String, HashMap<String, Object>>();
		this.mPendingForecasts = new ArrayList<String>();
		mLocationsChangedReceiver = new LocationsChangedReceiver();
		mLocationsChangedReceiver.register( WDTBaseApplication.getInstance().getApplicationContext() );
	}
	
	public boolean isForecastPending(WDTLocation inLocation) {
		return this.mPendingForecasts.contains(inLocation.getDescription());
	}
	
	public void cancelPendingForecast(WDTLocation inLocation) {
		// Only drops the pending marker; a voice build already started still reports through
		// onForecastAvailable.
		if ( this.mPendingForecasts.contains(inLocation.getDescription()) ) {
			this.mPendingForecasts.remove(inLocation.getDescription());
		}
	}
	
	private void requestDataForLocation(WDTLocation inLocation) {
			
		if ( inLocation == null ) {
			return;
		}
		
		// Locale.US keeps a decimal point in the coordinates. Two-place rounding lets nearby
		// locations share a URL: 40.712 and 40.714 both give 40.71, so the second request is
		// skipped while the first is in flight and only the first location's tag is cached.
		String urlString = String.format(Locale.US, this.mUrl, inLocation.getLatitude(), inLocation.getLongitude());
		if ( !this.mUrls.contains(urlString) ) {
			WDTUrl url = new WDTUrl("GET", urlString);
			url.setTag(inLocation);
			this.mUrls.add(urlString);
			this.mDownloads.add(url);
			url.request(this);
		}
	}
	
	public HashMap<String, Object> getDataForLocation(WDTLocation inLocation) {
		
		HashMap<String, Object> dict = null;					
		if ( inLocation == null ) {
			return dict;
		}
		
		dict = this.mCache.get(inLocation.getDescription());	
		if ( dict != null ) {			
			Object downloadedObj = dict.get("timestamp");
			long downloaded = ( downloadedObj != null ? (Long) downloadedObj : 0 );
			long age = System.currentTimeMillis() - downloaded;
			// Fresh means under 3 minutes old or no timestamp. Example: an entry downloaded 4
			// minutes ago has age 240000 ms, above 180000, so a download starts and the stale dict
			// is still returned, with new data announced later through FEED_LOADED.
			if ( downloaded == 0 || age < sCacheAge ) {
				return dict;
			}
		}
					
		requestDataForLocation(inLocation);
		return dict;
	}
	
	private void feedLoaded(WDTUrl inUrl, byte[] inResult) {
		// Save to cache
		WDTLocation location = (WDTLocation) inUrl.getTag();
		
		try {
			ByteArrayInputStream plistStream = new ByteArrayInputStream(inResult);
			XMLPropertyListParser plistParser = new XMLPropertyListParser(plistStream);
			HashMap<String, Object> plist = plistParser.getRootDictionary();
			// The download time is stored inside the dictionary itself, where freshness checks and
			// the purge task read it.
			plist.put("timestamp", Long.valueOf(System.currentTimeMillis()));
			if ( plist != null ) {
				this.mCache.put(location.getDescription(), plist);
			}
		}
		catch ( Exception exObj ) {
			// An unreadable feed is a failed download: no feedLoaded broadcast, nothing pending.
			urlTaskDidFail(inUrl);
			return;
		}
		
		// Clearing the in-flight entries lets later calls request this URL again.
		if ( this.mUrls.contains(inUrl.getUrlString()) ) {
			this.mUrls.remove(inUrl.getUrlString());
		}
		
		if ( this.mDownloads.contains(inUrl) ) {
			this.mDownloads.remove(inUrl);
		}
		
		WDTIntentUtils.broadcastLocalMessageWithData(FEED_LOADED, location);
		
		// Pending is cleared first because getForecastAudioLinkForLocation skips pending
		// locations; that call then marks the location again and starts the voice build.
		if ( this.mPendingForecasts.contains(location.getDescription()) ) {
			this.mPendingForecasts.remove(location.getDescription());
			getForecastAudioLinkForLocation(location, REQUEST_FORECAST);
		}
	}
	
	public String getReadableForecastTextForLocation(WDTLocation inLocation) {
		HashMap<String, Object> dict = null;					
		if ( inLocation == null ) {
			return null;
		}
		
		dict = this.mForecastLinks.get(inLocation.getDescription());	
		if ( dict == null ) {
			dict = new HashMap<String, Object>();
			mForecastLinks.put(inLocation.getDescription(), dict);
		}
		
		// Text is built once per forecast-links entry; until feed data is cached this returns
		// null, while getDataForLocation starts the download.
		if ( dict.get("forecastText") == null ) {
			
			HashMap<String, Object> feedData = getDataForLocation(inLocation);
			if ( feedData != null ) {
				WDTVoiceForge forge = new WDTVoiceForge();
				String speech = forge.constructReadableForecast(feedData);
				if ( speech != null ) {
					dict.put("forecastText", speech);
				}
			}
			
		}
		
		return (String) dict.get("forecastText");
	}
	
	public String getForecastAudioLinkForLocation(WDTLocation inLocation, boolean inShouldRequestFlag) {
		String audioLink = null;
		HashMap<String, Object> dict = null;					
		if ( inLocation != null ) {
			dict = this.mForecastLinks.get(inLocation.getDescription());	
			if ( dict == null ) {
				dict = new HashMap<String, Object>();
				this.mForecastLinks.put(inLocation.getDescription(), dict);
			}
			
			// A stored audio URL is returned directly. Otherwise, with the flag set and nothing
			// pending, the location is marked pending and the voice build starts now if feed data
			// is at hand, or from feedLoaded once the download finishes; either way this call
			// returns null.
			if ( dict.get("tts") != null ) {
				audioLink = (String) dict.get("tts");
			}
			else {
				if ( inShouldRequestFlag && !this.mPendingForecasts.contains(inLocation.getDescription()) ) {
					HashMap<String, Object> feedData = getDataForLocation(inLocation);
					if ( feedData != null ) {
						WDTVoiceForge forge = new WDTVoiceForge();
						this.mPendingForecasts.add(inLocation.getDescription());
						String speech = forge.constructReadableForecast(feedData);
						if ( speech != null ) {
							dict.put("forecastText", speech);
						}
						forge.constructForecast(feedData, inLocation, this);
					}
					else {
						this.mPendingForecasts.add(inLocation.getDescription());
					}
				}
			}
		}
		
		return audioLink;
	}
	
	@Override
	public void onForecastAvailable(WDTVoiceForge inTTS, WDTLocation inLocation, String inError) {
		HashMap<String, Object> dict = this.mForecastLinks.get(inLocation.getDescription());					
		if ( dict == null ) {
			dict = new HashMap<String, Object>();
			this.mForecastLinks.put(inLocation.getDescription(), dict);
		}
		if ( inError != null ) {
			// An error is kept under ttsError without setting tts, so a later call with the flag
			// set tries again.
			dict.put("ttsError", inError);
		}
		else {
			dict.put("tts", inTTS.getAudioUrl());
		}
		WDTIntentUtils.broadcastLocalMessageWithData(FORECAST_AUDIO, inLocation);
		// Removing the marker allows a new audio request for this location.
		this.mPendingForecasts.remove(inLocation.getDescription());

		if ( inError != null ) {
			WDTInterfaceUtils.displayDialogWithOK("Error", inError);
		}
	}

	@Override
	public void urlTaskDidComplete(WDTUrl inUrl, byte[] inResult) {
		feedLoaded(inUrl, inResult);
	}
	
	@Override
	public void urlTaskDidFail(WDTUrl inUrl) {
		// Clears the in-flight and pending markers so the next call can retry; no broadcast is
		// sent.
		this.mUrls.remove(inUrl.getUrlString());
		this.mDownloads.remove(inUrl);
		WDTLocation location = (WDTLocation) inUrl.getTag();
		if ( location != null ) {
			this.mPendingForecasts.remove(location.getDescription());
		}
	}
	
	/**
	 * Listens through the local broadcast manager for the package-prefixed location-updated action
	 * and prefetches feed data for the new location.
	 */
	class LocationsChangedReceiver extends BroadcastReceiver {
		public LocationsChangedReceiver() {
		}
		@Override
		public void onReceive(Context inContext, Intent inIntent) {
			String action = inIntent.getAction();
			String pkg = WDTBaseApplication.getInstance().getPackageName();
			
			if ( action.equals(pkg+".WLA_LBS_LOCATION_UPDATED_NOTIFICATION") ) {
				onActiveLocationChanged((WDTLocation) inIntent.getParcelableExtra("Location"));
			}
		}
		public void register(Context inContext) {
			String pkg = WDTBaseApplication.getInstance().getPackageName();
			IntentFilter filter = new IntentFilter(pkg+".WLA_LBS_LOCATION_UPDATED_NOTIFICATION");
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(inContext);
			broadcastManager.registerReceiver(this, filter);
		}
		public void unregister(Context inContext) {
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(inContext);
			broadcastManager.unregisterReceiver(this);
		}	
		private void onActiveLocationChanged(WDTLocation inLocation) {
			// Skips the download only when a cached entry is under 3 minutes old.
			HashMap<String, Object> dict = mCache.get(inLocation.getDescription());
			if ( dict != null ) {			
				long downloaded = (Long) dict.get("timestamp");
				long age = System.currentTimeMillis() - downloaded;
				if ( age < sCacheAge ) {
					return;
				}
			}
					
			requestDataForLocation(inLocation);
		}
	}
}
