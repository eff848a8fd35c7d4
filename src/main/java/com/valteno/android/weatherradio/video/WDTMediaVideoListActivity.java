/*
 * Shows a list of video feed entries and plays the chosen one in an inline VideoView that can be
 * moved into a full-screen container. onCreate reads the media config: a "live" type becomes a
 * single hand-built record, and any other type is fetched through the RSS parser, whose callback
 * fills mMessages via processFeedRecords for the adapter. A list click resolves redirects before
 * setting the video URI, and the MediaPlayer callbacks then drive the progress bars, branding
 * fades and controller. The fields mVideoUrl, mVideoLoadingAndMaybePlaying, mVideoSeekPosition and
 * mVideoModeFullScreen carry playback state across those callbacks. After a playback error, the
 * user can send the URL to an external player, and later clicks on that URL go straight there.
 */
package com.valteno.android.weatherradio.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.dataManagers.WDTMediaConfigManager;
import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.common.networking.WDTUrl;
import com.valteno.android.common.networking.imageFromUrl.WDTImageFromUrlDownloader;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.rss.WDTRSSFeedParser;
import com.valteno.android.common.rss.WDTRSSFeedParserListener;
import com.valteno.android.common.rss.WDTRSSFeedRecord;
import com.valteno.android.common.utils.WDTDeviceUtils;
import com.valteno.android.common.utils.WDTLog;
import com.valteno.android.common.utils.WDTResourceUtils;
import com.valteno.android.common.utils.WDTStringUtils;
import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;
import com.valteno.android.weatherradio.branding.WDTMediaVideoBranding;
import com.valteno.android.weatherradio.core.WDTBaseListActivity;
import com.valteno.android.weatherradio.gui.WDTNavigationBarRightImageButton;
import com.valteno.android.weatherradio.sidebar.WDTSidebarActionListener;
import com.valteno.android.weatherradio.sidebar.WDTSidebarButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity registers itself as the listener for player events, feed parsing results and
 * sidebar slides, so every state change passes through the shared fields below.
 */
public class WDTMediaVideoListActivity extends
		WDTBaseListActivity 
		implements MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, 
		WDTRSSFeedParserListener, WDTSidebarActionListener {

	/**
	 * Fade length in milliseconds, the unit AlphaAnimation.setDuration expects; used for both the
	 * fade-in and the fade-out of the branding image.
	 */
	private static final int ANIMATION_DURATION = 1000;
	
	private CustomArrayAdapter				mListAdapter;
	private View							mNavBar;
	private VideoView						mVideoView;
	private View							mVideoViewFullScreenLayout;
	private WDTMediaVideoBranding			mMediaVideoBranding;
	private ImageButton						mExitFullScreenModeButton;
	private MediaController					mMediaController;
	private ProgressBar						mVideoLoadingProgressBar;
	private ProgressBar						mFullScreenProgressbar;
	private ProgressBar						mEmptyProgressBar;
	private TextView						mEmptyListTextView;
	/**
	 * URL of the selected entry. onSuccess replaces it with the redirect target, and the Cancel
	 * button of the error dialog sets it to null, which makes onPrepared return early.
	 */
	private String							mVideoUrl;
	/**
	 * True only from the nav-bar full-screen click until hideFullScreenMode; onPrepared and
	 * onCompletion branch on it.
	 */
	private boolean							mVideoModeFullScreen = false;
	boolean 								mPlayInOsMediaPlayer = false;
	/**
	 * Set when a list click starts playback and cleared on error or completion; it decides whether
	 * onPrepared seeks and starts, and whether the branding stays hidden.
	 */
	boolean									mVideoLoadingAndMaybePlaying = false;
	/**
	 * Reset to 0 whenever a different URL is loaded, so a new video starts from the beginning.
	 */
	int										mVideoSeekPosition = 0;					// seek position on orientation switch
	private ArrayList<WDTRSSFeedRecord>		mMessages;
	private WDTNavigationBarRightImageButton mSidebarContentNavBarRightImageButton;
	/**
	 * URLs that the user chose to open externally after an error; onListItemClick checks this
	 * before touching the VideoView.
	 */
	private ArrayList<String>				mExternalVideoPlayerUrls;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.activity_mediavideos);
		
		mExternalVideoPlayerUrls = new ArrayList<String>();
		
		String stationName = WDTMediaConfigManager.getInstance().getMediaName();		
		TextView title = (TextView)findViewById(R.id.sidebarContentTitle);
		title.setText(stationName);

		mMessages = new ArrayList<WDTRSSFeedRecord>();		
		// The adapter ignores its own storage and reads mMessages directly, so every change to
		// mMessages must be followed by refreshList.
		mListAdapter = new CustomArrayAdapter(this, R.layout.listitem_mediavideos);
		
		// links the adapter to the ListView
	    mListAdapter.setNotifyOnChange(true);
		setListAdapter(mListAdapter);
				
		mVideoLoadingProgressBar 	= (ProgressBar)findViewById(R.id.videoLoadingProgressBar);
		mFullScreenProgressbar 		= (ProgressBar)findViewById(R.id.fullScreenProgressbar);
		
		mEmptyProgressBar 			= (ProgressBar)findViewById(R.id.emptyProgressBar);
		// The spinner and "Loading..." text stay until refreshList finds an empty list; a parse
		// error leaves them showing.
		mEmptyProgressBar.setVisibility(View.VISIBLE);
		
		mEmptyListTextView 			= (TextView)findViewById(R.id.emptyTextView);
		mEmptyListTextView.setText("Loading...");

		mNavBar                     = findViewById(R.id.navBarFrame);
				
		mMediaController = new CustomMediaController(this, true);
		mVideoView = (VideoView)findViewById(R.id.videoView);
		// Listeners are set again each time the VideoView is moved between parents in the
		// full-screen methods.
		setVideoViewListeners();
		
		mExitFullScreenModeButton = (ImageButton)findViewById(R.id.exitFullScreenModeButton);
		mExitFullScreenModeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// store seek position for orientation switching
				mVideoSeekPosition = mVideoView.getCurrentPosition();
				setVideoViewListeners();
				hideFullScreenMode();
			}
		});
		
		mMediaVideoBranding =(WDTMediaVideoBranding)findViewById(R.id.videoViewBrandingImageView);				
		setupMediaImageLayout();
		
		// video
		WDTJsonMap mediaConfig = getConfig();
		if (mediaConfig != null)
		{
			String feedType = mediaConfig.getString("type");
			String feedUrl = mediaConfig.getString("url");
			
			if (WDTStringUtils.isValid(feedType) && WDTStringUtils.isValid(feedUrl))
			{
				// Comparison uses Locale.US so "LIVE" and "live" match regardless of the device
				// language.
				if (feedType.toLowerCase(Locale.US).equals("live"))
				{
					WDTRSSFeedRecord msg = new WDTRSSFeedRecord();
					WDTLog.log("WDTMediaVideoListActivity", "--- LIVE");
					msg.setTitle(WDTResourceUtils.getStringById(R.string.mediaFeedLiveTitle));
					msg.setMediaUrl(feedUrl);
					// "x" marks a record without a thumbnail
					msg.setThumbnailUrl("x");
					msg.setMediaType(feedType);
					mMessages.add(msg);					
					this.refreshList();
				}
				else
				{
					// Parsing reports back through onRssFeedParsed, so the list stays empty until
					// that callback runs.
					WDTRSSFeedParser feedParser = new WDTRSSFeedParser(feedUrl, this);
					feedParser.parse();
				}
			}
		}
		
		mVideoViewFullScreenLayout = findViewById(R.id.videoViewFullScreenLayout);
						
		// full-screen button in the nav-bar
		mSidebarContentNavBarRightImageButton = (WDTNavigationBarRightImageButton)findViewById(R.id.sidebarContentNavBarRightImageButton);
		mSidebarContentNavBarRightImageButton.setImageResource(R.drawable.navbar_full_screen);
		
		// Hidden until a video is prepared; onPrepared shows it and onCompletion hides it again.
		mSidebarContentNavBarRightImageButton.setVisibility(View.GONE);
		
		mSidebarContentNavBarRightImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mVideoModeFullScreen = true;
				showFullScreenMode();
			}
		});
		
		WDTSidebarButton sidebarButton = (WDTSidebarButton)findViewById(R.id.slideButton);
		if (sidebarButton != null)
		{
			sidebarButton.setSidebarActionListener(this);
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Portrait is forced on every resume; only showFullScreenMode requests landscape.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		mMediaVideoBranding.setVisibility(View.VISIBLE);
		showAnimationForVideoEnd();
	}
		
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		// Stops any alert audio so it does not play over the video.
		WDTAlertPlaybackService.stopMedia();
		
		// play video
		WDTRSSFeedRecord item = mMessages.get(position);
		final String oldUrl = mVideoUrl;
		mVideoUrl = item.getMediaUrl();		
		
		// A URL that already failed inline goes straight to the external player without touching
		// the VideoView.
		if (mExternalVideoPlayerUrls.contains(mVideoUrl))
		{
			tryPlayingVideoInOSMediaPlayer();
		}
		else
		{
			mVideoView.setKeepScreenOn(true);

			WDTLog.log("WDTMediaVideoListActivity", "-- position: " + position + "   mVideoUrl: " + mVideoUrl);
			
			// Clicking the entry that is already loaded keeps the current player and position and
			// only reattaches the controller.
			if (oldUrl != null && oldUrl.equals(mVideoUrl))
			{
				// don't reload video
				if (!mVideoView.isPlaying()) {
					// and don't animate
					mMediaVideoBranding.setVisibility(View.GONE);
				}
				
				mVideoView.setMediaController(mMediaController);
				mMediaController.setAnchorView(mVideoView);
				mSidebarContentNavBarRightImageButton.setVisibility(View.VISIBLE);
			}
			else 
			{
				// load + play video
				mVideoSeekPosition = 0;
				
				mVideoLoadingProgressBar.setVisibility(View.VISIBLE);
			
				WDTUrl.WDTUrlCallback onComplete = new WDTUrl.WDTUrlCallback() {
					@Override
					public void onSuccess(WDTUrl inUrl, byte[] inData) {
						mVideoUrl = inUrl.getUrlString();
						
						boolean hasExtension = WDTUrl.hasExtension(mVideoUrl);
						
						String s = (hasExtension) ? mVideoUrl : mVideoUrl + ((mVideoUrl.contains("?")) ? "&" : "?") + "hack=tmp.m3u8";
						mVideoView.setVideoURI(Uri.parse(s));
					}
					
					@Override
					public void onFailure(WDTUrl inUrl) {						
						
					}
				};
				
				WDTUrl url = new WDTUrl("GET", mVideoUrl);
				url.followRedirect(onComplete);
			}

			mVideoView.requestFocus();
			// For a new URL the URI may not be set yet; onPrepared starts playback again after
			// seeking, because the flag below is set.
			mVideoView.start();
			
			mVideoLoadingAndMaybePlaying = true;
			
			// analytics hook
			WDTJsonMap customItems = new WDTJsonMap();
			// The analytics event carries the stored station id.
			String stationId = WDTPrefs.stringForKey("MEDIA_STATION_ID");
			customItems.put("wdtStationId", stationId);
			this.trackEvent("play", customItems);
		}
	}
	
	/**
	 * Keeps up to 10 records that have a media URL. A record with only a link uses the link as its
	 * media URL, gets no thumbnail, and does not count toward the 10. For example, with 15 records
	 * where the first 3 are link-only and the other 12 have media, the list ends with 3 + 10 = 13
	 * entries. An empty input leaves mMessages unchanged.
	 */
	private void processFeedRecords(List<WDTRSSFeedRecord> inRecords) {

		int totalCount = inRecords.size();
		
		if (totalCount > 0) {
			int ctr = 0;
			int validCount = 0;
			
			mMessages.clear();							
							
			while (validCount < 10 && ctr < totalCount) {
				WDTRSSFeedRecord msg = inRecords.get(ctr);
				if (msg.getMediaUrl() != null && !msg.getMediaUrl().equals("")) 
				{
					mMessages.add(msg);
					validCount++;					
				} 
				else if (WDTStringUtils.isValid(msg.getLink())) {
					// fall back to the record's link as media url
					msg.setMediaUrl(msg.getLink());
					msg.setThumbnailUrl("x");
					mMessages.add(msg);
					refreshList();
				}
				ctr++;
			}	
		}		
		
		refreshList();
	}
	
	/**
	 * On an empty list the spinner is hidden and "Loading..." is replaced by the empty-feed text;
	 * otherwise only the adapter is notified.
	 */
	private void refreshList() {		
		if (mMessages.size() == 0) 
		{
			mEmptyListTextView.setText(WDTResourceUtils.getStringById(R.string.mediaFeedEmpty));
			mEmptyProgressBar.setVisibility(View.GONE);
		}
		mListAdapter.notifyDataSetChanged();
	}
	
	private class CustomArrayAdapter extends ArrayAdapter<WDTRSSFeedRecord> {
		private TextView 	mTitle;
		private ImageView 	mThumbnail;
		
		/** Inflates the XML defined row layout */
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/**
		 * One downloader is shared by all rows and set up once in the constructor for rounded 100
		 * by 57 thumbnails.
		 */
		private final WDTImageFromUrlDownloader mImageDownloader = new WDTImageFromUrlDownloader();
		
		public CustomArrayAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);	
			mImageDownloader.setRoundedCorners(5);
			mImageDownloader.setDimension(100, 57);

		}

		@Override
		public int getCount() {
			return mMessages.size();
		}
		
		@Override
		public WDTRSSFeedRecord getItem(int position) {
			return mMessages.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/** Is called when a row should be displayed... and displays it */
		@Override	
		public View getView(int position, View convertView, ViewGroup parent) {
		
			// Inflate the layout for this row
			View row = mInflater.inflate(R.layout.listitem_mediavideos, parent, false);
		
			// A new row is inflated on every call, and convertView is unused; mTitle and
			// mThumbnail only hold the views of the row built last.
			mTitle = (TextView)row.findViewById(R.id.textView1);
			mThumbnail = (ImageView)row.findViewById(R.id.imageView1);

			WDTRSSFeedRecord item = mMessages.get(position);
			
			mTitle.setText(item.getTitle());
			String imageUrl = item.getThumbnailUrl();
			if (imageUrl != null && !imageUrl.equals("x"))
			{
				mThumbnail.setVisibility(View.VISIBLE);
				mImageDownloader.downloadAndSetImage(imageUrl, mThumbnail);
			}
			else
			{
				// don't have thumbnails - don't show
				mThumbnail.setVisibility(View.GONE);
			}
						
			return row;
		}
	}
	
	private void setupMediaImageLayout() {

		int width 			= 	WDTDeviceUtils.getScreenPixelWidth();
		
		// Integer math gives a 16:9 box from the screen width: 1080 * 360 / 640 = 607 (607.5
		// truncated). The placeholder and the branding image both get this size.
		int height = width * 360 / 640;
		ImageView placeHolderImageView = (ImageView)findViewById(R.id.videoViewImageTmpPlaceHolder);
		RelativeLayout.LayoutParams placeHolderLayoutParams =  new RelativeLayout.LayoutParams(width, height);
		placeHolderImageView.setLayoutParams(placeHolderLayoutParams);
		
		RelativeLayout.LayoutParams mediaVideoBrandingLayoutParams =  new RelativeLayout.LayoutParams(width, height);
		mMediaVideoBranding.setLayoutParams(mediaVideoBrandingLayoutParams);
	}
	
	private void setVideoViewListeners() {
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnPreparedListener(this);
	}
	
	/**
	 * Passing true shows the fast-forward and rewind buttons of the standard MediaController.
	 */
	static private class CustomMediaController extends MediaController
	{
		public CustomMediaController(Context context, boolean useFastForward)
		{
			super(context, useFastForward);
		}
	}
	
	private void showAnimationForVideoStart()
	{
		// Fades from opaque to transparent. Fill is disabled, so the view snaps back to full alpha
		// afterwards, and callers set it GONE to keep it hidden.
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(ANIMATION_DURATION);
		animation.setFillEnabled(false);
		animation.setFillAfter(false);
		mMediaVideoBranding.setAnimation(animation);
	}

	private void showAnimationForVideoEnd()
	{
		// The view is made visible first so the 0-to-1 fade can be seen.
		mMediaVideoBranding.setVisibility(View.VISIBLE);
		
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(ANIMATION_DURATION);
		animation.setFillEnabled(false);
		animation.setFillAfter(false);
		mMediaVideoBranding.setAnimation(animation);
	}
	
	private void showFullScreenMode()
	{
		mNavBar.setVisibility(View.GONE);
		mVideoViewFullScreenLayout.setVisibility(View.VISIBLE);
		mFullScreenProgressbar.setVisibility(View.VISIBLE);
		mMediaVideoBranding.setVisibility(View.VISIBLE);
		
		// Saved so that onPrepared, if it runs again after the view is moved, seeks back to the
		// same point.
		mVideoSeekPosition = mVideoView.getCurrentPosition();
		
		final ViewGroup videoViewOuterLayout = (ViewGroup)findViewById(R.id.videoViewOuterLayout);
		// The same VideoView instance is detached from the inline parent and attached to the
		// full-screen parent, so a view has only one parent at a time.
		videoViewOuterLayout.removeView(mVideoView);
		
		final ViewGroup videoViewFullScreenOuterLayout = (ViewGroup)findViewById(R.id.videoViewFullScreenOuterLayout);
		videoViewFullScreenOuterLayout.addView(mVideoView);
		setVideoViewListeners();
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	private void hideFullScreenMode()
	{
		mVideoView.setVisibility(View.VISIBLE);
		mVideoModeFullScreen = false;
		mNavBar.setVisibility(View.VISIBLE);
		mVideoViewFullScreenLayout.setVisibility(View.GONE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		final ViewGroup videoViewFullScreenOuterLayout = (ViewGroup)findViewById(R.id.videoViewFullScreenOuterLayout);		
		videoViewFullScreenOuterLayout.removeView(mVideoView);
		
		final ViewGroup videoViewOuterLayout = (ViewGroup)findViewById(R.id.videoViewOuterLayout);		
		videoViewOuterLayout.addView(mVideoView);
		setVideoViewListeners();
		
		// When nothing is playing, the branding fades back in; otherwise the inline loading bar
		// shows until onPrepared hides it.
		if (!mVideoLoadingAndMaybePlaying)
		{
			showAnimationForVideoEnd();	
		}
		else
		{
			mVideoLoadingProgressBar.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onRssFeedParsed(List<WDTRSSFeedRecord> inRecords) {
		processFeedRecords(inRecords);
	}

	/**
	 * Empty, so after a parse error the "Loading..." state remains.
	 */
	@Override
	public void onRssFeedParseError(String inError) {
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Returning false marks the info event as not handled.
		return false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Clears the URI and controller so the player is left with nothing loaded.
		mVideoView.setKeepScreenOn(false);
		mVideoView.setVideoURI(null);
		
		mVideoView.setMediaController(null);
		mVideoLoadingAndMaybePlaying = false;
		
		showAnimationForVideoEnd();
		
		// try to play video in OS media player
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage("We can not open this video. Do you want to try external video player?");

		alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
		    @Override
			public void onClick(DialogInterface dialog, int whichButton) {
		    	tryPlayingVideoInOSMediaPlayer();
		    }
		});
		
		alertDialogBuilder.setNegativeButton("Cancel",
	        new DialogInterface.OnClickListener() {
			    @Override
				public void onClick(DialogInterface dialog, int whichButton) {
			    	// Setting the URL to null makes a later onPrepared return early, and the next
			    	// click on any entry loads it fresh.
			    	mVideoUrl = null;
			    }
		    });
		
		alertDialogBuilder.show();
		
		mVideoLoadingProgressBar.setVisibility(View.INVISIBLE);
		
		// A false return makes MediaPlayer also call onCompletion, which resets the nav-bar button
		// and leaves full-screen mode.
		return false;
	}
	
	public void tryPlayingVideoInOSMediaPlayer() {
		// After this, every later click on the same URL skips the inline player.
		mExternalVideoPlayerUrls.add(mVideoUrl);
		
		String tmpUrl = mVideoUrl + ((mVideoUrl.contains("?")) ? "&" : "?") + "hack=tmp.m3u8";
		Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
		// The same .m3u8 query parameter is appended as in onSuccess, and the intent declares the
		// type video/mp4 to pick a video handler.
		mediaIntent.setDataAndType(Uri.parse(tmpUrl), "video/mp4");
		startActivity(mediaIntent);	
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mVideoUrl == null)
		{
			// no video selected
			return;
		}
		
		// Only the progress bar of the visible layout is hidden; the inline branding fade runs
		// only outside full-screen mode.
		if (mVideoModeFullScreen)
		{
			mFullScreenProgressbar.setVisibility(View.INVISIBLE);		
		}
		else
		{		
			mVideoLoadingProgressBar.setVisibility(View.INVISIBLE);
			if (mVideoLoadingAndMaybePlaying)
			{
				showAnimationForVideoStart();	
				
				mMediaVideoBranding.setVisibility(View.GONE);
			}
		}
		
		mVideoView.setMediaController(mMediaController);
		mMediaController.setAnchorView(mVideoView);
		
		// Prepared events that are not started by a list click, such as after a Cancel, leave the
		// video paused at its position.
		if (mVideoLoadingAndMaybePlaying)
		{
			mVideoView.seekTo(mVideoSeekPosition);
			mVideoView.start();
		}
		mSidebarContentNavBarRightImageButton.setVisibility(View.VISIBLE);		
	}

	@Override
	public void onCompletion(MediaPlayer mp) {		
		// Playback ends by returning to inline portrait mode, if needed, and fading the branding
		// back in.
		mVideoLoadingAndMaybePlaying = false;
		mSidebarContentNavBarRightImageButton.setVisibility(View.GONE);
		
		if (mVideoModeFullScreen)
		{
			hideFullScreenMode();
		}
		mVideoView.setKeepScreenOn(false);
		
		showAnimationForVideoEnd();
		
		mVideoView.setMediaController(null);		
	}

	@Override
	public void onSidebarSlideOpen() {
		// The branding covers the video area while the sidebar is open, perhaps so the sidebar
		// draws over it.
		mMediaVideoBranding.setVisibility(View.VISIBLE);		
	}

	@Override
	public void onSidebarSlideClosed() {
		// When the sidebar closes, the branding is hidden again only if a video is loading or
		// playing.
		if (mVideoLoadingAndMaybePlaying)
		{
			mMediaVideoBranding.setVisibility(View.GONE);
		}
	}
}
