/*
 * A LinearLayout that can block all touch input to itself and its children. While mSidebarEnabled
 * is false, which is its initial value, dispatchTouchEvent reports every event as handled without
 * passing it on. WDTSidebarButton and WDTSidebarAnimation switch this flag as the sidebar opens
 * and closes.
 */
package com.valteno.android.weatherradio.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

// ------------------------------------------------------------------------------------------------

public final class WDTSidebar extends LinearLayout {
	boolean mSidebarEnabled;
	
	// -------------------------------------------------------------------------
	
	public WDTSidebar(Context inContext) {
		super(inContext);
	}
	
	// -------------------------------------------------------------------------
	
	public WDTSidebar(Context inContext, AttributeSet inAttrs) {
		super(inContext, inAttrs);
	}
	
	// -------------------------------------------------------------------------
	
	public void setSidebarEnabled(boolean inEnabled) {
		mSidebarEnabled = inEnabled;
	}
	
	// -------------------------------------------------------------------------
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return (mSidebarEnabled) ? super.dispatchTouchEvent(event) : true;
	}
}
