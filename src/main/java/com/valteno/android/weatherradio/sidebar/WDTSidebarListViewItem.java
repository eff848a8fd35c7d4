/*
 * A sidebar row layout that forces its measured width to WDTSidebarButton.SIDEBAR_WIDTH and keeps
 * the height given by the parent. After the normal layout pass, it moves the alert badge so the
 * badge's right edge sits at that width.
 */
package com.valteno.android.weatherradio.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valteno.android.alertworks.R;

public final class WDTSidebarListViewItem extends RelativeLayout {

	public WDTSidebarListViewItem(Context inContext) {
		super(inContext);
	}
	
	public WDTSidebarListViewItem(Context inContext, AttributeSet inAttrs) {
		super(inContext, inAttrs);
	}
	
	public WDTSidebarListViewItem(Context inContext, AttributeSet inAttrs, int inDefStyle) {
		super(inContext, inAttrs, inDefStyle);
	}
	
	/**
	 * super.onMeasure runs first so the children are measured; then the row's own size is
	 * replaced, taking the height from the spec size whatever its mode.
	 */
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set width to WDTSidebarButton.SIDEBAR_WIDTH, height to match the parent.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        int width = (int)WDTSidebarButton.SIDEBAR_WIDTH;
        int height = MeasureSpec.getSize(heightMeasureSpec);
        
        setMeasuredDimension(width, height);
    }
	
	/**
	 * Only the badge's horizontal position is changed; its width, top and bottom are kept. The
	 * layout must contain a view with id alertBadge.
	 */
	@Override
	public void onLayout(boolean inChanged, int inLeft, int inTop, int inRight, int inBottom) {
		super.onLayout(inChanged, inLeft, inTop, inRight, inBottom);

		int sidebarWidth = (int)WDTSidebarButton.SIDEBAR_WIDTH;
		int right = 0 + sidebarWidth;
		View badge = findViewById(R.id.alertBadge);
		badge.layout(right - badge.getWidth(),
					 badge.getTop(),
	                 right,
	                 badge.getBottom());
	}
}
