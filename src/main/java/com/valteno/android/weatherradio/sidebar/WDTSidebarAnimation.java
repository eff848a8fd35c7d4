/*
 * Animates the sidebar content horizontally by scrolling the content view rather than translating
 * it. applyTransformation replaces the translation without calling super. The animation listens to
 * itself, so the sidebar is enabled when an opening run starts and disabled only when a closing
 * run ends.
 */
package com.valteno.android.weatherradio.sidebar;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

public class WDTSidebarAnimation extends TranslateAnimation implements Animation.AnimationListener {
	private static int sAnimationDuration = 250;
	View mContentView;
	private float mInitialX;
	private float mFinalX;
	boolean mClosing;
	WDTSidebar mSidebar;
	boolean mSidebarVisible;

	// -------------------------------------------------------------------------

	public WDTSidebarAnimation(View inContentView, float fromXDelta, float toXDelta, WDTSidebar inSidebar, boolean inSidebarVisible) {
		super(fromXDelta, toXDelta, 0.0f, 0.0f);
		privateInit(inContentView, fromXDelta, toXDelta);
		
		mSidebar = inSidebar;
		mSidebarVisible = inSidebarVisible;
		setAnimationListener(this);
	}

	// -------------------------------------------------------------------------

	private void privateInit(View inContentView, float fromXDelta, float toXDelta) {
		mContentView = inContentView;
		setDuration(sAnimationDuration);
		// A negative target marks a closing run: the distance is stored as a positive value and
		// applyTransformation plays time backwards. Closing from 0 to -930 therefore scrolls from
		// -930 at the start to 0 at the end.
		mClosing = toXDelta < 0;
		mInitialX = fromXDelta;
		mFinalX = Math.abs(toXDelta);
	}

	// -------------------------------------------------------------------------
	
	@Override
	protected void applyTransformation(float inInterpolatedTime, Transformation t) {
		float interpolatedTime = (mClosing) ? (1.0f - inInterpolatedTime) : inInterpolatedTime;
		int xAmt = (int) ((mFinalX - mInitialX) * interpolatedTime);
		// Offsets are negated because a negative scrollX shifts the content right, uncovering the
		// sidebar; opening from 500 to 930 goes from scrollTo(-500) to scrollTo(-930).
		mContentView.scrollTo(-((int) mInitialX + xAmt), 0);
	}

	// -------------------------------------------------------------------------

	public void onAnimationStart(Animation animation) {
		if (mSidebar != null && mSidebarVisible)
			mSidebar.setSidebarEnabled(mSidebarVisible);
	}

	// -------------------------------------------------------------------------
	
	public void onAnimationEnd(Animation animation) {
		if (mSidebar != null && !mSidebarVisible)
			mSidebar.setSidebarEnabled(mSidebarVisible);
	}
	
	// -------------------------------------------------------------------------
	
	public void onAnimationRepeat(Animation animation) {
		// Unused
	}
}
