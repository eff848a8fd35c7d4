/*
 * A plain view that paints the nav bar drawable as its background and swallows every touch it
 * receives.
 */
package com.valteno.android.weatherradio.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valteno.android.alertworks.R;

public class WDTSidebarBannerBackground extends View {	
	public WDTSidebarBannerBackground(Context inContext, AttributeSet inAttrs) {
		super(inContext, inAttrs);
		init();
	}

	// -------------------------------------------------------------------------

	public WDTSidebarBannerBackground(Context inContext) {
		super(inContext);
		init();
	}

	// -------------------------------------------------------------------------

	private void init() {
		setBackgroundResource(R.drawable.nav_bar);
	}

	// -------------------------------------------------------------------------

	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes each touch, so it never reaches views behind the banner.
		return true;
	}
}
