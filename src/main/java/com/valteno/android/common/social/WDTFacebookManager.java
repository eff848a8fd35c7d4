/*
 * Keeps one shared manager that tracks whether the Facebook session is open and, once it is,
 * fetches posts from a Graph API path every five minutes and caches them in memory. The status
 * callback sets the authorized flag and forwards every state to the listener; authorize() restores
 * a session from a stored access token. Activity lifecycle events must be forwarded through the
 * onUi methods, with onUiCreate first, since the others use the helper it creates. The timer's
 * runnable asks for posts since the newest cached created_time, updatePosts merges them into the
 * cache, and the listener is then told on the main thread.
 */
package com.valteno.android.common.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.extras.WDTTimer;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.utils.WDTDateUtils;
import com.valteno.android.common.utils.WDTDispatchUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WDTFacebookManager {
	
	/**
	 * Created lazily by the first getInstance call and kept for the life of the process.
	 */
	private static WDTFacebookManager sInstance;
	
	private static final String POST_FIELDS = "id,from,name,message,caption,picture,icon,object_id,actions,created_time,caption,story,likes";
	
	public interface WDTFacebookListener {
		public void onFacebookSessionStateChange(Session inSession, SessionState inState, Exception inException);
		public void onFacebookPostsUpdated();
	}
	
	private WDTTimer mTimer;
	private PrivateRefreshPosts mRefreshRunnable;
	private boolean mAuthorized;
	private WDTFacebookListener mListener;
	private UiLifecycleHelper mUiHelper;
	
	/**
	 * Per-path cache: each key is the posts path followed by a KEY_ suffix, so path "12345" uses
	 * "12345posts", "12345latestPosts" and "12345sinceId", and changing the path keeps separate
	 * caches. Post entries hold lists of JSONObject and the since entry holds a String.
	 */
	private HashMap<String, Object> mDataDictionary;
	
	private static final String KEY_POSTS = "posts";
	private static final String KEY_LATEST_POSTS = "latestPosts";
	private static final String KEY_SINCE_ID = "sinceId";
	
	/**
	 * Upper bound on the merged post list; updatePosts drops entries from the end, where the older
	 * posts sit, to stay within it.
	 */
	private static final int POSTS_CACHE_LIMIT = 1000;
	
	private String mPostsPath;
	
	/**
	 * The same callback is given to sessions opened in authorize() and to the UiLifecycleHelper,
	 * so both paths update mAuthorized.
	 */
	private Session.StatusCallback mStatusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session inSession,
				SessionState inState, Exception inException) {
			// Only the open states count as authorized; every other state clears the flag.
			mAuthorized = (inState == SessionState.OPENED || inState == SessionState.OPENED_TOKEN_UPDATED);
			if (mListener != null) {
				mListener.onFacebookSessionStateChange(inSession, inState, inException);
			}
		}
	};
	
	/** Constructors & Instance Methods **/
	public static WDTFacebookManager getInstance() {
		if (sInstance == null) {
			sInstance = new WDTFacebookManager();
			sInstance.initInstance();
		}
		return sInstance;
	}
	
	private void initInstance() {
		mAuthorized = false;
		mDataDictionary = new HashMap<String, Object>();
	}
	
	/** Getters / Setters **/
	public boolean isAuthorized() {
		return mAuthorized;
	}
	
	/** State Changes **/
	public void authorize() {
		// Works only when no session is active. The stored token is removed from the preferences
		// before use, so it is used once; with no stored token, the new Session is neither opened
		// nor made active.
		final String ACCESS_TOKEN_KEY = "FACEBOOK_ACCESS_TOKEN";
		
		final String access_token = WDTPrefs.stringForKey(ACCESS_TOKEN_KEY);
		
		Session session = Session.getActiveSession();
		
		if (session == null) {
			// Creating a new session
			Context applicationContext = WDTBaseApplication.getInstance().getApplicationContext();
			Session newSession = new Session(applicationContext);
			if (access_token != null) {
				WDTPrefs.removeKey(ACCESS_TOKEN_KEY);
				WDTPrefs.synchronize();
				
				// Only the token string is supplied; the other arguments are left null.
				AccessToken accessToken = AccessToken.createFromExistingAccessToken(access_token, null, null, null, null);
				newSession.open(accessToken, mStatusCallback);
				Session.setActiveSession(newSession);
			}
		}
	}
	
	/** Listener **/
	public void setListener(WDTFacebookListener inListener) {
		mListener = inListener;
	}

	/** Posts Accessors **/
	public void setPostsPath(String inPostsPath) {
		mPostsPath = inPostsPath;
	}
	
	public String getUserImageUrl() {
		// Returns null until setPostsPath has been called.
		return mPostsPath != null ? String.format("http://graph.facebook.com/%s/picture", mPostsPath) : null;
	}
	
	public void startLoadingPosts() {
		// Does nothing unless a session is open and a path is set. The first call builds a
		// repeating timer with a five-minute interval; later calls resume the paused timer.
		if (mAuthorized && mPostsPath != null) {
			if (mTimer == null) {
				final long REFRESH_INTERVAL_MILLIS = WDTDateUtils.MILLIS_PER_MINUTE * 5;
				mRefreshRunnable = new PrivateRefreshPosts();
				mTimer = new WDTTimer(mRefreshRunnable, REFRESH_INTERVAL_MILLIS, 0L, true);
			} else {
				mTimer.resume();
			}
		}
	}
	
	public void refreshPosts() {
		// Runs a fetch at once when the timer exists; otherwise it falls back to
		// startLoadingPosts, with the same authorization and path requirements.
		if (mTimer != null) {
			mTimer.invoke();
		} else {
			startLoadingPosts();
		}
	}
	
	public void stopLoadingPosts() {
		if (mTimer != null) {
			mTimer.pause();
		}
	}
	
	/** UI Delegates **/
	public void onUiCreate(Activity inActivity, Bundle savedInstanceState) {
		// Must run before onActivityResult, onUiResume and the other delegates, which all use
		// mUiHelper.
		mUiHelper = new UiLifecycleHelper(inActivity, mStatusCallback);
	    mUiHelper.onCreate(savedInstanceState);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mUiHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onUiSaveInstanceState(Bundle outState) {
		mUiHelper.onSaveInstanceState(outState);
	}
	
	public void onUiResume() {
		Session session = Session.getActiveSession();
		
	    // Replays the current state through the callback, so mAuthorized and the listener catch up
	    // with a session that opened or closed while the screen was paused; other states are not
	    // replayed.
	    if ((session != null) && (session.isOpened() || session.isClosed())) {
	        mStatusCallback.call(session, session.getState(), null);
	    }
		
	    mUiHelper.onResume();
	}
	
	public void onUiPause() {
		mUiHelper.onPause();
	}
	
	public void onUiDestroy() {
		mUiHelper.onDestroy();
	}

	/** Posts **/
	public ArrayList<JSONObject> getPosts() {
		// Requires a posts path. The caller gets a shallow copy of the cached list, or a new empty
		// list, so changing the result never changes the cache.
		String key = mPostsPath.concat(KEY_POSTS);
		ArrayList<JSONObject> posts = (ArrayList<JSONObject>) mDataDictionary.get(key);
		return posts != null ? (ArrayList<JSONObject>) posts.clone() : new ArrayList<JSONObject>();
	}
	
	private void setPosts(ArrayList<JSONObject> inPosts) {
		String key = mPostsPath.concat(KEY_POSTS);
		mDataDictionary.put(key, inPosts);
	}
	
	public int getPostsCount() {
		ArrayList<JSONObject> posts = getPosts();
		return (posts != null) ? posts.size() : 0;
	}
	
	public ArrayList<JSONObject> getLatestPosts() {
		String key = mPostsPath.concat(KEY_LATEST_POSTS);
		ArrayList<JSONObject> posts = (ArrayList<JSONObject>) mDataDictionary.get(key);
		return posts != null ? (ArrayList<JSONObject>) posts.clone() : new ArrayList<JSONObject>();
	}
	
	private void setLatestPosts(ArrayList<JSONObject> inLatestPosts) {
		String key = mPostsPath.concat(KEY_LATEST_POSTS);
		mDataDictionary.put(key, inLatestPosts);
	}
	
	public int getLatestPostsCount() {
		ArrayList<JSONObject> posts = getLatestPosts();
		return (posts != null ? posts.size() : 0);
	}
	
	private String getSinceId() {
		String key = mPostsPath.concat(KEY_SINCE_ID);
		String value = (String) mDataDictionary.get(key);
		// With no cached value, the first request sends since=0.
		if (value == null) {
			value = "0";
		}
		
		return value;
	}
	
	private void setSinceId(String inSinceId) {
		String key = mPostsPath.concat(KEY_SINCE_ID);
		mDataDictionary.put(key, inSinceId);
	}
	
	private void updatePosts(ArrayList<JSONObject> inLatestData) {
		// A null or empty batch leaves all cached data unchanged.
		if (inLatestData != null && inLatestData.size() > 0) {
			setLatestPosts(inLatestData);
			
			final int numPosts = getPostsCount();
			
			// New posts go first, then the old cache. For example, 30 new posts and 990 cached
			// ones make 1020, so the last 20 are removed.
			final ArrayList<JSONObject> posts = (ArrayList<JSONObject>) inLatestData.clone();
			
			if (numPosts > 0) {
				posts.addAll(getPosts());
			}
			
			// Trim the oldest posts beyond the cache limit
			if (posts.size() > POSTS_CACHE_LIMIT) {
				final int numRecordsToDelete = posts.size() - POSTS_CACHE_LIMIT;
				
				for (int i = 0; i < numRecordsToDelete; ++i) {
					posts.remove(posts.size() - 1);
				}
			}
			
			setPosts(posts);
			
			// Parse out the sinceId date
			String sinceId = inLatestData.get(0).optString("created_time");
			if (sinceId != null) {
				setSinceId(sinceId);
			}
		}
	}
	
	/** Internal Classes **/
	private class PrivateRefreshPosts implements Runnable {
		
		@Override
		public void run() {
			// A fetch is skipped when the timer was cancelled, the session is not open, or no
			// listener is set.
			if (!mTimer.cancelled() && mAuthorized && mListener != null) {
				Request.Callback callback = new Request.Callback() {
					@Override
					public void onCompleted(Response inResponse) {
						// A missing graph object or a JSONException leaves parsedDataOk false, so
						// the listener is not told. An empty data array still counts as parsed and
						// triggers a notification without changing the cache.
						GraphObject graphObj = inResponse.getGraphObject();
						
						boolean parsedDataOk = false;
						if (graphObj != null) {
							JSONObject innerJSONObject = graphObj.getInnerJSONObject();
							try {
								JSONArray data = innerJSONObject.optJSONArray("data");
								
								final ArrayList<JSONObject> dataArrayList = new ArrayList<JSONObject>();
								
								if (data != null && data.length() > 0) {
									for (int i = 0; i < data.length(); ++i) {
										JSONObject jsonObject = data.getJSONObject(i);
										dataArrayList.add(jsonObject);
									}
									
									updatePosts(dataArrayList);
								}
								parsedDataOk = true;
							} catch (JSONException e) {
							}
						}
						
						// Checks cancellation again because the response can arrive after the
						// timer was cancelled.
						if (parsedDataOk && !mTimer.cancelled()) {
							WDTDispatchUtils.performMainThreadRunnable(new Runnable() {
									@Override
									public void run() {
										if (mListener != null) {
											mListener.onFacebookPostsUpdated();
										}
									}
								});
						}
					}
				};
				
				
				final String POST_LIST_PARAM_FIELDS = "fields";
				final String POST_LIST_PARAM_SINCE = "since";
				
				Bundle params = new Bundle();
				params.putString(POST_LIST_PARAM_FIELDS, POST_FIELDS);
				params.putString(POST_LIST_PARAM_SINCE, getSinceId());
				
				Session session = Session.getActiveSession();
				// For path "12345" the request goes to "12345/posts".
				String graphPath = mPostsPath + "/posts";
				Request request = new Request(session, graphPath, params, HttpMethod.GET, callback);
				
				// The request runs asynchronously; the callback above handles its completion.
				RequestAsyncTask task = new RequestAsyncTask(request);
			    task.execute();
			}
		}
	}
}
