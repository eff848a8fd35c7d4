package com.valteno.android.weatherradio.firstlaunch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.networking.WDTMASManager;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.utils.WDTGsonUtils;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.common.utils.WDTInterfaceUtils;
import com.valteno.android.common.utils.WDTResourceUtils;
import com.valteno.android.common.utils.WDTStringUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * First-launch setup screen where the user searches for a media provider. The "sponsorMode" extra
 * picks sponsor-code or zip-code search. Done stores the chosen station and zip, then continues
 * through the splash activity.
 */
public class WDTFirstLaunchProviderActivity extends Activity implements AdapterView.OnItemClickListener {

	private static final String KEY_SETUP_COMPLETE = "setupComplete";

	private EditText mSearchEditText;
	private Button mSearchButton;
	private Button mDoneButton;
	private TextView mFeedback;
	private EditTextOnKeyListener mOnKeyListener;
	private boolean mSponsorMode;
	private JsonArray mMediaProviders;
	private ArrayList<String> mSearchResults;
	private ListView mSearchResultsList;
	private MediaInfoReceiver mMediaInfoReceiver;
	private String mZipCode;
	private String mPendingZipCode;

	@Override
	public void onCreate(Bundle inSavedInstanceState) {
		super.onCreate(inSavedInstanceState);

		setContentView(R.layout.activity_firstlaunch_provider);

		final TextView sidebarContentTitle = (TextView) this.findViewById(R.id.sidebarContentTitle);
		sidebarContentTitle.setText("Setup");

		mSearchResultsList = (ListView) findViewById(R.id.searchResults);

		mFeedback = (TextView) findViewById(R.id.searchFeedback);
		mMediaInfoReceiver = new MediaInfoReceiver();
		// Register the broadcast receiver to listen to data changes. Registered in onCreate and
		// unregistered in onDestroy, so results that arrive while the screen is hidden are kept.
		mMediaInfoReceiver.register(this);

		mSponsorMode = getIntent().getBooleanExtra("sponsorMode", false);

		initSearchButton();
		initDoneButton();
		initEditText();

		// Used for closing the activity stack
		WDTBaseApplication.getInstance().registerInActivityStack(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	};

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mMediaInfoReceiver.unregister(this);
		super.onDestroy();
	}

	private void initSearchButton() {
		mSearchButton = (Button) findViewById(R.id.searchButton);
		mSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View inView) {
				handleSearch();
			}
		});
	}

	private void initDoneButton() {
		mDoneButton = (Button) findViewById(R.id.sidebarContentRightButton);
		mDoneButton.setText("Done");
		mDoneButton.setBackgroundResource(android.R.drawable.btn_default);
		mDoneButton.setTextColor(Color.BLACK);
		// Stays disabled until checkResults or onItemClick leaves a station selected.
		mDoneButton.setEnabled(false);
		mDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View inView) {

				// Save the default station named and id
				String sid = WDTPrefs.stringForKey("MEDIA_STATION_ID");
				String defaultStationId = WDTConfigManager.stringForKey("defaultStationId");
				String defaultZipCode = WDTConfigManager.stringForKey( "defaultStationZip" );

				// With no station stored yet, the config default station and its zip are used and
				// persisted.
				if (null == sid) {
					mZipCode = defaultZipCode;
					sid = defaultStationId;
					WDTPrefs.setStringForKey(sid, "MEDIA_STATION_ID");
				}
				// If this is the default station, set the zipcode to the default
				if (sid.equals(defaultStationId)) {
					mZipCode = defaultZipCode;
				}
				// mZipCode holds the raw trimmed text of the last search that returned results, or
				// the default zip.
				WDTPrefs.setStringForKey(mZipCode, "WDT_MAS_ZIPCODE" );
				WDTPrefs.setStringForKey(sid, "MEDIA_STATION_ID");
				WDTPrefs.setBooleanForKey(true, "firstLaunchDone");
				WDTPrefs.synchronize();


				WDTSplashActivity.regularLaunch(WDTFirstLaunchProviderActivity.this, true);
				WDTBaseApplication.getInstance().popActivityStack();
			}
		});
	}

	private void initEditText() {
		mSearchEditText = (EditText) findViewById(R.id.searchEditText);
		TextView searchPrompt = (TextView) findViewById(R.id.searchPrompt);
		if (mSponsorMode) {
			searchPrompt.setText(getString(R.string.sponsorPrompt));
			mSearchEditText.setHint(getString(R.string.sponsorHint));
		}
		else {
			searchPrompt.setText(getString(R.string.zipCodePrompt));
			mSearchEditText.setHint(getString(R.string.zipCodeHint));
		}

		// Text input with all characters capitalized
		mSearchEditText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		mOnKeyListener = new EditTextOnKeyListener();
		mSearchEditText.setOnKeyListener(mOnKeyListener);

	} // initEditText()


	private void filterAllowedStations() {
		// Filter the station list if appropriate

		ArrayList<Object> allowStations;

		allowStations = WDTResourceUtils.getArrayFromPackageSpecificPList("stations");

		// A missing or empty allow-list keeps every provider. Providers without a "station" object
		// get the id "", so they only survive if "" is listed.
		if (allowStations != null && allowStations.size() != 0) {

			// Filter out any stations not in list
			JsonArray validMediaProviders = new JsonArray();
			for (int i=0; i < mMediaProviders.size(); i++) {

				// Look for the station element and get the ID
				JsonObject prov = mMediaProviders.get(i).getAsJsonObject();
				JsonObject station = prov.getAsJsonObject("station");
				String id = (station != null) ? WDTGsonUtils.stringForKey(station, "id") : "";
				// If the list of allowed stations contains this station, add it to the valid list
				if (allowStations.contains(id)) {
					validMediaProviders.add(prov);
				}
			}

			mMediaProviders = validMediaProviders;

		}

	}

	/**
	 * Zero results come only from status 3, which nulls mSearchResults, because updateResults
	 * always adds at least the default station.
	 */
	private void checkResults() {
		if (null == mSearchResults || 0 == mSearchResults.size()) {
			if (mSponsorMode) {
				mFeedback.setText(getString(R.string.invalidSponsorCode));
			}
			else {
				mFeedback.setText(getString(R.string.noProviderFound));
			}
		}
		else if (1 == mSearchResults.size()) {
			if (mSponsorMode) {
				mFeedback.setText(getString(R.string.sponsorFound));
			}
			else {
				mFeedback.setText(getString(R.string.oneProviderFound));
			}
		}
		else {
			mFeedback.setText(getString(R.string.multipleProvidersFound));
		}

		if (null == mSearchResults || 0 == mSearchResults.size()) {
			// Outside sponsor mode Done still works with no results, falling back to the stored or
			// default station.
			mDoneButton.setEnabled(mSponsorMode ? false : true);
			mSearchResultsList.setVisibility(View.INVISIBLE);
		}
		else if (1 == mSearchResults.size()) {
			mDoneButton.setEnabled(true);
			mSearchResultsList.setVisibility(View.VISIBLE);
			// A single result is preselected and saved straight away, so Done needs no tap on the
			// list.
			mSearchResultsList.setItemChecked(0, true);

			// Get the details of the (one) media provider
			boolean changedDefaults = false;
			JsonArray mediaInfo = mMediaProviders;
			// Row 0 and element 0 match because updateResults builds the rows in mMediaProviders
			// order.
			JsonObject mediaElement = mediaInfo.get(0).getAsJsonObject();
			JsonObject station = mediaElement.getAsJsonObject("station");
			String stationName = WDTGsonUtils.stringForKey(station, "name");
			String stationId = WDTGsonUtils.stringForKey(station, "id");
			if (stationId != null) {
				WDTPrefs.setStringForKey(stationId, "MEDIA_STATION_ID");
				changedDefaults = true;
			}
			if (stationName != null) {
				WDTPrefs.setStringForKey(stationName, "MEDIA_STATION_NAME");
				changedDefaults = true;
			}
			if (changedDefaults) {
				WDTPrefs.synchronize();
			}
		}
		else {
			// Several results: Done stays disabled until onItemClick stores a choice.
			mDoneButton.setEnabled(false);
			mSearchResultsList.setVisibility(View.VISIBLE);
			// one provider should be chosen
		}

	} // checkResults()

	private void updateResults() {

		ArrayList<String> stationList = new ArrayList<String>();


		// Row order must mirror mMediaProviders, since onItemClick and checkResults index it by
		// row position.
		for (int i=0; i < mMediaProviders.size(); i++) {
			JsonObject mediaElement = mMediaProviders.get(i).getAsJsonObject();

			// Get the station name
			JsonObject station = mediaElement.getAsJsonObject("station");
			String stationName = WDTGsonUtils.stringForKey(station, "name");

			// Add it to the list
			stationList.add(stationName);
		}

		// If the list of stations was empty, we want to use the default station that
		// is specified in the config and it needs to show up.
		if (mMediaProviders.size() == 0) {

			String  defaultStationName = WDTConfigManager.stringForKey("defaultStationName");
			String  defaultStationId   = WDTConfigManager.stringForKey("defaultStationId");

			stationList.add(defaultStationName);

			// We also have to create a corresponding media element for this to be correct.
			JsonObject mediaElement = new JsonObject();
			JsonObject station      = new JsonObject();
			station.addProperty("name", defaultStationName);
			station.addProperty("id", defaultStationId);
			mediaElement.add("station", station);

			// The synthetic element keeps mMediaProviders the same size as the row list, so
			// position 0 still resolves to a station.
			mMediaProviders.add(mediaElement);
		}


		mSearchResults = stationList;
		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this,
				R.layout.listitem_mediaprovider_searchresult,
				mSearchResults);
		mSearchResultsList.setAdapter(listAdapter);
		mSearchResultsList.setItemsCanFocus(false);
		mSearchResultsList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> inAdapterView, View inView, int inPosition, long inId) {

		String message = getString(R.string.reminderZipCode);
		// inPosition indexes mMediaProviders directly; this relies on the rows being built in the
		// same order.
		JsonObject mediaElement = mMediaProviders.get(inPosition).getAsJsonObject();

		// Get the station name
		JsonObject station = mediaElement.getAsJsonObject("station");
		String stationName = WDTGsonUtils.stringForKey(station, "name");
		String stationId = WDTGsonUtils.stringForKey(station, "id");
		boolean changedDefaults = false;
		if (stationId != null) {
			WDTPrefs.setStringForKey(stationId, "MEDIA_STATION_ID");
			changedDefaults = true;
		}
		if (stationName != null) {
			WDTPrefs.setStringForKey(stationName, "MEDIA_STATION_NAME");
			changedDefaults = true;
		}
		if (changedDefaults) {
			WDTPrefs.synchronize();
		}
		mFeedback.setText(message);
		mDoneButton.setEnabled(true);

	}

	/**
	 *  @return true if the input string has 1 to 20 characters, all letters, digits or spaces
	 */
	private boolean stringIsZipCode(String inString) {
		// An empty string fails. "ab 12" passes, "12345-6789" fails on '-'.
		if (inString.length() == 0 || inString.length() > 20) {
			return false;
		}

		// Locale.US keeps the case mapping independent of the device language, so a lowercase "i"
		// always becomes "I".
		String upper = inString.toUpperCase(Locale.US);
		String validChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890 ";

		for (int i=0; i<upper.length(); i++) {
			if (!validChars.contains("" + upper.charAt(i))) {
				return false;
			}
		}

		return true;

	}

	private boolean stringIsPromoCode(String inString) {
		// Anything stringIsZipCode accepts is rejected here, e.g. "ABC123" returns false. Only
		// other strings go to isAlphaNumeric.
		return (stringIsZipCode(inString)) ? false : WDTStringUtils.isAlphaNumeric(inString);
	}

	private void handleSearch() {
		boolean validCode;
		WDTInterfaceUtils.hideSoftKeyboard(mSearchEditText);
		String text = mSearchEditText.getText().toString().trim();

		if (mSponsorMode) {
			validCode = stringIsPromoCode(text);
		}
		else {
			validCode = stringIsZipCode(text);
		}

		if (validCode) {
			mFeedback.setText("");
			// The raw text is kept and adopted for Done once results arrive. Only the request
			// receives the encoded form.
			mPendingZipCode = text;
			text = WDTStringUtils.encodeUTF8(text);
			WDTMASManager.getInstance().refreshMediaInfoByZipCode(text);
		}
		else if (mSponsorMode) {
			mFeedback.setText(getString(R.string.invalidSponsorCode));
		}
		else {
			mFeedback.setText(getString(R.string.invalidZipCode));
		}
	} // handleSearch()

	class EditTextOnKeyListener implements View.OnKeyListener {
		/**
		 * @return true if input key was handled, otherwise false.
		 */
		@Override
		public boolean onKey(View inView, int inKeyCode, KeyEvent inEvent) {
			boolean handled = false;
			// Only the key-down of Enter searches, so one press searches once. Other keys return
			// false and reach the EditText as normal.
			if (KeyEvent.ACTION_DOWN == inEvent.getAction()) {
				if (KeyEvent.KEYCODE_ENTER == inKeyCode) {
					handleSearch();
					handled = true;
				}
			}
			return handled;
		}
	} // nested class EditTextOnKeyListener

	/**
	 * Listens for media info and registration broadcasts and updates the search results.
	 */
	class MediaInfoReceiver extends BroadcastReceiver {
		/**
		 * progress HUD displayed while getting media info
		 */
		private ProgressDialog mHud;

		public MediaInfoReceiver() {}

		/**
		 * Register this receiver with the LocalBroadcastManager
		 */
		public void register(Context inContext) {
			// Prepare to listen to status changed notifications
			IntentFilter filter = new IntentFilter(
					WDTIntentUtils.fullActionName("mediaStatus"));
			filter.addAction(WDTIntentUtils.fullActionName("mediaInfo"));
			filter.addAction(WDTIntentUtils.fullActionName("registerStatus"));
			LocalBroadcastManager.getInstance(inContext).registerReceiver(this, filter);
		}

		/**
		 * Unregister this receiver from the LocalBroadcastManager
		 */
		public void unregister(Context inContext) {
			LocalBroadcastManager.getInstance(inContext).unregisterReceiver(this);
		}

		@Override
		public void onReceive(Context inContext, Intent inIntent) {
			String action = inIntent.getAction();
			if (action.equals(WDTIntentUtils.fullActionName("mediaStatus"))) {
				// A missing "data" extra reads as 0, which every status switch ignores.
				onMediaStatusChanged(inIntent.getIntExtra("data", 0));
			}
			else if (action.equals(WDTIntentUtils.fullActionName("mediaInfo"))) {
				onMediaInfoChanged();
			}
			else if (action.equals(WDTIntentUtils.fullActionName("registerStatus"))) {
				onRegisterStatusChanged(inIntent.getIntExtra("data", 0));
			}
		}

		/**
		 * Show a progress HUD when getting media-info
		 */
		private void onMediaStatusChanged(int inStatus) {
			switch (inStatus) {
			// Statuses: 1 shows the HUD, 2 dismisses it, 3 dismisses it and reports no results.
			// Statuses 2 and 3 use the HUD created by an earlier status 1.
			case WDTMASManager.STATUS_LOADING:
				this.mHud = ProgressDialog.show(WDTFirstLaunchProviderActivity.this, "",
						WDTFirstLaunchProviderActivity.this.getString(R.string.gettingMediaInfo), true);
				break;
			case WDTMASManager.STATUS_FINISHED:
				mHud.dismiss();
				break;
			case WDTMASManager.STATUS_ERROR:
				mHud.dismiss();
				// Display a "no results" message
				WDTFirstLaunchProviderActivity.this.mSearchResults = null;
				WDTFirstLaunchProviderActivity.this.checkResults();
				break;
			default:
				break;
			}
		}

		/**
		 * Query media info manager, filter-out any disallowed stations, and update list
		 */
		private void onMediaInfoChanged() {
			// Filtering must precede updateResults so the rows match the filtered providers.
			// checkResults then reads the list updateResults built.
			mMediaProviders = WDTMASManager.getInstance().getMediaInfo();
			mZipCode = mPendingZipCode;
			filterAllowedStations();
			updateResults();
			checkResults();
		}

		private void onRegisterStatusChanged(int inStatus) {
			switch (inStatus) {
			case WDTMASManager.STATUS_LOADING:
				this.mHud = ProgressDialog.show(WDTFirstLaunchProviderActivity.this, "",
						WDTFirstLaunchProviderActivity.this.getString(R.string.registeringMedia), true);
				break;
			case WDTMASManager.STATUS_FINISHED:
			case WDTMASManager.STATUS_ERROR:
				mHud.dismiss();
				// Setup is marked complete on both status 2 and status 3.
				WDTPrefs.setBooleanForKey(true, KEY_SETUP_COMPLETE);
				break;
			default:
				break;
			}
		}
	} // MediaInfoReceiver

} // class Activity
