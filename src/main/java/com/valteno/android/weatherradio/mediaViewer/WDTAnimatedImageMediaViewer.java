/*
 * Plays one feed record's frame list as a looping slideshow in an image view. onCreate reads a
 * title, a list of feed records and an index from the intent extras. showImage then copies that
 * record's animation info into a key/value map and keeps its list of frame URLs. onResume posts
 * the frame runnable after 500 ms and onPause removes it. Each run downloads one frame, moves the
 * shared frame index forward and posts itself again.
 */
package com.valteno.android.weatherradio.mediaViewer;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.networking.imageFromUrl.WDTImageFromUrlDownloader;
import com.valteno.android.common.rss.WDTRSSFeedRecord;
import com.valteno.android.common.rss.WDTRSSFeedRecordAnimationInfo;
import com.valteno.android.weatherradio.core.WDTBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Supports playing an animated image url
 */
public class WDTAnimatedImageMediaViewer extends WDTBaseActivity implements WDTImageFromUrlDownloader.WDTImageDownloadedAndSetListener {

    private WDTImageFromUrlDownloader mImageLoader;
    private ImageView mImageView;

    private ProgressBar mImageProgressBar;

    /**
     * Map built by getAnimatedImageInfoForIndex with the keys width, height, frameDuration,
     * pauseDuration and frameList; it is null when the record has no animation info, and then the
     * frame runnable stops.
     */
    private HashMap<String,Object> mAnimatedImageInfo;
    private ArrayList<String> mAnimatedImageFrameList;
    /**
     * Position in mAnimatedImageFrameList of the next frame to download; it goes back to 0 after
     * the last frame.
     */
    private int mAnimatedImageFrameIndex = 0;

    private Handler mAnimatedImageHandler;

    private ArrayList<WDTRSSFeedRecord> mRssData = new ArrayList<WDTRSSFeedRecord>();

    private int mMediaIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_animatedimage_mediaviewer);

        // Setup title
        String title = getIntent().getExtras().getString("title");
        TextView titleView = (TextView) findViewById(R.id.sidebarContentTitle);
        titleView.setText(title);

        // Get feed data
        mRssData = getIntent().getExtras().getParcelableArrayList("data");


        mImageView = (ImageView)findViewById(R.id.imageView);
        mImageProgressBar = (ProgressBar)findViewById(R.id.progressBar);

        // Setup loader
        mImageLoader = new WDTImageFromUrlDownloader();

        // Setup index
        mMediaIndex = getIntent().getExtras().getInt("index");

        // Show image
        showImage();
    }

    @Override
    protected void onResume() {
        super.onResume();

        startImageAnimation();

    }

    @Override
    protected void onPause() {
        super.onPause();

        stopImageAnimation();

    }

    /**
     * Makes a new Handler on the calling thread on each resume and posts the first frame 500 ms
     * later; after that the runnable posts itself again.
     */
    private void startImageAnimation() {
        mAnimatedImageHandler = new Handler();
        mAnimatedImageHandler.postDelayed(mAnimatedImageNextFrameRunnable, 500);
    }


    /**
     * Nothing is removed while mAnimatedImageInfo is null, but in that case the runnable returns
     * without posting itself again.
     */
    private void stopImageAnimation() {
        if (mAnimatedImageInfo != null && mAnimatedImageHandler != null) {
            mAnimatedImageHandler.removeCallbacks(mAnimatedImageNextFrameRunnable);
        }
    }

    /**
     * Needs mImageLoader, mImageView, mRssData and mMediaIndex to be set first, which is why
     * onCreate calls it last.
     */
    private void showImage() {

        mImageLoader.setAnimationActive(true);

        // Pending frames are cancelled while the old info map is still set, because
        // stopImageAnimation only removes callbacks when mAnimatedImageInfo is non-null.
        stopImageAnimation();

        // Reset variables
        mAnimatedImageInfo = null;
        mAnimatedImageFrameIndex = 0;

        mImageView.setVisibility(View.INVISIBLE);

        // Check for media types
        mAnimatedImageInfo = getAnimatedImageInfoForIndex(mMediaIndex);

        // animated image support
        if (mAnimatedImageInfo != null) {
            // The cast expects the frameList entry to be the list of frame URL strings that
            // getAnimatedImageInfoForIndex stored.
            mAnimatedImageFrameList = (ArrayList<String>) mAnimatedImageInfo.get("frameList");
        }

    }

    /**
     * Copies the animation fields of the record at mMediaIndex into a map, or returns null when
     * that record has no animation info; the frame runnable reads back the same keys.
     */
    private HashMap<String,Object> getAnimatedImageInfoForIndex(int inIndex) {
        assert(inIndex >= 0 && inIndex < mAnimatedImageFrameList.size());

        WDTRSSFeedRecordAnimationInfo animationInfo = mRssData.get(mMediaIndex).getAnimationInfo();
        HashMap<String,Object> feedInfo = null;

        if (animationInfo != null) {
            feedInfo = new HashMap<String, Object>();
            feedInfo.put("width", animationInfo.mWidth);
            feedInfo.put("height", animationInfo.mHeight);
            feedInfo.put("frameDuration", animationInfo.mFrameDuration);
            feedInfo.put("pauseDuration", animationInfo.mPauseDuration);
            feedInfo.put("frameList", animationInfo.mFrameList);
        }

        return feedInfo;
    }

    @Override
    public void imageDownloadedAndSet() {
        // The downloader calls this after it sets each frame, so the spinner is hidden.
        mImageProgressBar.setVisibility(View.INVISIBLE);
    }


    // Handles animated image preview
    private Runnable mAnimatedImageNextFrameRunnable = new Runnable() {
        @Override
        public void run() {

            // Without animation info the runnable returns without posting itself again, which ends
            // the loop.
            if (mAnimatedImageInfo == null) {
                return;
            }

            // Converts the frame delay from seconds to milliseconds, so a frameDuration of 0.25
            // gives 250 ms; the cast needs the map value to be a Float.
            int pauseTime = (int)((Float)mAnimatedImageInfo.get("frameDuration") * 1000.0f);

            mImageProgressBar.setVisibility(View.INVISIBLE);

            // queue next image
            mImageLoader.downloadAndSetImageWithListener(mAnimatedImageFrameList.get(mAnimatedImageFrameIndex),
                    mImageView,
                    WDTAnimatedImageMediaViewer.this);

            // Advance frames
            mAnimatedImageFrameIndex++;

            // Check for end of animation
            if (mAnimatedImageFrameIndex >= mAnimatedImageFrameList.size()) {
                // Reset frame and set pause time
                mAnimatedImageFrameIndex = 0;
                // After the last frame the loop starts again at frame 0 and waits pauseDuration
                // instead; with 4 frames, the run that loads frame 3 moves the index to 4, sets it
                // back to 0 and turns a pause of 2.0 into 2000 ms.
                pauseTime = (int)((Float)mAnimatedImageInfo.get("pauseDuration") * 1000.0f);
            }

            // Set timer for next image
            mAnimatedImageHandler.postDelayed(mAnimatedImageNextFrameRunnable, pauseTime);
        }
    };

}
