/*
 * Hosts the overlay list (child weatherOverlaysList) in a panel that slides vertically by its
 * layout height. setProductId must run before clicks are handled, because it refreshes the list,
 * checks the current product and only then attaches this panel as the list's click listener. A row
 * click toggles the panel and sends the chosen product's id and layerName to the
 * WDTOnOverlayChangedListener, if one is set. formatForOverlay looks up a layerName by product id
 * in the same list.
 */
package com.valteno.android.weatherradio.map;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.gui.listAdapters.WDTSectionedListAdapter;
import com.valteno.android.common.maps.WDTOnOverlayChangedListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class WDTWeatherOverlaysPanel extends LinearLayout implements AdapterView.OnItemClickListener {
	/**
	 * Milliseconds for both the open and the close slide. The styled attribute at index 0 can
	 * override it, and when that attribute is absent the 250 default is kept.
	 */
	private int mAnimationDuration = 250;
	private boolean mIsOpen = false;
	private WDTOnOverlayChangedListener mOverlayChangedListener = null;
	
	public WDTWeatherOverlaysPanel(Context inContext, AttributeSet inAttrs) {
		super(inContext,inAttrs);
		
		TypedArray typedAttrs = inContext.obtainStyledAttributes(inAttrs, R.styleable.WDTWeatherOverlaysPanel,0,0);
		this.mAnimationDuration = typedAttrs.getInt(0, this.mAnimationDuration);
		// recycle returns the TypedArray to the framework pool. The array must not be read after
		// this call.
		typedAttrs.recycle();
	}
	
	public void setProductId(Context inContext, String inProductId) {
		WDTWeatherOverlaysListView list = (WDTWeatherOverlaysListView)findViewById(R.id.weatherOverlaysList);
		// refresh installs a new adapter, so the checked row has to be set after it and not
		// before.
		list.refresh(inContext);
		list.setCheckedItem(inProductId);
		list.setOnItemClickListener(this);
	}
	
	/**
	 * Returns "%s" when no product id equals inOverlayName. Otherwise it returns the first
	 * matching product's "layerName" value, which is null if that key is missing.
	 */
	public String formatForOverlay(String inOverlayName) {
		WDTWeatherOverlaysListView list = (WDTWeatherOverlaysListView)findViewById(R.id.weatherOverlaysList);
		ArrayList<Object> overlayProducts = list.getOverlayProducts();
		@SuppressWarnings("unchecked")
		Iterator<Object> productIter = overlayProducts.iterator();
		String overlayFormat = "%s";

		boolean found = false;
		while(!found && productIter.hasNext()) {
			@SuppressWarnings("unchecked")
			LinkedHashMap<String,Object> productEntry = (LinkedHashMap<String, Object>)productIter.next();
			String productCode = (String)productEntry.get("id");
			found = productCode.equals(inOverlayName);
			if(found)
				overlayFormat = (String)productEntry.get("layerName");
		}
		
		return overlayFormat;
	}

	
	// setters
	public void setOnOverlayChangedListener(WDTOnOverlayChangedListener inListener) {
		this.mOverlayChangedListener = inListener;
	}
	
	// getters
	public boolean isOpen() {
		return this.mIsOpen;
	}
	
	public void toggle() {
		TranslateAnimation anim;
		// The flag flips before the animation starts, so isOpen already reports the target state
		// while the panel is still sliding.
		this.mIsOpen = !this.mIsOpen;
		
		if(mIsOpen) { // Open panel
			this.setVisibility(View.VISIBLE);
			// Opening starts the panel shifted down by its layout height and slides it to its
			// resting place; for example, a height of 300 moves it from +300 to 0.
			anim = new TranslateAnimation(0.0f, 0.0f, this.getLayoutParams().height, 0.0f);
		} else { // Close panel
			anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, this.getLayoutParams().height);
			// A TranslateAnimation does not keep its end position. Without setting the view GONE
			// when the animation ends, the closed panel would reappear at its resting place.
			anim.setAnimationListener(this.mCollapseListener);
		}
		
		anim.setDuration(this.mAnimationDuration);
		anim.setInterpolator(new AccelerateInterpolator(1.0f));
		this.startAnimation(anim);
	}
	
	Animation.AnimationListener mCollapseListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation inAnimation) {}
		public void onAnimationEnd(Animation inAnimation) {
			setVisibility(View.GONE);
		}
		public void onAnimationRepeat(Animation inAnimation) {}
	};

	@Override
	public void onItemClick(AdapterView<?> inAdapterView, View inView,
			int inPosition, long inId) {
		// The panel toggles on every click before the listener is told, so picking a row while the
		// panel is open closes it.
		this.toggle();
		
		if(this.mOverlayChangedListener != null) {
			WDTWeatherOverlaysListView list = (WDTWeatherOverlaysListView)findViewById(R.id.weatherOverlaysList);
			ArrayList<Object> overlayProducts = list.getOverlayProducts();
			// Each category's header row takes a position, so only the product rows up to this one
			// are counted.
			WDTSectionedListAdapter adapter = (WDTSectionedListAdapter)list.getAdapter();
			// Starting at -1 turns the count of enabled rows up to and including inPosition into a
			// zero-based index. For example, if rows 1, 2 and 4 are enabled and inPosition is 4,
			// productIndex ends at 2, the third entry in overlayProducts.
			int productIndex = -1;
			for(int position = 0; position <= inPosition; position++) {
				if(adapter.isEnabled(position))
					productIndex++;
			}
			@SuppressWarnings("unchecked")
			LinkedHashMap<String,Object> productEntry = (LinkedHashMap<String, Object>)overlayProducts.get(productIndex);
			String productId = (String)productEntry.get("id");
			String paramsFormat = (String)productEntry.get("layerName");
			// An empty style is passed on every click; the product dictionary supplies only the id
			// and the layer format.
			String layerStyle = "";
			this.mOverlayChangedListener.onOverlayChanged(productId, paramsFormat, layerStyle);
		}
	}
}
