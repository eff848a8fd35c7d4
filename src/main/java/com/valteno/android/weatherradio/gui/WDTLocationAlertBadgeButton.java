/*
 * Badge view for a location's alert state, built entirely in code: a full-size image showing a
 * colored badge, with a count label pinned to its top-right corner. Touching the image tints this
 * layout's background until the touch ends. Clicks set through setOnClickListener go to the image
 * rather than the layout. Callers update the badge with setViewWithAlertLevelAndCount and can
 * store a sidebar row position on it to identify the source of a click.
 */
package com.valteno.android.weatherradio.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteno.android.alertworks.R;

public class WDTLocationAlertBadgeButton extends RelativeLayout {

	ImageView mImageView;
	TextView mTextView;
	private int mSidebarRecordPosition;
	
	public WDTLocationAlertBadgeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public WDTLocationAlertBadgeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public WDTLocationAlertBadgeButton(Context context) {
		super(context);
		init();
	}
	
	private void init() {		
		//add alert badge with counts
        
        //set image button
        RelativeLayout.LayoutParams lpIb = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mImageView = new ImageView(getContext());
        mImageView.setLayoutParams(lpIb);
        mImageView.setBackgroundResource(0);
        mImageView.setBackgroundColor(0);
        mImageView.setImageResource(R.drawable.alert_badge_yellow);
        
    	//set text label
        RelativeLayout.LayoutParams lpTv = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A value of -1 is RelativeLayout.TRUE, which turns on the parent-top and parent-right
        // alignment.
        lpTv.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        lpTv.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        // Margins are raw pixels, not dp, so the inset's apparent size changes with screen
        // density.
        lpTv.setMargins(0,8,12,0);
        
        mTextView = new TextView(getContext());
        mTextView.setLayoutParams(lpTv);
    	mTextView.setTextColor(Color.WHITE);
    	mTextView.setTextSize(14);
    	mTextView.setGravity(Gravity.RIGHT);
    	
    	// Changes the background of the enclosing layout, not the image, so the highlight shows
    	// behind the badge.
    	mImageView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View inImageButtonView, MotionEvent inEvent) {
				
				switch (inEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					WDTLocationAlertBadgeButton.this.setBackgroundResource(R.color.sidebar_row_background_highlight_color);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					WDTLocationAlertBadgeButton.this.setBackgroundResource(android.R.color.transparent);
					
				default:
					break;
				}
				return false;  //false so onClick is automatically triggered.
			}
		});
    	
    	addView(mImageView);
    	addView(mTextView);		
	}		
		
	public void setViewWithAlertLevelAndCount(int inLocationAlertType, String inAlertCounts) {
		// Type 0 hides the whole badge; 1, 2 and 3 select yellow, orange and red. Any other value
		// keeps the previous image, yellow at first, and still shows the view.
		int visibility = (inLocationAlertType == 0) ? GONE:VISIBLE;
		this.setVisibility(visibility);
		
		switch (inLocationAlertType) {
		
		case 1: mImageView.setImageResource(R.drawable.alert_badge_yellow);
			break;
		case 2: mImageView.setImageResource(R.drawable.alert_badge_orange);
			break;
		case 3: mImageView.setImageResource(R.drawable.alert_badge_red);
			break;
		}
		mTextView.setText(inAlertCounts);
	}
	
	/**
	 * The image view fills the layout and owns the touch listener, so clicks are attached to it;
	 * the layout's own click listener is never set here.
	 */
	public void setOnClickListener (View.OnClickListener inOnClickListener) {
		mImageView.setOnClickListener(inOnClickListener);
	}
	
	public void setSidebarRecordPosition(int inPosition) {
		mSidebarRecordPosition = inPosition;
		
	}
	
	public int getSidebarRecordPosition() {
		return mSidebarRecordPosition;
	}
}
