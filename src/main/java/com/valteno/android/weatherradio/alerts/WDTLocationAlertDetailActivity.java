/*
 * Shows one weather alert for a saved location, with its text, a map with a mosaic weather overlay
 * and a location pin, and an audio bar that plays the spoken version of the alert. Alert data
 * first comes from the launching intent's extras. It is then fetched again from the push API on
 * each start, and the result is merged into mAlertInfo, which drives the text views and the map
 * layers. Audio runs in WDTAlertPlaybackService: this activity sends play, pause and setup calls
 * to it and receives buffering and progress broadcasts through the inner receiver while resumed.
 * Seekbar drags go back to the service as a broadcast carrying the new position, and play taps are
 * gated by a store purchase check.
 */
package com.valteno.android.weatherradio.alerts;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.analytics.WDTAnalyticsManager;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.maps.WDTLocationMarkersOverlay;
import com.valteno.android.common.maps.WDTMosaicOverlay;
import com.valteno.android.common.networking.WDTPushApi;
import com.valteno.android.common.store.WDTStoreManager;
import com.valteno.android.common.utils.WDTDateUtils;
import com.valteno.android.common.utils.WDTFileUtils;
import com.valteno.android.common.utils.WDTGsonUtils;
import com.valteno.android.common.utils.WDTNetworkUtils;
import com.valteno.android.common.utils.WDTResourceUtils;
import com.valteno.android.common.utils.WDTStringUtils;
import com.valteno.android.common.utils.XMLPropertyListParser;
import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;
import com.valteno.android.weatherradio.core.WDTBaseMapActivity;
import com.valteno.android.weatherradio.gui.playButton.WDTAudioDetailsPlayButton;
import com.valteno.android.weatherradio.tiles.WDTTileServer;
import com.valteno.android.weatherradio.webviews.WDTSecondLevelWebViewActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements the seekbar listener itself, so user drags arrive directly in onProgressChanged.
 */
public class WDTLocationAlertDetailActivity extends WDTBaseMapActivity implements
		SeekBar.OnSeekBarChangeListener {

	public static final String TAG = WDTLocationAlertDetailActivity.class
			.getSimpleName();

	/**
	 * String-keyed alert fields such as "alert_id", "alert_type", "alert_text", "title" and
	 * "body_audio_link". Starts as the intent extra, which may be null, and is replaced by a
	 * merged copy after each refresh.
	 */
	private HashMap<String, Object> mAlertInfo;
	private WDTLocation mLocation;
	private MapView mGoogleMapView;
	/**
	 * Taken from mAlertInfo when the launch map exists, otherwise from its own extra; it is the
	 * key for every alert text request.
	 */
	private String mAlertId;
	private WDTMosaicOverlay mMosaicOverlay;
	/**
	 * This alert's audio URL, compared with the service's current URL to decide whether play state
	 * and progress belong to this alert. After every successful refresh it is overwritten,
	 * possibly with null.
	 */
	private String mAudioUrl;
	/**
	 * Set when the store is opened for the audio purchase and not cleared afterwards, so later
	 * refreshes skip the intent-requested auto play and do not reopen the store.
	 */
	private boolean mStoreShownInCaseOfAudioFeatureNotPurchased = false;

	private WDTAudioDetailsPlayButton mAudioPlayButton;
	private TextView mAudioTimePlayed;
	private TextView mAudioTimeRemaining;
	private SeekBar mSeekBar;
	/**
	 * Media duration reported by the service, in milliseconds; the remaining-time label is derived
	 * from it.
	 */
	private int mSeekMax;

	/**
	 * One reused intent: each user drag overwrites its "seekpos" extra before it is sent.
	 */
	Intent mSeekBarIntent;

	/**
	 * Created here, registered in onResume and unregistered in onPause, so playback updates reach
	 * the views only while the activity is in the foreground.
	 */
	LocationAlertDetailsBroadcastReceiver mBroadcastReceiverForThisActivity;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locationalert_detail);

		mBroadcastReceiverForThisActivity = new LocationAlertDetailsBroadcastReceiver();

		String packageName = WDTBaseApplication.getInstance().getPackageName();
		// Extra keys are prefixed with the package name; the cast is unchecked, so a non-map extra
		// would fail here.
		mAlertInfo = (HashMap<String, Object>) this.getIntent()
				.getSerializableExtra(packageName + ".alertInfo");
		mLocation = (WDTLocation) this.getIntent().getParcelableExtra(
				packageName + ".location");

		if (mAlertInfo != null) {
			mAlertId = (String) mAlertInfo.get("alert_id");
			mAudioUrl = (String) mAlertInfo.get("body_audio_link");
		} else {
			mAlertId = this.getIntent().getStringExtra(
					packageName + ".alertId");
			// Launched by id only, so tile request caching is turned off; onPause turns it back on
			// whether or not it was turned off here.
			WDTTileServer.getInstance().setUrlRequestCaching(false);
		}

		// Prepare the Audio bar
		mAudioTimePlayed = (TextView) findViewById(R.id.audioTimePlayed);
		mAudioTimePlayed.setGravity(Gravity.LEFT);

		mAudioTimeRemaining = (TextView) findViewById(R.id.audioTimeRemaining);
		mAudioTimeRemaining.setGravity(Gravity.LEFT);

		mSeekBar = (SeekBar) findViewById(R.id.audioSeekbar);
		// The bar starts at zero and disabled until onResume finds this alert's audio in the
		// service.
		this.resetSeekbar();
		mSeekBar.setOnSeekBarChangeListener(this);

		mSeekBarIntent = new Intent(
				WDTAlertPlaybackService.BROADCAST_SEEKBAR_CHANGE_ON_USER_ACTION);

		WDTAlertPlaybackService.start(); // Start up the background audio
											// service

		this.initButtons();

		TextView title = (TextView) findViewById(R.id.sidebarContentTitle);
		// mLocation is required here; its name is set again by refreshContents on each start.
		title.setText(mLocation.getName());

		// Initialize the MapView
		mGoogleMapView = (MapView) findViewById(R.id.mapView);
		WDTBaseApplication.getInstance().setMapView(mGoogleMapView);

		List<Overlay> mapOverlays = mGoogleMapView.getOverlays();
		// Refreshed with layers and style by refreshMap after each alert refresh, and its timers
		// are cancelled in onStop.
		mMosaicOverlay = new WDTMosaicOverlay(this, mGoogleMapView, null, 1);
		mMosaicOverlay.setOverlayOpacity(128);
		mMosaicOverlay.setUpdateTitleTimestamp(false);
		mapOverlays.add(mMosaicOverlay);

		// Add a marker for alert location
		Drawable mapLocationDrawable = getResources().getDrawable(
				R.drawable.map_pin_no_shadow);
		// A second overlay drawing a single pin at the location's point, stacked above the mosaic.
		WDTLocationMarkersOverlay itemizedOverlay = new WDTLocationMarkersOverlay(
				mapLocationDrawable);

		// Create a location marker for the alert location
		OverlayItem overlayitem = new OverlayItem(mLocation.getGeoPoint(), "",
				"");
		itemizedOverlay.addOverlay(overlayitem);
		mapOverlays.add(itemizedOverlay);
	}

	private void initButtons() {
		mAudioPlayButton = (WDTAudioDetailsPlayButton) findViewById(R.id.wdtPlayButton);
		// With paid features blocked, the button is hidden and gets no listener; buttonPressed can
		// then only be reached through the playAudio extra in completeRefreshAlertInfo.
		if (WDTConfigManager.booleanForKey("blockPaidFeatures")) {
			mAudioPlayButton.setVisibility(View.GONE);
		} else {

			// This isn't actually attached to the play button, but rather to the
			// toggle button that is
			// the play button (or a previous incarnation).
			mAudioPlayButton
					.setToggleButtonOnClickListener(new ToggleButtonOnClickListener());
		}

		initAlertLinkButton();
	}

	/**
	 * Called only from onCreate, so the button depends on the launch map's "alert_type" and not on
	 * a type learned later by refreshAlertInfo.
	 */
	private void initAlertLinkButton() {

		if (mAlertInfo != null) {
			InputStream inStream = WDTFileUtils
					.loadPackageSpecificPropertyList("alertLinks.plist");
			if (inStream != null) {

				XMLPropertyListParser plistParser = new XMLPropertyListParser(
						inStream);
				HashMap<String, Object> alertMap = plistParser
						.getRootDictionary();

				String alertType = (String) mAlertInfo.get("alert_type");
				// The plist root maps alert type to URL; a type with no entry yields null and the
				// button stays hidden.
				final String alertLink = (String) alertMap.get(alertType);

				if (alertLink != null) {
					// it appears that we have a link to open, now show button

					Button alertInfo = (Button) findViewById(R.id.alertInfoButton);
					alertInfo.setVisibility(View.VISIBLE);

					alertInfo.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View inView) {

							// create the intent to open the legacy WebView
							// activity
							Intent i = new Intent(
									WDTLocationAlertDetailActivity.this,
									WDTSecondLevelWebViewActivity.class);
							i.putExtra("NAME", "Alert Info");
							i.putExtra("URL", alertLink);

							WDTLocationAlertDetailActivity.this
									.startActivity(i);

						}
					});

				}
			}
		}

	}

	/**
	 * Both URLs must be non-null and equal, so while mAudioUrl is null no service state is treated
	 * as this alert's.
	 */
	private boolean isMediaPlayerUrlSameAsTargetUrl() {

		String playerUrl = WDTAlertPlaybackService.getPlayerUrl();

		return playerUrl != null && mAudioUrl != null
				&& playerUrl.equals(mAudioUrl);

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Unregister delivery of progress updates
		mBroadcastReceiverForThisActivity.unregister(this);

		// Set tile server cache back to normal
		WDTTileServer.getInstance().setUrlRequestCaching(true);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Cancel map timers; onStart restarts them through refreshAlertInfo
		mMosaicOverlay.removeOverlayTimers();
	}

	/**
	 * Broadcasts are not received while paused, so the bar is rebuilt from the service's current
	 * state before the receiver is registered again.
	 */
	private void initSeekBar() {

		// Check if we are playing audio, if so update Seekbar status and text
		if (this.isMediaPlayerUrlSameAsTargetUrl()) {
			mSeekMax = WDTAlertPlaybackService.getMediaMax();
			mSeekBar.setMax(mSeekMax);
			updateSeekbarText(WDTAlertPlaybackService.getMediaPosition());

			// Seekbar should be reset if audio is done
			if (mAudioTimeRemaining.getText().equals("0:00")) {
				this.resetSeekbar();
			} else {
				mSeekBar.setProgress(WDTAlertPlaybackService.getMediaPosition());

				// Media that is loaded but neither playing nor preparing keeps its progress and
				// leaves the enabled state and button untouched.
				if (WDTAlertPlaybackService.isPlaying()) {
					mSeekBar.setEnabled(true);
					mAudioPlayButton.showPause();
					showHideAudioControllerBar();
				} else if (WDTAlertPlaybackService.isPreparing()) {
					mSeekBar.setEnabled(false);
					mAudioPlayButton.showProcessingAnimation();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		this.initSeekBar();

		// Register to recieve progress updates
		mBroadcastReceiverForThisActivity.register(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The alert fetch is asynchronous, so current content is shown and the map centered first;
		// the response redraws both text and map layers.
		refreshAlertInfo();
		refreshContents();
		refreshMapRegion();
	}

	/**
	 * Checks run in this order: purchase, then a non-null URL, then network, then the toggle state
	 * the tap left behind.
	 */
	private void buttonPressed(WDTAudioDetailsPlayButton inPlayButton) {

		if (WDTStoreManager.getInstance().isTextToSpeechAllowed()) {

			if (mAudioUrl == null) {
				// Ignore when audio URL is null.
				return;
			}

			// Check if network connection or Wi-Fi is available
			boolean networkConnected = WDTNetworkUtils
					.hasInternetConnection(WDTLocationAlertDetailActivity.this);
			if (networkConnected == true) {

				if (inPlayButton.isChecked()) {

					// Toggle was turned on - play
					if (this.isMediaPlayerUrlSameAsTargetUrl()) {
						mSeekBar.setEnabled(true);
						WDTAlertPlaybackService.playMedia();
						inPlayButton.showPause();
						showHideAudioControllerBar();

						WDTAnalyticsManager.getInstance().trackEvent(
								"alertAudioPlayed");

					} else {
						WDTAlertPlaybackService.setupUrl(mAudioUrl);
						showAudioPreperationUi();
					}

				} else {
					// Toggle was turned off - stop
					mSeekBar.setEnabled(false);
					WDTAlertPlaybackService.pauseMedia();
					inPlayButton.showPlay();
					showHideAudioControllerBar();
				}

			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(
						WDTLocationAlertDetailActivity.this).create();
				alertDialog.setTitle("Network Not Connected...");
				alertDialog
						.setMessage("Please connect to a network and try again");
				// The OK listener does nothing beyond the default dismissal.
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				alertDialog.show();
			}
		} else {
			// Unchecked so the toggle does not remain on for audio that was not played.
			mStoreShownInCaseOfAudioFeatureNotPurchased = true;
			mAudioPlayButton.setChecked(false);
			WDTStoreManager.openStoreForSku(

			this, ".prod.voiceaudio");

		}
	}

	/**
	 * Always makes the panel visible, then animates by toggle state: checked slides it up from one
	 * panel height below while fading in, unchecked slides it down and fades out. setFillAfter
	 * keeps the end state, so a hidden panel is invisible and off its place even though its
	 * visibility is VISIBLE.
	 */
	private void showHideAudioControllerBar() {

		View audioControllerPanel = findViewById(R.id.audioControllerPanel);
		if (audioControllerPanel != null) {

			audioControllerPanel.setVisibility(View.VISIBLE);

			AnimationSet anim = new AnimationSet(true);

			Animation audioPanelAnim;
			Animation fadein;

			if (!mAudioPlayButton.isChecked()) {

				audioPanelAnim = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1f);

				fadein = new AlphaAnimation(1.0f, 0.0f);

			} else {

				audioPanelAnim = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1f,
						Animation.RELATIVE_TO_SELF, 0.0f);

				fadein = new AlphaAnimation(0.0f, 1.0f);
			}

			anim.addAnimation(audioPanelAnim);
			anim.addAnimation(fadein);

			// The duration is set on the set, so the slide and the fade share the same 600 ms.
			anim.setDuration(600);

			anim.setFillAfter(true);
			audioControllerPanel.startAnimation(anim);

		}
	}

	/**
	 * On error the message goes straight into the title and body views and mAlertInfo and the map
	 * are left unchanged.
	 */
	private void refreshAlertInfo() {

		WDTPushApi.getInstance().getAlertTextForAlertId(mAlertId,
				new WDTPushApi.WDTApiResponseBlock() {

					@Override
					public void onResponse(JsonObject inJson, IOException inError) {

						if (inError == null) {

							completeRefreshAlertInfo(inJson, inError);

						} else {

							// There was an error
							TextView alertTitle = (TextView) findViewById(R.id.alertTitle);
							String errorMessage = WDTResourceUtils
									.getStringById(R.string.getAlertDetailTextFailed);
							alertTitle.setText(errorMessage);

							TextView alertBody = (TextView) findViewById(R.id.alertBody);
							alertBody.setText(inError.getMessage());
						}
					}
				});
	}

	/**
	 * Copies the existing entries so launch fields such as "alert_id" survive, adds parsed fields
	 * over them, then swaps the whole map in before redrawing.
	 */
	private void completeRefreshAlertInfo(JsonObject inAlertJson,
			IOException inError) {

		HashMap<String, Object> newAlertInfo;

		if (mAlertInfo != null) {
			newAlertInfo = new HashMap<String, Object>(mAlertInfo);
		} else {
			newAlertInfo = new HashMap<String, Object>();
		}

		// A null JSON without an error also takes the error branch and shows the network error
		// text.
		boolean success = (inAlertJson != null && inError == null);
		if (success) {

			// Extract alert data
			JsonArray output = WDTGsonUtils.arrayForKey(inAlertJson, "OUTPUT");
			JsonObject object;
			if (output != null) {
				// Only the first OUTPUT element is used; without OUTPUT the root object itself is
				// read as the alert.
				object = (JsonObject) output.get(0);
			} else {
				object = inAlertJson;
			}

			String alertBody;
			// Watch advisory body is under HEADER
			alertBody = WDTGsonUtils.stringForKey(object, "BODY");
			String header = WDTGsonUtils.stringForKey(object, "HEADER");
			alertBody = WDTStringUtils.isEmpty(alertBody) ? header : alertBody;
			
			// Fix alert format on device
			if(WDTStringUtils.isValid(alertBody)) {
				// Commas gain a space, then space runs shrink from four, three and two. Five
				// spaces become two after the first pass and one after the last, and ", " turns
				// into ",  " and then back to ", ".
				alertBody = alertBody.replace(",", ", ");
				alertBody = alertBody.replace("    ", " ");
				alertBody = alertBody.replace("   ", " ");
				alertBody = alertBody.replace("  ", " ");
				// Only this exact six-character sequence becomes one newline; setupTextView later
				// doubles each newline.
				alertBody = alertBody.replace("\t\n\r\t\n\r", "\n");
			}
			
			String audioUrl = WDTGsonUtils.stringForKey(object, "AUDIO");

			if (WDTStringUtils.isValid(alertBody)) {
				newAlertInfo.put("alert_text", alertBody);
			}

			// This header can apply to watches currently
			if (WDTStringUtils.isValid(header)) {
				newAlertInfo.put("alert_header", header);
			}

			String alertType = WDTGsonUtils.stringForKey(object, "TYPE");
			if (WDTStringUtils.isValid(alertType)) {
				// The lowercased type is also looked up as a string resource name for the title,
				// and refreshMap uses it as a layer name.
				alertType = alertType.toLowerCase(Locale.US);
				newAlertInfo.put("alert_type", alertType);

				// Retrieve the title from resources
				newAlertInfo.put("title", WDTResourceUtils
						.getStringByName(alertType));
			}

			if (WDTStringUtils.isValid(audioUrl)) {
				newAlertInfo.put("body_audio_link", audioUrl);
			}

			// Alert mapping bounds information
			String polygonString = WDTGsonUtils.stringForKey(object, "BOUNDS");

			if (WDTStringUtils.isValid(polygonString)) {

				// The comma-separated BOUNDS parts are converted as one array into a rectangle.
				String[] polygonPoints = polygonString.split(",");
				RectF bounds = WDTStringUtils.stringArrayToRectF(polygonPoints);
				newAlertInfo.put("alert_bounds", bounds);
			}

			// Point program to set audio url
			mAudioUrl = audioUrl;

			// Now, if the original intent command asked us to start playing
			// audio, do so!
			String packageName = WDTBaseApplication.getInstance()
					.getPackageName();
			// Read on every successful refresh, and onStart refreshes each time, so auto play is
			// attempted on each start while the extra stays true.
			boolean playAudio = this.getIntent().getBooleanExtra(
					packageName + ".playAudio", false);
			if (playAudio) {

				if (!mStoreShownInCaseOfAudioFeatureNotPurchased) {
					// The toggle is checked first so buttonPressed takes the play branch as though
					// the user had tapped it.
					mAudioPlayButton.setChecked(playAudio);
					buttonPressed(mAudioPlayButton);
				}
			}

		} else {
			// There was an error

			String errMessage = WDTResourceUtils
					.getStringById(R.string.alertDetailNetworkErr);
			newAlertInfo.put("title", "Error");
			newAlertInfo.put("alert_text", errMessage);
		}

		// The map is replaced whole, so views read either the old fields or the new ones.
		mAlertInfo = newAlertInfo;
		refreshContents();
		refreshMap();
	}

	private void refreshContents() {

		TextView title = (TextView) findViewById(R.id.sidebarContentTitle);
		title.setText(mLocation.getName());

		setupTextView();

	}

	private void refreshMapRegion() {

		GeoPoint initialCenter = mLocation.getGeoPoint();

		MapController controller = mGoogleMapView.getController();
		controller.setCenter(initialCenter);
		// Called only from onStart, so a refresh does not move the map.
		controller.setZoom(9);

	}

	/**
	 * Both guards return before any plist load, so a failed refresh with no known type keeps the
	 * current layers.
	 */
	private void refreshMap() {

		if (mAlertInfo == null) {
			Log.d("WDTPushAlertDebug", "Unable to refresh map: mAlertInfo is null.");
			return;
		}

		if (mAlertInfo.get("alert_type") == null) {
			Log.d("WDTPushAlertDebug", "Unable to refresh map: mAlertInfo.get('alert_type') == null");
			return;
		}

		String baseLayer = "lowaltradarcontours";

		String weatherLayer = (String) mAlertInfo.get("alert_type");
		weatherLayer = weatherLayer.toLowerCase(Locale.US);

		String style = null;
		String layerParams = baseLayer;

		// This plist lists the mappable alert types under "mapAlerts".
		InputStream inStream = WDTFileUtils.loadPropertyList("WDTAlertTypes.mp3");
		XMLPropertyListParser plistParser = new XMLPropertyListParser(inStream);
		HashMap<String, Object> features = plistParser.getRootDictionary();
		@SuppressWarnings("unchecked")
		ArrayList<Object> mapAlerts = (ArrayList<Object>) features
				.get("mapAlerts");

		// Alert types that can be mapped get their own layer over the base layer
		if (mapAlerts.contains(weatherLayer)) {
			// For type t, the layers become "t,lowaltradarcontours,t" with styles
			// "default,default,wapo", matched by position. Other types get only the base layer and
			// a null style.
			layerParams = String.format("%s,%s,%s", weatherLayer, baseLayer, weatherLayer);
			style = "default,default,wapo";
		}

		mMosaicOverlay.refreshMapAfterTimerResetAndUpdateOverlayWithParams(baseLayer, layerParams, style);
	}

	/**
	 * Does nothing while mAlertInfo is null, as on a first start launched by id. Missing text
	 * shows a placeholder resource, and a missing title shows empty.
	 */
	private void setupTextView() {

		if (mAlertInfo != null) {

			String alertText = (String) mAlertInfo.get("alert_text");
			if (alertText == null) {
				alertText = WDTResourceUtils
						.getStringById(R.string.getAlertDetailText);
			}

			TextView alertTitle = (TextView) findViewById(R.id.alertTitle);
			TextView alertBody = (TextView) findViewById(R.id.alertBody);

			// Doubling turns single line breaks into blank-line paragraph spacing.
			alertText = alertText.replace("\n", "\n\n");

			String title = (String) mAlertInfo.get("title");
			title = (title == null) ? "" : title;

			alertTitle.setText(title);
			alertBody.setText(alertText);
		}

	}

	private void resetSeekbar() {
		mSeekBar.setProgress(0);
		mAudioTimePlayed.setText("0:00");
		mAudioTimeRemaining.setText("0:00");
		// Disabled so the user cannot seek until playback is confirmed again.
		mSeekBar.setEnabled(false);
	}

	private void updateSeekbarText(int inSeekProgress) {

		mAudioTimePlayed.setText(getTimeString(inSeekProgress));
		// Both labels derive from one progress value: max 61000 and progress 15000 give "0:15"
		// played and "0:46" remaining.
		mAudioTimeRemaining.setText(getTimeString(mSeekMax - inSeekProgress));

	}

	private String getTimeString(int inMilliSeconds) {

		// Get milliseconds to seconds
		inMilliSeconds = inMilliSeconds / WDTDateUtils.MILLIS_PER_SECOND;

		// Calculate minutes & seconds
		int minutes = inMilliSeconds / 60;
		// For example 125000 ms gives 125 s, which is "2:05". Seconds are zero-padded and minutes are not.
		int seconds = inMilliSeconds % 60;

		// Prepare time string
		String timeString = "";
		timeString += minutes;
		timeString += ":";
		timeString += (seconds < 10) ? "0" : "";
		timeString += seconds;

		return timeString;
	}

	/**
	 * An inner class, so its handlers can reach the activity's views and fields directly.
	 */
	class LocationAlertDetailsBroadcastReceiver extends BroadcastReceiver {

		public void register(Context inContext) {
			IntentFilter filter = new IntentFilter(
					WDTAlertPlaybackService.BROADCAST_AUDIO_BUFFERING_ACTION);
			filter.addAction(WDTAlertPlaybackService.BROADCAST_SEEKBAR_ACTION);

			LocalBroadcastManager broadcastManager = LocalBroadcastManager
					.getInstance(inContext);
			// Registered with the local broadcast manager, so only broadcasts sent inside this
			// app's process arrive.
			broadcastManager.registerReceiver(this, filter);
		}

		public void unregister(Context inContext) {
			LocalBroadcastManager broadcastManager = LocalBroadcastManager
					.getInstance(inContext);
			broadcastManager.unregisterReceiver(this);
		}

		@Override
		public void onReceive(Context inContext, Intent inIntent) {

			String action = inIntent.getAction();

			if (action
					.equals(WDTAlertPlaybackService.BROADCAST_AUDIO_BUFFERING_ACTION)) {
				onAudioBufferUpdate(inIntent);

			} else if (action
					.equals(WDTAlertPlaybackService.BROADCAST_SEEKBAR_ACTION)) {
				onSeekbarProgressUpdate(inIntent);
			}
		}

		private void onAudioBufferUpdate(Intent inIntent) {
			// A missing intent or extra defaults to 1, which changes no UI.
			int bufferIntValue = inIntent != null ? inIntent.getIntExtra(
					"data", 1) : 1;

			// 0 means the media is ready, so the pause state shows and the bar is enabled. 1 has
			// no UI effect, and 2 and 3 both reset the bar as playback finished.
			switch (bufferIntValue) {
			case 0:
				// Delay for updating button only after we've actually switched
				// to the new sound
				showAudioPreparedUi();
				break;
			case 1:
				showAudioFilePreparedUi();
				break;
			case 2:
				showAudioPlayDone();
				break;
			case 3:
				showAudioPlayDone();
			default:
				;
			}

		}

		private void onSeekbarProgressUpdate(Intent inIntent) {

			// We are only concerned with actual current progress updates, not
			// seek changes when we are not playing this currently playing media

			if (isMediaPlayerUrlSameAsTargetUrl()) {
				Bundle data = inIntent
						.getBundleExtra("data");
				int seekProgress = data.getInt("counter");
				// The maximum is taken from every update, so remaining time follows the length the
				// service currently reports.
				mSeekMax = data.getInt("mediamax");

				mSeekBar.setMax(mSeekMax);
				mSeekBar.setProgress(seekProgress);
				updateSeekbarText(seekProgress);
			}

		}

	}

	private class ToggleButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// The clicked toggle sits two levels below the play button
			WDTAudioDetailsPlayButton playButton = (WDTAudioDetailsPlayButton) v
					.getParent().getParent();
			buttonPressed(playButton);

		}
	}

	private void showAudioPreperationUi() {
		mAudioPlayButton.showProcessingAnimation();
	}

	private void showAudioPreparedUi() {

		mAudioPlayButton.showPause();

		mSeekBar.setEnabled(true);

		showHideAudioControllerBar();
	}

	private void showAudioFilePreparedUi() {

	}

	private void showAudioPlayDone() {
		// Resetting disables the bar, and the panel animates out because the toggle is no longer
		// checked.
		mAudioPlayButton.showPlay();
		this.resetSeekbar();
		showHideAudioControllerBar();
	}

	// Seekbar implementation
	@Override
	public void onProgressChanged(SeekBar inSeekBar, int inProgress,
			boolean inFromUser) {

		// Progress set from service updates arrives with inFromUser false, so it is never echoed
		// back to the service.
		if (inFromUser) {
			int seekPos = inSeekBar.getProgress();
			mSeekBarIntent.putExtra("seekpos", seekPos);
			// Sent as a global context broadcast, unlike the local broadcasts this activity
			// receives.
			sendBroadcast(mSeekBarIntent);
			updateSeekbarText(seekPos);
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
