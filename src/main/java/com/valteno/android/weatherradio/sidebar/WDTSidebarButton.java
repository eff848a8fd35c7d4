/*
 * Drag handle and toggle button for a sidebar that is uncovered by scrolling the content view, the
 * button's grandparent, to the right. Taps go through a GestureDetector and toggle the sidebar.
 * Drags move the content with the finger, and on release slideSidebarContent snaps it open or shut
 * depending on whether it passed half of SIDEBAR_WIDTH. setSidebar must be called once the button
 * is attached, and the listener is told when a slide opens or closes.
 */
package com.valteno.android.weatherradio.sidebar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.graphics.WDTBitmapDecoder;
import com.valteno.android.common.utils.WDTDeviceUtils;

public class WDTSidebarButton extends ImageButton {
	public static final String REVEAL_SIDEBAR = "revealSidebar";
	/**
	 * Shared by all instances and replaced once the button image is decoded in onFinishInflate;
	 * until then it is the screen width less 100 pixels.
	 */
	public static float SIDEBAR_WIDTH = WDTDeviceUtils.getScreenPixelWidth() - 100;
	WDTSidebar mSidebar = null;
	ViewGroup mContentView = null;
	boolean mDragging = false;
	boolean mSidebarVisible = false;
	private WDTSidebarActionListener mListener;
	private GestureDetector mSimpleGestureDetector;
	private boolean mSidebarSlideOpenActionSent;

	// -------------------------------------------------------------------------

	public WDTSidebarButton(Context inContext) {
		super(inContext);
		init(inContext);
	}

	// -------------------------------------------------------------------------

	public WDTSidebarButton(Context inContext, AttributeSet inAttrs) {
		super(inContext, inAttrs);
		init(inContext);
	}

	// -------------------------------------------------------------------------

	private void init(Context inContext) {
		mSimpleGestureDetector = new GestureDetector(inContext, new PrivateGestureListener());
		mListener = null;
	}

	// -------------------------------------------------------------------------

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Derive the sidebar's width from the button image's width
		WDTBitmapDecoder.WDTBitmapDecoderCompletionBlock onComplete = new WDTBitmapDecoder.WDTBitmapDecoderCompletionBlock() {
			@Override
			public void onComplete(Bitmap inBitmap) {
				if (inBitmap != null) {
					BitmapDrawable resource = new BitmapDrawable(inBitmap);
					if (resource != null) {
						// The open width leaves the button's scaled image width of content
						// visible: an image 50 wide at density 3.0 on a 1080-pixel screen gives
						// 1080 - 150 = 930. The bitmap is recycled afterwards because only its
						// width was needed.
						int bmpWidth = (int) (resource.getIntrinsicWidth() * WDTDeviceUtils.getScreenDensity());
						WDTSidebarButton.SIDEBAR_WIDTH = WDTDeviceUtils.getScreenPixelWidth() - bmpWidth;
						resource.getBitmap().recycle();
					}
				}
			}
		};

		WDTBitmapDecoder decoder = new WDTBitmapDecoder();
		decoder.decodeResource(R.drawable.sidebar_button_normal, onComplete);
	}

	// -------------------------------------------------------------------------

	public void setSidebar(View inSidebar) {
		mSidebar = (WDTSidebar) inSidebar;
		// The button must already be attached for its grandparent to exist; the sidebar then
		// starts with touches blocked because mSidebarVisible is initially false.
		mContentView = (ViewGroup) getParent().getParent();
		mSidebar.setSidebarEnabled(mSidebarVisible);
	}

	// -------------------------------------------------------------------------

	public void setSidebarActionListener(WDTSidebarActionListener inListener) {
		mListener = inListener;
	}

	// -------------------------------------------------------------------------

	public boolean isSidebarVisible() {
		return mSidebarVisible;
	}

	// -------------------------------------------------------------------------

	public void slideSidebarContent() {
		WDTSidebarAnimation newAnim = null;

		if (mContentView == null)
			mContentView = (ViewGroup) getParent().getParent();

		// After a drag, the end state depends on how far the content was pulled. With
		// SIDEBAR_WIDTH 930, a release at 500 passes the halfway mark of 465 and animates on to
		// 930; a release at 300 animates from 300 back to 0.
		if (mDragging) {
			float cScrollX = -mContentView.getScrollX();
			mSidebarVisible = (cScrollX > (SIDEBAR_WIDTH / 2));
			mDragging = false;

			if (mSidebarVisible) {
				newAnim = new WDTSidebarAnimation(mContentView, cScrollX, SIDEBAR_WIDTH, mSidebar, mSidebarVisible);

				// If the drag already sent onSidebarSlideOpen when it began, it is not sent again
				// here.
				if (mListener != null && !mSidebarSlideOpenActionSent)
					mListener.onSidebarSlideOpen();
			} else {
				newAnim = new WDTSidebarAnimation(mContentView, 0, -cScrollX, mSidebar, mSidebarVisible);

				if (mListener != null)
					mListener.onSidebarSlideClosed();
			}
		} else {
			mSidebarVisible = !mSidebarVisible;

			if (mSidebarVisible) {
				newAnim = new WDTSidebarAnimation(mContentView, 0, SIDEBAR_WIDTH, mSidebar, mSidebarVisible);

				if (mListener != null && !mSidebarSlideOpenActionSent)
					mListener.onSidebarSlideOpen();
			} else {
				newAnim = new WDTSidebarAnimation(mContentView, 0, -SIDEBAR_WIDTH, mSidebar, mSidebarVisible);

				if (mListener != null)
					mListener.onSidebarSlideClosed();
			}
		}

		// The flag covers only one drag and its release, so it is cleared on every slide.
		mSidebarSlideOpenActionSent = false;
		mContentView.startAnimation(newAnim);
	}

	// -------------------------------------------------------------------------

	public boolean onTouchEvent(MotionEvent inEvent) {
		// A single tap is handled by the gesture listener and skips this switch, including the
		// ACTION_UP branch.
		if (mSimpleGestureDetector.onTouchEvent(inEvent)) {
			// Handled by the gesture listener -- do nothing
		} else {
			int action = inEvent.getAction();

			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				setImageResource(R.drawable.sidebar_button_pressed);
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setImageResource(R.drawable.sidebar_button_normal);

				// Auto-adjust the sidebar
				if (mDragging)
					slideSidebarContent();

				break;

			case MotionEvent.ACTION_MOVE:
				int centerThumb = (getWidth() / 2);
				// The content follows the finger, offset by half the button width, and is clamped
				// to the range 0 to SIDEBAR_WIDTH.
				float newX = (int) (inEvent.getRawX() - centerThumb);

				if (newX < 0) {
					newX = 0;
				}

				if (newX > SIDEBAR_WIDTH) {
					newX = SIDEBAR_WIDTH;
				}

				if (newX <= SIDEBAR_WIDTH) {
					mContentView.scrollTo(-((int) newX), 0);
				}

				// On the first move of a drag, if the content is still less than halfway open, the
				// listener hears onSidebarSlideOpen at once, and the flag stops
				// slideSidebarContent from repeating it.
				if (!mDragging && mListener != null) {
					float cScrollX = -mContentView.getScrollX();
					mSidebarVisible = (cScrollX > (SIDEBAR_WIDTH / 2));

					if (!mSidebarVisible) {
						mListener.onSidebarSlideOpen();
						mSidebarSlideOpenActionSent = true;
					}
				}

				mDragging = true;
				break;
			}

		}

		return true;
	}

	// -------------------------------------------------------------------------

	private class PrivateGestureListener extends GestureDetector.SimpleOnGestureListener {
		
		public boolean onSingleTapUp(MotionEvent inEvent) {
			// The tap consumes ACTION_UP, so the normal image is restored here; clearing mDragging
			// makes the slide a toggle rather than a snap.
			setImageResource(R.drawable.sidebar_button_normal);
			mDragging = false;
			slideSidebarContent();
			return true;
		}
	}
}
