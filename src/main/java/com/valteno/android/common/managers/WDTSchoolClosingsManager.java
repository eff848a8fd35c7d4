/*
 * Downloads an XML school-closings feed, parses it into WDTSchoolClosing objects sorted by name,
 * and notifies observers after each download attempt. A single instance comes from getInstance,
 * and its timer starts paused. Callers set the URL with setUrlString and then call startUpdating,
 * after which the timer drives PrivateRefreshClosings. That runnable fetches the feed and calls
 * parse, which turns the XML into maps. buildClosingsArray then chooses a record layout by
 * inspecting the first record. The results and error text live in mClosings and mErrorString,
 * which the getters read.
 */
package com.valteno.android.common.managers;

import android.util.Xml;

import com.valteno.android.common.extras.WDTBackgroundTimer;
import com.valteno.android.common.networking.WDTUrl;
import com.valteno.android.common.utils.WDTDateUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Observable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Singleton class that manages downloading and parsing of school closings
 * information from and XML feed.  Being an {@link Observable} class, other 
 * objects can attach as observers and be notified when the last download was
 * completed.
 * 
 * NOTE: The XML parser for closings is tailored to WDTs feed.  It could be 
 * fairly easy to get a generic parser working so that other provider's feeds
 * could be utilized.
 *
 */
public class WDTSchoolClosingsManager extends Observable {
	
	public static String START_TAG1 = "file";
	public static String RECORD_TAG1 = "closing";
	public static ArrayList<String> COLUMN_TAG1 = new ArrayList<String>(
		Arrays.asList("name", "name1", "name2", "status", "status2", 
					  "statuscode", "entitytype", "entitytypecode", "city", 
					  "county", "state", "zip", "group", "updatetime", "entityid"));
	
	
	/**
	 * Second feed layout: a <data> root whose header elements listed here go into the top-level
	 * data map, with records held in <record> elements.
	 */
	public static String START_TAG2 = "data";
	public static ArrayList<String> START_ATTIBS_TAG2 = new ArrayList<String>(
			Arrays.asList("source", "export_type", "num_closings", "run_date", 
			              "run_epoch"));
	public static String RECORD_TAG2 = "record";
	public static ArrayList<String> COLUMN_TAG2 = new ArrayList<String>(
			Arrays.asList("rec_id", "forced_organization_name", "organization_name1", 
			              "organization_name2", "organization_name3", "alt_organization_name", 
			              "forced_county_name", "county_name1", "county_name2", 
			              "alt_county_name", "cat_code", "category_name1", "category_name2", 
			              "forced_status_name", "status_name1", "status_name2", 
			              "alt_status_text", "status_code", "status2_name1", 
			              "status2_name2", "status_code2", "expiration", 
			              "updated", "comments_line1", "comments_line2", 
			              "comments_line3", "address1", "address2", 
			              "city", "state", "zipcode", "organization_homepage"));
	
	// private members
	private static WDTSchoolClosingsManager sManager;

	/**
	 * Both intervals are read only when the constructor builds the timer, so changing them later
	 * has no effect.
	 */
	private long REFRESH_INTERVAL_MILLIS = 5 * WDTDateUtils.MILLIS_PER_MINUTE;
	private long BG_TASK_WAIT_TIME_MILLIS = 10 * WDTDateUtils.MILLIS_PER_SECOND;
	
	private PrivateRefreshClosings mRefreshRunnable;
	private WDTBackgroundTimer mBackgroundTimer;
	private String mUrl;
	private ArrayList<WDTSchoolClosing> mClosings;
	private String mErrorString;
	
	/******************************/
	/*** Public Interface Methods */
	/******************************/
	
	/**
	 * Get the singleton instance of this class.
	 * @return Instance of this class.
	 */
	public static WDTSchoolClosingsManager getInstance() {
		if (sManager == null) {
			sManager = new WDTSchoolClosingsManager();
		}
		return sManager;
	}
	
	/**
	 * Sets the URL string to the XML feed containing closings information. 
	 * @param inUrl The URL string.
	 */
	public void setUrlString(String inUrl) {
		// Read on each run of the refresh runnable; while the URL is null, a run does nothing and
		// notifies no one.
		mUrl = inUrl;
	}
	
	/**
	 * Starts the WDTSchoolClosingsManager instance downloading and parsing
	 * of school closing information from the set XML feed url.
	 */
	public void startUpdating() {
		// Resumes the timer that the constructor left paused.
		mBackgroundTimer.resume();
	}
	
	/**
	 * Stops the WDTSchoolClosingsManager instance from downloading and parsing
	 * any further school closing information.
	 */
	public void stopUpdating() {		
		mBackgroundTimer.pause();
	}
	
	/**
	 * Get the number of records that were obtained through the last download.
	 * @return The number of school closing records.
	 */
	public int getRecordCount() {
		// Stays 0 before the first successful parse and after a parse failure, because mClosings
		// is null then.
		return (mClosings == null ? 0 : mClosings.size());
	}
	
	/**
	 * Get an error that may have occurred through the last download, or null
	 * if no error occured.
	 * @return An error, or null if no errors have occured.
	 */
	public String getError() {
		return mErrorString;
	}
	
	/**
	 * Gets the array of school closing objects from the last download.
	 * @return The array of closings.
	 */
	public ArrayList<WDTSchoolClosing> getClosings() {
		// Returns a new list holding the same WDTSchoolClosing objects, so callers can reorder it
		// without affecting the manager. Returns null when there is no result.
		return (mClosings == null ? null : (ArrayList<WDTSchoolClosing>) mClosings.clone());
	}
	
	/****************************/
	/*** Private Driver Methods */
	/****************************/
	private WDTSchoolClosingsManager() {
		// The runnable must exist before the timer is built with it. The timer is paused right
		// away, so no download is driven until startUpdating resumes it.
		mRefreshRunnable = new PrivateRefreshClosings();
		
		mBackgroundTimer = new WDTBackgroundTimer(mRefreshRunnable, REFRESH_INTERVAL_MILLIS, BG_TASK_WAIT_TIME_MILLIS);
		mBackgroundTimer.pause();
	}
	/**
	 * Background runnable that connects to and downloads and XML-based closings
	 * feed.
	 *
	 */
	private class PrivateRefreshClosings implements Runnable {

		@Override
		public void run() {
			if (mBackgroundTimer.cancelled() == false && mUrl != null) {
				// Clears the previous error so getError reflects only this attempt.
				mErrorString = null;
				WDTUrl url = new WDTUrl("GET",mUrl);
				byte[] result = url.requestSynchronous();
				
				// A download succeeds only with HTTP 200 and a body; any other response is treated
				// as a failure.
				boolean success = (url.getResponseCode() == HttpURLConnection.HTTP_OK &&
						result != null);
				
				if (success == true) {					
					ByteArrayInputStream stream = new ByteArrayInputStream(result);
					// Replaces the previous list even when parse returns null, in which case parse
					// has already set mErrorString.
					mClosings = parse(stream);
					
				} else {
					// On a failed download the previous mClosings is kept, and only the error text
					// changes.
					mErrorString = url.getException().toString();
				}
				
				// Checked again because the timer may have been cancelled during the download.
				// Observers are notified on success and failure alike, so they should consult
				// getError.
				if (mBackgroundTimer.cancelled() == false) {
					setChanged();
					notifyObservers();
				}
			}
		}
		
	}
	
	/**
	 * Decides the layout from the first record only. Any one of the five organization-name fields
	 * makes it the news-ticker layout; an empty or null list gives false.
	 */
	private boolean isNewsTickerFormat(ArrayList<Object> inClosings) {
		
		boolean rv = false;
		
		if (inClosings != null && inClosings.size() != 0) {
			HashMap<String,Object> record = (HashMap<String,Object>) inClosings.get(0);
			String forced_organization_name = (String) record.get("forced_organization_name");				
			String organization_name1 = (String) record.get("organization_name1");
			String organization_name2 = (String) record.get("organization_name2");
			String organization_name3 = (String) record.get("organization_name3");
			String alt_organization_name = (String) record.get("alt_organization_name");
					
			if (forced_organization_name != null || organization_name1 != null ||
				organization_name2 != null || organization_name3 != null ||
				alt_organization_name != null) {
				
				rv = true;
			}			
		}
		
		return rv;
	}
	
	private boolean isBTIFormat(ArrayList<Object> inClosings) {
		
		boolean rv = false;
		
		if (inClosings != null && inClosings.size() != 0) {
			HashMap<String,Object> record = (HashMap<String,Object>) inClosings.get(0);
			String name = (String) record.get("name");				
			String name1 = (String) record.get("name1");
			String name2 = (String) record.get("name2");
					
			if (name != null || name1 != null || name2 != null) {				
				rv = true;
			}			
		}
		
		return rv;
	}
	
	/**
	 * Takes the first non-null name in priority order: the forced name, then names 1, 2 and 3,
	 * then the alternate. A record holding only organization_name2 "Lincoln" yields "Lincoln".
	 */
	private String getNewsTickerSchoolName(HashMap<String,Object> inClosing) {
	
		String name = (String) inClosing.get("forced_organization_name");
		if (name == null) {
			name = (String) inClosing.get("organization_name1");
		}
		if (name == null) {
			name = (String) inClosing.get("organization_name2");
		}
		if (name == null) {
			name = (String) inClosing.get("organization_name3");
		}
		if (name == null) {
			name = (String) inClosing.get("alt_organization_name");
		}
		return name;
	}
	
	private String getBTISchoolName(HashMap<String,Object> inClosing) {
		
		String name = (String) inClosing.get("name");
		if (name == null) {
			name = (String) inClosing.get("name1");
		}
		if (name == null) {
			name = (String) inClosing.get("name2");
		}
		return name;
	}
	
	private String getNewsTickerSchoolStatus(HashMap<String,Object> inClosing) {
		
		String status = (String) inClosing.get("forced_status_name");
		if (status == null) {
			status = (String) inClosing.get("status_name1");
		}
		if (status == null) {
			status = (String) inClosing.get("status_name2");
		}
		if (status == null) {
			status = (String) inClosing.get("alt_status_text");
		}
		
		return status;
	}

	/**
	 * In this layout the status comes only from the "status" element; status2 is ignored.
	 */
	private String getBTISchoolStatus(HashMap<String,Object> inClosing) {
		
		return (String) inClosing.get("status");
	}
	
	private ArrayList<WDTSchoolClosing> buildClosingsArray(HashMap<String,Object> inData) {
		ArrayList<WDTSchoolClosing> closings = null;
		
		// A null data map gives an empty list rather than null, so observers see zero records
		// without an error.
		if (inData == null) {
			closings = new ArrayList<WDTSchoolClosing>();
		} else {
			// initialize the array that will hold the school closing objects
			closings = new ArrayList<WDTSchoolClosing>(inData.size());
			
			try 
			{
				// If no root tag was read, records is null and the iterator call throws. The catch
				// below turns that into a null result with the parsing error.
				ArrayList<Object> records = (ArrayList<Object>) inData.get("records");
				// The layout chosen from the first record applies to every record. If the first
				// record lacks all organization-name fields, the BTI getters are used throughout.
				boolean newsTickerFormat = isNewsTickerFormat(records);
				
				Iterator<Object> iter = records.iterator();
				while (iter.hasNext() == true) {
					HashMap<String,Object> record = (HashMap<String,Object>) iter.next();
					
					String name;
					String status;
					if (newsTickerFormat == true) {
						name = getNewsTickerSchoolName(record);
						status = getNewsTickerSchoolStatus(record);
					} else {
						name = getBTISchoolName(record);
						status = getBTISchoolStatus(record);
					}
					
					// A single record missing its name or status aborts the whole feed. The thrown
					// exception is caught below, so the result is all-or-nothing.
					if (name != null && status != null) {
						WDTSchoolClosing closing = new WDTSchoolClosing(name, status);
						closings.add(closing);	
					} else {
						throw new XmlPullParserException("WDTSchoolClosingsManager");
					}
				}
				
				Comparator<WDTSchoolClosing> sortComparator = new ClosingsSortComparator();
				// Sorts with case-sensitive String.compareTo, so "apple" sorts after "Zion".
				Collections.sort(closings, sortComparator);
			}
			catch (Exception e) {
				closings = null;
				// This message differs from the one in parse, so it shows that the XML was read
				// but its records did not fit either layout.
				mErrorString = "An error occurred parsing the closings feed.";
			}
		}
		
		return closings;
	}
	
	/**
	 * Walks the pull-parser events into a data map holding the header fields and a "records" list
	 * of per-record maps, then hands that map to buildClosingsArray. It is also called directly by
	 * the refresh runnable.
	 */
	public ArrayList<WDTSchoolClosing> parse(InputStream inStream) {
        ArrayList<WDTSchoolClosing> closings = null;
        HashMap<String,Object> data = null;
        
        try {
        	XmlPullParser parser = Xml.newPullParser();
	        // A null encoding lets the parser detect it from the stream.
	        parser.setInput(inStream, null);
	        
	        int eventType = parser.getEventType();
	        boolean readAll = false;
	        
	        ArrayList<Object> records = null;
	        HashMap<String,Object> record = null;
	        
	        // Stops at the end of the document or at the closing root tag, whichever comes first,
	        // so anything after the root is ignored.
	        while (eventType != XmlPullParser.END_DOCUMENT && readAll == false) {
        		String name = null;
        		switch (eventType) {
                	case XmlPullParser.START_DOCUMENT:
                		data = new HashMap<String,Object>();
                		break;

                	case XmlPullParser.START_TAG:
                		// Lowercased with a fixed locale so that, for example, "Closing" still
                		// matches the record tag.
                		name = parser.getName().toLowerCase(Locale.US);
                		
                		if (START_TAG1.equals(name) == true ||
                			START_TAG2.equals(name) == true) {
                			// A new root element starts a fresh records list.
                			records = new ArrayList<Object>();
                		}
                		
                		if (START_ATTIBS_TAG2.contains(name) == true) {
                			// nextText consumes the element's text and stops on its end tag, so
                			// the END_TAG case below never sees header or column elements.
                			String text = parser.nextText();
                			data.put(name, text);
                		}

                		if (RECORD_TAG1.equals(name) || RECORD_TAG2.equals(name)) {
                			// Each record element starts a new map for the columns that follow.
                			record = new HashMap<String,Object>();
                		}

                		// "city" and "state" appear in both column lists, and a match in either
                		// list suffices. A column element that appears before any record tag finds
                		// record null; the resulting exception is caught below as a read error.
                		if (COLUMN_TAG1.contains(name) == true || 
                			COLUMN_TAG2.contains(name) == true) {
        				
        					String text = parser.nextText();
        					record.put(name, text);
                		}
                		break;

                	case XmlPullParser.END_TAG:
                		name = parser.getName().toLowerCase(Locale.US);
                		
                		// The finished record is added when its end tag is reached. It needs a
                		// root tag to have been seen earlier, because records is created only
                		// there.
                		if ((RECORD_TAG1.equals(name) || RECORD_TAG2.equals(name)) && record != null) {
                			records.add(record);
                		}
                		// Closing the root stores the collected records and ends the loop.
                		if (START_TAG1.equals(name) || START_TAG2.equals(name)) {
                			data.put("records", records);
                			readAll = true;
                		}
                		break; 
	        	}

	            eventType = parser.next();
	        }
	        
	        // Cleared before building, so buildClosingsArray can set its own parsing message on
	        // failure.
	        mErrorString = null;
	        closings = buildClosingsArray(data);
        } 
        catch (Exception e) {
        	// Any XML or stream failure gives a null result and the reading message, distinct from
        	// the parsing message set in buildClosingsArray.
        	closings = null;
        	mErrorString = "An error occurred reading the closings feed.";
        }
        
        return closings;
    }

	/********************/
	/*** Internal Types */
    /********************/
	class ClosingsSortComparator implements Comparator<WDTSchoolClosing> {
		@Override
	    public int compare(WDTSchoolClosing inObj1, WDTSchoolClosing inObj2) {
			
	    	// Names are non-null here because buildClosingsArray rejects records without one.
	    	String name1 = inObj1.getName();
	    	String name2 = inObj2.getName();
	    	return name1.compareTo(name2);
	    }
	}
	
}
