/*
 * Draws an animated weather mosaic over a MapView by fetching valid frame times for a set of
 * layers, building a grid of tile requests for each frame, and cycling through the frames.
 * refreshOverlay starts a WDTFrameTimesTask and reschedules itself through mUpdateMapTimerTask;
 * the task calls back frameTimesTaskDidComplete, which aligns each layer's times to the base
 * layer, builds mFrameRequests for the visible area and starts mAdvanceFrameTask. That runnable
 * submits tile jobs to WDTTileServer and invalidates the map, and draw paints whatever tiles
 * WDTTileCache already holds while counting progress. Touch handling stops the timers during a
 * drag and restarts the cycle when the last finger lifts.
 */
package com.valteno.android.common.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.utils.WDTDateUtils;
import com.valteno.android.common.utils.WDTNetworkUtils;
import com.valteno.android.weatherradio.tasks.WDTFrameTimesListener;
import com.valteno.android.weatherradio.tasks.WDTFrameTimesTask;
import com.valteno.android.weatherradio.tiles.WDTTileCache;
import com.valteno.android.weatherradio.tiles.WDTTileRequest;
import com.valteno.android.weatherradio.tiles.WDTTileServer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Locale;
import java.util.TimerTask;

public class WDTMosaicOverlay extends Overlay implements WDTFrameTimesListener {

  /**
   * Multiplied by WDTDateUtils.MILLIS_PER_MINUTE to give the delay between automatic re-fetches of
   * frame times.
   */
  protected final int NO_MINS_TO_REFRESH_MAP = 2;
  /**
   * Tiles are requested at the map zoom minus this value, so fewer, larger tiles cover the screen
   * and draw scales them up.
   */
  protected final int NO_TO_SUBTRACT_FROM_ZOOM_LEVEL_FOR_GETTING_OPTIMUM_NO_OF_TILES = 2;
  protected static final int CONVERSION_FACTOR = 1000000;
  protected static final int TILE_SIZE = 256;
  protected static final long ANIMATION_FRAMEDELAY = 300;
  protected boolean mShowProgressBar = true;

  protected MapView mMapView;
  protected GeoPoint mMapCenter;
  /**
   * Starts at -1 and is overwritten with the map's zoom in the constructor.
   */
  protected int mZoomLevel = -1;
  protected int mLongitudeSpan;
  protected Paint mBitmapPaint;
  protected boolean mUpdateTitleTimeStamp = true;
  /**
   * Position of the base layer within the comma-separated mLayerParams; used to pick the base
   * layer's time out of a frame's timestamp list for the banner.
   */
  private int mBaseTimeIndex = 0;

  protected GestureDetector mSimpleGestureDetector;
  protected String mBaseLayer;
  protected String mLayerParams;
  protected String mLayerStyle;
  protected TextView mTitleView;

  protected  int mDisplayWidth;
  protected  int mDisplayHeight;

  /**
   * Touch positions and travel used to detect a two-finger tap; reset by onTouchesEnded.
   */
  private PointF mLastFirstTouch;
  private PointF mLastSecondTouch;
  private float mTwoFingerDistance;
  private long mTwoFingerTouchBeginTime;
  private static final int INVALID_POINTER_ID = -1;
  private int mFirstPointerId = INVALID_POINTER_ID;
  private int mSecondPointerId = INVALID_POINTER_ID;
  private int mNumTrackedTouches = 0;

  /**
   * Animation position: mFrameIndex indexes mFrameRequests, and mDwellCount counts extra ticks
   * spent on the last frame.
   */
  private int mFrameIndex;
  private int mDwellCount;
  Context mContext;
  int mNumFrames;
  private Handler mAnimationTimer = new Handler();
  private Handler mUpdateMapTimer = new Handler();
  /**
   * One list of tile requests per frame, all covering the same tile grid; rebuilt by each
   * frameTimesTaskDidComplete.
   */
  private ArrayList<ArrayList<WDTTileRequest>> mFrameRequests;
  WDTFrameTimesTask mFrameTask;
  /**
   * Keyed by tile URL; the second map records whether that tile has been counted toward
   * mTilesDownloadCountProgress, so each URL advances progress once.
   */
  private HashMap<String, Boolean> mTileRequestUrlStatus;
  private HashMap<String, Boolean> mTileRequestUrlStatusProgressCounted;
  private ProgressBar mProgressBar;
  private int mTilesDownloadCountProgress;
  private int mTotalNoOfTiles;

  /**
   * Captures the current zoom and disables the progress bar when none is supplied; no network work
   * starts until layer parameters are set.
   */
  public WDTMosaicOverlay(Context inContext, MapView inMapView, ProgressBar inProgressBar, int inNoFrames) {
    mMapView = inMapView;
    mBitmapPaint = new Paint();
    mSimpleGestureDetector = new GestureDetector(inContext, new PrivateGestureListener());
    mContext = inContext;
    mZoomLevel = mMapView.getZoomLevel();
    mProgressBar = inProgressBar;
    mNumFrames = inNoFrames;
    if(mProgressBar == null) mShowProgressBar = false;
  }

  public void setNumOfFrames(int inNoFrames) {
    mNumFrames = inNoFrames;
  }
  public void setUpdateTitleTimestamp(boolean inWhat) {
    mUpdateTitleTimeStamp = inWhat;
  }
  public void setShowProgressBar(boolean inWhat) {
    mShowProgressBar = inWhat;
  }
  /**
   * Paint alpha scales the bitmap alpha in drawBitmap, so inOverlayOpacity (0 to 255) sets tile
   * transparency; the black RGB part has no effect on bitmaps.
   */
  public void setOverlayOpacity(int inOverlayOpacity) {
    mBitmapPaint.setColor(Color.argb(inOverlayOpacity, 0, 0, 0));
    mMapView.postInvalidate();
  }
  public void setTitleView(TextView inTitleView) {
    mTitleView = inTitleView;
  }
  /**
   * Parses a UTC string in the yyyy-MM-dd'T'HH:mm:ss form, renders it as local hour, minute and
   * AM/PM, and does nothing when no title view is set.
   */
  protected void updateBannerTimeStamp(String inUTCTimeStamp) {
    if(mTitleView != null) {
      String timeFormat = "yyyy-MM-dd'T'HH:mm:ss";
      String localTime = WDTDateUtils.getLocalizedTime(WDTDateUtils.getMillisFromUTCString(inUTCTimeStamp, timeFormat),
          "%l:%M %p");
      mTitleView.setText(localTime);
    }
  }

  /**
   * The format string receives the base layer as its only argument; for example "%s,lightning"
   * with base "radar" gives "radar,lightning" and a base index of 0.
   */
  public void refreshMapAfterTimerResetAndUpdateOverlayWithParams(String inBaseLayer, String inLayerParamsFormat, String inLayerStyle) {
    mBaseLayer = inBaseLayer;
    mLayerStyle = inLayerStyle;
    if(inLayerParamsFormat != null) {
      mLayerParams = String.format(inLayerParamsFormat, inBaseLayer);
    } else {
      mLayerParams = inBaseLayer;
    }
    
    //get index of base layer
    String [] lyrs = mLayerParams.split(",");
    // Stops at the first match; if the base layer is not in the list, mBaseTimeIndex keeps its
    // previous value.
    boolean cond = true;
    for(int cnt = 0; cond && cnt < lyrs.length; cnt++) {
      if(lyrs[cnt].equals(mBaseLayer)) {
        mBaseTimeIndex = cnt;
        cond = false;
      }
    }
    refreshOverlay();
  }

  /**
   * Does nothing until layer parameters exist. Cancelling first ensures only one frame-times task
   * and one refresh chain run at a time.
   */
  public void refreshOverlay() {
    if(mLayerParams != null) {
      removeOverlayTimers();
      mFrameTask = new WDTFrameTimesTask(this, mLayerParams);
      mFrameTask.execute();
      mUpdateMapTimer.postDelayed(mUpdateMapTimerTask, NO_MINS_TO_REFRESH_MAP * WDTDateUtils.MILLIS_PER_MINUTE);
    }
  }
  /**
   * Also stops the animation, so the current frame stays on screen until new frame times rebuild
   * the requests.
   */
  public void removeOverlayTimers() {
    if(mFrameTask != null) mFrameTask.cancel();
    mAnimationTimer.removeCallbacks(mAdvanceFrameTask);
    mUpdateMapTimer.removeCallbacks(mUpdateMapTimerTask);
  }
  public boolean onTouchEvent(MotionEvent inEvent, MapView inMapView) {

    boolean handledEvent;

    // A double tap is consumed by the gesture detector and skips the manual tracking below; other
    // events return false so the MapView still pans.
    if (mSimpleGestureDetector.onTouchEvent(inEvent)) {
      handledEvent = true;
    } else {

      handledEvent = false;
      int action = inEvent.getAction();
      // Masking strips the pointer-index bits so pointer down and up events match their base
      // action codes.
      int actionCode = action & MotionEvent.ACTION_MASK;

      switch (actionCode) {
        case MotionEvent.ACTION_DOWN: {
          mFirstPointerId = inEvent.getPointerId(0);
          int firstPointerIndex = inEvent.findPointerIndex(mFirstPointerId);
          onTouchesBegan(1, inEvent.getX(firstPointerIndex), inEvent.getY(firstPointerIndex));
          break;
        }

        case MotionEvent.ACTION_POINTER_DOWN: {
          // Whichever of the first two pointer indices is not the tracked first pointer becomes
          // the second pointer.
          if (inEvent.getPointerId(1) == mFirstPointerId) {
            mSecondPointerId = inEvent.getPointerId(0);
          } else {
            mSecondPointerId = inEvent.getPointerId(1);
          }

          int secondPointerIndex = inEvent.findPointerIndex(mSecondPointerId);
          onTouchesBegan(2, inEvent.getX(secondPointerIndex), inEvent.getY(secondPointerIndex));
          break;
        }

        case MotionEvent.ACTION_MOVE:
        {
          // Dragging halts animation and automatic refresh; they restart when the last finger
          // lifts.
          removeOverlayTimers();
          int firstPointerIndex = inEvent.findPointerIndex(mFirstPointerId);
          int secondPointerIndex = inEvent.findPointerIndex(mSecondPointerId);
          // findPointerIndex returns -1 when that pointer is not in the event; a one-finger move
          // passes zeros and false.
          if (firstPointerIndex != (-1)) {
            float firstPointerX = inEvent.getX(firstPointerIndex);
            float firstPointerY = inEvent.getY(firstPointerIndex);
            if (secondPointerIndex == (-1)) {
              onTouchesMoved(firstPointerX, firstPointerY, 0.0f, 0.0f, false);
            } else {
              onTouchesMoved(firstPointerX, firstPointerY,
                  inEvent.getX(secondPointerIndex), inEvent.getY(secondPointerIndex), true);
            }
          }
          break;
        }

        case MotionEvent.ACTION_UP: {
          // Lifting the last finger restarts the whole cycle so frames are fetched for the newly
          // visible area.
          onMapInertialScrollEnded(inMapView);
          onTouchesEnded(1, inEvent.getX(), inEvent.getY());
          mFirstPointerId = INVALID_POINTER_ID;
          break;
        }

        // Reached when one of two fingers lifts, so onTouchesEnded can judge a two-finger tap; it
        // resets mNumTrackedTouches, so the later ACTION_UP cannot trigger a second zoom.
        case MotionEvent.ACTION_POINTER_UP: {
          onTouchesEnded(2, inEvent.getX(), inEvent.getY());
          mSecondPointerId = INVALID_POINTER_ID;
          // Decodes the index of the pointer that went up from the action bits.
          int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
          int pointerId = inEvent.getPointerId(pointerIndex);

          if (pointerId == mFirstPointerId) {
            // The first pointer went up; the remaining pointer becomes the first one.
            int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
            mFirstPointerId = inEvent.getPointerId(newPointerIndex);
          }
          break;
        }
      }
    }
    return handledEvent;
  }

  void onTouchesBegan(int inTouchNum, float inX, float inY) {

    if (inTouchNum == 1) {
      mNumTrackedTouches = 1;
      mLastFirstTouch = new PointF(inX, inY);
    } else {
      mNumTrackedTouches = 2;
      mLastSecondTouch = new PointF(inX, inY);
      // Timing of a possible two-finger tap starts when the second finger lands.
      mTwoFingerTouchBeginTime = System.currentTimeMillis();
    }
  }

  void onTouchesMoved(float inFirstTouchX, float inFirstTouchY, float inSecondTouchX, float inSecondTouchY, boolean is2Finger) {

    // Adds both fingers' travel since the last move: first finger moved by (3, 4) adds 5 px, a
    // still second finger adds 0.
    if (is2Finger == true) {
      float xDistance = inFirstTouchX - mLastFirstTouch.x;
      float yDistance = inFirstTouchY - mLastFirstTouch.y;
      float touch1Distance = (float) Math.sqrt((xDistance * xDistance) + (yDistance * yDistance));

      xDistance = inSecondTouchX - mLastSecondTouch.x;
      yDistance = inSecondTouchY - mLastSecondTouch.y;
      float touch2Distance = (float) Math.sqrt((xDistance * xDistance) + (yDistance * yDistance));

      mTwoFingerDistance += touch1Distance;
      mTwoFingerDistance += touch2Distance;

      mLastFirstTouch = new PointF(inFirstTouchX, inFirstTouchY);
      mLastSecondTouch = new PointF(inSecondTouchX, inSecondTouchY);
    }

    else {
      // onTouchesEnded resets the last first touch to (0, 0); this reseeds it on the next
      // single-finger move.
      if ((mLastFirstTouch.x == 0.0f) && (mLastFirstTouch.y == 0.0f)) {
        mLastFirstTouch = new PointF(inFirstTouchX, inFirstTouchY);
      }
    }
  }

  void onTouchesEnded(int inTouchNum, float inScreenX, float inScreenY) {
    if (mNumTrackedTouches == 2) {
      long elapsedMillisSinceMultiTouch = System.currentTimeMillis() - mTwoFingerTouchBeginTime;
      // Total travel under 20 px within 1250 ms of the second finger landing counts as a tap; for
      // example 13 px over 400 ms zooms from level 10 to 9.
      if ((mTwoFingerDistance < 20) && (elapsedMillisSinceMultiTouch < 1250)) {
        //Two finger tap
        int zoomLevel = mMapView.getZoomLevel();
        MapController controller = mMapView.getController();
        controller.setZoom(zoomLevel - 1);
      }
    }
    mLastFirstTouch = new PointF(0.0f, 0.0f);
    mTwoFingerDistance = 0.0f;
    mNumTrackedTouches = 0;
  }

  /**
   * Protected hooks that re-run the frame-times fetch; subclasses may override them to react
   * differently.
   */
  protected void onMapInertialScrollEnded(MapView inMapView) {
    refreshOverlay();
  }

  protected void onMapZoomEnded(MapView inMapView) {
    refreshOverlay();
  }

  /**
   * Converts a GeoPoint to Web Mercator fractions in 0..1, x growing east from -180 degrees and y
   * growing south from the top; latitude 0, longitude 0 gives (0.5, 0.5). Multiplying by 2^z
   * yields tile indices.
   */
  protected  SwarmTile getSwarmTile(GeoPoint p) {
    double lon = p.getLongitudeE6() / 1000000.;
    double lat = p.getLatitudeE6() / 1000000.;

    double x = (lon * Math.PI / 180.0);
    double y = (lat * Math.PI / 180.0);
    y = Math.log(Math.tan(y) + (1.0 / Math.cos(y)));

    x = (1.0 + x / Math.PI) / 2.0;
    y = (1.0 - y / Math.PI) / 2.0;

    return new SwarmTile (x,y);
  }

  @Override
  public void frameTimesTaskDidComplete(HashMap<String, ArrayList<String>> inValidTimes) {
    
    // Only process the time callback if the app is in the foreground.
    if ( WDTBaseApplication.getInstance().inForeground() ){

      // If we were unable to establish a connection with the server we take different error handling action
      if(inValidTimes == null) {
        frameTimesTaskDidFail();
        return;
      }
      if(mProgressBar == null) mShowProgressBar = false;
		  
       
		  // Fresh status maps for each cycle, so progress counts only tiles of the new frames.
		  mTileRequestUrlStatus = new HashMap<String, Boolean>();
		  mTileRequestUrlStatusProgressCounted = new HashMap<String, Boolean>();
		  
		  // Build a mapping in which a layer name is the key and the valid time series
		  //  for that layer is the value.
		  HashMap<String, ArrayList<String>> timeStringsForLayers = new HashMap<String, ArrayList<String>>();
		  
		  // A copy of the keys, so removing entries does not change the caller's map.
		  ArrayList<String> keys = new ArrayList<String>( inValidTimes.keySet() );
		  
		  //Project max_age info onto mapview
		  String mostRecentTime = inValidTimes.get( WDTFrameTimesTask.HASH_INDEX_MOST_RECENT_FRAMES ).get( 0 );
		  updateBannerTimeStamp( mostRecentTime );
			
		  // Remove the system key and the base layer; the rest are the other layers
		  keys.remove( WDTFrameTimesTask.HASH_INDEX_MOST_RECENT_FRAMES );
		  if(keys.contains(mBaseLayer)) { 
		    keys.remove(mBaseLayer);
		  }
	    
	    // The base layer's times are kept as strings unchanged and also parsed to Dates for
	    // matching; null entries are skipped only in the Date list.
	    ArrayList<String> radarDateStrings = inValidTimes.get(mBaseLayer);
	    ArrayList<Date> radarDates = new ArrayList<Date>();
	    
	    for(String dtStr : radarDateStrings) {
	      Date radarDt;
        try {
          if(dtStr != null) {
            radarDt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(dtStr);
            radarDates.add(radarDt);
          }          
        } catch (ParseException e) {
            e.printStackTrace();
        }
	    }
	    timeStringsForLayers.put(mBaseLayer, radarDateStrings);
	    		
		  ListIterator<String> keysIterator = keys.listIterator();
		  String prod;
			while ( keysIterator.hasNext() ) {
  			prod = keysIterator.next();
  			ArrayList<String> dateStrings = inValidTimes.get(prod);
  			
  			ArrayList<Date> prodDates = new ArrayList<Date>();
  			for(String dtStr : dateStrings) {
	        Date radarDt;
	        try {
	            radarDt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(dtStr);
	            prodDates.add(radarDt);
            } catch (ParseException e) {
              e.printStackTrace();
            }
        }

  			ArrayList<String> matchedDates = new ArrayList<String>();
  			
  			// oldestTime ends as the last product time, in list order, earlier than the radar
  			// time; it is not reset per radar time, so a radar time before every product time
  			// reuses the previous match or the first product time. With products 10:00, 10:05,
  			// 10:10 and radar 10:07 the match is 10:05.
  			Date oldestTime = null;
  			if(prodDates.size() > 0) oldestTime = prodDates.get(0);
			  for(Date radarTime : radarDates) {
  			  for(Date date : prodDates) {
  			    if(radarTime.after(date)) oldestTime = date; 
  			  }
  			  // Each layer with any valid time gets one matched time per parsed radar time,
  			  // keeping it aligned with the base layer's frames.
  			  if(oldestTime != null) {
  			    matchedDates.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(oldestTime));
  			  }
  			}
  			if(matchedDates != null) timeStringsForLayers.put(prod, matchedDates);
  		}
			// Reversed copies put the last server entry at index 0, so index k counts back from
			// the end; each layer list must hold at least mNumFrames entries or get(k) throws.
			ArrayList<String> timesStringsForBaseLayer = (ArrayList<String>) timeStringsForLayers.get(mBaseLayer).clone();
			Collections.reverse(timesStringsForBaseLayer);
			ArrayList<String> requestForTimes = new ArrayList<String>();
		  
			ArrayList<Date> times = new ArrayList<Date>();
			String [] layerNames;
			
			for(int k = 0; k < mNumFrames; k++) {
			  String baseTime = timesStringsForBaseLayer.get(k);
			  if(baseTime != null) {
			    Date baseDate;
  	      try {
  	          baseDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(baseTime);
  	          times.add(baseDate);
            } catch (ParseException e) {
              e.printStackTrace();
            }
			  }

        // Every name in mLayerParams must be a key of the valid-times map, or the lookup below is
        // null.
        layerNames = mLayerParams.split(",");
			  
        ArrayList<String> layerTimes = new ArrayList<String>();
 			  for(String layer : layerNames) {
      		ArrayList<String> mytimes = (ArrayList<String>) timeStringsForLayers.get(layer).clone();
      		Collections.reverse(mytimes);
      		String layert = mytimes.get(k);
      		// A missing time becomes an empty string, so the joined list keeps one slot per layer,
      		// such as "T1,,T3".
      		layerTimes.add(layert != null ? layert : "");
      	}
    		String s = "";
    		for(String lyr : layerTimes) {
    		  s += lyr + ",";
    		}
    		// Removes the trailing comma added by the join loop.
    		s = s.substring(0, s.length() - 1);
    		requestForTimes.add(s);
			}

			int z = mMapView.getZoomLevel() - NO_TO_SUBTRACT_FROM_ZOOM_LEVEL_FOR_GETTING_OPTIMUM_NO_OF_TILES;
			Projection proj = mMapView.getProjection();
			
			// Bottom-left and top-right screen pixels give the tile range; y indices grow
			// southward, so rows run from the northeast y to the southwest y.
			GeoPoint southwestCorner = proj.fromPixels(0, mMapView.getHeight() - 1);
			SwarmTile cell = getSwarmTile(southwestCorner);
      // Example: with z = 5 and x fraction 0.51, floor(0.51 * 32) gives tile column 16.
      int swx = (int) Math.floor(cell.x * Math.pow(2,z));
      int swy = (int) Math.floor(cell.y * Math.pow(2,z));
      				
			GeoPoint northeastCorner = proj.fromPixels(mMapView.getWidth() - 1, 0);
			cell = getSwarmTile(northeastCorner);
      int nex = (int) Math.floor(cell.x * Math.pow(2,z));
      int ney = (int) Math.floor(cell.y * Math.pow(2,z));

      mFrameRequests = new ArrayList<ArrayList<WDTTileRequest>>();
      // Counts every request across all frames, e.g. a 3 by 2 grid over 6 frames gives 36, the
      // progress bar maximum.
      mTotalNoOfTiles = 0;
      for(String loopTime : requestForTimes) {
  			ArrayList<WDTTileRequest> requests = new ArrayList<WDTTileRequest>();
  			for(int i = swx; i <= nex; i++) {
  				for(int j = ney; j <= swy; j++) {
  					WDTTileRequest tileReq = new WDTTileRequest(i, j, z, mLayerParams, mLayerStyle, loopTime);
  					requests.add(tileReq);
  					mTileRequestUrlStatus.put(tileReq.getUrl(), false);
  					mTileRequestUrlStatusProgressCounted.put(tileReq.getUrl(), false);
  					mTotalNoOfTiles++;
  				}				
  			}
  			mFrameRequests.add(requests);
			}
			
			// After reversal index 0 holds the frame built from k = mNumFrames - 1 and the last
			// index holds k = 0, the last entry in the server's list.
			Collections.reverse(mFrameRequests);
		  
			mFrameIndex = 0;
			mDwellCount = 0;
			// Removing before posting keeps a single animation chain running.
			mAnimationTimer.removeCallbacks(mAdvanceFrameTask);
			mAnimationTimer.post(mAdvanceFrameTask);
			
			mTilesDownloadCountProgress = 0;
			if(mShowProgressBar) {
			  mProgressBar.setVisibility(View.VISIBLE);
			  mProgressBar.setMax(mTotalNoOfTiles);
			  mProgressBar.setProgress(mTilesDownloadCountProgress);
			}
			mFrameTask = null;
    }
	}
	
	/**
	 * Reports the failure only in the foreground; the refresh timer keeps running, so another
	 * fetch follows after the next period.
	 */
	@Override
	public void frameTimesTaskDidFail() {
	  if ( WDTBaseApplication.getInstance().inForeground() ){
	    WDTNetworkUtils.reportError(mContext, "Server could not be reached at this time, please try again later.", null);
	    mFrameTask = null;
	  }
	}
	
	private Runnable mAdvanceFrameTask = new Runnable() {

    // Submits the current frame's tiles, then advances. On the last frame the index holds while
    // mDwellCount climbs: with 3 frames, ticks run 0 to 1, 1 to 2, then three holds on 2 before
    // wrapping to 0, so the last frame shows for four 300 ms ticks.
    public void run() {
      WDTTileServer.getInstance().submitJobs(mFrameRequests.get(mFrameIndex),mLayerParams, mLayerStyle);
      if(mFrameIndex == mNumFrames-1) mDwellCount++;
      if(mDwellCount > 3) { 
        mDwellCount = 0;
      }
      if(mDwellCount == 0) mFrameIndex++;
       
      if(mFrameIndex >= mNumFrames) {
        mFrameIndex = 0;   
      }
      // Redraws only when the frame changed; with a single frame it redraws once and, since
      // nothing reposts below, the animation stops.
      if(mDwellCount == 0 || mNumFrames == 1) {
        mMapView.invalidate();
        if(mUpdateTitleTimeStamp) {
          ArrayList<WDTTileRequest> tileArray = mFrameRequests.get(mFrameIndex);
          if(tileArray != null && tileArray.size() > 0) {
            String [] timestamps = tileArray.get(0).getTimeStamps().split(",");
            // Only the base layer's slot updates the banner, and an empty slot from a missing time
            // is skipped.
            if(timestamps.length >= mBaseTimeIndex+1 && timestamps[mBaseTimeIndex].length() > 0) updateBannerTimeStamp(timestamps[mBaseTimeIndex]);
          }
        }
      }
      if(mNumFrames > 1) mAnimationTimer.postDelayed(mAdvanceFrameTask, ANIMATION_FRAMEDELAY);
    }
	};
	
	/**
	 * Used only as a Runnable on a Handler; it reposts itself each period and leaves the running
	 * animation alone until the new times rebuild the frames.
	 */
	private TimerTask mUpdateMapTimerTask  = new TimerTask() {
	    @Override
	    public void run() {
	      mFrameTask = new WDTFrameTimesTask(WDTMosaicOverlay.this, mLayerParams);
	      mFrameTask.execute();
	      mUpdateMapTimer.postDelayed(mUpdateMapTimerTask, NO_MINS_TO_REFRESH_MAP * WDTDateUtils.MILLIS_PER_MINUTE);
	    }
	};
	
  @Override
  public void draw(Canvas inCanvas, MapView inMapView, boolean inShadow) {
    super.draw(inCanvas, inMapView, inShadow);
    
    // Nothing draws until frames exist, and the size check guards against an index left over from
    // a larger frame list.
    if(mFrameRequests == null || mFrameRequests.size() <= mFrameIndex) return;
    ArrayList<WDTTileRequest> requests = mFrameRequests.get(mFrameIndex);
    
    for(WDTTileRequest req : requests) {      
      // World size in pixels at the tile zoom; zoom 3 gives 2048, so tile x 4 spans pixels 1024 to
      // 1280, about 0.18 to 45 degrees east.
      long mercTileSize = 256L << req.getZoom();
      // The +1 pixel nudges the north-west origin just inside the tile; the extent is the next
      // tile's edge.
      double originLon = pixelXToLongitude((double)req.getX() * (double)TILE_SIZE + 1.0, mercTileSize);
      double originLat = pixelYToLatitude((double)req.getY() * (double)TILE_SIZE + 1.0, mercTileSize);
      double maxLon = pixelXToLongitude((double)(req.getX() + 1) * (double)TILE_SIZE, mercTileSize);
      double maxLat = pixelYToLatitude((double)(req.getY()+ 1) * (double)TILE_SIZE, mercTileSize);
      
      int geoOriginLon = (int) (originLon * CONVERSION_FACTOR);
      int geoOriginLat = (int) (originLat * CONVERSION_FACTOR);
      int geoExtentLon = (int) (maxLon * CONVERSION_FACTOR);
      int geoExtentLat = (int) (maxLat * CONVERSION_FACTOR);
      
      GeoPoint geoOriginPt = new GeoPoint(geoOriginLat, geoOriginLon);
      GeoPoint geoExtentPt = new GeoPoint(geoExtentLat, geoExtentLon);
      
      Point screenOriginPt = new Point();
      Point screenExtentPt = new Point();
    
      inMapView.getProjection().toPixels(geoOriginPt, screenOriginPt);
      inMapView.getProjection().toPixels(geoExtentPt, screenExtentPt);

      Rect srcRect = new Rect(0, 0, TILE_SIZE - 1, TILE_SIZE - 1);
      // The destination grows by one screen pixel on each side so neighbouring tiles overlap
      // instead of leaving gaps.
      Rect destRect = new Rect(screenOriginPt.x - 1, screenOriginPt.y - 1, screenExtentPt.x + 1, screenExtentPt.y + 1);

      // A null bitmap means the tile is not available yet; it is skipped and drawn on a later
      // invalidate.
      Bitmap tile = WDTTileCache.request(req.getX(), req.getY(), req.getZoom(), mLayerParams, mLayerStyle, req.getTimeStamps());

      if(tile != null) {
        mTileRequestUrlStatus.put(req.getUrl(), true);
        
        // Every request URL was stored as false when frames were built, so the first draw that
        // finds its bitmap counts it once.
        if(mTileRequestUrlStatusProgressCounted.get(req.getUrl()) == false) { 
          mTileRequestUrlStatusProgressCounted.put(req.getUrl(), true); 
          mTilesDownloadCountProgress++;
          if(mShowProgressBar) mProgressBar.setProgress(mTilesDownloadCountProgress);
        }
        
        inCanvas.drawBitmap(tile, srcRect, destRect, mBitmapPaint);
      }
    }
    // Once every tile of every frame has been seen, the bar is hidden.
    if (mTilesDownloadCountProgress == mTotalNoOfTiles) {
      if(mShowProgressBar) {
        mProgressBar.setProgress(mTilesDownloadCountProgress);
        mProgressBar.setVisibility(View.INVISIBLE);
      }
    }
  }

  /**
   * Linear mapping: pixel 0 is -180 degrees, the middle pixel 0 degrees.
   */
  static double pixelXToLongitude(double inPixelX, long inMercatorPixels) {
    return 360.0 * ((inPixelX / inMercatorPixels) - 0.5);
  }

  /**
   * Inverse Mercator: pixel 0 gives about 85.05 degrees north and the middle pixel gives 0.
   */
  static double pixelYToLatitude(double inPixelY, long inMercatorPixels) {

    double y = 0.5 - (inPixelY / inMercatorPixels);
    return 90.0 - 360.0 * Math.atan(Math.exp(-y * 2  * Math.PI)) / Math.PI;
  }

  /**
   * Equator maps to half the world size and about 85.05 degrees north to 0; the Mercator offset is
   * rounded to a whole pixel before halving.
   */
  static double latitudeToPixelY(double inLatDegrees, long inMercatorPixels) {

    double sinLatitude = Math.sin(inLatDegrees * Math.PI / 180.0);
    double pixelY = Math.round(inMercatorPixels / Math.PI * Math.log((1.0 + sinLatitude) / (1.0 - sinLatitude)) / 2.0);

    return -1.0 * ((inMercatorPixels + pixelY) * 0.5 - inMercatorPixels);
  }

  static long pixelYToTileY(double inPixelY) {
    return (long) (inPixelY / TILE_SIZE);
  }

  static long latitudeToTileY(double inLatDegrees, long inMercatorPixels) {
    double pixelY = latitudeToPixelY(inLatDegrees, inMercatorPixels);
    return pixelYToTileY(pixelY);
  }

  /**
   * Scales degrees east of -180 to pixels: with 2048 pixels, longitude 0 gives 1024.
   */
  static double longitudeToPixelX(double inLonDegrees, long inMercatorPixels) {
    double degreesPerPixel = inMercatorPixels / 360.0;
    return (180.0 + inLonDegrees) * degreesPerPixel;
  }

  /**
   * Truncates to a tile index, so 1300 gives 5.
   */
  static long pixelXToTileX(double inPixelX) {
    return (long) (inPixelX / TILE_SIZE);
  }

  static long longitudeToTileX(double inLonDegrees, long inMercatorPixels) {
    double pixelX = longitudeToPixelX(inLonDegrees, inMercatorPixels);
    return pixelXToTileX(pixelX);
  }

  /**
   * Holds the pair of Mercator fractions computed by getSwarmTile.
   */
  class SwarmTile {
    double x,y; 
    public SwarmTile(double x, double y) {
      this.x = x;
      this.y = y;
    }
  }

  private class PrivateGestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onDoubleTap(MotionEvent event) {
      int zoomLevel = mMapView.getZoomLevel();
      MapController controller = mMapView.getController();
      controller.setZoom(zoomLevel +1);
      return true;
    }
  }

}
