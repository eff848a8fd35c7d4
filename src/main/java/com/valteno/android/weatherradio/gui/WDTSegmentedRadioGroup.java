/*
 * Subclass of RadioGroup that adds no behavior of its own: both constructors and onFinishInflate
 * pass straight through to RadioGroup.
 */
package com.valteno.android.weatherradio.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class WDTSegmentedRadioGroup extends RadioGroup {
	public WDTSegmentedRadioGroup(Context inContext) {
		super(inContext);
	}
	
	public WDTSegmentedRadioGroup(Context inContext, AttributeSet inAttrs) {
		super(inContext, inAttrs);
	}
	
	protected void onFinishInflate(){
		super.onFinishInflate();
	}

}
