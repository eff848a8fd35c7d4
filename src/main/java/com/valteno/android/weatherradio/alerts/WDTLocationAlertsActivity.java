/*
 * Shows the active weather alerts for one location as a list, followed by a final forecast row,
 * and lets the user play each row's audio through WDTAlertPlaybackService. onCreate reads the
 * location from the launching intent, builds the list from WDTLocationAlertManager's alerts for
 * the location's tile, and sets up the banner, seek bar and spinner rings. Playback state is held
 * in the service. The activity mirrors it through mRecPlaying, mSelectedPlayButton and the list
 * adapter's playing position and status, and checkAndSetPlayingRecordNo re-syncs them on resume. A
 * local broadcast receiver, registered in onResume and unregistered in onPause, feeds tile, alert,
 * feed, forecast-audio, buffering and seek updates back into the same UI helpers.
 */
package com.valteno.android.weatherradio.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.dataManagers.WDTLocationAlertManager;
import com.valteno.android.common.dataManagers.WDTMegaFeedManager;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.location.WDTLocationTracker;
import com.valteno.android.common.location.WDTTileHelper;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.store.WDTStoreManager;
import com.valteno.android.common.utils.WDTDateUtils;
import com.valteno.android.common.utils.WDTFileUtils;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.common.utils.WDTInterfaceUtils;
import com.valteno.android.common.utils.WDTNetworkUtils;
import com.valteno.android.common.utils.WDTResourceUtils;
import com.valteno.android.common.utils.XMLPropertyListParser;
import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;
import com.valteno.android.weatherradio.core.WDTBaseListActivity;
import com.valteno.android.weatherradio.gui.WDTLocationAlertListAdapter;
import com.valteno.android.weatherradio.gui.playButton.WDTAudioDetailsPlayButton;
import com.valteno.android.weatherradio.gui.playButton.WDTAudioListPlayButton;
import com.valteno.android.weatherradio.gui.playButton.WDTAudioPlayButton.STATUS;
import com.valteno.android.weatherradio.push.WDTGooglePushService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class WDTLocationAlertsActivity extends WDTBaseListActivity  implements OnSeekBarChangeListener {
    public static final String TAG = "WDTLocationAlertsActivity";

	/**
	 * One "label~detail~url" string per list row. The last entry is always the forecast row, so
	 * the list holds the alert count plus one rows.
	 */
	ArrayList<String> mListData;

	WDTLocationAlertListAdapter mLocationAlertListAdapter;
	
	/**
	 * Alert dictionaries for mTileName, in list order. Row index i below mAlertArray.size() is
	 * alert i, and index mAlertArray.size() is the forecast row.
	 */
	private ArrayList<HashMap<String, Object>> mAlertArray;
	private WDTLocation mLocation;
	private boolean mIsCurrentLocation;
	/**
	 * Error reported by the alert manager for the tile. When it is non-null, refreshBanner shows
	 * an error title instead of the alert count.
	 */
	private Exception mAlertError;
	/**
	 * Root dictionary of the icon property list. It maps a feed icon code to the suffix used in
	 * the drawable name.
	 */
	HashMap<String, Object> mIconDictionary;
	HashMap<String, Object> mFeedData;
	private int mNavBarIconSet;
	
	private ImageView mSpinnerRings;
	private ImageView mSpinnerRingsOuter;
	private ImageButton mSidebarContentNavBarRightImageButton;
	
	private TextView mMainAlertMessage;
	private TextView mMainAlertDetail;
	private TextView mAudioTimeRemaining;
	private TextView mAudioTimePlayed;
	
	private LocationAlertsBroadcastReceiver mAlertsChangedReceiver;
	
	private int mSeekMax;
	private SeekBar mSeekBar;
	Intent mSeekBarIntent;
	/**
	 * List row whose audio was last selected for playback, or -1 for none. It is compared with a
	 * pressed row to decide between resuming and starting new audio.
	 */
	private int mRecPlaying = -1;
	/**
	 * Row whose detail screen was opened. Set by the detail click listener and cleared in
	 * onResume.
	 */
	private int mDetailsForRecordNo = -1 ;
	/**
	 * Tile whose alerts are listed. For the current location it is the fixed name
	 * "currentLocationTile", which is also what onLocationAlertsChanged matches broadcasts
	 * against.
	 */
	private String mTileName;
	/**
	 * Audio link of the forecast row. It lets a service URL be mapped back to the last list row.
	 */
	private String mForecastAudioUrl;
	
	/**
	 * Play button of the row being acted on. The buffering callbacks update this button.
	 */
	private WDTAudioListPlayButton mSelectedPlayButton;
	
	RotateAnimation mAnimationSpinnerRing;
	RotateAnimation mAnimationSpinnerRingOuter;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_locationalerts);
		
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		String iconSet;
		// The colored-conditions config switches the nav-bar icon style from 1 to 3.
		if (getConfig().getBoolean("useColoredConditionsPage"))
		{
			iconSet = "3";
		}
		else
		{
			iconSet = "1";
		}
        	
		// Each style reads its own integer resource naming the icon set used for the nav-bar
		// weather icon.
		if (iconSet.equals("1"))
		{
			mNavBarIconSet = getResources().getInteger(R.integer.forecast_icon_for_navbar_style1_use_iconset);
		}
		else if (iconSet.equals("2"))
		{
			mNavBarIconSet = getResources().getInteger(R.integer.forecast_icon_for_navbar_style2_use_iconset);
		}
		else if (iconSet.equals("3"))
		{
			mNavBarIconSet = getResources().getInteger(R.integer.forecast_icon_for_navbar_style3_use_iconset);
		}		
		
		String prefix = WDTBaseApplication.getInstance().getPackageName();
		
		// Get our local location ref
		this.mLocation = (WDTLocation)this.getIntent().getParcelableExtra(prefix + ".location");
		this.mIsCurrentLocation = this.getIntent().getBooleanExtra(prefix + ".isCurrentLocation", false);
		
		this.mSidebarContentNavBarRightImageButton = (ImageButton)this.findViewById(R.id.sidebarContentNavBarRightImageButton);
		// Leaving for the conditions map passes the same location, current-location flag and
		// config on, then finishes this activity, so the two screens replace each other rather
		// than stacking.
		this.mSidebarContentNavBarRightImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				String prefix = WDTBaseApplication.getInstance().getPackageName();

				// switch to the current conditions map view, retaining the config
				Intent appIntent = new Intent(WDTLocationAlertsActivity.this, WDTCurrentConditionsMapActivity.class);
				appIntent.putExtra(prefix + ".location", WDTLocationAlertsActivity.this.mLocation);
				appIntent.putExtra(prefix + ".isCurrentLocation", WDTLocationAlertsActivity.this.mIsCurrentLocation);
				appIntent.putExtra(prefix + ".config", getConfig().toString());

				// Set flags to suppress animation
				appIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				
				// Switch views and do transition
				startActivity(appIntent);
				overridePendingTransition(R.anim.activity_alpha_open, R.anim.activity_alpha_close);
				finish();
			}
		});

		this.mSpinnerRings = (ImageView)this.findViewById(R.id.spinnerRings);
		this.mSpinnerRingsOuter = (ImageView)this.findViewById(R.id.spinnerRingsOuter);
		
		// The inner ring turns from 360 to 0 degrees and the outer ring from 0 to 360, so they
		// spin in opposite directions. Each takes 10 seconds per turn, repeats without end at
		// constant speed, and pivots on its own centre.
		this.mAnimationSpinnerRing = new RotateAnimation(360, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		this.mAnimationSpinnerRing.setDuration(10000);
		this.mAnimationSpinnerRing.setRepeatCount(RotateAnimation.INFINITE);
		this.mAnimationSpinnerRing.setRepeatMode(RotateAnimation.RESTART);
		this.mAnimationSpinnerRing.setInterpolator(new LinearInterpolator());
		
		this.mAnimationSpinnerRingOuter = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		this.mAnimationSpinnerRingOuter.setDuration(10000);
		this.mAnimationSpinnerRingOuter.setRepeatCount(RotateAnimation.INFINITE);
		this.mAnimationSpinnerRingOuter.setRepeatMode(RotateAnimation.RESTART);
		this.mAnimationSpinnerRingOuter.setInterpolator(new LinearInterpolator());
		
		boolean newWeatherIconSet = true;
		this.mListData = new ArrayList<String>();
		
		// Rows are built from mListData strings split on "~". The two listeners handle each row's
		// play toggle and its detail tap.
		this.mLocationAlertListAdapter = new WDTLocationAlertListAdapter(this, R.layout.listitem_locationalerts, mListData, newWeatherIconSet,
				new ToggleButtonOnClickListener(), new LocationAlertDetailsOnClickListener());
		this.mLocationAlertListAdapter.setSeparator("~");
		this.mLocationAlertListAdapter.setNotifyOnChange(true);
		this.setListAdapter(this.mLocationAlertListAdapter);

        // Without a location there is nothing to show, so the activity finishes before any
        // location-dependent setup runs.
        if(mLocation == null)
        {
            this.finish();
        }
        else
        {
            // Loads the property list whose root dictionary maps icon codes to drawable name
            // suffixes.
            InputStream is = WDTFileUtils.loadPropertyList("WeatherGraphics.mp3");
            XMLPropertyListParser parser = new XMLPropertyListParser(is);
            this.mIconDictionary = parser.getRootDictionary();

            this.mAlertsChangedReceiver = new LocationAlertsBroadcastReceiver();

            // A clone of the feed data is kept, so later reads of mFeedData use this copy and not
            // the manager's map.
            HashMap<String,Object> data = WDTMegaFeedManager.getInstance().getDataForLocation(this.mLocation);
            if (data != null)
            {
                this.mFeedData = (HashMap) data.clone();
                this.setNavigationBarCurrentCondIcon();
            }

            TextView sidebarContentTitle = (TextView)findViewById(R.id.sidebarContentTitle);
            sidebarContentTitle.setText(mLocation.getName());

            mMainAlertMessage = (TextView)findViewById(R.id.mainAlertMessage);
            mMainAlertDetail = (TextView)findViewById(R.id.mainAlertDetail);

            this.mAudioTimePlayed = (TextView)findViewById(R.id.audioTimePlayed);
            this.mAudioTimePlayed.setGravity(Gravity.LEFT);

            this.mAudioTimeRemaining = (TextView)findViewById(R.id.audioTimeRemaining);
            this.mAudioTimeRemaining.setGravity(Gravity.LEFT);

            this.mSeekBar = (SeekBar)findViewById(R.id.audioSeekbar);
            this.resetSeekbar();
            this.mSeekBar.setOnSeekBarChangeListener(this);
            // Reused for every user seek. onProgressChanged puts the new position in it before
            // each broadcast.
            this.mSeekBarIntent = new Intent(WDTAlertPlaybackService.BROADCAST_SEEKBAR_CHANGE_ON_USER_ACTION);

            this.mRecPlaying = -1;
            WDTAlertPlaybackService.start();


            // Audio controls stay when paid features are blocked by config or text-to-speech has
            // been bought. Otherwise the panel is hidden, both top frames shrink by its height,
            // and a details play button is shown that only unchecks itself and opens the store.
            boolean paid = (WDTConfigManager.booleanForKey("blockPaidFeatures")
                    || WDTStoreManager.getInstance().isTextToSpeechAllowed());

            if(!paid)
            {
                findViewById(R.id.audioControllerPanel).setVisibility(View.INVISIBLE);
                findViewById(R.id.frameLeftTop).getLayoutParams().height = findViewById(R.id.frameLeftTop).getLayoutParams().height - findViewById(R.id.audioControllerPanel).getLayoutParams().height; 

                findViewById(R.id.frameRightTop).getLayoutParams().height = findViewById(R.id.frameRightTop).getLayoutParams().height - findViewById(R.id.audioControllerPanel).getLayoutParams().height; 

                findViewById(R.id.wdtPlayButton).setVisibility(View.VISIBLE);
                WDTAudioDetailsPlayButton playbutton = (WDTAudioDetailsPlayButton)findViewById(R.id.wdtPlayButton);


                playbutton.setToggleButtonOnClickListener(new OnClickListener(){

                    @Override
                    public void onClick(View v)
                    {
                        ((WDTAudioDetailsPlayButton)findViewById(R.id.wdtPlayButton)).setChecked(false);
                        WDTStoreManager.openStoreForSku(WDTLocationAlertsActivity.this, ".prod.voiceaudio") ;

                    }
                });
            }

            // The current location uses the fixed tile name, so its alerts are keyed the same way
            // whatever coordinates it has.
            String targetTileName = WDTTileHelper.getTileNameForLocation(mLocation);
            if(mIsCurrentLocation) targetTileName = "currentLocationTile";
            this.mTileName = targetTileName;

            WDTLocationAlertManager alertMgr = WDTLocationAlertManager.getInstance();
            this.mAlertArray = this.getAlertsForTile(this.mTileName);
            this.mAlertError = alertMgr.errorForTile(this.mTileName);

            this.updateList();

            // A launch carrying a viewDetail alert id jumps straight to that alert's detail screen
            // after the list is built.
            String alertId = this.getIntent().getStringExtra(prefix + ".viewDetail");
            if (alertId != null) {
                this.viewAlertDetail(alertId);
            }
        }
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Clears the seek bar display only while the service still reports playback.
		if(this.mSeekBar != null && WDTAlertPlaybackService.isPlaying())
		{
			this.resetSeekbar();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// Registration here pairs with the unregister in onPause, so broadcasts reach the activity
		// only while it is in the foreground.
		this.mAlertsChangedReceiver.register(this);
		this.mForecastAudioUrl = WDTMegaFeedManager.getInstance().getForecastAudioLinkForLocation(this.mLocation, false);
		// Playback may have changed while the activity was away, so the row buttons, seek bar and
		// banner are re-synced from the service.
		checkAndSetPlayingRecordNo();
		this.mDetailsForRecordNo = -1;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		this.mAlertsChangedReceiver.unregister(this);
	}
	
	/**
	 * Returns an empty list when the manager has none for the tile, so callers can use size() and
	 * iterate without null checks.
	 */
	private ArrayList<HashMap<String, Object>> getAlertsForTile(String inTilename)
	{
		WDTLocationAlertManager alertMgr = WDTLocationAlertManager.getInstance();
		ArrayList<HashMap<String, Object>> alertArray = alertMgr.alertsForTile(inTilename);
		
		if (alertArray == null)
		{
			alertArray = new ArrayList<HashMap<String, Object>>();
		}
		
		return alertArray;
	}
	
	private void startSpinnerRingAnimation() 
	{
		// The first call attaches the animation to the view. Later calls restart the already
		// attached animation, which stopSpinnerRingAnimation had cancelled.
		if(this.mSpinnerRings.getAnimation() == null)
		{
		this.mSpinnerRings.setAnimation(this.mAnimationSpinnerRing);
		}
		else
		{
			this.mAnimationSpinnerRing.start();
		}
		
		if(this.mSpinnerRingsOuter.getAnimation() == null)
		{
			this.mSpinnerRingsOuter.setAnimation(this.mAnimationSpinnerRingOuter);
		}
		else
		{
			this.mAnimationSpinnerRingOuter.start();
		}
	}	
	
	private void stopSpinnerRingAnimation() 
	{
		this.mAnimationSpinnerRing.cancel();
		this.mAnimationSpinnerRingOuter.cancel();
	}	
	
	
	/**
	 * Builds the drawable name from the icon set and the dictionary suffix for the current icon
	 * code. For example, with set 3 it becomes "weathericons_set3_small_" followed by that suffix.
	 * It expects mFeedData to hold a "current" map with an "icon_code".
	 */
	public void setNavigationBarCurrentCondIcon()
	{
		HashMap<String, Object> currCond = (HashMap<String, Object>) this.mFeedData.get("current");
		String iconCode = currCond.get("icon_code").toString();

		String iconFile = "weathericons_set" + this.mNavBarIconSet + "_small_" + mIconDictionary.get(iconCode);
		int id = WDTResourceUtils.getResourceIdByName(iconFile, "drawable");
		this.mSidebarContentNavBarRightImageButton.setImageResource(id);		    	
	}
	
	/**
	 * Maps the service's current URL to a list row. It returns without changes when no URL is
	 * loaded or no row matches. Otherwise it restores the playing or stopped UI for that row.
	 */
	public void checkAndSetPlayingRecordNo()
	{
		String url = WDTAlertPlaybackService.getPlayerUrl();
		
		if(url != null)
		{
		int playingRecordNo = getRowIndexForUrl(url);
		if(playingRecordNo == -1)
			return;
		
		if(WDTAlertPlaybackService.isPlaying() )
		{
			// Takes the seek range and position from the service so the bar matches audio that
			// kept playing while the activity was paused.
			this.mSeekMax = WDTAlertPlaybackService.getMediaMax();
			this.mSeekBar.setMax(this.mSeekMax);
			
			updateSeekbarText(WDTAlertPlaybackService.getMediaPosition());
			
			this.mSeekBar.setProgress(WDTAlertPlaybackService.getMediaPosition());
			
			setBannerTextForRecNo(playingRecordNo);

			this.mSeekBar.setEnabled(true);
			startSpinnerRingAnimation();			
			showPauseOnSelectedRecordNo(playingRecordNo);
			
			this.mLocationAlertListAdapter.setCurrentPlayingPosition(playingRecordNo);
			this.mLocationAlertListAdapter.setCurrentPlayingStatus(STATUS.PAUSE);
			
		}
		else
		{
			this.mSeekBar.setEnabled(false);
			stopSpinnerRingAnimation();	
			showPlayOnRecordNo(playingRecordNo);
			this.mLocationAlertListAdapter.resetCurrentPlayingPosition();

		}
			
		}
        
    }
    	 
	/**
	 * The index equal to the alert count stands for the forecast row and is compared with
	 * mForecastAudioUrl. Any lower index is compared with that alert's body_audio_link.
	 */
	private boolean isUrlEqualToUrlOfListIndex(String targetUrl, int targetListIndex)
	{
		int maxCount = this.mAlertArray.size();
		if(targetListIndex == maxCount)
		{
		    if(targetUrl.equals(this.mForecastAudioUrl))
		    {
		        return true;
		    }
		}
		else if(targetUrl.equals((String)this.mAlertArray.get(targetListIndex).get("body_audio_link")))
		{
		    return true;
		}
		return false;
	}

	/**
	 * The forecast URL maps to the last list row. Otherwise alerts 0 to count-2 are scanned for a
	 * matching body_audio_link. For example, with 2 alerts the list has 3 rows, the forecast URL
	 * gives 2, and an alert URL gives 0 or 1. It returns -1 when nothing matches.
	 */
	private int getRowIndexForUrl(String targetUrl)
	{
		int maxCount = getListView().getCount();

		if(targetUrl != null)
		{
			if(targetUrl.equals(this.mForecastAudioUrl))
			{
				return maxCount-1;
			}
			
		    for(int i = 0; i < maxCount-1; i++)
		    {
			    String rowUrl = (String)this.mAlertArray.get(i).get("body_audio_link");
			    if(targetUrl != null && targetUrl.equals(rowUrl))
			    {
				    return i;
			    }
		    }
		}
		
		return -1;
	}
	
    /**
     * Uses the list's child view for that row. Returns null for -1, for a missing child, or for a
     * row without a ToggleButton. The match is on the exact class, and the play button sits two
     * parents above its ToggleButton.
     */
    private WDTAudioListPlayButton getToggleButtonForRow(int targetRecNo)
    {
    	if(targetRecNo == -1)
    		return null;
    	
    	// List children exist only for visible rows, so the row position is shifted by the first
    	// visible position. For example, row 5 with row 3 at the top is child 2.
    	int childIndex = targetRecNo - getListView().getFirstVisiblePosition();
    	if(getListView().getChildAt(childIndex) == null)
    		return null;
    	
    	ArrayList<View> touchables = getListView().getChildAt(childIndex).getTouchables();

    	for (View v : touchables) 
    	{
    		if (v.getClass().equals(ToggleButton.class)) 
    		{
    			return (WDTAudioListPlayButton) (v.getParent().getParent());
    		}
		}
    	return null;
    }
	
    /**
     * The seek bar and spinner are stopped only when the row's button is on screen.
     */
    public void showPlayOnRecordNo(int lastRecNo)
	{
		WDTAudioListPlayButton lastPlayButton = getToggleButtonForRow(lastRecNo);

		if(lastPlayButton != null)
		{
			lastPlayButton.showPlay();
			this.mSeekBar.setEnabled(false);
			stopSpinnerRingAnimation();	

		}
	}

	public void showPauseOnSelectedRecordNo(int SelectedRecordNo)
	{
		// The playing row is recorded even when its button is scrolled off screen and no button is
		// found.
		this.mRecPlaying = SelectedRecordNo;

		this.mSelectedPlayButton = getToggleButtonForRow(this.mRecPlaying);

		if(this.mSelectedPlayButton != null)
		{
			if(WDTAlertPlaybackService.isPlaying())
			{
				this.mSelectedPlayButton.showPause();
				this.mSeekBar.setEnabled(true);
				startSpinnerRingAnimation();			
			}
			else
			{
				// While the service is still preparing, the button shows its processing animation
				// instead of pause.
				if(WDTAlertPlaybackService.isPreparing())
				{
					this.mSelectedPlayButton.showProcessingAnimation();
				}
			}
		}
	}
	
	/**
	 * Resets the old row to play before marking the new one, so when both are the same row it ends
	 * in the selected state.
	 */
	public void buttonToggleWithSelectedRecNo(int RecNoNewState, int RecNoOldState)
	{
		//Need to reset any playing ToggleButtons
		//Need to show pause state on RecNo
		showPlayOnRecordNo(RecNoOldState);
		showPauseOnSelectedRecordNo(RecNoNewState);

	}
	
	private void updateList()
	{
		this.mListData.clear();

		if (this.mAlertArray != null)
		{
			for (HashMap<String, Object>alertDict : this.mAlertArray)
			{
				String alertLabel = (String)alertDict.get("title");
				String alertDetail = "";
				String utcSecondsString = (String)alertDict.get("alert_end");
				String URL_AUDIO = (String)alertDict.get("body_audio_link");
				// alert_end is in UTC seconds and is scaled to milliseconds for the localized time
				// format.
				long timeInMilliSeconds = Long.valueOf(utcSecondsString) * WDTDateUtils.MILLIS_PER_SECOND;
				alertDetail = "until ";
				alertDetail = alertDetail.concat(WDTDateUtils.getLocalizedTime(timeInMilliSeconds, "%m/%d/%Y %l:%M %p"));
				
				// "~" is the same separator given to the adapter, so each entry splits back into
				// title, detail and audio URL.
				this.mListData.add(alertLabel + "~" + alertDetail + "~" + URL_AUDIO);
			}
		}
		
		// The forecast row is always appended last, even when there are no alerts, with "x" in the
		// URL slot.
		this.mListData.add("Forecast~5 Day Forecast~x");

		this.mLocationAlertListAdapter.notifyDataSetChanged();
		refreshBanner();
	}
	
	private void viewAlertDetail(String alertId) {
        // Reached from onCreate when the launch intent names an alert to show.
        Log.d("WDTPushAlertDebug", "WDTLocationAlertsActivity switching to detail for alert "+alertId);

        //Send message to tell activities to shutdown
        WDTIntentUtils.broadcastLocalMessage("finishActivity");

        //Clear unhandled notifications as activites are going to shutdown
        WDTGooglePushService.clearUnhandledNotifications();

        Context context = this;
        Intent intent = new Intent(context, WDTLocationAlertDetailActivity.class);
        String prefix = WDTBaseApplication.getInstance().getPackageName();
        intent.putExtra(prefix + ".alertId", alertId);
        intent.putExtra(prefix + ".location", mLocation);
        // Asks the detail screen to start that alert's audio.
        intent.putExtra(prefix + ".playAudio", true);
        context.startActivity(intent);
	}
	
	/**
	 * Shows the row's title and the detail text that follows the first "~" in the banner. For the
	 * forecast row that is "Forecast" and "5 Day Forecast".
	 */
	private void setBannerTextForRecNo(int recNo)
	{
		String str = this.mListData.get(recNo);
		String [] rec = str.split("~");
		String alertLabel = rec[0];
		String utcSecondsString = rec[1];

		mMainAlertMessage.setText(alertLabel);	
		WDTInterfaceUtils.scaleTextSizeToFit(alertLabel, 16, mMainAlertMessage);
		mMainAlertDetail.setText(utcSecondsString);	

	}
	
	/**
	 * The row number is the button's view id. Pressing play on the row that already holds the
	 * service's URL resumes it. Any other row stops the current audio and loads that row's URL.
	 * Unchecking pauses playback. Without text-to-speech access the press opens the store, and
	 * without a network it shows a dialog.
	 */
	private void buttonPressed(WDTAudioListPlayButton button)
	{
		int recNo = Integer.valueOf(button.getId());
		mSelectedPlayButton = button;

		if(WDTStoreManager.getInstance().isTextToSpeechAllowed())
		{
			if( WDTNetworkUtils.hasInternetConnection(this) )
			{
				if(button.isChecked())	//PLAY
				{
					this.mLocationAlertListAdapter.setCurrentPlayingPosition(recNo);
					this.mLocationAlertListAdapter.setCurrentPlayingStatus(STATUS.PROCESSING);

					String servicePlayUrl = WDTAlertPlaybackService.getPlayerUrl();
					// Resuming needs the same row and a service URL that still equals that row's
					// audio URL. Otherwise the audio is set up again from the start.
					if ( (recNo == this.mRecPlaying) && (servicePlayUrl != null) && isUrlEqualToUrlOfListIndex(servicePlayUrl, mRecPlaying))
					{
						WDTAlertPlaybackService.playMedia();
						showAudioPreparedUi();
					}
					else
					{
						resetSeekbar();
						WDTAlertPlaybackService.stopMedia();
						buttonToggleWithSelectedRecNo(recNo, this.mRecPlaying);
						showAudioPreparationUi();
						int maxListIndex = this.mAlertArray.size();

						String URL_AUDIO = "";

						// A row index below the alert count is an alert. The remaining index is
						// the forecast row, whose link comes from the feed manager.
						if(maxListIndex > recNo)
						{
							URL_AUDIO = (String)this.mAlertArray.get(recNo).get("body_audio_link");

						}
						else
						{
							WDTMegaFeedManager megaFeedManager = WDTMegaFeedManager.getInstance();
							// If the forecast is still pending, it is left to finish and
							// playback paused instead. When no link is available yet, URL_AUDIO
							// stays empty or null and no setup happens here;
							// onForecastAudioAvailable starts it later while the button shows
							// PROCESSING.
							if(megaFeedManager.isForecastPending( this.mLocation ) == false)
							{
								URL_AUDIO= megaFeedManager.getForecastAudioLinkForLocation(this.mLocation, true);
								if (URL_AUDIO != null)
								{
									this.mForecastAudioUrl = URL_AUDIO;
								}
							}
							else
							{
								WDTAlertPlaybackService.pauseMedia();
							}
						}


						// Setup runs only for a non-empty URL. A forecast whose link is not yet
						// known stays in the processing state until onForecastAudioAvailable.
						if (URL_AUDIO != null && !URL_AUDIO.equals(""))
							WDTAlertPlaybackService.setupUrl(URL_AUDIO);

						setBannerTextForRecNo(recNo);

					}	
				}
				else	//STOP
				{	
					this.mSeekBar.setEnabled(false);
					WDTAlertPlaybackService.pauseMedia();
					
					if(this.mSelectedPlayButton != null)
					{
						this.mSelectedPlayButton.showPlay();
					}

					stopSpinnerRingAnimation();	
					this.mLocationAlertListAdapter.resetCurrentPlayingPosition();
				}
			}
			else
			{
				String alertTitle = "Network Not Connected...";
				String alertMessage = "Please connect to a network and try again";
				WDTInterfaceUtils.displayDialogWithOK(this, alertTitle, alertMessage);
			}
		}
		else
		
		{
			// CAPTURE STORE CLICK
			this.mSelectedPlayButton.setChecked(false);
			WDTStoreManager.openStoreForSku(this, ".prod.voiceaudio") ;
			
		}
		

	}
	
	/**
	 * Shows time played and time left. For example, with mSeekMax worth 200 seconds and progress
	 * worth 75 seconds, it shows "1:15" and "2:05".
	 */
	private void updateSeekbarText(int seekChange)
	{
		this.mAudioTimePlayed.setText(getTimeString(seekChange));
		this.mAudioTimeRemaining.setText(getTimeString(this.mSeekMax - seekChange));

	}
	
	private void resetSeekbar()
	{
		this.mSeekBar.setProgress(0);
		this.mAudioTimePlayed.setText("0:00");
		this.mAudioTimeRemaining.setText("0:00");
		this.mSeekBar.setEnabled(false);
	}

	/**
	 * Converts milliseconds to whole seconds and then to m:ss, zero-padding the seconds. For
	 * example, a duration worth 125 seconds gives 2 minutes and 5 seconds, which is "2:05".
	 */
	private String getTimeString(int duration) 
	{
		String timeDisplay = "";
		
		int seconds  = duration / WDTDateUtils.MILLIS_PER_SECOND;
				
		int minutes  = seconds / 60;
		seconds = seconds % 60;
		
		timeDisplay += minutes + ":";

		if (seconds < 10) timeDisplay += "0";
		timeDisplay += seconds;

		return timeDisplay;

	}
	
	private void showAudioPreparationUi() 
	{
		if(this.mSelectedPlayButton != null)
		{
			this.mSelectedPlayButton.showProcessingAnimation();
			this.mLocationAlertListAdapter.setCurrentPlayingStatus(STATUS.PROCESSING);
		}
	}

	private void showAudioPreparedUi() 
	{
		if(this.mSelectedPlayButton != null)
		{
			this.mLocationAlertListAdapter.setCurrentPlayingStatus(STATUS.PAUSE);
			this.mSelectedPlayButton.showPause();
			this.mSeekBar.setEnabled(true);
			startSpinnerRingAnimation();
		}
	}
	
	/**
	 * Also called when the service reports that playback finished. It returns the button to play,
	 * clears the seek bar, and drops the adapter's playing row.
	 */
	private void showAudioPlayDone() 
	{
		if(this.mSelectedPlayButton != null)
		{
			this.mSelectedPlayButton.showPlay();
		}
		this.resetSeekbar();
		this.mLocationAlertListAdapter.resetCurrentPlayingPosition();
		stopSpinnerRingAnimation();
	}

	private class ToggleButtonOnClickListener implements OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			// The toggle sits two levels below its WDTAudioListPlayButton, which is the same
			// nesting getToggleButtonForRow relies on.
			buttonPressed((WDTAudioListPlayButton)v.getParent().getParent());
		}
	}

	private class LocationAlertDetailsOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) 
		{
			HashMap<String, Object> alertDict;
			int maxCount = mAlertArray.size();
			// The clicked view's id is the row number. The id equal to the alert count opens the
			// forecast detail, and any other id opens that alert's detail with its dictionary.
			int recNo = Integer.valueOf(v.getId());
			mDetailsForRecordNo = recNo;
			Intent intent = null;
			
			if (recNo == maxCount) {
				intent = new Intent(WDTLocationAlertsActivity.this, WDTForecastDetailActivity.class);
				intent.putExtra(WDTIntentUtils.fullExtraName("location"), mLocation);
			}
			else {
				alertDict = mAlertArray.get(recNo);
				intent = new Intent(WDTLocationAlertsActivity.this, WDTLocationAlertDetailActivity.class);
				intent.putExtra(WDTIntentUtils.fullExtraName("alertInfo"), alertDict);
				intent.putExtra(WDTIntentUtils.fullExtraName("location"), mLocation);
			}
			
			if (intent != null) {
				WDTLocationAlertsActivity.this.startActivity(intent);
			}
		}
	}
	
	/**
	 * The title counts alerts with the singular for one: one alert gives "1 Active Alert" and
	 * three give "3 Active Alerts". Zero gives "No Active Alerts". A stored error replaces the
	 * title and clears the message.
	 */
	private void refreshBanner()
	{
		int alertCount = 0;
		String alertTitle = WDTResourceUtils.getStringByName("alertTitle");
		String alertMessage = "";

		if (this.mAlertArray != null)
		{
			alertCount = this.mAlertArray.size();
		}

		if (alertCount > 0)
		{
			alertMessage = "Tap on alert";
			if (alertCount == 1)
			{
				alertTitle = String.format(Locale.getDefault(), "%d Active Alert", alertCount);
			}
			else
			{
				alertTitle = String.format(Locale.getDefault(), "%d Active Alerts", alertCount);
			}
		}
		else
		{
			alertTitle = "No Active Alerts";
		}

		if (this.mAlertError != null)
		{
			alertTitle = "Error loading alert data";
			alertMessage = "";
		}

		mMainAlertMessage.setText(alertTitle);	
		WDTInterfaceUtils.scaleTextSizeToFit(alertTitle, 16, mMainAlertMessage);
		mMainAlertDetail.setText(alertMessage);			
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
		// Only drags by the user are sent to the playback service as a "seekpos" extra. Progress
		// set from service updates has fromUser false and is not echoed back.
		if(fromUser) 
		{
			int seekPos = seekBar.getProgress();
			this.mSeekBarIntent.putExtra("seekpos", seekPos);
			sendBroadcast(this.mSeekBarIntent);	
			updateSeekbarText(seekPos);

		}
	}

	
	class LocationAlertsBroadcastReceiver extends BroadcastReceiver 
	{
	    public LocationAlertsBroadcastReceiver() 
	    {
	    	
	    }

	    /**
	     * Listens for the tile, alert, forecast-audio and feed actions, which are prefixed with
	     * the package name, plus the playback service's buffering and seek-bar actions, all on the
	     * local broadcast manager.
	     */
	    public void register(Context inContext)
	    {
			String prefix = WDTBaseApplication.getInstance().getPackageName();
			IntentFilter intentFilter = new IntentFilter(prefix + ".currentLocationTile");
			intentFilter.addAction(prefix + ".locationAlertsChanged");
			intentFilter.addAction(prefix + "." + "forecastAudio");
			intentFilter.addAction(prefix + "." + "feedLoaded");
            intentFilter.addAction(WDTAlertPlaybackService.BROADCAST_AUDIO_BUFFERING_ACTION);
            intentFilter.addAction(WDTAlertPlaybackService.BROADCAST_SEEKBAR_ACTION);
	    	
			LocalBroadcastManager manager = LocalBroadcastManager.getInstance(inContext);
			manager.registerReceiver(this, intentFilter);

	    	
	    }

	    public void unregister(Context inContext)
	    {
	    	LocalBroadcastManager manager = LocalBroadcastManager.getInstance(inContext);
	    	manager.unregisterReceiver(this);
	    }

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			String prefix = WDTBaseApplication.getInstance().getPackageName();
			
			// Each action goes to its own handler. Actions not listed here are ignored.
			if (action.equals(prefix + ".currentLocationTile"))
			{
				this.onTileChanged();
			}
			else if (action.equals(prefix + ".locationAlertsChanged")) 
			{
				String tileName = intent.getStringExtra("tileName");
				this.onLocationAlertsChanged(tileName);
			}
			else if (action.equals(prefix + "." + "forecastAudio")) 
			{
				this.onForecastAudioAvailable();
			}
			else if (action.equals(prefix + "." + "feedLoaded")) 
			{
				this.onFeedLoaded();
			}
			
			else if (action.equals(WDTAlertPlaybackService.BROADCAST_AUDIO_BUFFERING_ACTION)) 
    	    {
                this.onAudioBufferUpdate(intent);
    	    }
    	    else if (action.equals(WDTAlertPlaybackService.BROADCAST_SEEKBAR_ACTION)) 
		    {		  
                this.onSeekbarProgressUpdate(intent);
    	    }
		}

        private void onSeekbarProgressUpdate(Intent inIntent)
        {
			// Updates are applied only while the seek bar is enabled, which happens only while
			// audio is shown as playing. The bundle carries the position as "counter" and the
			// length as "mediamax".
			if(WDTLocationAlertsActivity.this.mSeekBar.isEnabled())
            {
                Bundle data = inIntent.getBundleExtra("data");
                int currentPosition = data.getInt("counter");
                WDTLocationAlertsActivity.this.mSeekMax = data.getInt("mediamax");
                WDTLocationAlertsActivity.this.mSeekBar.setMax(mSeekMax);
                WDTLocationAlertsActivity.this.mSeekBar.setProgress(currentPosition);
                WDTLocationAlertsActivity.this.updateSeekbarText(currentPosition);
            }
        }

		private void onFeedLoaded()
		{
			// Each feed load replaces the copy of the feed data and redraws the nav-bar icon. No
			// other screen content changes.
			HashMap<String, Object> data = WDTMegaFeedManager.getInstance().getDataForLocation(WDTLocationAlertsActivity.this.mLocation);

			if (data != null)
			{
				WDTLocationAlertsActivity.this.mFeedData = (HashMap) data.clone();
				WDTLocationAlertsActivity.this.setNavigationBarCurrentCondIcon();
			}
		}
		
		private void onTileChanged()
		{
			// Only the current location follows the tracker; a saved location stays as it is.
			if (!WDTLocationAlertsActivity.this.mIsCurrentLocation) return;
			WDTLocationTracker tracker = WDTLocationTracker.getInstance();

			// Builds a new location from the tracker's last accepted fix, keeping the old name and
			// taking the tile name from its coordinates.
			Location location = tracker.lastAcceptedLocation();
            float lat = (float)location.getLatitude();
            float lon = (float)location.getLongitude();

            WDTLocation curLocation = new WDTLocation();
            String tileName =
            		WDTTileHelper.getTileNameForLatLon(lat, lon);

            // replace main location with new location
            curLocation.setLatitude(lat); 
            curLocation.setLongitude(lon);
            curLocation.setName(WDTLocationAlertsActivity.this.mLocation.getName());
            curLocation.setTileName(tileName);
            WDTLocationAlertsActivity.this.mLocation = curLocation;

			// Reloads the alerts for the tile in mTileName and rebuilds the list and banner.
			WDTLocationAlertsActivity.this.mAlertArray = WDTLocationAlertsActivity.this.getAlertsForTile(WDTLocationAlertsActivity.this.mTileName);
            updateList();
		}
		
		private void onLocationAlertsChanged(String tileName)
		{
			// Broadcasts for other tiles are ignored. A matching one reloads both the alerts and
			// the error before rebuilding the list.
			if (WDTLocationAlertsActivity.this.mTileName.equals(tileName))
			{
				WDTLocationAlertManager alertMgr = WDTLocationAlertManager.getInstance();
				
				WDTLocationAlertsActivity.this.mAlertArray = WDTLocationAlertsActivity.this.getAlertsForTile(WDTLocationAlertsActivity.this.mTileName);
				WDTLocationAlertsActivity.this.mAlertError = alertMgr.errorForTile(WDTLocationAlertsActivity.this.mTileName);				
				updateList();
			}
		}

		private void onAudioBufferUpdate(Intent inIntent)
        {
            // The default of 1 shows the preparing UI when the intent or its "data" extra is
            // absent. Codes 0 to 3 choose the prepared, preparing, finished, and
            // finished-with-no-playing-row states, and any other code does nothing.
            int extra = 1;
		    if(inIntent != null)
            {
                extra = inIntent.getIntExtra("data", 1);
            }
            switch (extra)
            {

                case 0:
                    WDTLocationAlertsActivity.this.showAudioPreparedUi();
                    break;
                case 1:
                    WDTLocationAlertsActivity.this.showAudioPreparationUi();
                    break;
                case 2:
                    WDTLocationAlertsActivity.this.showAudioPlayDone();
                    break;
                case 3:
                    WDTLocationAlertsActivity.this.showAudioPlayDone();
                    // Clearing the playing row means the next press on that row sets its audio up
                    // again instead of resuming.
                    WDTLocationAlertsActivity.this.mRecPlaying = -1;
                    break;
            }
        }
		
		private void onForecastAudioAvailable()
		{
			// A forecast link that arrives late is stored so its URL can still map to the last
			// row.
			WDTLocationAlertsActivity.this.mForecastAudioUrl = WDTMegaFeedManager.getInstance().getForecastAudioLinkForLocation(WDTLocationAlertsActivity.this.mLocation, false);
			
			if (WDTLocationAlertsActivity.this.mForecastAudioUrl != null)
			{
				// Audio setup starts only if the selected button is still PROCESSING. That is the
				// state buttonPressed leaves when the forecast link was not yet available.
				if( (WDTLocationAlertsActivity.this.mSelectedPlayButton != null) &&
					(WDTLocationAlertsActivity.this.mSelectedPlayButton.getPlayingStatus() == STATUS.PROCESSING) )
				{
					WDTAlertPlaybackService.setupUrl(WDTLocationAlertsActivity.this.mForecastAudioUrl);
				}
				
				String msg = WDTResourceUtils.getStringByName("forecast");
				WDTLocationAlertsActivity.this.mMainAlertMessage.setText(msg);
				WDTInterfaceUtils.scaleTextSizeToFit(msg, 16, WDTLocationAlertsActivity.this.mMainAlertMessage);
			}
		}
	}
}
