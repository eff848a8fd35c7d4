/*
 * Adapts a SimpleAdapter so each row view it builds gets its list position as its view id and one
 * shared click listener, which can then tell which row was tapped.
 */
package com.valteno.android.weatherradio.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class WDTListOnClickAdapter extends SimpleAdapter {
	View.OnClickListener mOnClickListener;
	
	public WDTListOnClickAdapter(Context inContext,
			List<? extends Map<String, ?>> inData,
			int inResource, String[] inFrom, int[] inTo) {
		super(inContext, inData, inResource, inFrom, inTo);		
	}
	public void setViewOnClickListener(View.OnClickListener inListener) {
		mOnClickListener =inListener;
	}
	
	public View getView(int inPosition, View inConvertView, ViewGroup inParent) {
		View view = super.getView(inPosition, inConvertView, inParent);
		
		// Recycled views are re-stamped on every bind, so the id always matches the row's current
		// position.
		view.setId(inPosition);
		view.setOnClickListener(mOnClickListener);
				
		return view;
	}
}
