package com.valteno.android.weatherradio.tasks;

import android.os.AsyncTask;

import com.valteno.android.common.networking.WDTUrl;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the set of frame times valid for the StormLayers currently 
 * referenced by the map. A single query to the server returns the valid
 * times for every layer, and the most recent time of each layer is
 * collected under HASH_INDEX_MOST_RECENT_FRAMES.
 */
public class WDTFrameTimesTask extends AsyncTask<Void, Integer, HashMap<String, ArrayList<String>>> {
	
	/**
	 * Reserved key in the result map. It is put last, so a layer of the same name would be
	 * replaced.
	 */
	public static String HASH_INDEX_MOST_RECENT_FRAMES = "MostRecentFramesForLayers";
	
	private String[] mLayers;
	private String mFrameTimesUrl;
	private WDTFrameTimesListener mDelegate;
	private boolean mSuccess = true;
	private boolean mRunning = true;
	
	/**
	 * Initialize the class to fetch times for the StormLayers currently
	 * associated with the map view.
	 * @param inDelegate listener notified when the task completes or fails.
	 * @param inLayers comma delimited list of StormLayer keys currently referenced by the map view.
	 */
	public WDTFrameTimesTask(WDTFrameTimesListener inDelegate, String inLayers) {
		
		mDelegate = inDelegate;
		// inLayers must not be null. Its order sets the order of the most recent frames list.
		mLayers = inLayers.split(",");
		String url = "http://tiles.weather-service.example/swarmweb/valid_frames?products=" +
				"%s&format=json";
		// The layer list is put into the query as given, commas included, so keys must already be
		// valid in a URL.
		mFrameTimesUrl = String.format(url, inLayers);
	}
	
	/**
	 * Requests the valid frame times and parses them per layer.
	 */
	@Override
	protected HashMap<String, ArrayList<String>> doInBackground(Void... params) {
		
		HashMap<String, ArrayList<String>> validTimes = null;
		
		/** Do the work. */
		WDTUrl url = new WDTUrl("GET", mFrameTimesUrl);
		byte[] result = url.requestSynchronous();
		
		// Only a 200 response is parsed. Any other code leaves the result null and reports
		// failure.
		mSuccess = (url.getResponseCode() == WDTUrl.HTTP_OK) ? true : false;
		
		// Checking mRunning after the blocking request skips parsing when the task was cancelled
		// during the request.
		if(mSuccess && mRunning) {
			String stringResult = new String(result);
			
			try {
				JSONObject dictionary = new JSONObject(stringResult);
				
				/** Handle each map key. */
				validTimes = new HashMap<String, ArrayList<String>>();
				ArrayList<String> latestTimes = new ArrayList<String>();
				
				for(int i = 0; i < mLayers.length; i++) {
					
					// A layer missing from the response throws JSONException, which fails the
					// whole result rather than just that layer.
					JSONArray timeArray = dictionary.getJSONArray(mLayers[i]);
					
					ArrayList<String> times = new ArrayList<String>();
					for(int j = 0; j < timeArray.length(); j++ )
						times.add(timeArray.getString(j));
					
					validTimes.put(mLayers[i], times);
					
					// Takes the last entry as the most recent time. For layers "a,b", the frames
					// list holds a's last time, then b's last time.
					String latestTime = timeArray.getString(timeArray.length()-1);
					latestTimes.add(latestTime);
				}
				
				/** Add the hash key for our standard naming procedure. */
				validTimes.put(HASH_INDEX_MOST_RECENT_FRAMES, latestTimes);
			}
			catch (JSONException e) {
				mSuccess = false;
			}
		}
		
		return validTimes;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		
	}
	
	@Override
	protected void onPostExecute(HashMap<String, ArrayList<String>> inValidTimes) {
		
		// Once cancelled, the delegate is told nothing, neither completion nor failure.
		if(mRunning) {
			if(mSuccess) {
				mDelegate.frameTimesTaskDidComplete(inValidTimes);
			}
			else {
				mDelegate.frameTimesTaskDidFail();
			}
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		mRunning = false;
	}
	
	public void cancel() {
		this.cancel(true);
		// Sets the flag directly as well, because onCancelled may run later or not at all if the
		// task has already finished.
		mRunning = false;
	}
	
}
