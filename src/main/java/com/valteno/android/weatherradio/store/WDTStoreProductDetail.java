/*
 * Shows an alert badge as a RelativeLayout: a full-size badge image with a count label pinned to
 * the top-right corner. All three constructors call init, which builds both child views in code
 * and adds a touch highlight. Callers set the alert level and count text with
 * setViewWithAlertLevelAndCount, attach a click handler that goes to the image, and can store a
 * sidebar row index on the view for their own use.
 */
package com.valteno.android.weatherradio.store;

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

public class WDTStoreProductDetail extends RelativeLayout {
	TextView mTextView;
	ImageView mImageView;
	private int mSidebarRecordPosition;
	
	  public WDTStoreProductDetail(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	       
	    	init();
	    }

	    public WDTStoreProductDetail(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        
	    	init();
	    }

	    public WDTStoreProductDetail(Context context) {
	        super(context);
	        
	    	init();
	    }
	    
	    /**
	     * The image is added before the text, so the count label is drawn on top of the badge.
	     */
	    private void init()
	    {
	    	RelativeLayout.LayoutParams lpIb = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    	
            mImageView = new ImageView(getContext());
            mImageView.setLayoutParams(lpIb);
            // Clears both the drawable and the color so that only the badge image shows.
            mImageView.setBackgroundResource(0);
            mImageView.setBackgroundColor(0);
            mImageView.setImageResource(R.drawable.alert_badge_yellow);

			RelativeLayout.LayoutParams lpTv = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpTv.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			lpTv.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			// Margins are in raw pixels: 8 from the top and 12 from the right.
			lpTv.setMargins(0, 8, 12, 0);
            
            mTextView = new TextView(getContext());
            mTextView.setLayoutParams(lpTv);
            mTextView.setTextColor(Color.WHITE);
            mTextView.setTextSize(14);
            mTextView.setGravity(Gravity.RIGHT);
            
         // Setup touch listener on image/button element
            mImageView.setOnTouchListener(new OnTouchListener() {           
   				@Override
   				public boolean onTouch(View inImageButtonView, MotionEvent inEvent) {

   					// ACTION_DOWN highlights this container's background, and ACTION_UP or
   					// ACTION_CANCEL clears it. Returning false lets the image still handle the
   					// event as a click.
   					switch (inEvent.getAction()) {
   				        case MotionEvent.ACTION_DOWN:
   				        	setBackgroundResource(R.color.sidebar_row_background_highlight_color);                  
   				            break;               
   				        case MotionEvent.ACTION_UP:
   				        case MotionEvent.ACTION_CANCEL:
   				        	setBackgroundResource(android.R.color.transparent);                 
   				        	break;
   				        default:
   				            break;
   				    }
   					
   					return false;
   				}
    		});
            
            addView(mImageView);
            addView(mTextView);
	    }
	    
	    public void setViewWithAlertLevelAndCount(int inLocationAlertType, String inAlertCounts) 
		{
			// Alert level 0 means no alert
			setVisibility(inLocationAlertType == 0 ? View.GONE : View.VISIBLE);
			
			// Only levels 1 to 3 change the badge (yellow, orange, red). Any other nonzero level
			// keeps the previous image, which starts as yellow from init.
			switch(inLocationAlertType)
        	{
	        	case 1:
	        		mImageView.setImageResource(R.drawable.alert_badge_yellow);
	        		break;
	        	case 2:
	        		mImageView.setImageResource(R.drawable.alert_badge_orange);
	        		break;
	        	case 3:
	        		mImageView.setImageResource(R.drawable.alert_badge_red);
	        		break;
        	}
			
			mTextView.setText(inAlertCounts);
    	}
	    
	    /**
	     * Clicks go to the image view, so the touch highlight and the click handler both respond
	     * to the same child.
	     */
	    @Override
	    public void setOnClickListener(View.OnClickListener inOnClickListener)
	    {
	    	mImageView.setOnClickListener(inOnClickListener);
	    }
	    
	    /**
	     * The view only stores this index for the caller and does not use it itself.
	     */
	    public void setSidebarRecordPosition(int inPosition) 
		{
			mSidebarRecordPosition = inPosition;
		}

		public int getSidebarRecordPosition() 
		{
			return mSidebarRecordPosition;
		} 
}
