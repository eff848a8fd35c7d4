/*
 * Abstract full-screen viewer that steps through a subclass's media records by index. onCreate
 * sets up the layout, attaches the zoom and pan gesture listener to the image, then calls setData
 * and showImage. showImage loads the still image and the titles and decides whether a play button
 * appears. The button either opens a video URL with ACTION_VIEW or starts a frame-by-frame preview
 * run by a Handler and a runnable that posts itself again. A single tap stops the preview, and
 * horizontal flings move one index forward or back with a slide animation.
 */
package com.valteno.android.weatherradio.mediaViewer;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.networking.imageFromUrl.WDTImageFromUrlDownloader;
import com.valteno.android.weatherradio.core.WDTBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class
        WDTMediaViewerActivity extends WDTBaseActivity implements WDTImageFromUrlDownloader.WDTImageDownloadedAndSetListener, WDTImageZoomAndPanGestureListener.WDTImageTouchListener {

    /**
     * Index of the record on screen, passed to each subclass getter; it starts from the index
     * intent extra and changes by one on each fling.
     */
    protected int mCurrentIndex = 0;

    private WDTImageFromUrlDownloader mImageLoader;
    private ImageView mImageView;
    private View mImageOuterView;
    private ProgressBar mImageProgressBar;

    private ImageButton mVideoPlayButton;
    private TextView mImageTitle;
    private TextView mImageSubTitle;

    /**
     * Video URL of the current record, or null; when set it comes before any animated image info.
     */
    private String mImageVideoUrl;
    /**
     * True when the current record has a video URL or animation info; showPlayButton and
     * hidePlayButton only act while it is set.
     */
    private boolean mShowVideoPlayButton = false;

    private HashMap<String,Object> mAnimatedImageInfo;
    private ArrayList<String> mAnimatedImageFrameList;
    private int mAnimatedImageFrameIndex = 0;
    /**
     * True from the play-button start until stopImageAnimation; onResume, onSingleTap and
     * imageDownloadedAndSet read it.
     */
    private boolean mImageAnimationInProgress = false;
    Handler mAnimatedImageHandler;


    WDTImageZoomAndPanGestureListener mSimpleOnGestureListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mediaviewer);

        // Setup title
        String title = getIntent().getExtras().getString("title");
        TextView titleView = (TextView) findViewById(R.id.sidebarContentTitle);
        titleView.setText(title);

        mImageOuterView = findViewById(R.id.imageOuterView);
        mImageView = (ImageView)findViewById(R.id.imageView);

        // drag, zoom, tap and fling
        mSimpleOnGestureListener = new WDTImageZoomAndPanGestureListener(this, mImageView);
        mSimpleOnGestureListener.registerTouchListener(this);
        // The activity gets the tap and fling callbacks, and the gesture object handles every raw
        // touch on the image.
        mImageView.setOnTouchListener(mSimpleOnGestureListener);

        mImageTitle = (TextView)findViewById(R.id.title);
        mImageSubTitle = (TextView)findViewById(R.id.subTitle);

        mVideoPlayButton = (ImageButton)findViewById(R.id.playButton);
        mImageProgressBar = (ProgressBar)findViewById(R.id.progressBar);

        // Setup button handlers
        mVideoPlayButton.setOnClickListener(mButtonClickListener);

        // Setup loader
        mImageLoader = new WDTImageFromUrlDownloader();

        // Setup index
        mCurrentIndex = getIntent().getExtras().getInt("index");

        // Get data necessary to run
        setData();

        // Show image
        showImage();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Frame playback is suspended while the viewer is not in the foreground.
        if (mAnimatedImageHandler != null) {
            // mImageAnimationInProgress is left set here, so onResume knows that playback should
            // go on.
            mAnimatedImageHandler.removeCallbacks(mAnimatedImageNextFrameRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback goes on from the current frame index after 500 ms, using the handler made by
        // startImageAnimation.
        if (mImageAnimationInProgress && mAnimatedImageHandler != null) {
            mAnimatedImageHandler.postDelayed(mAnimatedImageNextFrameRunnable, 500);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Perform any functionality for image on rotation
        mSimpleOnGestureListener.orientationChanged();
    }

    private void showImage() {

        mImageLoader.setAnimationActive(true);

        // A preview still running from the previous record is stopped before its info is cleared,
        // because stopImageAnimation only removes callbacks while mAnimatedImageInfo is still set.
        stopImageAnimation();

        // Reset variables
        mShowVideoPlayButton = false;
        mImageVideoUrl = null;
        mAnimatedImageInfo = null;
        mAnimatedImageFrameIndex = 0;

        // Hide button and image
        mVideoPlayButton.setVisibility(View.INVISIBLE);
        mImageView.setVisibility(View.INVISIBLE);

        // Setup image
        String imageUrl = getImageUrlForIndex(mCurrentIndex);
        // A null URL leaves the image view hidden, and no download or spinner starts.
        if (imageUrl != null) {
            // show progress bar
            mImageProgressBar.setVisibility(View.VISIBLE);

            mImageLoader.downloadAndSetImageWithListener(imageUrl, mImageView, this);
        }

        // Setup title and subtitle
        String title = getTitleTextForIndex(mCurrentIndex);
        if (title == null) {
            title = "";
        }

        String subTitle = getSubTitleTextForIndex(mCurrentIndex);
        if (subTitle == null) {
            subTitle = "";
        }

        mImageTitle.setText(title);
        mImageSubTitle.setText(subTitle);

        // Check for media types
        mShowVideoPlayButton = false;
        mImageVideoUrl = getVideoUrlForIndex(mCurrentIndex);

        // A video URL wins: animation info is only requested when getVideoUrlForIndex returns
        // null, so a record with both shows a button that plays the video.
        if (mImageVideoUrl != null) {
            mShowVideoPlayButton = true;
        } else {
            mAnimatedImageInfo = getAnimatedImageInfoForIndex(mCurrentIndex);
            // animated image support
            if (mAnimatedImageInfo != null) {
                mShowVideoPlayButton = true;

                // The cast expects the subclass's map to hold a list of frame URL strings under
                // frameList.
                mAnimatedImageFrameList = (ArrayList<String>) mAnimatedImageInfo.get("frameList");
            }
        }

        if (mShowVideoPlayButton) {
            showPlayButton();
        }
    }

    private void showNextImage() {
        // The index changes before showImage, so the slide-in animates the container while the new
        // record loads.
        mCurrentIndex++;

        // animate slide in from the right
        Animation moveAnimation = AnimationUtils.loadAnimation(mImageOuterView.getContext(),
                R.anim.transition_from_right);
        moveAnimation.setDuration(kSlideTimePeriod);

        mImageOuterView.startAnimation(moveAnimation);

        showImage();
    }

    private void showPreviousImage() {
        // Moves one record back before the slide from the left and the reload.
        mCurrentIndex--;

        // animate slide in from the left
        Animation moveAnimation = AnimationUtils.loadAnimation(mImageOuterView.getContext(),
                R.anim.transition_from_left);
        moveAnimation.setDuration(kSlideTimePeriod);

        mImageOuterView.startAnimation(moveAnimation);

        showImage();
    }

    private void showPlayButton() {
        // Does nothing when the current record has neither a video nor animation info.
        if (mShowVideoPlayButton) {
            // Animate play button
            Animation fadeInAnimation = AnimationUtils.loadAnimation(mImageView.getContext(),
                    R.anim.fadein_image);
            fadeInAnimation.setDuration(kPlayButtonAnimationTimePeriod);

            mVideoPlayButton.startAnimation(fadeInAnimation);
            mVideoPlayButton.setVisibility(View.VISIBLE);
        }
    }

    private void hidePlayButton() {
        if (mShowVideoPlayButton) {
            // Animate play button
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(mImageView.getContext(),
                    R.anim.fadeout_image);
            fadeOutAnimation.setDuration(kPlayButtonAnimationTimePeriod);

            mVideoPlayButton.startAnimation(fadeOutAnimation);
            mVideoPlayButton.setVisibility(View.INVISIBLE);
        }
    }



    /**
     * During frame playback every frame download also calls back here; resetImageView is skipped
     * then, so only still images get it.
     */
    public void imageDownloadedAndSet() {
        if (!mImageAnimationInProgress) {
            mSimpleOnGestureListener.resetImageView();
        }
        mImageProgressBar.setVisibility(View.INVISIBLE);
    }


    //
    // Subclass abstract methods

    /*
      setData is used to setup any necessary info for the child class such as
      setting the feed where image information can be obtained.
     */
    protected abstract void setData();

    protected abstract int getDataCount();

    /**
     * Returning null shows no image and no spinner for that index.
     */
    protected abstract String getImageUrlForIndex(int inIndex);

    protected abstract String getTitleTextForIndex(int inIndex);

    protected abstract String getSubTitleTextForIndex(int inIndex);

    // Return null to not enable media/url support
    protected abstract String getVideoUrlForIndex(int inIndex);

    // Return null to not enable animated image support
    protected abstract HashMap<String,Object> getAnimatedImageInfoForIndex(int inIndex);

    // Animation durations in milliseconds
    private static int kSlideTimePeriod = 500;
    private static int kPlayButtonAnimationTimePeriod = 1000;

    // handles video url video launching
    View.OnClickListener mButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View inView) {
            if (inView == mVideoPlayButton) {

                // Video comes first, in the same order as showImage.
                if (mImageVideoUrl != null) {
                    // Play video

                    String extension = MimeTypeMap.getFileExtensionFromUrl(mImageVideoUrl);
                    // The MIME type is looked up from the URL's file extension so the ACTION_VIEW
                    // intent can find a player; an unknown extension gives a null type.
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(mImageVideoUrl), mimeType);
                    startActivity(intent);

                } else if (mAnimatedImageInfo != null) {
                    // Animated image
                    // Hide button and start animation
                    hidePlayButton();
                    // The loader's animation flag is off during frame playback, and showImage
                    // turns it back on for the next still image.
                    mImageLoader.setAnimationActive(false);
                    startImageAnimation();
                }
            }
        }
    };

    // Handles starting animated image preview
    private void startImageAnimation() {
        // The flag is set before posting, so taps and resumes see the preview as running; the
        // first frame follows after 500 ms.
        mImageAnimationInProgress = true;
        mAnimatedImageHandler = new Handler();
        mAnimatedImageHandler.postDelayed(mAnimatedImageNextFrameRunnable, 500);
    }

    // Handles stopping animated image preview
    private void stopImageAnimation() {
        // The flag is cleared even when no frames were queued.
        mImageAnimationInProgress = false;
        if (mAnimatedImageInfo != null && mAnimatedImageHandler != null) {
            mAnimatedImageHandler.removeCallbacks(mAnimatedImageNextFrameRunnable);
        }
    }


    // Handles animated image preview
    private Runnable mAnimatedImageNextFrameRunnable = new Runnable() {
        @Override
        public void run() {

            // Frame durations are in seconds and become milliseconds, so 0.5 gives 500 ms; the map
            // values must be Float.
            int pauseTime = (int)((Float)mAnimatedImageInfo.get("frameDuration") * 1000.0f);

            // Hides the spinner that showImage showed for the still image.
            mImageProgressBar.setVisibility(View.INVISIBLE);

            // queue next image
            mImageLoader.downloadAndSetImageWithListener(mAnimatedImageFrameList.get(mAnimatedImageFrameIndex),
                                                        mImageView,
                                                        WDTMediaViewerActivity.this);

            // Advance frames
            mAnimatedImageFrameIndex++;

            // Check for end of animation
            if (mAnimatedImageFrameIndex >= mAnimatedImageFrameList.size()) {
                // Reset frame and set pause time
                mAnimatedImageFrameIndex = 0;
                // After the last frame the index goes back to 0 and the pause applies instead;
                // with 3 frames and a pauseDuration of 1.5, frame 0 comes again 1500 ms later.
                pauseTime = (int)((Float)mAnimatedImageInfo.get("pauseDuration") * 1000.0f);
            }

            // Set timer for next image
            mAnimatedImageHandler.postDelayed(mAnimatedImageNextFrameRunnable, pauseTime);
        }
    };

    //
    // Touch support

    public void onSingleTap() {
        // determine whether to handle tap as play or hide button
        if (mImageAnimationInProgress) {
            // A tap only acts during playback: it stops the frames and brings back the play button
            // so the preview can be started again. At other times taps do nothing.
            stopImageAnimation();
            if (mShowVideoPlayButton) {
                showPlayButton();
            }
        }
    }

    public void onFlingRightToLeft() {
        // A right-to-left swipe goes forward one record.
        showNextImage();
    }

    public void onFlingLeftToRight() {
        // A left-to-right swipe goes back one record.
        showPreviousImage();
    }

}
