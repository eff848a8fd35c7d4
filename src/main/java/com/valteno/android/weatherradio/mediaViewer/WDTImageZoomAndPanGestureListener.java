/*
 * Turns touches on an image view into drag, pinch-zoom, single-tap and horizontal-fling actions.
 * onTouch puts the view into matrix scaling and keeps a touch mode. A first finger starts a drag
 * from a saved copy of the image matrix, and a second finger starts a zoom around the midpoint
 * between the fingers. Each move builds a new matrix from that saved copy, and drag or zoom
 * applies it only if it passes bounds checks against the screen size read from DisplayMetrics.
 * Taps and flings go to the registered WDTImageTouchListener.
 */
package com.valteno.android.weatherradio.mediaViewer;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.Date;

/*
 * Full screen image view controller that supports the following gestures
 * - single tap
 * - fling right to left
 * - fling left to right
 * - drag
 * - zoom in
 * - zoom out
 */

public class WDTImageZoomAndPanGestureListener extends GestureDetector.SimpleOnGestureListener
        implements View.OnTouchListener {
    /**
     * Most milliseconds allowed between finger down and finger up for the release to count as a
     * tap or a fling.
     */
    private static int sSingleTapDefiner = 200;
    /**
     * Moves that arrive within this many milliseconds of finger down are ignored.
     */
    private static int sDragAndZoomTimer = 50;
    private DisplayMetrics mDisplayMetrics;


    /**
     * Least horizontal travel, in pixels, for a quick release to count as a fling.
     */
    private static final int sFlingMinDistance = 120;

    private ImageView mImageView;
    private Activity mActivity;
	enum TouchMode {
        NONE, DRAG, ZOOM
    }
    /**
     * DRAG after the first finger goes down, ZOOM once a second finger is far enough away, and
     * NONE after any finger lifts.
     */
    private TouchMode mTouchMode = TouchMode.NONE;
	enum ZoomMode {
        NONE, IN, OUT
    }
	private PointF mMidPointBetweenFingers = new PointF();
    private float mInitialDistanceBetweenTwoPoints;
	private PointF mStartFingerPoint = new PointF();
    private long mStartFingerTouchTime = 0;

    /**
     * Matrix saved at the start of a gesture; drag and zoom always start from it, so each move
     * applies the total offset or scale since then instead of adding to the previous move.
     */
    private Matrix mImageSavedMatrix = new Matrix();
    /**
     * The matrix last applied to the view by drag or zoom.
     */
    private Matrix mImageMatrix = new Matrix();


    private WDTImageTouchListener mSingleTapListener;

    // class support
    public interface WDTImageTouchListener {
        void onSingleTap();
        void onFlingRightToLeft();
        void onFlingLeftToRight();
    }


    public WDTImageZoomAndPanGestureListener(Activity inActivity, ImageView inImageView) {
        super();
        mActivity = inActivity;
        mImageView = inImageView;

        // Screen size in pixels, used as the limits for drag and zoom.
        mDisplayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

        setScreenOrientation();
    }

    public void registerTouchListener(WDTImageTouchListener inTouchListener) {
        mSingleTapListener = inTouchListener;
    }

    private void setScreenOrientation() {
    }

    public boolean onTouch(View view, MotionEvent inEvent) {
        ImageView touchedImageView = (ImageView) view;
        // Matrix scale type is needed for the setImageMatrix calls in drag and zoom to take
        // effect.
        touchedImageView.setScaleType(ImageView.ScaleType.MATRIX);
        float distX, distY;


        switch (inEvent.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                // Saves the view's current matrix so the drag offset is applied to where the image
                // is now.
                mImageSavedMatrix.set(mImageView.getImageMatrix());
                mStartFingerPoint.set(inEvent.getX(), inEvent.getY());
                mStartFingerTouchTime = new Date().getTime();
                mTouchMode = TouchMode.DRAG;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Pinch distance when the second finger lands; each move's scale is the new
                // distance divided by this one.
                mInitialDistanceBetweenTwoPoints = calculateDistanceBetweenTwoPoints(inEvent);
                // A gap of 5 px or less does not start a zoom, which keeps the later division away
                // from a divisor near zero.
                if (mInitialDistanceBetweenTwoPoints > 5f) {
                    // For a zoom the saved matrix comes from mImageMatrix, the last one applied,
                    // not from the view.
                    mImageSavedMatrix.set(mImageMatrix);
                    setMidPointBetweenFingers(inEvent);
                    mTouchMode = TouchMode.ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Released after 150 ms at exactly the down point, it is a tap; released after 150
                // ms and 200 px to the left, it is a right-to-left fling; released 100 px away, it
                // is neither, because 100 is not above 120.
                if ((getTimeElapsedSinceLastTouch() < sSingleTapDefiner) && mSingleTapListener != null) {
                    if ((mStartFingerPoint.x == inEvent.getX()) && (mStartFingerPoint.y == inEvent.getY())) {
                        mSingleTapListener.onSingleTap();
                    } else {
                        distX = inEvent.getX() - mStartFingerPoint.x;
                        if (Math.abs(distX) > sFlingMinDistance) {
                            if (distX < 0) {
                                mSingleTapListener.onFlingRightToLeft();
                            } else {
                                mSingleTapListener.onFlingLeftToRight();
                            }
                        }
                    }
                }
            // ACTION_UP has no break, so it also runs this case and clears the touch mode.
            case MotionEvent.ACTION_POINTER_UP:
                mTouchMode = TouchMode.NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move 30 ms after finger down is dropped, while one at 80 ms is applied.
                if (getTimeElapsedSinceLastTouch() > sDragAndZoomTimer) {
                    if (mTouchMode == TouchMode.DRAG) {
                        // The offset is measured from the finger-down point, not from the previous
                        // move.
                        distX = (inEvent.getX() - mStartFingerPoint.x);
                        distY = inEvent.getY() - mStartFingerPoint.y;
                        drag(distX, distY);

                    } else if (mTouchMode == TouchMode.ZOOM) {
                        float newDistanceBetweenTwoPoints = calculateDistanceBetweenTwoPoints(inEvent);
                        // Fingers 200 px apart at the start and 300 px apart now give a scale of
                        // 1.5.
                        float scale = newDistanceBetweenTwoPoints / mInitialDistanceBetweenTwoPoints;

                        if (newDistanceBetweenTwoPoints > 5f) {
                            zoom(scale);
                        }
                    }
                }
                break;
        }
        return true;
    }
	
	// helper functions for gestures
	private long getTimeElapsedSinceLastTouch() {
		// Milliseconds since the last ACTION_DOWN.
		Long timeNow = new Date().getTime();
		return timeNow - mStartFingerTouchTime;
	}

    /**
     * The zoom pivot is the average of the coordinates of pointers 0 and 1.
     */
    private void setMidPointBetweenFingers(MotionEvent inEvent) {
        float x = inEvent.getX(0) + inEvent.getX(1);
        float y = inEvent.getY(0) + inEvent.getY(1);

        mMidPointBetweenFingers.set(x / 2, y / 2);
    }

    @SuppressWarnings("deprecation")
    private float calculateDistanceBetweenTwoPoints(MotionEvent inEvent) {
        float x = inEvent.getX(0) - inEvent.getX(1);
        float y = inEvent.getY(0) - inEvent.getY(1);

        return FloatMath.sqrt(x * x + y * y);
    }


    /**
     * Reads the display metrics again so later bounds checks use the new width and height, then
     * calls resetImageView.
     */
    public void orientationChanged() {
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        setScreenOrientation();
        resetImageView(); // resetting imageView for proper fitting
    }

    public void resetImageView() {
       // The media viewer calls this after each still image finishes loading and after rotation.
       mImageView.setAdjustViewBounds(true);
    }

	// functions that support drag, zoom
	
	private void zoom(float inScale) {
		
		 Matrix imgMatrix = new Matrix();
         imgMatrix.set(mImageSavedMatrix);
         // The scale is applied around the finger midpoint, on top of the saved matrix.
         imgMatrix.postScale(inScale, inScale, mMidPointBetweenFingers.x, mMidPointBetweenFingers.y);

         ZoomMode zoomMode = ZoomMode.NONE;
         if (inScale > 1) {
             zoomMode = ZoomMode.IN;
         } else if (inScale < 1) {
             zoomMode = ZoomMode.OUT;
         }

         // check if size constraint not violated
         float v[] = new float[9];
         imgMatrix.getValues(v);
         // The shown width is the matrix x-scale times the drawable's intrinsic width.
         float actualWidth = v[Matrix.MSCALE_X] * mImageView.getDrawable().getIntrinsicWidth();
         float screenWidth = mDisplayMetrics.widthPixels;

         boolean executeZoom = true;
         // Only shrinking is limited. A zoom-out is refused when the result would be narrower than
         // the screen: an intrinsic width of 800 at x-scale 1.2 gives 960 px, so on a 1080 px
         // screen it is dropped. A zoom-in is never refused.
         if ((zoomMode == ZoomMode.OUT) && (actualWidth < screenWidth)) {
               executeZoom = false;
         }

         if (executeZoom) {
             mImageMatrix = imgMatrix;
             mImageView.setImageMatrix(mImageMatrix);
         }
	}

    private void drag(float inDistX, float inDistY) {
        Matrix imgMatrix = new Matrix();
        imgMatrix.set(mImageSavedMatrix);
        imgMatrix.postTranslate(inDistX, inDistY);

        float v[] = new float[9];
        imgMatrix.getValues(v);
        float actualHeight = v[Matrix.MSCALE_Y] * mImageView.getDrawable().getIntrinsicHeight();
        float actualWidth = v[Matrix.MSCALE_X] * mImageView.getDrawable().getIntrinsicWidth();
        float screenHeight = mDisplayMetrics.heightPixels;
        float screenWidth = mDisplayMetrics.widthPixels;
        float edgeMargin = 300;

        boolean executeDrag = true;

        //  check bounds in X
        if (v[Matrix.MTRANS_X] < 0) {
            // Image moved left: refused once no more than 300 px of its width would lie to the
            // right of x = 0, for example width 1000 and translation -750 give 750 + 300 = 1050,
            // which is at least 1000.
            if (-v[Matrix.MTRANS_X] + edgeMargin >= actualWidth) {
                executeDrag = false;
            }
        } else {
            // Image moved right: refused when its left edge would come within 300 px of the
            // screen's right side.
            if (v[Matrix.MTRANS_X] + edgeMargin >= screenWidth) {
                executeDrag = false;
            }
        }

        // check bound in y
        if (executeDrag) {
            if (v[Matrix.MTRANS_Y] < 0) {
                // The vertical checks follow the horizontal ones, with a further 50 px taken off
                // each limit.
                if (-v[Matrix.MTRANS_Y] + edgeMargin >= actualHeight - 50) {
                    executeDrag = false;
                }
            } else {
                if (v[Matrix.MTRANS_Y] + edgeMargin >= screenHeight - 50) {
                    executeDrag = false;
                }
            }
        }


        // A refused move is dropped, and the view keeps the last matrix that passed.
        if (executeDrag) {
            mImageMatrix = imgMatrix;
            mImageView.setImageMatrix(mImageMatrix);
        }
    }

}
