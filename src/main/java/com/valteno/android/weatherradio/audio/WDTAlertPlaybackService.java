/*
 * Plays alert audio through one static MediaPlayer that static control methods and a started
 * Service instance share. Callers launch the service with start(), then supply audio either
 * through setupUrl, which prepares asynchronously so playback begins in onPrepared, or through
 * playAudioAssetfile, which prepares and starts at once. A static status value, not the player
 * itself, records whether playback is playing, paused or preparing. While a Handler-posted
 * runnable is active it re-posts itself every second and broadcasts position and duration locally,
 * and buffering, completion and error outcomes go out as integer codes on a second local action.
 * The service instance pauses playback during phone calls, seeks when the user's seekbar is
 * broadcast, and stops itself when a headset is unplugged.
 */
package com.valteno.android.weatherradio.audio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.common.utils.WDTLog;

import java.io.IOException;

public class WDTAlertPlaybackService extends Service implements OnCompletionListener,
		OnPreparedListener, OnErrorListener, OnSeekCompleteListener,
		OnInfoListener, OnBufferingUpdateListener {
	                            												  
	public static final String SERVICE_NAME = "com.valteno.android.weatherradio.audio.WDTAlertPlaybackService";

	/**
	 * Integer codes sent as data on BROADCAST_AUDIO_BUFFERING_ACTION; receivers compare against
	 * these values.
	 */
	public static final int BUFFERING_COMPLETE 					= 0;
	public static final int BUFFERING_IN_PROGRESS 				= 1;
	public static final int AUDIO_PLAY_DONE 					= 2;
	public static final int BUFFERING_COMPLETED_WITH_ERROR 		= 3;

	
	/**
	 * Shared by static code and the service; created in onCreate or lazily by setupHandler and
	 * stopMedia. A Handler built this way posts to the looper of the thread that creates it.
	 */
	private static Handler mBroadcastSeekbarProgressToUIHandler;

	/*
	 * Broadcast the current seekbar position to the UI, through
	 * application context.
	 */
	public static final String BROADCAST_SEEKBAR_ACTION	= WDTBaseApplication.getInstance().getApplicationContext().getPackageName() + ".alerts.seekprogress";
	/**
	 * These action strings are built from the package name when the class first loads, so the
	 * application instance must already be available at that point.
	 */
	public static final String BROADCAST_AUDIO_BUFFERING_ACTION = WDTBaseApplication.getInstance().getApplicationContext().getPackageName() + ".alerts.broadcastbuffer";
	public static final String BROADCAST_SEEKBAR_CHANGE_ON_USER_ACTION = WDTBaseApplication.getInstance().getApplicationContext().getPackageName() + ".alerts.sendseekbar";
	/**
	 * Playback intent as tracked by this class; isPlaying() and isPreparing() read it instead of
	 * querying the player.
	 */
	private static MediaPlayerStatus sMediaPlayerStatus = MediaPlayerStatus.PAUSE;
	
	/*
	 * Local variables
	 */
	private static Intent sPlaybackServiceIntent = null;
	private static String sAudioUrl = null;
	/**
	 * Created eagerly so the static methods can be called before any service exists; onDestroy
	 * releases it and puts a fresh instance here, which has no listeners until onCreate runs
	 * again.
	 */
	private static MediaPlayer sMediaPlayer = new MediaPlayer(); //NOTE this prevents NullPointerException
	/**
	 * Cached values that only the polling runnable and updateSeekPos change; the getters return
	 * these cached values rather than querying the player.
	 */
	private static int sMediaPosition = 0;
	private static int sMediaMax = 0;
	/**
	 * Makes start() launch the service only once; stop() and headsetDisconnected clear it so a
	 * later start() can launch it again.
	 */
	private static boolean sIsRunning = false;
	/**
	 * 1 means plugged and 0 means unplugged; starting at 1 keeps an early report of no headset
	 * from stopping the service.
	 */
	private int mHeadsetSwitch;
	private boolean mBroadcastReceiverRegistered;
	/**
	 * Set only when a call paused active playback, so the return to idle resumes only what the
	 * call interrupted.
	 */
	private boolean mIsPausedInCall;
	private TelephonyManager mTelephonyManager;
	private PhoneStateListener mPhoneStateListener;

	/*
	 * Continue to broadcast seekbar progress position to UI regardless of work state
	 */
	private static Runnable mBroadcastSeekbarUpdatesToUI = new Runnable() {

		/*
		 * Send current media position and total duration
		 * to displays on UI.
		 */
		@Override
		public void run() {
			
			// The broadcast is skipped while the player is not playing, but the runnable still
			// re-posts itself, so the loop keeps running until removeCallbacks cancels it.
			if(sMediaPlayer.isPlaying()) {
				
				sMediaPosition = sMediaPlayer.getCurrentPosition();
				sMediaMax = sMediaPlayer.getDuration();
				
				Bundle bundle = new Bundle();
				// Both values are in milliseconds under the keys "counter" and "mediamax".
				bundle.putInt("counter", sMediaPosition);
				bundle.putInt("mediamax", sMediaMax);

				WDTIntentUtils.broadcastLocalMessageWithData(BROADCAST_SEEKBAR_ACTION, bundle);
			}

			/*
			 * Execute every second.
			 */
			mBroadcastSeekbarProgressToUIHandler.postDelayed(this, 1000L);
		}
	};
	
	/*
	 * Broadcast buffering finished from onPrepared()
	 */
	private static void sendBufferCompleteBroadcast() {
		
		// Sends only while preparing; onPrepared calls this before switching the status to
		// PLAYING, otherwise the broadcast would be skipped.
		if (sMediaPlayerStatus == MediaPlayerStatus.PREPARING) {
			WDTIntentUtils.broadcastLocalMessageWithData(BROADCAST_AUDIO_BUFFERING_ACTION, BUFFERING_COMPLETE);
		}
	}
	
	/*
	 * Broadcast buffering in progress
	 */
	private static void sendBufferingBroadcast() {
		
		WDTIntentUtils.broadcastLocalMessageWithData(BROADCAST_AUDIO_BUFFERING_ACTION, BUFFERING_IN_PROGRESS);
	}
	
	/*
	 * Broadcast audio playback done
	 */
	private static void resetButtonPlayStopBroadcast() {
		WDTIntentUtils.broadcastLocalMessageWithData(BROADCAST_AUDIO_BUFFERING_ACTION, AUDIO_PLAY_DONE);
	}
	
	/*
	 * Broadcast buffering complete with error
	 */
	private static void sendBufferCompleteWithErrorBroadcast() {

		WDTIntentUtils.broadcastLocalMessageWithData(BROADCAST_AUDIO_BUFFERING_ACTION, BUFFERING_COMPLETED_WITH_ERROR);
	}
	
	/**
	 * Repeated calls do nothing until stop() or a headset disconnect clears the running flag.
	 */
	public static void start(){

		if (!sIsRunning) {
			
			sIsRunning = true;
			sPlaybackServiceIntent = new Intent(WDTBaseApplication.getInstance(), WDTAlertPlaybackService.class);
			Context mApplicationContext = WDTBaseApplication.getInstance().getApplicationContext();
			mApplicationContext.startService(sPlaybackServiceIntent);
		}
	}
	
	/**
	 * stopService leads to onDestroy, which releases the shared player; any exception is
	 * swallowed.
	 */
	public static void stop(){

		try {
			
			if (sIsRunning) {
				
				Context mApplicationContext = WDTBaseApplication.getInstance().getApplicationContext();
				mApplicationContext.stopService(sPlaybackServiceIntent);
				sPlaybackServiceIntent = null;
				sIsRunning = false;
			}
		} catch (Exception e) { }
	}
	
	/**
	 * Asset playback through playAudioAssetfile leaves the status unchanged, so this reports only
	 * playback started through setupUrl or playMedia.
	 */
	public static boolean isPlaying(){
		return sMediaPlayerStatus == MediaPlayerStatus.PLAYING;
	}

	public static boolean isPreparing(){
		return sMediaPlayerStatus == MediaPlayerStatus.PREPARING;
	}

	/*
	 * Play an audio asset file.
	 */
	public static void playAudioAssetfile(AssetFileDescriptor inFd){
		
		try {
			
			// reset returns the player to idle, which setDataSource requires, and it drops any
			// source set earlier.
			sMediaPlayer.reset();
			
			if(!sMediaPlayer.isPlaying()) {
				
				try {
					
					sMediaPlayer.setDataSource(inFd.getFileDescriptor(), inFd.getStartOffset(), inFd.getLength());
					// prepare blocks the calling thread until the asset is ready, then playback
					// and the one-second polling start.
					sMediaPlayer.prepare();
					sMediaPlayer.start();
					
					setupHandler();
					
				} catch (IllegalArgumentException e) {
					WDTLog.log("WDTAlertPlaybackService", "IllegalArgumentException: " + e.getMessage());
				} catch (IllegalStateException e) {
					WDTLog.log("WDTAlertPlaybackService", "IllegalStateException: " + e.getMessage());
				} catch (IOException e) {
					WDTLog.log("WDTAlertPlaybackService", "IOException: " + e.getMessage());
				} catch (SecurityException e) {
					WDTLog.log("WDTAlertPlaybackService", "SecurityException: " + e.getMessage());
				}
			}
		} catch(IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/*
	 * Interrupt and stop the audio assetfile from playing.
	 */
	public static void stopAudioAssetfile(){
	    if(sMediaPlayer != null)
	        if(sMediaPlayer.isPlaying()) { 
					        	
	        	sMediaPlayer.stop();
				// Only the player and the polling stop here; sMediaPlayerStatus keeps its previous
				// value.
				mBroadcastSeekbarProgressToUIHandler.removeCallbacks(mBroadcastSeekbarUpdatesToUI);
	        }
	}
	
	/*
	 * Set up the URL and start buffering it.
	 */
	public static void setupUrl(String inUrl) {
		
		// A null URL is ignored, and the previously stored URL remains.
		if (inUrl != null) {
			
			sAudioUrl = inUrl; 
			
		      try {
				
			    sMediaPlayer.reset();
			    
				if(!sMediaPlayer.isPlaying()){
				    
				    try {
				    	
				        sMediaPlayer.setDataSource(sAudioUrl);
				        // The buffering code is sent before preparation begins. The status becomes
				        // PREPARING only if prepareAsync returns, so onPrepared auto-starts only
				        // this request; if setDataSource throws, the status is left as it was.
				        sendBufferingBroadcast();
				        sMediaPlayer.prepareAsync();
				        sMediaPlayerStatus = MediaPlayerStatus.PREPARING;
				        
				    } catch (IllegalArgumentException e) {
				    	WDTLog.log("WDTAlertPlaybackService", "IllegalArgumentException: " + e.getMessage());
				    } catch (IllegalStateException e) {
				    	WDTLog.log("WDTAlertPlaybackService", "IllegalStateException: " + e.getMessage());
				    } catch (IOException e) {
				    	WDTLog.log("WDTAlertPlaybackService", "IOException: " + e.getMessage());
				    } catch (SecurityException e) {
				    	WDTLog.log("WDTAlertPlaybackService", "SecurityException: " + e.getMessage());
				    }
				}
		      } catch(IllegalStateException e) {
		    	  e.printStackTrace();
		      }
		}
	}
	
	/*
	 * Get the URL of the player.
	 */
	public static String getPlayerUrl() {
		return sAudioUrl;
	}

	/*
	 * Return current position in milliseconds.
	 */
	public static int getMediaPosition() {
		return sMediaPosition;
	}
	
	/*
	 * Return maximum length of time in milliseconds.
	 */
	public static int getMediaMax() {
		return sMediaMax;
	}
	
	/**
	 * Starts only when the status is not PLAYING, then restarts the one-second polling.
	 */
	public static void playMedia() {
		
		try {
			
			if(sMediaPlayerStatus != MediaPlayerStatus.PLAYING) {
				sMediaPlayer.start();
				sMediaPlayerStatus = MediaPlayerStatus.PLAYING;
				setupHandler();
			}
		} catch(IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The status becomes PAUSE even when nothing was playing; calling this during PREPARING
	 * therefore stops onPrepared from auto-starting the stream.
	 */
	public static void pauseMedia() {
		
		try {
			
			if(sMediaPlayerStatus == MediaPlayerStatus.PLAYING) {
				if(sMediaPlayer.isPlaying()) {
					sMediaPlayer.pause();	
				}
			}
			
			sMediaPlayerStatus = MediaPlayerStatus.PAUSE;
			
		} catch(IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pauses playback and cancels polling; the handler is created lazily so removeCallbacks never
	 * hits a null handler.
	 */
	public static void stopMedia() {

		pauseMedia();
		
		if(mBroadcastSeekbarProgressToUIHandler == null) {
			mBroadcastSeekbarProgressToUIHandler = new Handler();
        }
		
		mBroadcastSeekbarProgressToUIHandler.removeCallbacks(mBroadcastSeekbarUpdatesToUI);
	}

	/**
	 * Media Player enums in various States
	 */
	private enum MediaPlayerStatus {
		PLAYING, PAUSE, PREPARING, ERROR;
	}
	
	@Override
	public void onCreate() {
		
		// Service lifecycle callbacks run on the main thread, so this handler posts its polling to
		// the main looper.
		mBroadcastSeekbarProgressToUIHandler = new Handler();
		mHeadsetSwitch = 1; //(0 = headset off, 1 = headset on)
		mBroadcastReceiverRegistered = false;
		mIsPausedInCall = false;

		// Listeners are attached to whichever player the static field holds now; because onDestroy
		// swaps in a new player, each new service instance attaches them again.
		sMediaPlayer.setOnCompletionListener(this);
		sMediaPlayer.setOnErrorListener(this);
		sMediaPlayer.setOnPreparedListener(this);
		sMediaPlayer.setOnBufferingUpdateListener(this);
		sMediaPlayer.setOnSeekCompleteListener(this);
		sMediaPlayer.setOnInfoListener(this);

		/*
		 * Register headset state broadcast receiver
		 */
		registerReceiver(mHeadsetReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		/*
		 * Register seekbar broadcast receiver for user
		 * seekbar changes.
		 */
		registerReceiver(mSeekbarPositionChangedByUserBroadcastReceiver, new IntentFilter(BROADCAST_SEEKBAR_CHANGE_ON_USER_ACTION));
		// Recorded so onDestroy unregisters the seekbar receiver only if it was registered;
		// unregisterReceiver throws for a receiver that was never registered.
		mBroadcastReceiverRegistered = true;
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		/*
		 * Register Listener to intercept calls.
		 */
		mPhoneStateListener = new PhoneStateListener() {
	       
	        @Override
	        public void onCallStateChanged(int state, String incomingNumber) {
	            
	            // Off-hook or ringing pauses playback only if it is playing and marks it as paused
	            // by the call; idle resumes only in that marked case.
	            switch(state){
		            case TelephonyManager.CALL_STATE_OFFHOOK:
		            case TelephonyManager.CALL_STATE_RINGING:
		                if(sMediaPlayer != null){
		                	if(WDTAlertPlaybackService.isPlaying()) {
			                	WDTAlertPlaybackService.pauseMedia();
			                	mIsPausedInCall = true;
		                	}
		                }
		                break;

		            case TelephonyManager.CALL_STATE_IDLE:
		                if(sMediaPlayer != null){
		                	if(mIsPausedInCall) {
		                		mIsPausedInCall = false;
			                    WDTAlertPlaybackService.playMedia();
		                	}
		                }
		                break;
	            }
	        }
	    };
		
		/*
		 * Register phone state Listener to intercept calls
		 */
	    mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	    
		// START_STICKY lets the system recreate the service after killing it; the intent is not
		// read, so a null intent on restart is harmless.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; clients control playback through the static methods.
		return null;  
	}

	@Override
	public void onDestroy(){
		
		super.onDestroy();
		
		// The player is stopped if needed and released, and a new one replaces it so that static
		// calls after destruction still have a player.
		if( sMediaPlayer != null ){
			
			if(sMediaPlayer.isPlaying()){
				sMediaPlayer.stop();
			}

			sMediaPlayer.release();
			sMediaPlayer = new MediaPlayer();
		}
		
		/*
		 * Tear down phone state listener
		 */
		if (mPhoneStateListener != null) {
			// LISTEN_NONE stops delivery of call-state callbacks to this listener.
			mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}

		/*
		 * Tear down headset state receiver
		 */
		unregisterReceiver(mHeadsetReceiver);

		/*
		 * Tear down seekbar broadcast receiver
		 */
		if (mBroadcastReceiverRegistered) {
			unregisterReceiver(mSeekbarPositionChangedByUserBroadcastReceiver);
		}
		
		/*
		 * Tear down seekbar UI thread
		 */
		mBroadcastSeekbarProgressToUIHandler.removeCallbacks(mBroadcastSeekbarUpdatesToUI);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int arg1) {
		
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		// Sends the done code, then sets the status to PAUSE and cancels polling through
		// stopMedia.
		resetButtonPlayStopBroadcast();
		stopMedia();
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Returning false marks the info event as not handled.
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

		// Restarts playback if the seek left the player stopped; playMedia still does nothing
		// while the status says PLAYING.
		if (!sMediaPlayer.isPlaying()) {
			playMedia();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer, int, int)
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		
		// Only these three codes show a toast; any other code goes straight to the status and
		// error broadcast.
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			Toast.makeText(this, "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK", Toast.LENGTH_LONG).show();
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			Toast.makeText(this, "MEDIA ERROR SERVER DIED", Toast.LENGTH_LONG).show();
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			Toast.makeText(this, "MEDIA ERROR UNKNOWN, PLEASE TRY AGAIN", Toast.LENGTH_LONG).show();
			break;
		}
		
		// onError returns false, so MediaPlayer then calls onCompletion; an error therefore sends
		// the error code and then the done code.
		sMediaPlayerStatus = MediaPlayerStatus.PAUSE;
		sendBufferCompleteWithErrorBroadcast();
		
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		
		/*
		 * Only start playback if still waiting for preparation.
		 */
		if (sMediaPlayerStatus == MediaPlayerStatus.PREPARING) {
		
			// This must precede the status change, because sendBufferCompleteBroadcast sends only
			// while the status is PREPARING.
			sendBufferCompleteBroadcast();
			sMediaPlayer.start();
			sMediaPlayerStatus = MediaPlayerStatus.PLAYING;
			setupHandler();
		}
	}

	/*
	 * Update the UI by polling the media player for state information
	 * once every second.
	 */
	private static void setupHandler() {
		
		if(mBroadcastSeekbarProgressToUIHandler == null) {
			mBroadcastSeekbarProgressToUIHandler = new Handler();
        }
		
		// Removing the pending runnable first prevents two self-reposting chains, which would
		// broadcast twice each second.
		mBroadcastSeekbarProgressToUIHandler.removeCallbacks(mBroadcastSeekbarUpdatesToUI);
		mBroadcastSeekbarProgressToUIHandler.postDelayed(mBroadcastSeekbarUpdatesToUI, 1000L);
	}

	/*
	 * Receiver for seekbar position changes made by the user
	 */
	private BroadcastReceiver mSeekbarPositionChangedByUserBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			updateSeekPos(intent);
		}
	};
	
	/*
	 * Update mMediaPlayer seek position.
	 */
	public void updateSeekPos(Intent intent){

		// A missing extra seeks to 0. The position is cached in every case, but the seek is
		// applied only while the player is playing.
		int seekPos = intent.getIntExtra("seekpos", 0);
		sMediaPosition = seekPos;
		
		if(sMediaPlayer.isPlaying()){
			sMediaPlayer.seekTo(seekPos);
		}
	}

	/*
	 * Closes the open media player if the headset is unplugged.
	 */
	private BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver(){

		private boolean headsetConnected = false;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// ACTION_HEADSET_PLUG carries "state" as 1 for plugged and 0 for unplugged. Example: a
			// first report with state 0 while headsetConnected is false matches neither branch,
			// the switch stays 1 and nothing stops.
			if( intent.hasExtra("state")){

				if (headsetConnected && intent.getIntExtra("state", 0) == 0) {
					
					//headset unplugged
					headsetConnected = false;
					mHeadsetSwitch = 0;

				} else if (!headsetConnected && intent.getIntExtra("state", 0) == 1) {
					
					//headset plugged in
					headsetConnected = true;
					mHeadsetSwitch = 1;
				}
			}

			// Once the switch is 0, any later broadcast that does not report a plug-in calls
			// headsetDisconnected again.
			switch (mHeadsetSwitch) {
			  
				case (0):
					
					headsetDisconnected();
					break;
				  
				case (1):
					break;
				}
		}

		/*
		 * Headset unplugged
		 */
		private void headsetDisconnected() {
			
		    // The static running fields are cleared directly so a later start() launches a fresh
		    // service.
		    stopMedia();
		    
		    /*
		     * Close service on headset disconnect.
		     */		    
		    sIsRunning = false;
		    sPlaybackServiceIntent = null;
		    stopSelf();
		}
	};
}
