/*
 * Shows a pull-to-refresh list of tweets held by the shared WDTTwitterManager, which this activity
 * observes. onCreate reads the config to pick a list or user timeline, then binds the adapter to
 * the list returned by the manager. Loading runs between onResume and onPause, and the observer is
 * removed in onDestroy. Manager notifications are posted to the UI thread, where new tweets are
 * put at the front of the list and the list is trimmed to the keep limit. Login goes through a
 * handler that opens an auth web view, and the result of that view is passed back to the manager.
 */
package com.valteno.android.weatherradio.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.common.social.WDTTwitterManager;
import com.valteno.android.common.utils.WDTStringUtils;
import com.valteno.android.weatherradio.core.WDTBaseListActivity;
import com.valteno.android.weatherradio.rss.WDTRSSWebViewActivity;
import com.valteno.android.weatherradio.webviews.WDTSecondLevelWebViewActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import twitter4j.Status;
import twitter4j.URLEntity;

public class WDTTwitterActivity extends WDTBaseListActivity implements
		Observer {

	private PullToRefreshListView mPullToRefreshListView;

	private WDTTwitterManager mTwitterManager;
	/**
	 * The adapter keeps this same list object, so in-place changes here are what the rows show
	 * once notifyDataSetChanged runs.
	 */
	private ArrayList<twitter4j.Status> mActivityData = new ArrayList<twitter4j.Status>();
	private WDTTwitterResponseListAdapter mTwitterAdapter;

	private Button mTwitterButton;

	private Dialog mSelectUrlToOpenDialog;
	private LinearLayout mUrlListLayout;
	private TextView mEmptyListTextView;
	private ProgressBar mEmptyProgressBar;

	/**
	 * Matched in onActivityResult; the static handler also uses it when it starts the auth web
	 * view.
	 */
	public static int REQUEST_CODE_FOR_AUTH_INTENT = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_twitter);

		// Must run after setContentView, because it looks up the title view in the layout.
		initFromConfig();

		// Setup pull to refresh listview
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		mPullToRefreshListView.setShowIndicator(false);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Update the LastUpdatedLabel
						mPullToRefreshListView
								.setLastUpdatedLabel(DateUtils.formatDateTime(
										getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL));
						// The pull indicator is stopped later in refreshList, when the manager
						// notifies this observer.
						mTwitterManager.refreshTweets();
					}
				});

		mEmptyProgressBar = (ProgressBar) findViewById(R.id.emptyProgressBar);
		mEmptyListTextView = (TextView) findViewById(R.id.emptyTextView);

		// Setup Twitter manager
		mTwitterManager = WDTTwitterManager.getInstance();
		mTwitterManager.addObserver(this);

		// The field is replaced here, after the WDTTwitterManager observer is registered and
		// before the adapter is built, so the adapter wraps the manager's list rather than the
		// initial empty one.
		mActivityData = mTwitterManager.getTweets();

		// Setup Twitter report adapter
		mTwitterAdapter = new WDTTwitterResponseListAdapter(this,
				R.layout.listitem_twitter, mActivityData);
		mPullToRefreshListView.getRefreshableView().setAdapter(mTwitterAdapter);

		mTwitterButton = (Button) findViewById(R.id.twitterLoginButton);
		// Hidden until onResume checks whether the user is logged in.
		mTwitterButton.setVisibility(Button.GONE);
		mTwitterButton.setOnClickListener(mButtonOnClickListener);

		createSelectUrlDialog();

	}

	private void createSelectUrlDialog() {

		// Instantiate the dialog
		mSelectUrlToOpenDialog = new Dialog(this);

		mSelectUrlToOpenDialog.setTitle("Select URL to open");

		getBaseContext();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(
				R.layout.dialog_twitter_select_url_to_open, null, false);

		mUrlListLayout = (LinearLayout) layout
				.findViewById(R.id.dialogOuterLayer);

		mSelectUrlToOpenDialog.setContentView(layout);
	}

	private void initFromConfig() {
		WDTJsonMap mediaConfig = getConfig();

		String twitterUserName = mediaConfig.getString("username");
		String twitterListName = mediaConfig.getString("listname");

		// A list timeline needs both values. Otherwise the user timeline is used with whatever
		// user name is set. For example, a user name with no list name selects setTimelineForUser.
		if (WDTStringUtils.isValid(twitterUserName)
				&& WDTStringUtils.isValid(twitterListName)) {
			// Set Twitter list timeline retrieval params from config

			WDTTwitterManager.getInstance().setListForUser(twitterListName,
					twitterUserName);

		} else {
			// Set Twitter user timeline retrieval params from config
			WDTTwitterManager.getInstance().setTimelineForUser(twitterUserName);
		}

		String title = mediaConfig.getString("name");

		// The title is optional; without it the layout's own text stays.
		if (title != null) {
			TextView titleView = (TextView) findViewById(R.id.sidebarContentTitle);
			titleView.setText(title);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Set/check twitter4j authorization
		mTwitterManager.setAuthenticationIfLoginDone();
		hideShowLoginButton();
		mTwitterManager.startLoading();
	}

	@Override
	public void onPause() {
		mTwitterManager.stopLoading();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mTwitterManager.deleteObserver(this);
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView inListView, View inView, int inPosition,
			long inId) {

		// Positions are shifted by one, so a click at position 1 reads the tweet at index 0.
		Status info = mActivityData.get(inPosition - 1);
		URLEntity[] twitterUrlArray = info.getURLEntities();
		int urlArraySize = twitterUrlArray.length;

		if (urlArraySize > 0) {
			// A single URL opens at once. With two or more, the dialog is rebuilt with one button
			// per URL. A tweet with no URLs ignores the click.
			if (urlArraySize == 1) {
				String url = twitterUrlArray[0].getURL().toString();
				openUrl(url);

			} else {

				// First remove previous URLs from dialog
				mUrlListLayout.removeAllViews();

				Button urlButton;

				for (int i = 0; i < twitterUrlArray.length; i++) {

					urlButton = new Button(this);

					// The button shows the expanded URL, while its tag keeps the short URL that
					// the click listener opens.
					urlButton.setText(twitterUrlArray[i].getExpandedURL()
							.toString());

					urlButton.setTag(twitterUrlArray[i].getURL().toString());

					urlButton.setOnClickListener(mButtonOnClickListener);

					mUrlListLayout.addView(urlButton);

				}

				mSelectUrlToOpenDialog.show();

			}
		}

	}

	private void openUrl(String inUrl) {

		Intent intent = new Intent(this, WDTRSSWebViewActivity.class);

		intent.putExtra("title", "Twitter");
		intent.putExtra("url", inUrl);

		startActivity(intent);
	}

	private void addDataAndRefreshList(Object inData) {
		// The cast assumes that any non-null update payload is a list of Status. New tweets are
		// inserted at index 0 so the newest stay on top, and trimming then drops the oldest from
		// the end.
		mActivityData.addAll(0, (ArrayList<twitter4j.Status>) inData);
		refreshList();
	}

	public void refreshList() {

		mEmptyProgressBar.setVisibility(ProgressBar.INVISIBLE);
		mEmptyListTextView.setVisibility(TextView.INVISIBLE);
		mEmptyListTextView.setText("");

		// Stops the pull animation, whether or not this refresh began with a pull.
		mPullToRefreshListView.onRefreshComplete();

		// Trimming before notifyDataSetChanged keeps the adapter from drawing rows that are about
		// to be removed.
		checkDataSizeAndTruncateIfNeeded();

		mTwitterAdapter.notifyDataSetChanged();

		hideShowLoginButton();
	}

	private void hideShowLoginButton() {
		if (mTwitterManager.loggedIn()) {
			mTwitterButton.setVisibility(Button.GONE);
		} else {
			mTwitterButton.setVisibility(Button.VISIBLE);
		}
	}

	public void checkDataSizeAndTruncateIfNeeded() {

		// If list size is larger than max twitter messages to keep in list
		// memory, then remove the oldest messages
		if (mActivityData.size() > WDTTwitterManager.TWITTER_NO_MESSAGES_TO_KEEP) {

			// Clears indices from the limit up to the end. For example, if the limit were 50 and
			// the list held 70, indices 50 to 69 are removed.
			mActivityData.subList(WDTTwitterManager.TWITTER_NO_MESSAGES_TO_KEEP,
					mActivityData.size()).clear();
		}
	}

	private void sendForTwitterAuth() {
		mTwitterManager
				.sendIntentForGettingAuthUrl(new WDTAuthUrlHandler(this));
	}

	/**
	 * The class is static and holds only a weak reference, so a pending message does not keep a
	 * finished activity alive. If the activity is gone, the message is dropped.
	 */
	static class WDTAuthUrlHandler extends Handler {

		WeakReference<Activity> mActivityRef;

		public WDTAuthUrlHandler(Activity inActivity) {
			mActivityRef = new WeakReference<Activity>(inActivity);
		}

		@Override
		public void handleMessage(Message msg) {

			Activity activity = mActivityRef.get();

			if (activity != null) {
				// Use callback to start activity with correct context
				String authUrl = (String) msg.obj;

				// The intent is built with the application context but started from the activity,
				// so the result comes back to onActivityResult.
				Intent intentForOAuth = new Intent(WDTBaseApplication
						.getInstance().getApplicationContext(),
						WDTSecondLevelWebViewActivity.class);
				intentForOAuth.putExtra("URL", authUrl);
				intentForOAuth.putExtra("NAME",
						"Twitter Authentication");
				intentForOAuth.putExtra("TOOLBAR",
						"0");

				activity.startActivityForResult(intentForOAuth,
						REQUEST_CODE_FOR_AUTH_INTENT);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_CODE_FOR_AUTH_INTENT
				&& resultCode == RESULT_OK) {

			// Shows loading views while the manager handles the access response; refreshList hides
			// them again when the manager notifies.
			mEmptyProgressBar.setVisibility(ProgressBar.VISIBLE);
			mEmptyListTextView.setVisibility(TextView.VISIBLE);

			mTwitterManager.handleAccessResponseFromWDTBrowser(data);

		}

	}

	/*
	 * 
	 * Observation handle for update
	 */

	@Override
	public void update(Observable observable, Object inData) {
		// Notifications may arrive on a background thread, so all view work is posted to the UI
		// thread.
		runOnUiThread(new RefreshList(inData));
	}

	private class RefreshList implements Runnable {

		Object data;

		public RefreshList(Object inData) {
			data = inData;
		}

		@Override
		public void run() {

			// A null payload carries no tweets; it only refreshes the views and the login button
			// state.
			if (data == null) {
				hideShowLoginButton();
				refreshList();
			} else {
				addDataAndRefreshList(data);
			}
		}
	}

	/*
	 * 
	 * 
	 * Handling of button clicks
	 */

	View.OnClickListener mButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View inView) {

			// This one listener is shared. Any view other than the login button is treated as a
			// dialog URL button whose tag holds its URL.
			if (inView == mTwitterButton) {
				sendForTwitterAuth();
			} else {
				// Must be url select dialog button

				String urlString = inView.getTag().toString();
				openUrl(urlString);
				mSelectUrlToOpenDialog.dismiss();
			}
		}
	};

}
