/*
 * Keeps one shared manager that fetches tweets for a chosen user timeline or user list on a
 * background timer, caches them per source and reports results to Observers. Control flows from
 * setTimelineForUser, setListForUser or the timer into PrivateRefreshTweets.run, which pages the
 * API from the stored since id; updateTweets then puts the new batch ahead of the cached tweets in
 * mDataDictionary under keys built by baseKey. Signing in takes two calls in order:
 * sendIntentForGettingAuthUrl creates the consumer and provider that
 * handleAccessResponseFromWDTBrowser later reuses, and the stored token then feeds
 * setAuthenticationIfLoginDone. Fetches are skipped until logged in, and observers get the fetched
 * list on success and null after a login or a fetch error.
 */
package com.valteno.android.common.social;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.valteno.android.common.extras.WDTBackgroundTimer;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.utils.WDTDateUtils;
import com.valteno.android.common.utils.WDTLog;
import com.valteno.android.common.utils.WDTResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import twitter4j.Paging;
import twitter4j.RateLimitStatus;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.UserList;
import twitter4j.auth.AccessToken;

public class WDTTwitterManager extends Observable {

	/**
	 * Suffixes appended to baseKey(), so each timeline or list keeps its own entries; for user
	 * "abc" and list "news" the tweets key is "abc-newstweets".
	 */
	private static final String KEY_SINCE_ID = "sinceId";
	private static final String KEY_LATEST_TWEETS = "latestTweets";
	private static final String KEY_TWEETS = "tweets";
	
	private Twitter						 mTwitter;
	private String 						 mMediaUserListName;	
	/**
	 * Mixed-value cache: the tweets and latestTweets entries hold ArrayList<Status>, the sinceId
	 * entry holds a Long, all keyed by source.
	 */
	private HashMap<String, Object> 	 mDataDictionary;
	
	private static WDTTwitterManager	 sInstance; // Twitter manager is Singleton
	public ArrayList<Status> 			 mData = new ArrayList<Status>();
	/**
	 * Upper bound on cached tweets per source; updateTweets drops the oldest beyond it.
	 */
	public static int					 TWITTER_NO_MESSAGES_TO_KEEP = 1000;
	/**
	 * Page size requested on every fetch.
	 */
	public static int					 TWITTER_NO_REC_TO_BRING = 50;
	/**
	 * Zero means the current list's numeric id is not resolved yet; run() looks it up before
	 * fetching list statuses.
	 */
	private int 						 mUserListSlugId = 0;	
	private int							 mRateLimitRemaining = 0;
	public static int					 TWITTER_RATELIMIT_WITH_NO_AUTH = 0;
	public static int					 TWITTER_RATELIMIT_WITH_AUTH = 180;
	public static int					 TWITTER_ASK_FOR_AUTH_IF_LIMIT_REMAINING_LESS_THAN_THIS = 30;
	private int							 mCurrentRateLimit = 0;
	private String                       mMediaUserName;

	private CommonsHttpOAuthConsumer     mConsumer;
	private OAuthProvider 				 mProvider;

	private String                       mConsumerKey;
	private String                       mConsumerSecret;
	private String                       mCallbackUrl;
	private boolean                      mLoggedIn = false;

    Handler mAuthUrlHandler;
    Intent  mResponseIntentFromWDTBrowser;
	
	/**
	 * Clearing the dictionary drops the cached tweets and since ids of every source, so the next
	 * fetch starts without a since id.
	 */
	public void resetUserAndListNameFromConfig() {
		mUserListSlugId = 0;
		mDataDictionary.clear();
	}
	
	private PrivateRefreshTweets mRefreshRunnable;
	private WDTBackgroundTimer mBackgroundTimer;
	private static final long REFRESH_INTERVAL_MILLIS = WDTDateUtils.MILLIS_PER_MINUTE * 5; // 5 minutes by default 
    
	static private enum ASYNC_OPERATIONS {SEND_INTENT_FOR_OAUTH, HANDLE_RESPONSE_FROM_BROWSER, 
		SEND_INTENT_FOR_GETTING_AUTH_URL, HANDLE_RESPONSE_FROM_WDT_BROWSER};

	/**
	 * Lazily creates the single instance; synchronized so two threads cannot each build one.
	 */
	public static synchronized WDTTwitterManager getInstance()
	{
		if(sInstance == null) {
			sInstance = new WDTTwitterManager();
		}
		return sInstance;
	}

	private WDTTwitterManager() {
		mConsumerKey = WDTConfigManager.stringForKey("twitterConsumerKey");
		mConsumerSecret =
			WDTConfigManager.stringForKey("twitterConsumerSecret");
		
		// Initialize twitter
		mTwitter = new TwitterFactory().getInstance();
				
		// Callback passed to retrieveRequestToken, built from a resource string.
		mCallbackUrl = "callback://" +
		    WDTResourceUtils.getStringByName("twitterCallbackUrlHost");
		
		// Initialize Data structures
		mDataDictionary = new HashMap<String, Object>();
		
		// Start the pause-to-be background timer responsible for firing Twitter update 
		mRefreshRunnable = new PrivateRefreshTweets();	
    	// Created and then paused right away, so no fetch fires until startLoading() resumes it.
    	mBackgroundTimer = new WDTBackgroundTimer(mRefreshRunnable, REFRESH_INTERVAL_MILLIS, 10000L);
    	mBackgroundTimer.pause();
	}
	
	public void setTimelineForUser(String inUserId) {
		// Proceeds when the user changes or a list is selected, since switching from a list back
		// to the same user's timeline is still a change; inUserId must not be null.
		if (!inUserId.equals(mMediaUserName) || mMediaUserListName != null) { // Don't go into this method, if current timeline is the same.
			mMediaUserName = inUserId;
			mMediaUserListName = null;
			
			// Refresh tweets as needed
    		if (mBackgroundTimer != null && !mBackgroundTimer.cancelled()) {
    			// Only fires when the timer is not cancelled; otherwise the new source is fetched
    			// on the next resumed tick.
    			refreshTweets();
    		}
		}
	}
	
	public void setListForUser(String inListId, String inUserId) {
		if (!inListId.equals(mMediaUserListName) || !inUserId.equals(mMediaUserName)) { // Don't go into this method, if current list and timeline is the same.
			mMediaUserListName = inListId;
			mMediaUserName = inUserId;
			// Reset so the next run resolves the id of the new list instead of reusing the old
			// one.
			mUserListSlugId = 0;
			
			// Refresh tweets as needed
    		if (mBackgroundTimer != null && !mBackgroundTimer.cancelled()) {
    			refreshTweets();
    		}
		}
	}

	public int getCurrentRateLimit() {
		return mCurrentRateLimit;
	}

	public int getRateLimitRemaining() {
		return mRateLimitRemaining;
	}

	/**
	 * Matches the list slug case-insensitively among the user's lists; if several match the last
	 * one wins, and if none match or the call fails, the id keeps its previous value.
	 */
	public void getUserListId(){
		try {
			List<UserList> userLists = mTwitter.getUserLists(mMediaUserName);
			
			for (UserList ul : userLists) {
				if (ul.getSlug().equalsIgnoreCase(mMediaUserListName)) {
					mUserListSlugId = ul.getId();
				}
			}
			
		} catch (TwitterException e) {
			e.printStackTrace();
		}
	}

	public void startLoading() {
		mBackgroundTimer.resume();
	}

	public void stopLoading() {
		mBackgroundTimer.pause();
	}

	public void refreshTweets() {
		mBackgroundTimer.invoke();
	}

	/**
	 * Returns null unless both the stored token and secret are non-empty, which is how a missing
	 * login is detected.
	 */
	private AccessToken getAccessToken() {
		String token = WDTPrefs.stringForKeyWithDefault("TWITTER_ACCESS_TOKEN", "");
		String secret = WDTPrefs.stringForKeyWithDefault("TWITTER_ACCESS_SECRET", "");
		AccessToken accessToken = null;
		if (!(token == null || secret == null || "".equals(secret) ||
			  "".equals(token))) {
			accessToken = new AccessToken(token, secret);
		}
		return accessToken;
	}

	private void storeAccessToken(AccessToken inAccessToken) {
		WDTPrefs.setStringForKey(inAccessToken.getToken(), "TWITTER_ACCESS_TOKEN");
		WDTPrefs.setStringForKey(inAccessToken.getTokenSecret(), "TWITTER_ACCESS_SECRET");
		// Saved under the same keys getAccessToken reads, so setAuthenticationIfLoginDone can pick
		// them up.
		WDTPrefs.synchronize(); // Persist the token right away
	}

	/**
	 * With a stored token, builds a fresh Twitter client carrying the consumer and access token,
	 * marks the session logged in, triggers a fetch and notifies observers with null; with none,
	 * only clears the logged-in flag.
	 */
	public void setAuthenticationIfLoginDone() {
		AccessToken accessToken = this.getAccessToken();

		if(accessToken==null) {
			mLoggedIn = false;
		} else {
			// Initialize twitter
			mTwitter = new TwitterFactory().getInstance();
			mTwitter.setOAuthConsumer(mConsumerKey, mConsumerSecret);
			mTwitter.setOAuthAccessToken(accessToken);

			mLoggedIn = true;
			refreshTweets();
			// Notify LOGIN success
			setChanged();
			notifyObservers(null);
		}
	}

	public boolean loggedIn() {
		return mLoggedIn;
	}

	/**
	 * Identifies the current source: the user name alone, or "user-list" when a list is selected.
	 */
	private String baseKey() {
		String base;
		if (mMediaUserListName != null) {
			base =
			    String.format("%s-%s", mMediaUserName, mMediaUserListName);
		} else {
			base = mMediaUserName;
		}

		return base;
	}

	public ArrayList<Status> getTweets() {
		ArrayList<Status> tweets;
		
		String accountKey = baseKey();
		accountKey = accountKey.concat(KEY_TWEETS);
		tweets = (ArrayList<Status>) mDataDictionary.get(accountKey);
		
		// Returns a shallow copy so callers cannot change the cached list, and an empty list when
		// nothing is cached for this source.
		return (tweets != null) ? (ArrayList<Status>)tweets.clone() : new ArrayList<Status>();
	}
	
	private void setTweets(ArrayList<Status> inTweets) {
		String accountKey = baseKey();
		accountKey = accountKey.concat(KEY_TWEETS);
		mDataDictionary.put(accountKey, inTweets);
	}
	
	/**
	 * Counts through getTweets, which copies the cached list first.
	 */
	public int getTweetsCount() {
		ArrayList<Status> tweets = getTweets();
		return (tweets != null) ? tweets.size() : 0;
	}
	
	public ArrayList<Status> getLatestTweets() {
		ArrayList<Status> latestTweets;
		
		String accountKey = baseKey();
		accountKey = accountKey.concat(KEY_LATEST_TWEETS);
		latestTweets = (ArrayList<Status>) mDataDictionary.get(accountKey);
		
		return (latestTweets != null) ? (ArrayList<Status>)latestTweets.clone() : new ArrayList<Status>();
	}
	
	private void setLatestTweets(ArrayList<Status> inLatestTweets) {
		String accountKey = baseKey();
		accountKey = accountKey.concat(KEY_LATEST_TWEETS);
		mDataDictionary.put(accountKey, inLatestTweets);
	}
	
	public int getLatestTweetsCount() {
		ArrayList<Status> latestTweets = getLatestTweets();
		return (latestTweets != null) ? latestTweets.size() : 0;
	}
	
	/**
	 * Zero stands for no fetch yet for this source.
	 */
	private Long getSinceId() {
		Long sinceId;
		
		String accountKey = baseKey();
		accountKey = accountKey.concat(KEY_SINCE_ID);
		sinceId = (Long) mDataDictionary.get(accountKey);
		sinceId = (sinceId != null) ? sinceId : 0; 
		
		return sinceId;
	}
	
	private void setSinceId(Long inSinceId) {
		String accountKey = baseKey();
		accountKey = accountKey.concat(KEY_SINCE_ID);
		mDataDictionary.put(accountKey, inSinceId);
	}
	
	/**
	 * A null or empty batch leaves the cache and since id untouched.
	 */
	private void updateTweets(ArrayList<Status> inLatestData) {
		if (inLatestData != null && inLatestData.size() > 0) {
			setLatestTweets(inLatestData); // Just the latest batch
			
			int numTweets = getTweetsCount();
			// New batch first, older cache after, so the list stays newest first.
			ArrayList<Status> allTweets = (ArrayList<Status>) inLatestData.clone();
			
			if (numTweets > 0) {
				allTweets.addAll(getTweets());
			}
			
			// Trims from the end; with 980 cached and 50 new, 1030 entries shrink by 30 back to
			// 1000.
			if (allTweets.size() > TWITTER_NO_MESSAGES_TO_KEEP) {			
				int numRecordsToDelete = allTweets.size() - TWITTER_NO_MESSAGES_TO_KEEP;
				for (int i = 0; i < numRecordsToDelete; i++) {
					allTweets.remove(allTweets.size() - 1);
				}
			}
			
			setTweets(allTweets); // Add up to total limit
			
			// The first status of the batch becomes the since id, so the next fetch asks only for
			// newer tweets.
			long sinceId = inLatestData.get(0).getId();
			setSinceId(sinceId); // Set since id (or update it)
		}
	}
  
    /**
     * The handler is kept in a field for the background task, which replies to it with the
     * authorization URL.
     */
    public void sendIntentForGettingAuthUrl(Handler handler) {
        mAuthUrlHandler = handler;
        new AsyncTasks().execute
            (ASYNC_OPERATIONS.SEND_INTENT_FOR_GETTING_AUTH_URL);
    }	

    /**
     * The intent must carry an "oauth_verifier" extra, and sendIntentForGettingAuthUrl must have
     * run first because the exchange reuses its consumer and provider.
     */
    public void handleAccessResponseFromWDTBrowser(Intent data) {
        mResponseIntentFromWDTBrowser = data;
        new AsyncTasks().execute
            (ASYNC_OPERATIONS.HANDLE_RESPONSE_FROM_WDT_BROWSER);
    }

	/**
	 * Runs one OAuth step per call off the main thread; only two of the four operations have a
	 * case, the others just return null.
	 */
	private class AsyncTasks extends
		AsyncTask<ASYNC_OPERATIONS, Void, String> {
		@Override
		protected String doInBackground(ASYNC_OPERATIONS... inWhat) {

			switch (inWhat[0]) {

                case SEND_INTENT_FOR_GETTING_AUTH_URL: {
				try {
					mConsumer = new CommonsHttpOAuthConsumer
                        (mConsumerKey, mConsumerSecret);
					mProvider = new DefaultOAuthProvider
                        ("https://api.twitter.com/oauth/request_token",
                         "https://api.twitter.com/oauth/access_token",
                         "https://api.twitter.com/oauth/authorize");

					// Network call that obtains a request token and returns the page the user must
					// open to approve access.
					String authUrl =
                        mProvider.retrieveRequestToken(mConsumer, mCallbackUrl);
                    
                    // Delivered to the caller's handler with what 0 and the URL as obj.
                    Message msg = Message.obtain(mAuthUrlHandler, 0, authUrl);
                    msg.sendToTarget();

				} catch (OAuthMessageSignerException e) {
					e.printStackTrace();
				} catch (OAuthNotAuthorizedException e) {
					e.printStackTrace();
				} catch (OAuthExpectationFailedException e) {
					e.printStackTrace();
				} catch (OAuthCommunicationException e) {
					e.printStackTrace();
				}
                } break;
				case HANDLE_RESPONSE_FROM_WDT_BROWSER:
					if (mResponseIntentFromWDTBrowser != null) {
						// Authentication is complete; take the OAuth verifier
						// handed back by the browser
                        String verifier =
                            mResponseIntentFromWDTBrowser.getStringExtra
                            ("oauth_verifier");

						try {
							// Trades the verifier for an access token, which the consumer then
							// holds as its token and secret.
							mProvider.retrieveAccessToken(mConsumer, verifier);
							AccessToken accessToken =
                                new AccessToken(mConsumer.getToken(),
                                                mConsumer.getTokenSecret());
							// Must be stored before setAuthenticationIfLoginDone, because that
							// method reads the token back from preferences.
							storeAccessToken(accessToken);

							setAuthenticationIfLoginDone();
							
							WDTPrefs.setBooleanForKey(true, "twitterLoggedIn");

						} catch (Exception e) {
							WDTPrefs.setBooleanForKey(false, "twitterLoggedIn");
							e.printStackTrace();
						}
					}
					break;
				}

			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				WDTLog.log(result);
			}
		}
	}
	
	/*
	 * Private Runnable to be used alongside with WDTBackgroundTimer
	 *  The only objective of it is to initiate a new tweets fetch
	 */
	private class PrivateRefreshTweets implements Runnable {
		
		@Override
		public void run() {
			// Without a login no request is made and the cache is left as is.
			if (!loggedIn()) {
				return;
			}
			
			// Don't refresh if cancelled
			if (!mBackgroundTimer.cancelled()) {
				// With no source chosen there is nothing to fetch, so the timer is paused until
				// startLoading() is called again.
				if (mMediaUserName == null && mMediaUserListName == null) {
					WDTTwitterManager.getInstance().stopLoading();
					return;
				}

				try {
					Paging page = new Paging(1);
					Long sinceId = getSinceId();
					
					// Zero means this source was never fetched, so no since filter is set and the
					// latest page is taken.
					if (sinceId != 0) {
						page.setSinceId(sinceId);
					}
					
					page.setCount(TWITTER_NO_REC_TO_BRING);
										
					//Call to Twitter API - Call the timeline or the list.
					ResponseList<twitter4j.Status> list;
					if (mMediaUserListName != null && !mMediaUserListName.equals("")) {				
						// Resolved lazily here because setListForUser only resets the id.
						if (mUserListSlugId == 0){
							getUserListId();
						}
						
						list = mTwitter.getUserListStatuses(mUserListSlugId, page);
					} else {
						list = mTwitter.getUserTimeline(mMediaUserName, page);
					}
					
					// Saved for getRateLimitRemaining and getCurrentRateLimit.
					RateLimitStatus rateLimitStatus = list.getRateLimitStatus();
					mRateLimitRemaining = rateLimitStatus.getRemaining();
					mCurrentRateLimit = rateLimitStatus.getLimit();
					
					updateTweets((ArrayList<Status>) list);
					
					// Only notify the data observers if not cancelled meanwhile
					if (!mBackgroundTimer.cancelled()) {
						// Notify twitter update observer
						setChanged();
                        notifyObservers(list);
					}
				} catch (TwitterException e) {
					e.printStackTrace();
					
					// Only notify the error if not cancelled meanwhile
					if (!mBackgroundTimer.cancelled()) {
						// Notify twitter update error
						setChanged();
						notifyObservers(null);
					}
				}
			}
		}
	}
}
