/*
 * Abstract toggle-style play button whose subclasses inflate a layout containing a toggle and a
 * spinner image, set drawables, and then call initElements. After that, showPlay, showPause and
 * showProcessingAnimation switch the toggle's background, checked state and spinner animation, and
 * record a status readable through getPlayingStatus.
 */
package com.valteno.android.weatherradio.gui.playButton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.valteno.android.alertworks.R;

public abstract class WDTAudioPlayButton extends LinearLayout {

	private ToggleButton mToggleButton;
	private ImageView mToggleButtonImageView;
	/**
	 * -1 means no spinner drawable, so the processing state keeps the toggle's current background.
	 */
	private int mDrawableResourseAlertSpinnerPlayButton;
	private int mDrawableResourseAlertPauseButton;
	private int mDrawableResourseAlertToggleButtonPlayAlert;
	/**
	 * Starts as PAUSE, the same status showPlay records.
	 */
	private STATUS mStatus = STATUS.PAUSE;
	
	public WDTAudioPlayButton(Context inContext, AttributeSet inAttributeSet) {
		super(inContext, inAttributeSet);
	}

	/**
	 * Requires the subclass to have inflated a layout with playButton and playButtonSpinner and to
	 * have set drawables first. Otherwise findViewById returns null and the next line fails.
	 */
	protected void initElements(){
        mToggleButton = (ToggleButton) findViewById(R.id.playButton);
        mToggleButtonImageView = (ImageView) findViewById(R.id.playButtonSpinner);            
        mToggleButton.setBackgroundDrawable(getResources().getDrawable(mDrawableResourseAlertToggleButtonPlayAlert));
        mToggleButton.setChecked(false);
	}
	
	public void setToggleButtonOnClickListener(View.OnClickListener listener) {
		mToggleButton.setOnClickListener(listener);
	}
	
	public boolean isChecked() {
		return mToggleButton.isChecked();
	}
	
	public void setChecked(boolean inChecked) {
		mToggleButton.setChecked(inChecked);
	}
	
	/**
	 * Called explicitly to override the default drawables
	 * @param inDrawableResourseAlertSpinnerPlayButton
	 * @param inDrawableResourseAlertPauseButton
	 * @param inDrawableResourseAlertToggleButtonPlayAlert
	 */
	public void setDrawables(int inDrawableResourseAlertSpinnerPlayButton, int inDrawableResourseAlertPauseButton, int inDrawableResourseAlertToggleButtonPlayAlert) {
        mDrawableResourseAlertSpinnerPlayButton = inDrawableResourseAlertSpinnerPlayButton;
        mDrawableResourseAlertPauseButton = inDrawableResourseAlertPauseButton;
        mDrawableResourseAlertToggleButtonPlayAlert = inDrawableResourseAlertToggleButtonPlayAlert;
	}
	
	public void setDrawables(int inDrawableResourseAlertPauseButton, int inDrawableResourseAlertToggleButtonPlayAlert) {
        mDrawableResourseAlertSpinnerPlayButton = -1;  //indicate that we have no default spinner
        mDrawableResourseAlertPauseButton = inDrawableResourseAlertPauseButton;
        mDrawableResourseAlertToggleButtonPlayAlert = inDrawableResourseAlertToggleButtonPlayAlert;	    
	}
    
    /**
     * The status guard keeps repeated binds, such as list refreshes, from restarting the
     * animation. The spinner turns from 0 to 360 degrees about its centre every 5000 ms, and a
     * repeat count of -1 (INFINITE) makes it run until cleared.
     */
    public void showProcessingAnimation() {
    	if (mStatus != STATUS.PROCESSING) {
    		if (mDrawableResourseAlertSpinnerPlayButton != -1 ) {
    			mToggleButton.setBackgroundDrawable(getResources().getDrawable(mDrawableResourseAlertSpinnerPlayButton));
    		}
	        RotateAnimation mAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	        mAnimation.setDuration(5000);
	        mAnimation.setRepeatCount(-1);
	        mAnimation.setInterpolator(new LinearInterpolator());
	        mAnimation.setRepeatMode(Animation.RESTART);
	    	mToggleButtonImageView.setVisibility(View.VISIBLE);
	    	mToggleButtonImageView.setAnimation(mAnimation);
	    	mAnimation.start();
	    	mStatus = STATUS.PROCESSING;
    	}
    }

    /**
     * Shows the pause drawable and checks the toggle but records STATUS.PLAY, so getPlayingStatus
     * returns PLAY while pause is displayed. Before initElements, only the status changes.
     */
    public void showPause() {
        if (mToggleButtonImageView != null) {
            mToggleButtonImageView.setAnimation(null);
    	    mToggleButtonImageView.setVisibility(View.INVISIBLE);
            mToggleButton.setBackgroundDrawable(getResources().getDrawable(mDrawableResourseAlertPauseButton));
            mToggleButton.setChecked(true);
        }
	    mStatus = STATUS.PLAY;
    }

    /**
     * Clears the spinner animation and restores the play drawable but leaves the spinner's
     * visibility unchanged. It records PAUSE even if initElements has not run.
     */
    public void showPlay() {
    	if (mToggleButtonImageView != null) {
    		mToggleButtonImageView.setAnimation(null);
    		mToggleButton.setBackgroundDrawable(getResources().getDrawable(mDrawableResourseAlertToggleButtonPlayAlert));
    		mToggleButton.setChecked(false);
    	}
		mStatus = STATUS.PAUSE;
    }
    
    public enum STATUS {
        PLAY, PAUSE, PROCESSING
    }

    public STATUS getPlayingStatus() {
		return mStatus;
	}

}
