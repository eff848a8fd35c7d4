package com.valteno.android.weatherradio.branding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.extras.WDTMediaBranding;
import com.valteno.android.common.prefs.WDTPrefs;

/**
 * The WDTMediaVideoBranding class customizes WDTMediaBranding to serve images for the media video 
 * section.
 */
public final class WDTMediaVideoBranding extends WDTMediaBranding {
	
	/**
	 * Video branding image size, 640 by 360, a 16:9 ratio.
	 */
	public static final int WIDTH = 640;
	public static final int HEIGHT = 360;
	
	public WDTMediaVideoBranding(Context inContext) {
		super(inContext);
        
        privateInit(inContext);
	}



	// PUBLIC METHODS
	
	public WDTMediaVideoBranding(Context inContext, AttributeSet inAttrs) {
		super(inContext, inAttrs);

        privateInit(inContext);
	}
	
	public WDTMediaVideoBranding(Context inContext, AttributeSet inAttrs, int inDefStyle) {
		super(inContext, inAttrs, inDefStyle);
		
        privateInit(inContext);
	}



	// PRIVATE METHODS
	
	/**
	 * Initialize the branding view
	 * 
	 * @param inContext app activity context
	 */
	private void privateInit(Context inContext) {

	}



	// SUB CLASS OVERRIDES

	@Override
	protected String urlStringForBrandingImage() {

        String packageName = WDTBaseApplication.getInstance().getPackageName();
		String stationId = WDTPrefs.stringForKey("MEDIA_STATION_ID");
		
		String imgUrl = String.format(
				"http://content.brandhost.example/clients/BRAND/%s/%s/%s_%s.png", 
				packageName,
				stationId,
				stationId,
				"brand2@2x"
			);
		
		return imgUrl;
	}
	
	/**
	 * Kept distinct from the alerts and sidebar keys so each branding keeps its own update date.
	 */
	@Override
	protected String getUpdateDefaultsKey() {
		// Updated date
		return "brandingMediaVideosLastUpdate";
	}
	
	@Override
	protected int getDefaultImageResource() {
		// Default branding image
		return R.drawable.temp_provider_logo;
	}
	
	@Override
	protected String getDefaultImageAssetName() {
		// Default branding image asset location
		return "brand2.png";
	}
		
	// DISABLE TOUCH EVENTS
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) { 
	    // Returning true without calling super consumes every touch before this view or its
	    // children handle it, so the video branding never reacts to taps.
	    return true; 
	}

}
