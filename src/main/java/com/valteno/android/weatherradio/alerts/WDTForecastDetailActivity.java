/*
 * Activity that shows one location's forecast: its name, the readable forecast text, a map with a
 * radar mosaic layer and a pin, and audio controls tied to the single, statically accessed
 * WDTAlertPlaybackService player. onCreate reads the location from the starting intent and wires
 * the seek bar and play button; onStart recentres the map and reloads the text; onResume registers
 * the receivers and resyncs the seek bar; onPause unregisters them. Playback progress and
 * buffering codes arrive as broadcasts, both app-wide and local, and update the seek bar and
 * button, while user seeks are broadcast back to the service. mForecastAudioUrl is compared with
 * the player's URL to decide whether the player's state belongs to this screen.
 */
package com.valteno.android.weatherradio.alerts;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.dataManagers.WDTMegaFeedManager;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.maps.WDTLocationMarkersOverlay;
import com.valteno.android.common.maps.WDTMosaicOverlay;
import com.valteno.android.common.store.WDTStoreManager;
import com.valteno.android.common.utils.WDTDateUtils;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.common.utils.WDTNetworkUtils;
import com.valteno.android.common.utils.WDTResourceUtils;
import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;
import com.valteno.android.weatherradio.core.WDTBaseMapActivity;
import com.valteno.android.weatherradio.core.WDTWeatherRadioApp;
import com.valteno.android.weatherradio.gui.playButton.WDTAudioDetailsPlayButton;
import com.valteno.android.weatherradio.gui.playButton.WDTAudioPlayButton;

import java.util.List;
import java.util.Locale;

/**
 * Shows details of the Forecast.
 * Includes the map and the forecast detail text
 */
public class WDTForecastDetailActivity extends WDTBaseMapActivity implements SeekBar.OnSeekBarChangeListener {

	public static final String TAG = "WDTForecastDetailActivity";

	/**
	 * Radar mosaic layer, created in onCreate, refreshed by refreshMap and with its timers removed
	 * in onStop.
	 */
	private WDTMosaicOverlay		mMosaicOverlay;

	private MapView					mGoogleMapView;
	private WDTLocation				mLocation;
	/**
	 * Handles local broadcasts for feed, forecast audio and playback updates; registered in
	 * onResume and unregistered in onPause.
	 */
	private ForecastDetailReceiver  mForecastAudioReceiver;

	private WDTAudioDetailsPlayButton	mAudioPlayButton;

	/**
	 * Forecast audio URL for this location, matched against
	 * WDTAlertPlaybackService.getPlayerUrl(); it is replaced when buttonPressed obtains a non-null
	 * link or when a forecastAudio broadcast arrives.
	 */
	String							mForecastAudioUrl;
	
	private SeekBar					mSeekBar;
	private TextView				mAudioTimePlayed;
	private TextView				mAudioTimeRemaining;
	/**
	 * Track length from the service, in the milliseconds that getTimeString converts; the
	 * remaining-time label is mSeekMax minus the current progress.
	 */
	private int						mSeekMax;
	/**
	 * One intent is reused for every user seek; its "seekpos" extra is overwritten before each
	 * send.
	 */
	Intent							mSeekBarIntent;
	/**
	 * Both flags pair each registerReceiver with exactly one unregisterReceiver, since
	 * unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	boolean							mSeekbarBroadcastIsRegistered;
	boolean							mBufferBroadcastIsRegistered;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locationalert_detail);

		mForecastAudioReceiver = new ForecastDetailReceiver();

		// Get the action location extra, set the content for the sidebar, and add the overlay:
		String packageName = WDTWeatherRadioApp.getWeatherRadioInstance().getPackageName();
		// Every later method dereferences mLocation, so the starting intent must carry this extra
		// under the package name plus ".location".
		mLocation = (WDTLocation)getIntent().getParcelableExtra(packageName + ".location");

		TextView title = (TextView)findViewById(R.id.sidebarContentTitle);
		title.setText(mLocation.getName());

		mAudioTimePlayed = (TextView) findViewById(R.id.audioTimePlayed);
		mAudioTimePlayed.setGravity(Gravity.LEFT);

		mAudioTimeRemaining = (TextView) findViewById(R.id.audioTimeRemaining);
		mAudioTimeRemaining.setGravity(Gravity.LEFT);

		mSeekBar = (SeekBar) findViewById(R.id.audioSeekbar);
		// Starts disabled at 0:00 with zero progress until the player state shows audio for this
		// location.
		resetSeekbar();
		mSeekBar.setOnSeekBarChangeListener(this);
		mSeekBarIntent = new Intent(WDTAlertPlaybackService.BROADCAST_SEEKBAR_CHANGE_ON_USER_ACTION);

		// Started before the player-state queries below.
		WDTAlertPlaybackService.start();

		// Looked up before the state check below, which compares it with the URL the player
		// already holds.
		mForecastAudioUrl = WDTMegaFeedManager.getInstance().getForecastAudioLinkForLocation(mLocation, false);
		mAudioPlayButton = (WDTAudioDetailsPlayButton) findViewById(R.id.wdtPlayButton);
		mAudioPlayButton.setToggleButtonOnClickListener(new ToggleButtonOnClickListener());

		// if the audio player is playing we should initialize the correct state for it
		if (isMediaPlayerUrlSameAsTargetUrl()) {
			// Restores the controls when the player already holds this forecast. A remaining label
			// of "0:00" is read as finished; for example, max 65000 and position 64500 leave 500
			// ms, which truncates to 0 seconds, so the bar is reset.
			mSeekMax = WDTAlertPlaybackService.getMediaMax();
			mSeekBar.setMax(mSeekMax);
			updateSeekbarText(WDTAlertPlaybackService.getMediaPosition());
			// This test reads the label text that updateSeekbarText wrote on the line above, so
			// the two must stay in this order.
			if (!(mAudioTimeRemaining.getText().equals("0:00"))) {
				mSeekBar.setProgress(WDTAlertPlaybackService.getMediaPosition());
				if (WDTAlertPlaybackService.isPlaying()) {
					mSeekBar.setEnabled(true);
					mAudioPlayButton.showPause();					
				} else if (WDTAlertPlaybackService.isPreparing()) {
					mSeekBar.setEnabled(false);
					mAudioPlayButton.showProcessingAnimation();					
				}
			} else {
				// audio has completed
				resetSeekbar();
			}
		}

		// Setup the map and overlay:
		mGoogleMapView = (MapView) (findViewById(R.id.mapView));
		// The app object is given this map view.
		WDTWeatherRadioApp.getWeatherRadioInstance().setMapView(mGoogleMapView);

		List<Overlay> mapOverlays = mGoogleMapView.getOverlays();

		// Mosaic layer:
		mMosaicOverlay = new WDTMosaicOverlay(this, mGoogleMapView, null, 1);
		mMosaicOverlay.setOverlayOpacity(128);
		mMosaicOverlay.setUpdateTitleTimestamp(false);
		mapOverlays.add(mMosaicOverlay);

		// Location marker layer:
		Drawable locationMarker = getResources().getDrawable(R.drawable.map_pin_no_shadow);
		WDTLocationMarkersOverlay itemizedOverlay = new WDTLocationMarkersOverlay(locationMarker);
		// One marker with empty title and snippet, placed at the location's point.
		OverlayItem overlayitem = new OverlayItem(mLocation.getGeoPoint(), "", "");
		itemizedOverlay.addOverlay(overlayitem);
		mapOverlays.add(itemizedOverlay);
	}

	/**
	 * For the audio player, there is only one instance per app so we can use
	 * this check to determine if the audio player is initialized on the correct
	 * audio url.
	 * @return True if the audio player is initialized with a url that is the same
	 * as this activity.
	 */
	private boolean isMediaPlayerUrlSameAsTargetUrl() {
		// The player is one instance for the whole app, so matching its URL tells whether its
		// position and state describe this forecast.
		String playerUrl = WDTAlertPlaybackService.getPlayerUrl();
		if (playerUrl != null && playerUrl.equals(mForecastAudioUrl)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Receivers are stopped while paused. onResume registers again and
		// re-reads the player state, because updates sent in between are missed.
		unregisterBroadcastReceivers();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Overlay timers are restarted by refreshMap in onStart.
		mMosaicOverlay.removeOverlayTimers();
	}

	
	/**
	 * Same restore as in onCreate, but a playing track also animates the controller panel into
	 * view.
	 */
	private void initSeekBar() {
		// called from onResume to initialize the SeekBar when the activity is moved
		// back to focus
		if (isMediaPlayerUrlSameAsTargetUrl()) {
			mSeekMax = WDTAlertPlaybackService.getMediaMax();
			mSeekBar.setMax(mSeekMax);
			updateSeekbarText(WDTAlertPlaybackService.getMediaPosition());
			if (!(mAudioTimeRemaining.getText().equals("0:00"))) {
				mSeekBar.setProgress(WDTAlertPlaybackService.getMediaPosition());
				if (WDTAlertPlaybackService.isPlaying()) {
					mSeekBar.setEnabled(true);
					mAudioPlayButton.showPause();
					showHideAudioControllerBar();	// initialize this panel to the correct state
				} else if (WDTAlertPlaybackService.isPreparing()) {
					mSeekBar.setEnabled(false);
					mAudioPlayButton.showProcessingAnimation();					
				}
			} else {
				// audio has completed
				resetSeekbar();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Receivers are registered before the player state is read, so an update sent after the
		// read is not lost.
		registerBroadcastReceivers();
		initSeekBar();
	}
	

	private void registerBroadcastReceivers() {
		mForecastAudioReceiver.register(this);

		// Forecast audio seekbar
        if (!mSeekbarBroadcastIsRegistered) {
            // The flag makes repeated onResume calls register this app-wide receiver only once.
            registerReceiver(mSeekbarBroadcastReceiver, new IntentFilter(WDTAlertPlaybackService.BROADCAST_SEEKBAR_ACTION));
            mSeekbarBroadcastIsRegistered = true;
        }

        // Forecast audio loading bar
        if (!mBufferBroadcastIsRegistered) {
            registerReceiver(mBroadcastAudioBufferingReceiver,
                    new IntentFilter(WDTAlertPlaybackService.BROADCAST_AUDIO_BUFFERING_ACTION));
            mBufferBroadcastIsRegistered = true;
        }
    }

    private void unregisterBroadcastReceivers() {
        mForecastAudioReceiver.unregister(this);

        // Any exception from unregistering is caught and shown as a long toast with the
        // exception's class name and message instead of leaving onPause by an exception.
        try {
            if (mSeekbarBroadcastIsRegistered) {
                unregisterReceiver(mSeekbarBroadcastReceiver);
                mSeekbarBroadcastIsRegistered = false;
            }
            if (mBufferBroadcastIsRegistered) {
                unregisterReceiver(mBroadcastAudioBufferingReceiver);
                mBufferBroadcastIsRegistered = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private class ToggleButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The clicked view sits two levels inside the play button, so its grandparent is taken
			// as the button.
			buttonPressed((WDTAudioDetailsPlayButton)v.getParent().getParent());
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		// onStart runs after onCreate and after each return from the stopped state, so refreshMap
		// restarts the overlay timers that onStop removed.
		refreshMap();
		refreshContents();
	}

	/**
	 * The button's checked state has already changed when this runs: checked means the user asked
	 * to play, unchecked means pause. Entitlement is checked first, then network, then the toggle.
	 */
	private void buttonPressed(WDTAudioDetailsPlayButton inPlayButton) {

		if (WDTStoreManager.getInstance().isTextToSpeechAllowed()) {		

			if (WDTNetworkUtils.hasInternetConnection(WDTForecastDetailActivity.this)) {
				// Checked: resume the loaded player when it holds this URL; otherwise show the
				// processing animation and request a new link.
				if (inPlayButton.isChecked()) {
					if (isMediaPlayerUrlSameAsTargetUrl()) {
						mSeekBar.setEnabled(true);
						WDTAlertPlaybackService.playMedia();
						inPlayButton.showPause();
						showHideAudioControllerBar();
					} else {
						showAudioPreperationUi();
						String urlAudio = null;
						WDTMegaFeedManager mgr = WDTMegaFeedManager.getInstance();
						if (!mgr.isForecastPending(mLocation)) {
							// A non-null link is kept in mForecastAudioUrl so later seek and state
							// broadcasts match this screen.
							urlAudio = mgr.getForecastAudioLinkForLocation(mLocation, true);
							if (urlAudio != null) {
								mForecastAudioUrl = urlAudio;
							}
						} else {
							// A pending forecast is left to finish and nothing new is set up, because
							// urlAudio stays null. The button keeps its processing animation until
							// the forecastAudio broadcast starts the audio.
							WDTAlertPlaybackService.pauseMedia();
						}
						// Only a non-null, non-empty link is handed to the player; otherwise the
						// button stays in its processing state.
						if (urlAudio != null && !urlAudio.equals("")) {
							WDTAlertPlaybackService.setupUrl(urlAudio);
						}
					}
				} else {
					// Unchecked: pause, disable seeking and animate the panel out.
					mSeekBar.setEnabled(false);
					inPlayButton.showPlay();
					WDTAlertPlaybackService.pauseMedia();
					showHideAudioControllerBar();
				}
			} else {
				// No connection: a dialog whose OK button only closes it; playback state is left
				// unchanged.
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle("Network Not Connected...");
				alertDialog.setMessage("Please connect to a network and try again");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
				alertDialog.show();
			}
		} else {
			// Without text-to-speech entitlement the toggle is reverted and the store opens for
			// the voice audio item.
			mAudioPlayButton.setChecked(false);
			WDTStoreManager.openStoreForSku(this, ".prod.voiceaudio");
		}
    }

	/**
	 * The direction follows the button: checked slides the panel up from one panel height below
	 * while fading in, unchecked slides it down while fading out. The panel is made visible either
	 * way, and fillAfter keeps the final offset and alpha once the 600 ms animation ends.
	 */
	private void showHideAudioControllerBar() {
		// show and animate the player controller panel
		View audioControllerPanel = findViewById(R.id.audioControllerPanel);
		// Layouts without this panel skip the animation.
		if (audioControllerPanel != null) {
			audioControllerPanel.setVisibility(View.VISIBLE);
			AnimationSet anim = new AnimationSet(true);
			Animation audioPanelAnim;
			Animation fadein;
			if (!mAudioPlayButton.isChecked()) {
				audioPanelAnim = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
						0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
				fadein = new AlphaAnimation(1,0);
			} else {
				audioPanelAnim = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
						0.0f,Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f);
				fadein = new AlphaAnimation(0,1);
			}
			anim.addAnimation(audioPanelAnim);
			anim.addAnimation(fadein);
			anim.setDuration(600);
			anim.setFillAfter( true );
			audioControllerPanel.startAnimation(anim);
		}	
	}

	/**
	 * Called from onStart and again on every feed load, so the title and text follow the latest
	 * feed data.
	 */
	private void refreshContents() {

		TextView title = (TextView)findViewById(R.id.sidebarContentTitle);
		title.setText(mLocation.getName());

		// After this line mForecastAudioUrl is not null.
		if (mForecastAudioUrl == null) {
			mForecastAudioUrl = "null";
		}

        setupTextView();

        refreshPlayButton();
    }

	private void refreshMap() {

		GeoPoint initialCenter = mLocation.getGeoPoint();
		MapController controller = mGoogleMapView.getController();
		controller.setCenter(initialCenter);
		// Zoom level 9, centred on the location.
		controller.setZoom(9);

		String baseLayer = "lowaltradarcontours";
		// The mosaic is redrawn with the low-altitude radar contour layer; both other parameters
		// are passed as null.
		mMosaicOverlay.refreshMapAfterTimerResetAndUpdateOverlayWithParams(baseLayer, null, null);

	}

	private void refreshPlayButton() {
	}

    private void setupTextView() {
    	
    	// Null until the forecast is loaded; the feedLoaded broadcast calls refreshContents again,
    	// which replaces "Loading...".
    	String alertText = WDTMegaFeedManager.getInstance().getReadableForecastTextForLocation(mLocation);		

		if (alertText == null) {
			alertText = "Loading...";
		}
		TextView alertTitle = (TextView)findViewById(R.id.alertTitle);
		TextView alertBody = (TextView)findViewById(R.id.alertBody);

		alertTitle.setText(WDTResourceUtils.getStringByName("forecast"));
		// Uppercased with Locale.US, so the result does not depend on the device language.
		alertBody.setText(alertText.toUpperCase(Locale.US));
    }


    // ----------------------------------------------------------------------------------
	// Seekbar
	// ----------------------------------------------------------------------------------

    private void resetSeekbar() {
    	// Zero progress, both labels at 0:00, seeking disabled.
    	mSeekBar.setProgress(0);
    	mAudioTimePlayed.setText("0:00");
    	mAudioTimeRemaining.setText("0:00");
    	mSeekBar.setEnabled(false);
    }


	/**
	 * Applies updates from the app-wide seek bar broadcast, whose extras are strings. For example,
	 * counter "30000" and mediamax "90000" give progress 30000, "0:30" played and "1:00"
	 * remaining. Updates are ignored while the player holds another URL.
	 */
	private void updateUI(Intent serviceIntent) {
		if (isMediaPlayerUrlSameAsTargetUrl()) {
			String counter = serviceIntent.getStringExtra("counter");
			String mediamax = serviceIntent.getStringExtra("mediamax");

			int seekProgress = Integer.parseInt(counter);
			mSeekMax = Integer.parseInt(mediamax);

			mSeekBar.setMax(mSeekMax);
			mSeekBar.setProgress(seekProgress);

			mAudioTimePlayed.setText(getTimeString(seekProgress));
			mAudioTimeRemaining.setText(getTimeString(mSeekMax - seekProgress));
		}
	}
	
    /**
     * Uses the current mSeekMax, so the max must be set before this is called.
     */
    private void updateSeekbarText(int inSeekProgress) {
    	mAudioTimePlayed.setText(getTimeString(inSeekProgress));
    	mAudioTimeRemaining.setText(getTimeString(mSeekMax - inSeekProgress));
    }
    
    /**
     * Integer division truncates and minutes are not capped. For example, 125400 ms gives 125 s, 2
     * minutes and 5 seconds, so "2:05"; 3700000 ms gives "61:40".
     */
    private String getTimeString(int inMilliSeconds) {
    	String timeString = "";
        int totalSeconds = inMilliSeconds/WDTDateUtils.MILLIS_PER_SECOND;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        timeString += minutes;
        timeString += ":";
        // Seconds under 10 get a leading zero, so 65000 ms gives "1:05", not "1:5".
        timeString += (seconds < 10 ? "0" : "");
        timeString += seconds;
        
        return timeString;
    }

    private void showAudioPreperationUi() {
    	mAudioPlayButton.showProcessingAnimation();
    }

    private void showAudioPreparedUi() {
        // Audio is ready: show pause, allow seeking and animate the panel according to the button
        // state.
        mAudioPlayButton.showPause();
        mSeekBar.setEnabled(true);
        showHideAudioControllerBar();
    }
    
    private void showAudioFilePreparedUi() {
    }

    private void showAudioPlayDone() {
        // Playback finished or stopped: back to the play icon and a reset bar, and the panel
        // animates according to the button's checked state.
        mAudioPlayButton.showPlay();
        resetSeekbar();
        showHideAudioControllerBar();
    }

	@Override
	public void onProgressChanged(SeekBar inSeekBar, int inProgress, boolean inFromUser) {
		// Only user moves are sent to the service; setProgress calls from updateUI and initSeekBar
		// come with inFromUser false, so they are not sent back.
		if (inFromUser) {
            // notify the media player that the user has moved the media position pointer
            // and that it should change the position accordingly
            int seekPos = inSeekBar.getProgress();
            mSeekBarIntent.putExtra("seekpos", seekPos);
            sendBroadcast(mSeekBarIntent);
            
            // instantly update the time played/remaining text when the user is scrubbing during playback
            updateSeekbarText(seekPos);

		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}    


    // ----------------------------------------------
    // Methods for audiobuffer progressbar messages sent from audio service thread
    // ----------------------------------------------

	private BroadcastReceiver mBroadcastAudioBufferingReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent bufferIntent) {
			// Forwards the app-wide buffering broadcast to showAudioProgress.
			showAudioProgress(bufferIntent);
		}
	};

	private BroadcastReceiver mSeekbarBroadcastReceiver = new BroadcastReceiver() {

		// Gets the position of the track that is currently playing, and updates the
		// SeekBar to keep it in sync with the position of the track.

	    @Override
	    public void onReceive(Context context, Intent serviceIntent) {
			// Progress broadcasts keep the bar in step with playback through updateUI.
			updateUI(serviceIntent);
	    }
	};

    /**
     * Reads a string "buffering" code from the app-wide broadcast; a null intent counts as code 1.
     * Code 0 shows the prepared state, 1 calls showAudioFilePreparedUi, 2 and 3 show playback
     * done, and any other value is ignored.
     */
    private void showAudioProgress(Intent bufferIntent) {
        String bufferValue;
        if (bufferIntent != null) {
            bufferValue = bufferIntent.getStringExtra("buffering");
        } else {
            bufferValue = "1";
        }
        int bufferIntValue = Integer.parseInt(bufferValue);

        switch (bufferIntValue) {
            case 0:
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
                break;

            default: break;
        }
    }    

    /**
     * Receives local broadcasts about feed updates, forecast audio availability
     * and audio playback state.
     */
    class ForecastDetailReceiver extends BroadcastReceiver {

    	public ForecastDetailReceiver() {
    	}

    	public void register(Context inContext) {
    		// One filter covers the feed-loaded and forecast-audio actions plus the player's
    		// buffering and seek bar actions.
    		IntentFilter filter = new IntentFilter(WDTIntentUtils.fullExtraName("feedLoaded"));
    		filter.addAction(WDTIntentUtils.fullExtraName("forecastAudio"));
    		filter.addAction(WDTAlertPlaybackService.BROADCAST_AUDIO_BUFFERING_ACTION);
    		filter.addAction(WDTAlertPlaybackService.BROADCAST_SEEKBAR_ACTION);
    		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(inContext);
    		broadcastManager.registerReceiver(this, filter);
    	}

    	@Override
    	public void onReceive(Context inContext, Intent inIntent) {
    		// Dispatches by action to the handler for each of the four actions in the filter.
    		String action = inIntent.getAction();
    		if (action.equals(WDTIntentUtils.fullExtraName("feedLoaded"))) {
    			onFeedLoaded();
    		} else if (action.equals(WDTIntentUtils.fullExtraName("forecastAudio"))) {
    			onForecastAudioAvailable();
    		} else if (action.equals(WDTAlertPlaybackService.BROADCAST_AUDIO_BUFFERING_ACTION)) {
    			onAudioBufferUpdate(inIntent);
    		} else if (action.equals(WDTAlertPlaybackService.BROADCAST_SEEKBAR_ACTION)) {
    			onSeekbarProgressUpdate(inIntent);
    		}
    	}

    	public void unregister(Context inContext) {
    		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(inContext);
    		broadcastManager.unregisterReceiver(this);
    	}

    	private void onFeedLoaded() {
    		// New feed data can change the forecast text, so the contents are reloaded, and the
    		// map is redrawn.
    		refreshContents();
    		refreshMap();
    	}

    	private void onForecastAudioAvailable() {
    		// Re-reads this location's link now that the audio exists.
    		mForecastAudioUrl = WDTMegaFeedManager.getInstance().getForecastAudioLinkForLocation(mLocation, false);
    		refreshPlayButton();
    		// start the audio once it arrives if the user is already waiting for it
    		if (mAudioPlayButton.getPlayingStatus() == WDTAudioPlayButton.STATUS.PROCESSING) {
    			WDTAlertPlaybackService.setupUrl(mForecastAudioUrl);
    		}
    	}

    	private void onAudioBufferUpdate(Intent inIntent) {
    		// This local broadcast sends the buffering code as an int "data" extra, defaulting to
    		// 1, but maps the codes the same way as showAudioProgress.
    		int bufferIntValue = 1;
    		if (inIntent != null) {
    			bufferIntValue = inIntent.getIntExtra("data", 1);
    		}

    		switch (bufferIntValue) {
    			case 0:
    				showAudioPreparedUi();
    				break;

    			case 1:
    				showAudioFilePreparedUi();
    				break;

    			case 2:
    			case 3:
    				showAudioPlayDone();
    				break;

    			default: break;
    		}
    	}

    	private void onSeekbarProgressUpdate(Intent inIntent) {
    		// Unlike updateUI, this local broadcast carries its values as ints inside a "data"
    		// bundle.
    		if (isMediaPlayerUrlSameAsTargetUrl()) {
    			Bundle data = inIntent.getBundleExtra("data");
    			int seekProgress = data.getInt("counter");
    			mSeekMax = data.getInt("mediamax");
    			mSeekBar.setMax(mSeekMax);
    			mSeekBar.setProgress(seekProgress);
    			updateSeekbarText(seekProgress);
    		}
    	}
    }

}
