/*
 * Base for location search providers: subclasses build request URLs and parse responses, while
 * this class sends requests through WDTUrl and reports results or failures to its listener.
 * Asynchronous requests are kept in a list so cancel can stop every one still tracked, and each
 * callback removes its own request. mGpsCoords is shared state that subclasses set and read while
 * building and parsing.
 */
package com.valteno.android.common.location;

import com.valteno.android.common.networking.WDTUrl;
import com.valteno.android.common.utils.WDTFileUtils;
import com.valteno.android.common.utils.WDTStringUtils;
import com.valteno.android.common.utils.XMLPropertyListParser;
import com.valteno.android.weatherradio.tiles.WDTGeoPoint;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public abstract class WDTLocationSearchProvider implements WDTUrl.WDTUrlListener {
	
	private WDTLocationSearchProviderListener mDelegate;
	private ArrayList<WDTUrl> mActiveSearches;
	
	protected WDTGeoPoint mGpsCoords;
	
	public abstract void doSearch(String inSearchString);
	public abstract void doReverseLookup(WDTGeoPoint inPoint);
	public abstract WDTLocation doSynchronousReverseLookup(WDTGeoPoint inPoint);
	public abstract ArrayList<WDTLocation> parseResponse(String inResponseString); 
	
	/**
	 * Loads the country property list on every call and returns the name stored under the code, or
	 * null when the code has no entry.
	 */
	public static String countryNameForCode(String inTwoDigitCode) {
		
		InputStream plistStream = WDTFileUtils.loadPropertyList("countryCodes.mp3");
		
		XMLPropertyListParser plistParser = new XMLPropertyListParser(plistStream);
		LinkedHashMap<String, Object> plist = plistParser.getRootDictionary();
		
		return (String) plist.get(inTwoDigitCode);
	}
	
	/**
	 * True when every character is a digit, e.g. "80301"; a letter or a space, as in "K1A 0B1",
	 * makes it false.
	 */
	public static boolean isPostalCode(String inQueryString) {
		if(inQueryString == null) {
			return false;
		}
		
		final String numeralString = "0123456789";
		
		return WDTStringUtils.stringComprisedOfCharacterSet(inQueryString, numeralString);
	}
	
	/**
	 * True only for exactly three characters, all uppercase A to Z, e.g. "DEN"; "den" fails.
	 */
	public static boolean isAirportCode(String inQueryString) {
		if(inQueryString == null || inQueryString.length() != 3) {
			return false;
		}
		
		final String alphaString = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		
		return WDTStringUtils.stringComprisedOfCharacterSet(inQueryString, alphaString);
	}
	
	protected WDTLocationSearchProvider(WDTLocationSearchProviderListener inDelegate) {
		mDelegate = inDelegate;
		mActiveSearches = new ArrayList<WDTUrl>();
	}
	
	/**
	 * The request is tracked once it has started, so cancel reaches it until a callback removes
	 * it.
	 */
	protected void asynchronousSearch(WDTUrl inUrl) {
		inUrl.request(this);
		
		mActiveSearches.add(inUrl);
	}
	
	protected ArrayList<WDTLocation> synchronousSearch(WDTUrl inUrl) {
		byte[] data = inUrl.requestSynchronous();

		// Success needs HTTP 200 and a body; otherwise the listener gets the response message and
		// the method returns null.
		final boolean success = inUrl.getResponseCode() == HttpURLConnection.HTTP_OK && data != null;
		ArrayList<WDTLocation> results = null;
		
		if(!success) {
			mDelegate.locationSearchDidFail(this, inUrl.getResponseMessage());
		} else {
			results = parseResponse(new String(data));
		}
		
		return results;
	}
	
	public void cancel() {
		for(WDTUrl task : mActiveSearches) {
			task.cancel();
		}
		mActiveSearches.clear();
	}
	
	// WDTUrlListener
	@Override
	public void urlTaskDidComplete(WDTUrl inUrl, byte[] inResult) {
		// The parsed list may be null for an unreadable body and is passed on as it is; the
		// listener is told before the request leaves the tracking list.
		ArrayList<WDTLocation> results = parseResponse(new String(inResult));
		
		if(mDelegate != null) {
			mDelegate.locationSearchDidComplete(this, results);
		}
		
		// could be a heavy operation for a non-cancelled task
		final int index = mActiveSearches.indexOf(inUrl);
		if(index != -1) {
			mActiveSearches.remove(index);
		}
	}

	@Override
	public void urlTaskDidFail(WDTUrl inUrl) {
		
		if(mDelegate != null) {
			mDelegate.locationSearchDidFail(this, inUrl.getResponseMessage());
		}
		
		// could be a heavy operation for a non-cancelled task
		final int index = mActiveSearches.indexOf(inUrl);
		if(index != -1) {
			mActiveSearches.remove(index);
		}
	}
}
