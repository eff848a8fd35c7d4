package com.valteno.android.weatherradio.tiles;

import com.valteno.android.common.utils.WDTStringUtils;

import java.util.ArrayList;

/**
 * A simple tile request object that holds all of the properties
 * for a particular request. Requests are held in the job queue
 * prior to executing, so they are compared by value to tell which
 * queued requests are still wanted.
 */
public class WDTTileRequest {

	private int mX;
	private int mY;
	private int mZoom;
	private String mLayerNames;
	private String mLayerStyles;
	private String mTimeStamps;
	private String mUrl = null;
	
	public WDTTileRequest(int inX,
						  int inY,
						  int inZoom,
						  String inLayerNames,
						  String inLayerStyles,
						  String inFrameTimeStamps) {
		
		mX = inX;
		mY = inY;
		mZoom = inZoom;
		mLayerNames = inLayerNames;
		mLayerStyles = inLayerStyles;
		mTimeStamps = inFrameTimeStamps;
		
		// URL is built once. Later changes would need another makeUrl call.
		makeUrl();
	}
	
	public WDTTileRequest(int inX,
			  int inY,
			  int inZoom,
			  String inLayerNames,
			  String inLayerStyles,
			  ArrayList<String> inFrameTimeStamps) {

		mX = inX;
		mY = inY;
		mZoom = inZoom;
		mLayerNames = inLayerNames;
		mLayerStyles = inLayerStyles;
		mTimeStamps = WDTStringUtils.arrayListToDelimitedString(inFrameTimeStamps, ",");
		
		makeUrl();
	}

	/**
	 * Creates the URL to call from the available class data
	 */
	public void makeUrl() {

		/** Optionally create the styles parameter. */
		String styleParm;
		if(WDTStringUtils.isValid(mLayerStyles))
			styleParm = String.format("&STYLES=%s", mLayerStyles);
		else
			styleParm = "";
		
		// One name gives a single product path, and a comma-separated list gives a composite
		// query.
		String[] layers = mLayerNames.split(",");
		
		if(layers.length == 1) {
    		
    		/** Single layer product. */
			final String urlFormat = "http://tiles.weather-service.example/swarmweb/tile/%s/%s/%d/%d/%d.png";
    		mUrl = String.format(urlFormat,
    							 mLayerNames,
    							 mTimeStamps,
    							 mZoom,
    							 mX,
    							 mY,
    						     styleParm);
    	}
    	else {
    		
    		/** Composite layer product. */
			final String urlFormat = "http://tiles.weather-service.example/swarmweb/comptile/%d/%d/%d.png?LAYERS=%s&TIMES=%s%s";
    		// For zoom 7, x 3, y 5, layers "a,b", times "t1,t2" and no styles, this gives
    		// ".../comptile/7/3/5.png?LAYERS=a,b&TIMES=t1,t2".
    		mUrl  = String.format(urlFormat,
							 mZoom,
							 mX,
							 mY,
							 mLayerNames,
							 mTimeStamps,
							 styleParm);
    	}
	}
	
	/**
	 * Getters
	 */
	public int getX() {

		return mX;
	}
	
	public int getY() {

		return mY;
	}
	
	public int getZoom() {

		return mZoom;
	}
	
	public String getLayerName() {

		return mLayerNames;
	}
	
	public String getUrl() {
		
		return mUrl;
	}
	
	public String getTimeStamps() {

		return mTimeStamps;
	}
	
	/**
	 * Check if another object is the same as this one by equating location of map tile, layer names and layer styles.
	 * @param obj
	 */
	@Override
	public boolean equals(final Object obj) {
		
		// Equality ignores time stamps and URL. Two requests for the same tile at different frame
		// times compare equal, and the queue pruning and duplicate checks rely on this.
		boolean retVal = false;
		
		if(this == obj) {
			retVal = true;
		}
		else if(!(obj instanceof WDTTileRequest)) {
			retVal = false;
		}
		else if(mLayerStyles != null) {
		
			final WDTTileRequest other = (WDTTileRequest)obj;
			retVal = mX == other.mX
				  && mY == other.mY
				  && mZoom == other.mZoom
				  && mLayerNames.equals(other.mLayerNames)
				  && mLayerStyles.equals(other.mLayerStyles);
		}
		else {
			
			final WDTTileRequest other = (WDTTileRequest)obj;
			retVal = mX == other.mX
				  && mY == other.mY
				  && mZoom == other.mZoom
				  && mLayerNames.equals(other.mLayerNames)
				  && other.mLayerStyles == null;
		}
		
		return retVal;
	}
}
