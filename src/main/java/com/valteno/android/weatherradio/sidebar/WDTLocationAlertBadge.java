/*
 * Draws a small badge holding an alert count or "!" on a pill-shaped background whose colour
 * reflects an alert level. The view measures itself as a fixed square and draws nothing while the
 * count is "0". setNumAlerts and setAlertLevel only store state for the next onDraw; neither
 * triggers a redraw. The sidebar record position is stored for callers and plays no part in
 * drawing.
 */
package com.valteno.android.weatherradio.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.valteno.android.common.utils.WDTDeviceUtils;
import com.valteno.android.common.utils.WDTStringUtils;

public class WDTLocationAlertBadge extends View {
	private Paint mBgPaint;
	private Paint mTextPaint;
	private String mNumAlerts;
	private int mSidebarRecordPosition;
	
	// -------------------------------------------------------------------------

	public WDTLocationAlertBadge(Context inContext) {
		this(inContext, null);
	}

	public WDTLocationAlertBadge(Context inContext, AttributeSet inAttrs) {
		super(inContext, inAttrs);

		setClickable(true);
		setEnabled(true);

		mNumAlerts = "0";
		mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBgPaint.setColor(Color.rgb(175, 175, 175));

		float fontScale = WDTDeviceUtils.getFontScale();
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.rgb(255, 255, 255));
		mTextPaint.setTextSize(14.0f * fontScale);
		mTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setShadowLayer(3.0f, 0.0f, 0.0f, Color.BLACK);
	}

	// -------------------------------------------------------------------------

	@Override
	protected void onMeasure(int inWidthMeasureSpec, int inHeightMeasureSpec) {
		super.onMeasure(inWidthMeasureSpec, inHeightMeasureSpec);

		float density = WDTDeviceUtils.getScreenDensity();
		// Both measure specs are overridden after the super call, so the badge is always a square
		// of 35 density-independent units; at density 2.0 that is 70 by 70 pixels.
		int size = (int) (35 * density);
		setMeasuredDimension(size, size);
	}

	// -------------------------------------------------------------------------
	
	public void setSidebarRecordPosition(int inPosition) {
		mSidebarRecordPosition = inPosition;
	}
	
	// -------------------------------------------------------------------------
	
	public int getSidebarRecordPosition() {
		return mSidebarRecordPosition;
	}
	
	// -------------------------------------------------------------------------
	
	public void setNumAlerts(String inNumAlerts) {
		// inNumAlerts must be non-null, since equals is called on it. "!" is kept as is, a numeric
		// string is stored unchanged, and anything else becomes "0", which hides the badge.
		if (inNumAlerts.equals("!")) {
			mNumAlerts = inNumAlerts;
		} else {
			mNumAlerts = (WDTStringUtils.isNumeric(inNumAlerts)) ? inNumAlerts : "0"; 
		}
	}

	// -------------------------------------------------------------------------

	public void setAlertLevel(int inLevel) {
		// Levels 0 to 3 each select their own fill colour; any other value restores the grey set
		// in the constructor.
		switch (inLevel) {
		case 0:
			mBgPaint.setColor(Color.rgb(0, 0, 0));
			break;
		case 1:
			mBgPaint.setColor(Color.rgb(255, 207, 0));
			break;
		case 2:
			mBgPaint.setColor(Color.rgb(255, 128, 0));
			break;
		case 3:
			mBgPaint.setColor(Color.rgb(186, 59, 36));
			break;
		default:
			mBgPaint.setColor(Color.rgb(175, 175, 175));
			break;
		}
	}

	// -------------------------------------------------------------------------

	@Override
	protected void onDraw(Canvas inCanvas) {
		if (!mNumAlerts.equals("0"))
		{
			int myWidth = getWidth();
			int myHeight = getHeight();
			
			// Integer division happens before the float conversion: at a width of 70, the arc
			// inset is 46 and the bounds inset is 11, so for a height of 70 the shape spans y 11
			// to 59.
			final float kArcInset = myWidth * 2 / 3;
			final float kBoundsInset = myWidth / 6;
			float left = 0;
			float right = (float) myWidth;
			float top = (float) kBoundsInset;
			float bottom = (float) myHeight - kBoundsInset;
			
			RectF leftArcBounds = new RectF(left, top, left + kArcInset, bottom);
			RectF rightArcBounds = new RectF(right - kArcInset, top, right, bottom);
			// The path starts at the bottom of the left oval, sweeps 180 degrees round its left
			// side to the top, then round the right side of the right oval back down; closing it
			// yields a horizontal pill.
			Path path = new Path();
			path.moveTo(left + kArcInset, bottom);
			path.arcTo(leftArcBounds, 90.0f, 180.0f);
			path.arcTo(rightArcBounds, 270.0f, 180.0f);
			path.close();

			inCanvas.drawPath(path, mBgPaint);
			
			Rect textBounds = new Rect();
			mTextPaint.getTextBounds(mNumAlerts, 0, mNumAlerts.length(), textBounds);
			// With centre alignment, x is the middle of the view; adding half the text height to
			// the vertical centre places the baseline so the glyphs sit roughly centred.
			inCanvas.drawText(mNumAlerts, myWidth / 2, (myHeight / 2) + (textBounds.height() / 2), mTextPaint);
		}
	}
}
