/*
 * Image button for the right side of a navigation bar that swaps its background between pressed
 * and normal drawables while touched. Every constructor installs the same touch listener. The
 * listener returns false, so standard click handling still runs after the background change.
 */
package com.valteno.android.weatherradio.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.valteno.android.alertworks.R;

public class WDTNavigationBarRightImageButton extends ImageButton {
	
	
	public WDTNavigationBarRightImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTouchBehavior();
	}
	
	public WDTNavigationBarRightImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTouchBehavior();
	}
	
	public WDTNavigationBarRightImageButton(Context context) {
		super(context);
		setTouchBehavior();
	}
	
	

	/**
	 * ACTION_DOWN shows the pressed drawable, and ACTION_UP or ACTION_CANCEL restores the normal
	 * one, so a cancelled gesture also resets it. Moves leave the background as it is. The cast
	 * holds because ImageButton extends ImageView.
	 */
	private void  setTouchBehavior() {
		setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View inImageButtonView, MotionEvent inEvent) {
                if (inEvent.getAction() == MotionEvent.ACTION_DOWN)
                {
                    ((ImageView) inImageButtonView)
                            .setBackgroundResource(R.drawable.navbar_button_right_pressed);
                }
                if (inEvent.getAction() == MotionEvent.ACTION_UP
                        || inEvent.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    ((ImageView) inImageButtonView)
                            .setBackgroundResource(R.drawable.navbar_button_right_normal);
                }
                return false; // false so onClick is automatically triggered.
            }
        });
	}
	
	/**
	 * Only delegates to ImageButton drawing; no custom painting is added.
	 */
	protected void onDraw(Canvas inCanvas) {	
		super.onDraw(inCanvas);
	}
}
