/*
 * A navigation bar that passes every touch to its children and also feeds it to a GestureDetector.
 * A rightward fling anywhere on the bar calls slideSidebarContent on the slideButton found under
 * its grandparent. When no drag is in progress, that call toggles the sidebar, so such a fling
 * also closes an open sidebar.
 */
package com.valteno.android.weatherradio.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valteno.android.alertworks.R;

// ------------------------------------------------------------------------------------------------

public final class WDTSidebarContentNavBar extends RelativeLayout {	
	private GestureDetector mSimpleGestureDetector;
	
	// -------------------------------------------------------------------------
	
	public WDTSidebarContentNavBar(Context inContext, AttributeSet inAttrs) {
		super(inContext, inAttrs);
		
		// In the layout editor no detector is created, and dispatchTouchEvent checks the same
		// condition before using it.
		if (!isInEditMode()) {
			mSimpleGestureDetector = new GestureDetector(inContext, new PrivateGestureListener());
		}
	}
	
	// -------------------------------------------------------------------------
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent inEvent) {
		if (!isInEditMode()) {
			mSimpleGestureDetector.onTouchEvent(inEvent);
		}
		
		return super.dispatchTouchEvent(inEvent);
	}
	
	// -------------------------------------------------------------------------
	
	private class PrivateGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean startedAnimation = false;
			
			// Only positive horizontal velocity, a fling to the right, triggers the slide; the
			// returned value has no effect because dispatchTouchEvent ignores the detector's
			// result.
			if (velocityX > 0) {
				startedAnimation = true;
			}
			
			if (startedAnimation) {
				ViewGroup parent = (ViewGroup) getParent().getParent();
				
				WDTSidebarButton slideButton = (WDTSidebarButton) parent.findViewById(R.id.slideButton);
				if (slideButton!=null) {
					slideButton.slideSidebarContent();
				}
			}
			
       	 return startedAnimation;
	    }
	}
}
