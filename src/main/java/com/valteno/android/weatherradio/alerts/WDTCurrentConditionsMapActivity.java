package com.valteno.android.weatherradio.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.dataManagers.WDTLocationAlertManager;
import com.valteno.android.common.dataManagers.WDTMegaFeedManager;
import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.common.extras.WDTNumber;
import com.valteno.android.common.location.WDTGeoNamesLocationSearchProvider;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.location.WDTLocationSearchProvider;
import com.valteno.android.common.location.WDTLocationSearchProviderListener;
import com.valteno.android.common.location.WDTLocationTracker;
import com.valteno.android.common.location.WDTTileHelper;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.maps.WDTMosaicOverlay;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.store.WDTStoreManager;
import com.valteno.android.common.utils.WDTBitmapUtils;
import com.valteno.android.common.utils.WDTDateUtils;
import com.valteno.android.common.utils.WDTFileUtils;
import com.valteno.android.common.utils.WDTResourceUtils;
import com.valteno.android.common.utils.WDTStringUtils;
import com.valteno.android.common.utils.XMLPropertyListParser;
import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;
import com.valteno.android.weatherradio.core.WDTBaseMapActivity;
import com.valteno.android.weatherradio.gui.playButton.WDTAudioDetailsPlayButton;
import com.valteno.android.weatherradio.gui.playButton.WDTAudioPlayButton;
import com.valteno.android.weatherradio.map.WDTMapActivity;
import com.valteno.android.weatherradio.tiles.WDTGeoPoint;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Shows current conditions and a daily forecast whose rows expand into hourly rows. It plays the
 * forecast audio through WDTAlertPlaybackService and optionally shows a radar map, depending on
 * the "showMap" config flag.
 */
public class WDTCurrentConditionsMapActivity extends WDTBaseMapActivity implements SeekBar.OnSeekBarChangeListener,
	WDTLocationSearchProviderListener, WDTCurrentConditionView.OnTabClickListener {

	/**
	 * U+00B0, appended to every temperature label.
	 */
	static char	sDegree	= (char) 0x00B0;

	/**
	 * Main ExpandableListView
	 */
	ExpandableListView							mListView;

	/**
	 * Header for ListView. This contains the current conditions information.
	 */
	WDTCurrentConditionView						mListHeaderView;

	/**
	 * The broadcast receiver class for receiving forecast audio data
	 */
	private ForecastDetailReceiver		mForecastReceiver;

	/**
	 * The daily forecast data
	 */
	private ArrayList<Object>					mDailyData		= new ArrayList<Object>();

	/**
	 * The hourly detailed forecast data
	 */
	private ArrayList<Object>					mHourlyData		= new ArrayList<Object>();

	/**
	 * The array adapter for the ListView
	 */
	private ExpandableListAdapter			mAdapter;

	/**
	 * The feed data dictionary
	 */
	HashMap<String, Object>						mFeedData;

	/**
	 * Boolean that represents if the currently showing location is the current location
	 */
	Boolean										mIsCurrentLocation;

	/**
	 * The audio file url string
	 */
	private String										mForecastAudioUrl;

	/**
	 * The main audio play/pause button
	 */
	private WDTAudioDetailsPlayButton	mAudioPlayButton;

	/**
	 * The seekbar
	 */
	private SeekBar										mSeekBar;

	/**
	 * Intent used to pass seekbar broadcast messages back to media player
	 */
	Intent														mSeekBarIntent;

	/**
	 * The current location to show
	 */
	WDTLocation												mLocation;

	/**
	 * Right navbar button
	 */
	private ImageButton								mSidebarContentNavBarRightImageButton;

	/**
	 * Label for time played
	 */
	private TextView									mAudioTimePlayed;

	/**
	 * Label for time remaining
	 */
	private TextView									mAudioTimeRemaining;

	/**
	 * Icons dictionary from system property list files
	 */
	HashMap<String, Object>						mIconDictionary;

	/**
	 * The max position of replay audio
	 */
	int													mSeekMax;

	/**
	 * The font color of the daily forecast rows
	 */
	int													mTextColor;

	/**
	 * The daily summary set icons set numnber
	 */
	int													mIconSet;

	/**
	 * The detailed weather icon set to show
	 */
	int													mForecastHourlyIconForHourlyUseIconSet;

	/**
	 * Resource Id for group disclosure image facing right
	 */
	int													mIconExpand;

	/**
	 * Resource Id for group disclosure image facing down
	 */
	int													mIconClose;

	/**
	 * Determines which graphics to show
	 */
	String														mStyleSet;

	/**
	 * Whether the layout with the radar map is shown
	 */
	boolean mActivityWithRadar = false;	
	

	@Override
	public void onCreate(Bundle inSavedInstanceState) {
		super.onCreate(inSavedInstanceState);

		mActivityWithRadar = getConfig().getBoolean("showMap") ;
		if ( mActivityWithRadar ){
			setContentView(R.layout.activity_currentconditionsandforecastdetailswithmap);					
		}
		else {
			setContentView(R.layout.activity_currentconditionsandforecastdetails);			
		}

		WDTAlertPlaybackService.start();

		setupStyleInfo();

		// setup receiver for forecast info
		mForecastReceiver = new ForecastDetailReceiver();

		// setup widget references and actions
		setupUI();

		// set the current location
		Intent thisIntent = getIntent();
		// The extra keys carry the package-name prefix. They must match the keys the navbar button
		// puts on the intent for WDTLocationAlertsActivity.
		mLocation = thisIntent.getParcelableExtra(getPackageName() + ".location");
		mIsCurrentLocation = thisIntent.getBooleanExtra(getPackageName() + ".isCurrentLocation", false);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The receiver is registered here and unregistered in onPause. Feed, audio and alert
		// broadcasts therefore update the screen only while it is resumed; setLocation below
		// catches up on anything missed in between.
		mForecastReceiver.register(this);

		if (mLocation != null) {
			setLocation(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		mForecastReceiver.unregister(this);
		if ( mActivityWithRadar && mLocation != null ){
			((WDTMosaicOverlay) ((MapView) findViewById(R.id.mapView)).getOverlays().get(0)).removeOverlayTimers();
		}
	}

	/**
	 * Set the current location by fetching updated cached feed data and adjusting the view UI if needed
	 * 
	 * @param inLocationDidChange For setting the title label for gps updates
	 */
	private void setLocation(boolean inLocationDidChange) {
		// If there are alerts for this current location, then show the alert icon
		setAlertButton();

		// set the title header Label
		setNavBarTitle(inLocationDidChange);

		// Check for the existence of audio feed data for the current location
		mForecastAudioUrl = WDTMegaFeedManager.getInstance().getForecastAudioLinkForLocation(mLocation, false);

		// If there is audio feed data available, make sure to adjust the local
		// audio playing list, if the service is in playing state
		if (mForecastAudioUrl != null) {
			String playerUrl = WDTAlertPlaybackService.getPlayerUrl();
			// The playing state is shown only when the service is playing this location's own
			// forecast. URLs are compared ignoring case.
			if ((playerUrl != null) && playerUrl.equalsIgnoreCase(mForecastAudioUrl)
											&& WDTAlertPlaybackService.isPlaying())
				setAudioPlayingUi();
		}

		// get feed dictionary and refresh list view data if available
		HashMap<String, Object> data = WDTMegaFeedManager.getInstance().getDataForLocation(mLocation);
		if (data != null) {
			// HashMap.clone is shallow, so the lists and record maps inside are the same objects
			// returned by getDataForLocation. The "dayOfWeek" put in
			// processAndRefreshReceivedForecastData writes into those shared records.
			mFeedData = (HashMap<String, Object>) data.clone();
			processAndRefreshReceivedForecastData();
		}
		
		if ( mActivityWithRadar ){
			initMap();
		}	
	}

	/**
	 * Center the map on the location, add the radar overlay and open the full map on tap. The map
	 * is the app's map view (the one fetched tiles redraw) while this screen is in front.
	 */
	private void initMap() {
		MapView mapView = (MapView) findViewById(R.id.mapView);
		WDTBaseApplication.getInstance().setMapView(mapView);
		// if the mapview already has overlays, the map is initialized: restart its radar timers
		if (mapView.getOverlays().size() > 0) {
			((WDTMosaicOverlay) mapView.getOverlays().get(0)).refreshOverlay();
			return;
		}

		MapController mapController = mapView.getController();
		mapController.setCenter(this.mLocation.getGeoPoint());
		mapController.setZoom(12);

		this.initRadar(mapView);
		
		mapView.setOnTouchListener( new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				boolean handled = (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_UP);

				if(handled)
				{
				    int centerLat = ((MapView)v).getMapCenter().getLatitudeE6();
				    int centerLon = ((MapView)v).getMapCenter().getLongitudeE6();
				    int zoomLevel = 12;
					WDTJsonMap config = new WDTJsonMap();
					config.put("ads", (Object) getConfig().get("ads"));
					config.put("isModal", true);
					
					WDTJsonMap map = new WDTJsonMap();
					// Converts E6 micro-degrees to degrees, for example 40712800 / 1000000 =
					// 40.7128.
					map.put("lat", (double)centerLat/1000000);
					map.put("lon", (double)centerLon/1000000);
					map.put("zoom", zoomLevel);
					map.put("alwaysUse", true);
					
					config.put("defaultLocation", map);

			
					String pkgName = getPackageName();

					Intent intent = new Intent(WDTCurrentConditionsMapActivity.this, WDTMapActivity.class);
					intent.putExtra(pkgName + ".config", config.toString());
					
					startActivity(intent);					
				}
				
			    // Every touch is consumed, so the embedded map cannot be panned or zoomed. A
			    // single-finger lift opens the full WDTMapActivity instead.
			    return true;
			}			
		});			
	}

	private void initRadar(MapView mapView) {
		WDTMosaicOverlay mosaicOverlay = new WDTMosaicOverlay(this, mapView, null, 1);

		mosaicOverlay.setShowProgressBar(false);
		// Opacity 128 out of 255 draws the radar at about half transparency over the base map.
		mosaicOverlay.setOverlayOpacity(128);	
		
		String baseLayer = this.getString(R.string.radarBaseLayer);
		mosaicOverlay.refreshMapAfterTimerResetAndUpdateOverlayWithParams(baseLayer, "%s", "");

		List<Overlay> mapOverlays = mapView.getOverlays();
		mapOverlays.add(mosaicOverlay);		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Set the style type for the layout
	 */
	private void setupStyleInfo() {

		// load forecast icon property list file (associated icons)
		InputStream inputStream = WDTFileUtils.loadPropertyList("WeatherGraphics.mp3");
		final XMLPropertyListParser parser = new XMLPropertyListParser(inputStream);
		mIconDictionary = parser.getRootDictionary();

		// Get the current style being used for this app
		mStyleSet = WDTConfigManager.integerForKey("weatherIconStyle") + "";
		mStyleSet = (mStyleSet != null) ? mStyleSet : "2";

		// Set base text color
		mTextColor = getResources().getColor(R.color.forecast_text_color_style1);

		// Set some style type defaults if don't want to specify for every one
		mForecastHourlyIconForHourlyUseIconSet = 1;
		mIconSet = 1; // daily icons
		mIconExpand = R.drawable.disclosure_arrow_white;
		mIconClose = R.drawable.disclosure_arrow_white_down;

		// Weather Icons Style #1
		if (mStyleSet.equals("1")) {

			// Set base text color
			mTextColor = getResources().getColor(R.color.forecast_text_color_style1);

			// Get these resources from resource file per style
			mIconSet = getResources().getInteger(R.integer.forecast_iconset_for_style1);
			mForecastHourlyIconForHourlyUseIconSet = getResources().getInteger(
				R.integer.forecast_hourly_icon_for_hourly_style1_use_iconset);

		} // Weather Icons Style #2
		else if (mStyleSet.equals("2")) {
			// Set base text color
			mTextColor = getResources().getColor(R.color.forecast_text_color_style2);

			// Get these resources from resource file per style
			mIconSet = getResources().getInteger(R.integer.forecast_iconset_for_style2);
			mForecastHourlyIconForHourlyUseIconSet = getResources().getInteger(
				R.integer.forecast_hourly_icon_for_hourly_style2_use_iconset);

		} // Weather Icons Style #3
		else if (mStyleSet.equals("3")) {
			// Set base text color
			mTextColor = getResources().getColor(R.color.forecast_text_color_style3);

			// Get these resources from resource file per style
			mIconSet = getResources().getInteger(R.integer.forecast_iconset_for_style3);
			mForecastHourlyIconForHourlyUseIconSet = getResources().getInteger(
				R.integer.forecast_hourly_icon_for_hourly_style3_use_iconset);

			mIconExpand = R.drawable.disclosure_arrow;
			mIconClose = R.drawable.disclosure_arrow_down;
		}

		// test if zip project has a custom resource
		int resId = WDTResourceUtils.getResourceIdByName("custom_forecast_background", "drawable");
		// An id of 0 means no custom_forecast_background resource exists, so the per-style
		// background is used.
		if (resId == 0) {

			// Otherwise use the background configured for the selected style ("type:name")
			String resLabel = WDTResourceUtils.getStringByName(
				"forecast_background_for_style" + mStyleSet);

			// The style label must have the form "type:name". For example, "drawable:bg" looks up
			// "bg" of type "drawable". A label without a colon fails at token[1].
			String[] token = resLabel.split(":");
			resId = WDTResourceUtils.getResourceIdByName(token[1], token[0]);
		}
		// findViewById needs the content view, so setupStyleInfo must stay after setContentView in
		// onCreate.
		View view = findViewById(R.id.outerBaseRelativeLayout);
		view.setBackgroundResource(resId);
	}

	/**
	 * Called from the onCreate method to setup App UI components
	 */
	private void setupUI() {
		boolean isDisabled = getConfig().getBoolean("hideConditionsPlayButton");

		// Setup the seek bar and the play button
		mSeekBar = (SeekBar) findViewById(R.id.audioSeekbar);
		if (mSeekBar != null) {
			mSeekBar.setOnSeekBarChangeListener(this);
			mAudioTimePlayed = (TextView) findViewById(R.id.audioTimePlayed);
			mAudioTimeRemaining = (TextView) findViewById(R.id.audioTimeRemaining);
			mAudioPlayButton = (WDTAudioDetailsPlayButton) findViewById(R.id.wdtPlayButton);
			if (WDTConfigManager.booleanForKey("blockPaidFeatures") || isDisabled) {
				mAudioPlayButton.setVisibility(View.GONE);
			} else {
				mAudioPlayButton.setToggleButtonOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						playButtonOnClicked();
					}
				});
			}
		}

		// Setup the navbar right button
		mSidebarContentNavBarRightImageButton = (ImageButton) findViewById(R.id.sidebarContentNavBarRightImageButton);
			mSidebarContentNavBarRightImageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String pkgName = getPackageName();
					
					Intent intent = new Intent(WDTCurrentConditionsMapActivity.this, WDTLocationAlertsActivity.class);
					// This passes the same location, flag and config on, then finishes this screen
					// so the two replace each other instead of stacking.
					intent.putExtra(pkgName + ".location", mLocation);
					intent.putExtra(pkgName + ".isCurrentLocation", mIsCurrentLocation);
					intent.putExtra(pkgName + ".config", getConfig().toString());
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_alpha_open, R.anim.activity_alpha_close);
					finish();
				}
			});

		// Attempt to set up the audio play button if it is available
		mAudioPlayButton = (WDTAudioDetailsPlayButton) findViewById(R.id.wdtPlayButton);
		if (mAudioPlayButton != null) {
			mAudioPlayButton.setToggleButtonOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					playButtonOnClicked();
				}
			});
		}

		// Setup the listview
		this.mListView = (ExpandableListView) findViewById(com.valteno.utils.R.id.listView);
		// Setup listview's header view for the current conditions display above the detailed info
		LayoutInflater inflater = getLayoutInflater();
		
		
		mListHeaderView = (WDTCurrentConditionView) inflater.inflate( WDTCurrentConditionView.GET_LAYOUT_ID( mActivityWithRadar ), null);
		
		if ( mActivityWithRadar ){
			// the header reports tab clicks instead of view clicks
			mListHeaderView.setOnViewClickListener( null );
			mListHeaderView.setOnTabClickListener( this ); 
			
			LinearLayout layout = (LinearLayout)this.findViewById(R.id.fillerLinearLayout);
			layout.addView( mListHeaderView );
			
			
			// On the map layout, group taps are consumed so rows never toggle by tapping. The tabs
			// in OnTabClick expand or collapse them instead.
			mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				// Disable group expanding/collapsing on map view
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					return true;
				}
			});	
		}
		else {
			// Set the filler view height to 0
			((LinearLayout) findViewById(R.id.fillerLinearLayout)).getLayoutParams().height = 0;			
			
			// Without the map, the current-conditions header scrolls as the list's first row. The
			// header, group and child clicks all toggle the same expanded state.
			mListView.addHeaderView(mListHeaderView, null, true);
			// set group click to toggle opening/closing
			mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
	
					toggleSimpleAndDetailsView();
					return true;
				}
			});
			// set child click to collapse forecast list
			mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
	
					toggleSimpleAndDetailsView();
					return true;
				}
			});
			// set click to toggle opening/closing forecast list
			mListHeaderView.setOnViewClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toggleSimpleAndDetailsView();
				}
			});	
		}

		// set other configs
		mListView.setHeaderDividersEnabled(true);
		mListView.setGroupIndicator(null);
		mListView.setSelector(android.R.color.transparent);
		mListView.setScrollingCacheEnabled(true);
		mListView.setSmoothScrollbarEnabled(true);

		// setup the adapter
		mAdapter = new MyExpandableListAdapter();
		mListView.setAdapter(mAdapter);
		
		if (mActivityWithRadar) {
			// The radar layout starts on the map tab: the map is shown and the list is hidden.
			OnTabClick(findViewById(R.id.button1));
		}
	}

	/**
	 * Toggle the main ExpandableListView between simple and details views
	 */
	private void toggleSimpleAndDetailsView() {
		TextView detailSimpleViewIdentifier = (TextView) findViewById(R.id.detailSimpleViewIdentifier);
		// If no groups are open, open them
		mListHeaderView.toggleCurrentConditionsView();
		// Only groups 0 and 1 are checked. If neither is open, every group is expanded; otherwise
		// every group is collapsed. The header view is toggled first in both cases.
		if (!mListView.isGroupExpanded(0) && !mListView.isGroupExpanded(1)) {
			if (detailSimpleViewIdentifier != null) {
				detailSimpleViewIdentifier.setTextColor(Color.WHITE);
			}
			expandListView();
		}
		// Else, close the groups
		else {			
			if (detailSimpleViewIdentifier != null) {
				detailSimpleViewIdentifier.setTextColor(Color.LTGRAY);
			}
			collapseListView();
		}
	}

	/**
	 * Check if there are alerts for the current location and set the UI button appropriately
	 */
	private void setAlertButton() {
		RelativeLayout navBar = (RelativeLayout) findViewById(R.id.navBarFrame);
		navBar.removeView(navBar.findViewWithTag("alertCount"));
		String tile = WDTTileHelper.getTileNameForLocation(mLocation);
		// The current location is looked up under the fixed key "currentLocationTile", not under
		// its computed tile name.
		String tileName = (mIsCurrentLocation) ? "currentLocationTile" : tile;
		ArrayList<HashMap<String, Object>> alertArray = WDTLocationAlertManager.getInstance().alertsForTile(tileName);

		if (WDTStoreManager.getInstance().areNwsAlertsAllowed() && ((alertArray != null) && (alertArray.size() != 0))) {

			int alertLevel = WDTLocationAlertManager.getInstance().alertLevelForTile(tileName);

			// there are alerts for this location
			switch (alertLevel) {
			case 1:
				mSidebarContentNavBarRightImageButton.setImageResource(R.drawable.alert_badge_yellow);
				break;
			case 2:
				mSidebarContentNavBarRightImageButton.setImageResource(R.drawable.alert_badge_orange);
				break;
			case 3:
				mSidebarContentNavBarRightImageButton.setImageResource(R.drawable.alert_badge_red);
				break;
			}

			TextView locCount = new TextView(this);
			locCount.setTag("alertCount");
			locCount.setText((alertArray.size() + ""));
			locCount.setTextColor(0xFFFFFFFF);
			locCount.setTextSize(14.0f);
			locCount.setPadding(0, 10, 10, 0);
			locCount.setGravity(Gravity.RIGHT);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
			// -1 is RelativeLayout.TRUE, which pins the count label to the nav bar's top-right
			// corner.
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			locCount.setLayoutParams(rlp);
			navBar.addView(locCount);

		} else {

			// no alerts for this location
			mSidebarContentNavBarRightImageButton.setImageResource(R.drawable.alert_badge_grey);
		}
	}

	/**
	 * Set the play button to audio buffering state UI
	 */
	private void setAudioBufferingAnimation() {
		if (mAudioPlayButton != null) {
			mAudioPlayButton.showProcessingAnimation();
		}
	}

	/**
	 * Set the play button to audio playing UI
	 */
	private void setAudioPlayingUi() {
		if (mAudioPlayButton != null) {
			mAudioPlayButton.showPause();
		}
		if (WDTStoreManager.getInstance().isTextToSpeechAllowed()) 
			showHideAudioControllerBar();
	}

	/**
	 * Set the play button to audio stopped UI
	 */
	private void setAudioStoppedUi() {
		if (mAudioPlayButton != null) {
			mAudioPlayButton.showPlay();
		}
		if (WDTStoreManager.getInstance().isTextToSpeechAllowed()) 
			showHideAudioControllerBar();
	}

	/**
	 * The main play button was clicked
	 */
	private void playButtonOnClicked() {

		// Disable playback if not allowed
		if (WDTStoreManager.getInstance().isTextToSpeechAllowed()) {

			// isChecked reflects the state after the tap, so unchecked means the user asked to
			// pause.
			if (!mAudioPlayButton.isChecked()) {
				setAudioStoppedUi();
				WDTAlertPlaybackService.pauseMedia();

			} else {
				// Always check for audio feed url when clicked
				mForecastAudioUrl = WDTMegaFeedManager.getInstance().getForecastAudioLinkForLocation(mLocation, true);
				if (mForecastAudioUrl == null) {

					// No link yet, so the button stays in its processing state. When the
					// forecastAudio broadcast arrives, onForecastAudioAvailable passes the URL to
					// the service, but only while the button is still PROCESSING.
					setAudioBufferingAnimation();
				} else {

					setAudioPlayingUi();
					// Resumes only the forecast's own audio; any other audio the service holds is
					// replaced by it.
					if (mForecastAudioUrl.equals(WDTAlertPlaybackService.getPlayerUrl())) {
						WDTAlertPlaybackService.playMedia();
					} else {
						WDTAlertPlaybackService.setupUrl(mForecastAudioUrl);
					}
				}
			}
		} else {
			// reset check state if paid features are not enabled
			mAudioPlayButton.setChecked(false);

			// Prompt to purchase now
			WDTStoreManager.openStoreForSku(this, ".prod.voiceaudio");

		}
	}

	/**
	 * Show/Hide the audio controller bar at the bottom
	 */
	private void showHideAudioControllerBar() {
		View audioControllerPanel = findViewById(R.id.audioControllerPanel);
		if (audioControllerPanel != null) {
			audioControllerPanel.setVisibility(View.VISIBLE);
			AnimationSet anim = new AnimationSet(true);
			Animation audioPanelAnim;
			Animation fadein;

			// The bar stays VISIBLE in both branches. Hiding it is done by sliding it down one
			// own-height while fading out; setFillAfter keeps that end state after the 600 ms run.
			if (!mAudioPlayButton.isChecked()) {
				audioPanelAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
				fadein = new AlphaAnimation(1.0f, 0.0f);

			} else {
				audioPanelAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
				fadein = new AlphaAnimation(0.0f, 1.0f);

			}
			anim.addAnimation(audioPanelAnim);
			anim.addAnimation(fadein);
			anim.setDuration(600);
			anim.setFillAfter(true);
			audioControllerPanel.startAnimation(anim);
		}
	}

	/**
	 * Process the receiver data dictionary and fill the expandable listview
	 */
	private void processAndRefreshReceivedForecastData() {

		// Clear daily and hourly data
		mDailyData.clear();
		mHourlyData.clear();

		// Fill Daily List data in the structure:
		//
		// * row 01 (title)
		// ** row 02 (data)
		// ** row 03 (data)
		// ** row 04 (data)
		// * row 02 (title)
		// ** row 05 (data)
		// ** row 06 (data)
		// ** row 07 (data)
		// ... etc ... etc ...
		ArrayList<Object> dailyData = (ArrayList<Object>) mFeedData.get("daily");
		if (dailyData != null) {
			for (int i = 0; i < dailyData.size(); i++) {
				HashMap<String, Object> rec = (HashMap<String, Object>) dailyData.get(i);

				String dayOfWeek;
				// The first daily record is always labelled "Today", whatever its summary_date.
				// Later records take their weekday from summary_date in MM/dd/yyyy form.
				if (i == 0) {
					dayOfWeek = "Today";
				} else {
					Calendar calendarDate = Calendar.getInstance();
					Date date = WDTDateUtils.parseDateFromFormat(rec.get("summary_date").toString(), 0, "MM/dd/yyyy");
					calendarDate.setTime(date);
					int dayOfWeekInt = calendarDate.get(Calendar.DAY_OF_WEEK);
					dayOfWeek = WDTDateUtils.getDayOfWeekNameFromInteger(dayOfWeekInt, true);
				}
				rec.put("dayOfWeek", dayOfWeek);
				mDailyData.add(rec);
			}
		}

		// Fill Hourly List data in the stucture:
		//
		// * row 01-xx (title, daily 01)
		// ** row yy (data, daily 01, hourly 01)
		// ** row yy (data, daily 01, hourly 02)
		// ** row yy (data, daily 01, hourly 03)
		// * row 01-xx (title, daily 02)
		// ** row yy (data, daily 02, hourly 01)
		// ** row yy (data, daily 02, hourly 02)
		// ** row yy (data, daily 02, hourly 03)
		// *** row yy (data, daily 02, hourly 04)
		// ** row yy (data, daily 02, hourly 05)
		// * row 02-xx (title, daily 03)
		// ** row yy (data, daily 03, hourly 01)
		// ** row yy (data, daily 03, hourly 02)
		// ... etc ... etc ...

		// Split the hourly records into groups by their valid day
		ArrayList<Object> hourlyData = (ArrayList<Object>) mFeedData.get("hourly");
		if (hourlyData != null) {
			ArrayList<Object> recToAdd = null;
			String dayValid = "";
			for (int i = 0; i < hourlyData.size(); i++) {
				HashMap<String, Object> rec = (HashMap<String, Object>) hourlyData.get(i);

				// create new array if day of week has changed
				if (!dayValid.equalsIgnoreCase(rec.get("day_valid").toString())) {
					dayValid = rec.get("day_valid").toString();

					// save previous array before creating new one
					if (recToAdd != null) {
						mHourlyData.add(recToAdd);
					}

					recToAdd = new ArrayList<Object>();
				}

				recToAdd.add(rec);
			}
			// The last group is never followed by a day change, so it is flushed after the loop.
			if (recToAdd != null) {
				mHourlyData.add(recToAdd);
			}
		}

		// refresh listview contents
		if (dailyData != null || hourlyData != null) {
			((BaseExpandableListAdapter) mAdapter).notifyDataSetChanged();
		}

		// Update the current conditions header view
		HashMap<String, Object> currentData = (HashMap<String, Object>) mFeedData.get("current");
		if (currentData != null) {
			mListHeaderView.updateViewWithData(currentData, mIconDictionary);
		}

	}

	/**
	 * Updated the seekbar label text with the current playback time
	 * 
	 * @param inSeekProgress
	 */
	private void updateSeekbarText(int inSeekProgress) {

		// Update progress seekbar labels
		String timePlayed = getTimeString(inSeekProgress);
		// mSeekMax is the media length from the last service progress broadcast. For example, max
		// 90000 at position 30000 shows "0:30" played and "1:00" remaining.
		String timeRemaining = getTimeString(mSeekMax - inSeekProgress);

		mAudioTimePlayed.setText(timePlayed);
		mAudioTimeRemaining.setText(timeRemaining);
	}

	/**
	 * Reset the seekbar controller to the beginning
	 */
	private void resetSeekbar() {
		mSeekBar.setProgress(0);
		mAudioTimePlayed.setText("0:00");
		mAudioTimeRemaining.setText("0:00");
	}

	/**
	 * Return a properly formatted time string given milliseconds
	 * 
	 * @param inMilliSeconds
	 * @return
	 */
	private String getTimeString(int inMilliSeconds) {

		// Reset Text
		String timeString = "";

		// Whole seconds are split into minutes and seconds. For
		// example, 125000 ms gives 125 s, which displays as "2:05".
		int totalSeconds = inMilliSeconds / WDTDateUtils.MILLIS_PER_SECOND;

		// Minutes
		int minutes = totalSeconds / 60;

		// Seconds
		int seconds = totalSeconds % 60;

		// Set timePlayed String with minutes and seconds
		timeString += "" + minutes + ":" + ((seconds < 10) ? "0" : "") + seconds;
		return timeString;

	}

	/**
	 * Set the title header label given the location data
	 */
	private void setNavBarTitle(boolean inLocationDidChange) {

		TextView navBarTitleView = (TextView) findViewById(R.id.sidebarContentTitle);

		if (mIsCurrentLocation) {
			String currentLocationGeoName = WDTPrefs.stringForKey("currentLocationGeoName");
			// The cached geo name is used only when the location did not change. After a GPS
			// change, the name comes from the reverse lookup and is written to prefs in
			// locationSearchDidComplete.
			if ((currentLocationGeoName != null) && !inLocationDidChange) {

				// Just use the location geo name from local cache
				navBarTitleView.setText(currentLocationGeoName);
			} else {

				// Check if a gps location is available
				WDTLocationTracker tracker = WDTLocationTracker.getInstance();

				Location lastAcceptedLocation = tracker.lastAcceptedLocation();
				if (lastAcceptedLocation != null) {

					// Also, lookup the new geo location based on the current gps data
					WDTGeoPoint point = new WDTGeoPoint(lastAcceptedLocation.getLatitude(), lastAcceptedLocation
						.getLongitude());
					WDTLocationSearchProvider searchProvider = new WDTGeoNamesLocationSearchProvider(this);
					searchProvider.doReverseLookup(point);
				} else {

					// If no gps location is available, set current location to "Current Location"
					navBarTitleView.setText("Current Location");
				}
			}
		} else {
			navBarTitleView.setText(mLocation.getName());
		}
	}

	@Override
	public void locationSearchDidComplete(WDTLocationSearchProvider inProvider, ArrayList<WDTLocation> inResults) {
		if ((mLocation != null) && (inResults != null) && (inResults.size() > 0)) {

			// Fix the current location name if needed
			WDTLocation location = inResults.get(0);

			if (location != null) {
				String locationName = location.getName();
				mLocation.setName(locationName);

				// Save current valid name in local cache
				String currentLocationTile = WDTTileHelper.getTileNameForLocation(mLocation);
				if (WDTStringUtils.isValid(currentLocationTile) && WDTStringUtils.isValid(locationName)) {

					TextView navBarTitleView = (TextView) findViewById(R.id.sidebarContentTitle);
					if (navBarTitleView != null)
						navBarTitleView.setText(locationName);

					// These keys are what setNavBarTitle reads back ("currentLocationGeoName") on
					// the next visit. They are stored only when both the tile and the name are
					// valid.
					WDTPrefs.setStringForKey(currentLocationTile, "currentLocationTile");
					WDTPrefs.setStringForKey(locationName, "currentLocationGeoName");
					WDTPrefs.synchronize();
				}
			}
		}
	}

	@Override
	public void locationSearchDidFail(WDTLocationSearchProvider inProvider, String inError) {

		TextView navBarTitleView = (TextView) findViewById(R.id.sidebarContentTitle);
		if (navBarTitleView != null)
			navBarTitleView.setText("Current Location");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Method callback when the seekbar value has changed.
	 * */
	@Override
	public void onProgressChanged(SeekBar inSeekBar, int inProgress, boolean inFromUser) {

		// Only process if this was user generated
		if (inFromUser) {

			// Lazy init seek bar intent
			if (mSeekBarIntent == null) {
				// This handler ignores changes that are not from the user. The service-driven
				// setProgress in onSeekbarProgressUpdate reports fromUser false, so it is never
				// echoed back to the player as a seek.
				mSeekBarIntent = new Intent(WDTAlertPlaybackService.BROADCAST_SEEKBAR_CHANGE_ON_USER_ACTION);
			}

			// Get the current seekbar value
			int seekPos = inSeekBar.getProgress();

			// Add the seekbar position to the default seekbar intent
			mSeekBarIntent.putExtra("seekpos", seekPos);

			// Send message to media service and broadcast to any listeners
			this.sendBroadcast(mSeekBarIntent);

			// Update seek bar labels
			updateSeekbarText(seekPos);
		}
	}

	private void expandListView() {
		int cnt = mAdapter.getGroupCount();
		for (int i = 0; i < cnt; i++) {
			mListView.expandGroup(i);
		}
	}

	private void collapseListView() {
		int cnt = mAdapter.getGroupCount();
		for (int i = 0; i < cnt; i++) {
			mListView.collapseGroup(i);
		}
	}	

	/**
	 * Broadcast Receiver class used to re-populate the screen when new feed data becomes available on the server
	 */
	class ForecastDetailReceiver extends BroadcastReceiver {

		public ForecastDetailReceiver() {
			super();
		}

		public void register(Context inContext) {
			String pkgName = inContext.getPackageName();
			IntentFilter filter = new IntentFilter(pkgName + "." + "feedLoaded");

			filter.addAction(pkgName + "." + "forecastAudio");
			filter.addAction(pkgName + ".currentLocationTile");
			filter.addAction(WDTAlertPlaybackService.BROADCAST_AUDIO_BUFFERING_ACTION);
			filter.addAction(WDTAlertPlaybackService.BROADCAST_SEEKBAR_ACTION);
			filter.addAction(pkgName + ".locationAlertsChanged");

			// Every action here is delivered only through LocalBroadcastManager. A sender has to
			// use the same manager and the same package-prefixed action names.
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(inContext);
			broadcastManager.registerReceiver(this, filter);
		}

		public void unregister(Context inContext) {
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(inContext);
			broadcastManager.unregisterReceiver(this);
		}

		@Override
		public void onReceive(Context inContext, Intent inIntent) {
			String action = inIntent.getAction();
			String pkgName = inContext.getPackageName();

			if (action.equals(pkgName + "." + "feedLoaded")) {
				onFeedLoaded();
			} else if (action.equals(pkgName + "." + "forecastAudio")) {
				onForecastAudioAvailable();
			} else if (action.equals(pkgName + ".currentLocationTile")) {
				onCurrentLocationTileChanged();
			} else if (action.equals(WDTAlertPlaybackService.BROADCAST_AUDIO_BUFFERING_ACTION)) {
				onAudioBufferUpdate(inIntent);
			} else if (action.equals(WDTAlertPlaybackService.BROADCAST_SEEKBAR_ACTION)) {
				onSeekbarProgressUpdate(inIntent);
			} else if (action.equals(pkgName + ".locationAlertsChanged")) {
				onLocationAlertsChanged(inIntent.getStringExtra("tileName"));
			}

		}

		private void onFeedLoaded() {
			HashMap<String, Object> data = WDTMegaFeedManager.getInstance().getDataForLocation(mLocation);
			if (data != null) {
				mFeedData = (HashMap<String, Object>) data.clone();
				processAndRefreshReceivedForecastData();
			}
		}

		private void onForecastAudioAvailable() {
			// Check for the existence of audio feed data for the current location
			mForecastAudioUrl = WDTMegaFeedManager.getInstance().getForecastAudioLinkForLocation(mLocation, false);
			if ((mAudioPlayButton != null)
						&& (mAudioPlayButton.getPlayingStatus() == WDTAudioPlayButton.STATUS.PROCESSING)) {
				// The URL is handed over only if the user is waiting on the spinner. A
				// forecastAudio broadcast arriving at any other time just refreshes
				// mForecastAudioUrl.
				WDTAlertPlaybackService.setupUrl(mForecastAudioUrl);
			}
		}

		private void onCurrentLocationTileChanged() {
			// A new current gps location has been observed and we need to set our
			// current location to the new coordinates; a saved location stays as it is
			if (!mIsCurrentLocation && mLocation != null) {
				return;
			}
			WDTLocationTracker tracker = WDTLocationTracker.getInstance();
			Location latestLocation = tracker.lastAcceptedLocation();

			// Without a last accepted fix, the location falls back to latitude 0, longitude 0, and
			// the tile name is computed for that point.
			float lat = (float) ((latestLocation != null) ? latestLocation.getLatitude() : 0.0f);
			float lon = (float) ((latestLocation != null) ? latestLocation.getLongitude() : 0.0f);

			// Change the location and call setLocation with the locationDidChange
			// flag set to true (to adjust the name in the UI)
			String tileId = WDTTileHelper.getTileNameForLatLon(lat, lon);
			mLocation = new WDTLocation();
			mLocation.setLatitude(lat);
			mLocation.setLongitude(lon);
			mLocation.setTileName(tileId);
			// Forcing the current-location flag makes setAlertButton use the "currentLocationTile"
			// key. It also makes setNavBarTitle start a reverse lookup, because the change flag
			// passed next is true.
			mIsCurrentLocation = true;

			setLocation(true);

		}

		private void onAudioBufferUpdate(Intent inIntent) {
			// A missing intent or missing extra counts as buffering (1). Values outside 0 to 3
			// leave the UI unchanged.
			int bufferIntValue = 1;
			if (inIntent != null) {
				bufferIntValue = inIntent.getIntExtra("data", 1);
			}

			switch (bufferIntValue) {
			case 0: // Music is currently playing
				setAudioPlayingUi();
				break;
			case 1: // Music is buffering
				setAudioBufferingAnimation();
				break;
			case 2: // Music has either been paused by user or completed
			case 3: // Music is being cancelled due to no audio url
				setAudioStoppedUi();
				resetSeekbar();
				break;
			}
		}

		private void onSeekbarProgressUpdate(Intent inIntent) {
			// Check if seekbar control is enabled
			if ((mSeekBar != null) && (mSeekBar.isEnabled())) {
				Bundle data = inIntent.getBundleExtra("data");
				int seekProgress = data.getInt("counter");
				mSeekMax = data.getInt("mediamax");

				// Update seekbar position and text labels
				mSeekBar.setMax(mSeekMax);
				// setMax runs before setProgress so that a new position beyond the old maximum is
				// not clamped to it.
				mSeekBar.setProgress(seekProgress);
				updateSeekbarText(seekProgress);
			}
		}

		/**
		 * The broadcast tile name is not used; alerts are always recomputed for the location on
		 * screen.
		 */
		private void onLocationAlertsChanged(String inTileName) {
			if (mLocation != null) {
				setAlertButton();
			}
		}
	}

	/**
	 * ExpandableListAdapter that holds elements of the daily forecast header and the detailed hourly forecast under each
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {

		LayoutInflater	inflater;
		int					mRowColor1	= 0;
		int					mRowColor2	= 0;
		int					mHeaderColor= 0;

		/**
		 * Private custom class for view recycling of rows
		 */
		class RowColumnHolder {
			ImageView	mIcon;
			ImageView	mIconWindDir;
			TextView		mPrecip;
			TextView		mTempMax;
			TextView		mTempMin;
			TextView		mTempSlash;
			TextView		mTitle;
			TextView		mWindSpeed;
		}

		/**
		 * Constructor to initialize the inflater and row colors
		 */
		public MyExpandableListAdapter() {
			inflater = (LayoutInflater) WDTCurrentConditionsMapActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
			mRowColor1 = getResources().getColor(R.color.forecast_header_color_1);
			mRowColor2 = getResources().getColor(R.color.forecast_header_color_2);
			mHeaderColor = getResources().getColor(R.color.forecast_header_selected);
		}

		// This Function used to inflate parent rows view
		@Override
		public View getGroupView(int inGroupPosition, boolean inIsExpanded, View inConvertView, ViewGroup inParent) {
			RowColumnHolder holder;

			// Row is not recycled, so initialize the new row
			if (inConvertView == null) {

				inConvertView = inflater.inflate(R.layout.listitem_forecast_daily, inParent, false);

				holder = new RowColumnHolder();
				holder.mTitle = (TextView) inConvertView.findViewById(R.id.forecastTitle);
				holder.mIcon = (ImageView) inConvertView.findViewById(R.id.wxIcon);
				holder.mPrecip = (TextView) inConvertView.findViewById(R.id.popPct);
				holder.mTempMax = (TextView) inConvertView.findViewById(R.id.maxTemp);
				holder.mTempMin = (TextView) inConvertView.findViewById(R.id.minTemp);
				holder.mTempSlash = (TextView) inConvertView.findViewById(R.id.tempSlash);

				inConvertView.setTag(holder);
			} else {
				holder = (RowColumnHolder) inConvertView.getTag();
			}

			// Get the HashMap for this row
			HashMap<String, Object> rec = (HashMap<String, Object>) mDailyData.get(inGroupPosition);

			// Get feed values from hash map
			Object iconCodeObj = rec.get("icon_code");
			Object dayOfWeekObj = rec.get("dayOfWeek");
			Object maxTempObj = rec.get("max_temp_F");
			Object minTempObj = rec.get("min_temp_F");
			Object popObj = rec.get("pop");

			// Convert objects to strings
			String iconCodeStr = ((iconCodeObj != null) ? iconCodeObj.toString() : "");
			String dayOfWeekStr = ((dayOfWeekObj != null) ? dayOfWeekObj.toString() : "");
			String maxTempStr = ((maxTempObj != null) ? maxTempObj.toString() : "");
			String minTempStr = ((minTempObj != null) ? minTempObj.toString() : "");
			String popStr = ((popObj != null) ? popObj.toString() : "");

			// Set the text to each label in the row
			holder.mTitle.setText(dayOfWeekStr);
			holder.mTempMax.setText(maxTempStr + WDTCurrentConditionsMapActivity.sDegree);
			holder.mTempMin.setText(minTempStr + WDTCurrentConditionsMapActivity.sDegree);
			holder.mPrecip.setText(popStr + "%");

			// Set the local icon image
			String imageName = "weathericons_set" + mIconSet + "_small_" + mIconDictionary.get(iconCodeStr);
			int resID = WDTResourceUtils.getResourceIdByName(imageName, "drawable");
			holder.mIcon.setImageResource(resID);

			// Set the text color
			holder.mTitle.setTextColor(mTextColor);
			holder.mTempMax.setTextColor(mTextColor);
			holder.mTempMin.setTextColor(mTextColor);
			holder.mPrecip.setTextColor(mTextColor);
			holder.mTempSlash.setTextColor(mTextColor);

			// Set background for this row based on expanded state
			if (mListView.isGroupExpanded(inGroupPosition) && this.getChildrenCount(inGroupPosition) > 0) {
				inConvertView.setBackgroundColor(mHeaderColor);
			} else {
				inConvertView.setBackgroundColor(getGroupBackgroundColor(inGroupPosition));
			}

			return inConvertView;
		}
		
		// This Function used to inflate child rows view
		@Override
		public View getChildView(int inGroupPosition, final int inChildPosition, boolean inIsLastChild, View inConvertView, ViewGroup inParent) {
			RowColumnHolder holder;

			// If row is not recycled, so initialize the new row
			if (inConvertView == null) {

				inConvertView = inflater.inflate(R.layout.listitem_forecast_hourly, inParent, false);

				holder = new RowColumnHolder();
				holder.mTitle = (TextView) inConvertView.findViewById(R.id.forecastTitle);
				holder.mIcon = (ImageView) inConvertView.findViewById(R.id.wxIcon);
				holder.mPrecip = (TextView) inConvertView.findViewById(R.id.popPct);
				holder.mTempMax = (TextView) inConvertView.findViewById(R.id.maxTemp);
				holder.mIconWindDir = (ImageView) inConvertView.findViewById(R.id.wxWindDirIcon);
				holder.mWindSpeed = (TextView) inConvertView.findViewById(R.id.windSpeed);

				inConvertView.setTag(holder);
			} else {
				holder = (RowColumnHolder) inConvertView.getTag();
			}

			// Get the HashMap for this row
			HashMap<String, Object> rec = (HashMap<String, Object>) ((ArrayList<Object>) mHourlyData.get(inGroupPosition)).get(inChildPosition);

			// Get feed values from hash map
			Object iconCodeObj = rec.get("icon_code");
			Object timeValidObj = rec.get("time_valid");
			Object tempFObj = rec.get("temp_F");
			Object popPctObj = rec.get("pop_pct");
			Object windSpeedObj = rec.get("wnd_spd_mph");
			Object windDirObj = rec.get("wnd_dir_deg");

			// Convert objects to strings
			String iconCodeStr = ((iconCodeObj != null) ? iconCodeObj.toString() : null);
			String timeValidStr = ((timeValidObj != null) ? timeValidObj.toString() : "");
			String tempFStr = ((tempFObj != null) ? tempFObj.toString() : "");
			String popPctStr = ((popPctObj != null) ? popPctObj.toString() : "");
			String windSpeedStr = ((windSpeedObj != null) ? windSpeedObj.toString() : "");

			// Set the text to each label in the row
			holder.mTitle.setText(timeValidStr.replace(":00", ""));
			holder.mTempMax.setText(tempFStr + WDTCurrentConditionsMapActivity.sDegree);
			holder.mPrecip.setText(popPctStr + "%");
			holder.mWindSpeed.setText(windSpeedStr + " mph");

			// Set the wind direction image based on the style
			String imageName = WDTResourceUtils.getStringByName("forecast_hourly_row_winddir_icon_style" + mStyleSet);
			int resID = WDTResourceUtils.getResourceIdByName(imageName, "drawable");
			// The icon is turned 180 degrees from wnd_dir_deg, wrapping once past 360. For
			// example, 270 becomes 90, and 90 becomes 270.
			float angle = WDTNumber.parseFloat(windDirObj) + 180;
			if (angle >= 360.0f) {
				angle -= 360.0f;
			}
			WDTBitmapUtils.rotateImageViewBitmap(holder.mIconWindDir, resID, angle);

			// Set the local icon image to hourly weather icon style
			if (WDTStringUtils.isValid(iconCodeStr)) {
				imageName = "weathericons_set" + mForecastHourlyIconForHourlyUseIconSet + "_small_"
														+ mIconDictionary.get(iconCodeStr);
				resID = WDTResourceUtils.getResourceIdByName(imageName, "drawable");
				holder.mIcon.setImageResource(resID);
			}
			
			inConvertView.setBackgroundResource(R.color.hourly_forecast_color);	

			return inConvertView;
		}

		// Call when child row clicked
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return ((ArrayList<Object>) mHourlyData.get(groupPosition)).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Hourly groups are matched to daily rows by position only. When the feed has fewer
			// hourly days than daily rows, the extra daily rows get no children.
			if (groupPosition >= mHourlyData.size()) {
				return 0;
			}
			else {
			return ((ArrayList<Object>) mHourlyData.get(groupPosition)).size();
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mDailyData.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mDailyData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
		
		/**
		 * Return row color depending on position 
		 * 
		 * @param inGroupPosition
		 * @return
		 */
		public int getGroupBackgroundColor( int inGroupPosition ) {
			// For example, position 0 gets mRowColor1 and position 1 gets mRowColor2.
			return (inGroupPosition%2 == 0) ? mRowColor1 : mRowColor2;
		}

	}

	@Override
	public void OnTabClick(View inButtonView) {		
	  	// Called from setupUI and from the header's tabs on the radar layout only. button1,
	  	// button2 and button3 must exist in that layout. button1 shows the map, button2 shows the
	  	// list collapsed, and button3 shows the list expanded.
	  	switch(inButtonView.getId()) {  
	    case R.id.button1:
	    	((Button)findViewById( R.id.button1)).setTextColor(Color.WHITE);
	    	((Button)findViewById( R.id.button2)).setTextColor(Color.GRAY);	
	    	((Button)findViewById( R.id.button3)).setTextColor(Color.GRAY);	
	    	
	    	((Button)findViewById( R.id.button1)).setBackgroundColor( Color.parseColor("#335555ff") );
	    	((Button)findViewById( R.id.button2)).setBackgroundColor(Color.TRANSPARENT);	    	
	    	((Button)findViewById( R.id.button3)).setBackgroundColor(Color.TRANSPARENT);
	    	
	    	findViewById(R.id.mapView).setVisibility(View.VISIBLE);
	    	findViewById(com.valteno.utils.R.id.listView).setVisibility(View.GONE);	    	
    	  	
	    	break;
	    case R.id.button2:
	    	((Button)findViewById( R.id.button1)).setTextColor(Color.GRAY);
	    	((Button)findViewById( R.id.button2)).setTextColor(Color.WHITE);	    	
	    	((Button)findViewById( R.id.button3)).setTextColor(Color.GRAY);	    	

	    	((Button)findViewById( R.id.button1)).setBackgroundColor(Color.TRANSPARENT);
	    	((Button)findViewById( R.id.button2)).setBackgroundColor( Color.parseColor("#335555ff") );
	    	((Button)findViewById( R.id.button3)).setBackgroundColor(Color.TRANSPARENT);	    	
	    	

    	  	this.collapseListView();
    	  
    	  	findViewById(com.valteno.utils.R.id.listView).setVisibility(View.VISIBLE);
	    	findViewById(R.id.mapView).setVisibility(View.GONE);    	  	
	    	
	    	break;
	    case R.id.button3:
	    	((Button)findViewById( R.id.button1)).setTextColor(Color.GRAY);
	    	((Button)findViewById( R.id.button2)).setTextColor(Color.GRAY);	    	
	    	((Button)findViewById( R.id.button3)).setTextColor(Color.WHITE);
	    	
	    	((Button)findViewById( R.id.button1)).setBackgroundColor(Color.TRANSPARENT);
	    	((Button)findViewById( R.id.button2)).setBackgroundColor(Color.TRANSPARENT);
	    	((Button)findViewById( R.id.button3)).setBackgroundColor( Color.parseColor("#335555ff")  );
	    
	    	this.expandListView();
	    	
	  	  findViewById(com.valteno.utils.R.id.listView).setVisibility(View.VISIBLE);
	      findViewById(R.id.mapView).setVisibility(View.GONE);
	    	  	
	    	break;	  	    
    }
	}	
}
