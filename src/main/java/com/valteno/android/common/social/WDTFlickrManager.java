/*
 * Finds one Flickr photo for the given tags and shows it in an ImageView, using two chained
 * requests. searchForImage asks the search API for one result in JSONP form, strips the wrapper
 * and passes the "photos" object to downloadImage. downloadImage builds the static image address
 * from the first photo's farm, server, id and secret, downloads it with caching on and sets the
 * decoded bitmap on the view. Failures, non-OK responses and JSON errors are ignored, so the view
 * keeps its current image.
 */
package com.valteno.android.common.social;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.valteno.android.common.networking.WDTUrl;
import com.valteno.android.common.utils.WDTBitmapUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WDTFlickrManager {
	
	/**
	 * Created lazily by the first getInstance call.
	 */
	private static WDTFlickrManager sManager;
	
	/** Listeners **/
	
	public static interface WDTFlickrListener {
	}
	
	
	/** Constructors & Instance Methods **/
	private WDTFlickrManager() {
	}
	
	public static WDTFlickrManager getInstance() {
		if (sManager == null) {
			sManager = new WDTFlickrManager();
		}
		
		return sManager;
	}
	
	private void downloadImage(JSONObject inPhotosJson, final ImageView inReceptacle) {
		WDTUrl.WDTUrlCallback onComplete = new WDTUrl.WDTUrlCallback() {
			@Override
			public void onSuccess(WDTUrl inUrl, byte[] inData) {
				// The bitmap is set only for an OK response with a body that decodes to a bitmap.
				final boolean shouldUseImage = (inUrl.getResponseCode() == WDTUrl.HTTP_OK && inData != null);
				
				if (shouldUseImage) {
					Bitmap bitmap = WDTBitmapUtils.decodeByteArray(inData, 0, inData.length);
					
					if (bitmap != null) {
						inReceptacle.setImageBitmap(bitmap);
					}
				}
			}
			
			@Override
			public void onFailure(WDTUrl inUrl) {
			}
		};
		
		try {
			final JSONArray photoArray = inPhotosJson.getJSONArray("photo");
			if (photoArray != null && photoArray.length() > 0) {
				final JSONObject photoObj = photoArray.getJSONObject(0);
				
				if (photoObj != null) {
					// The four fields fill the address pattern in order; farm 5, server "1234", id
					// "987" and secret "abc" give host farm5 and path "1234/987_abc.jpg".
					final int farm = photoObj.getInt("farm");
					final String server = photoObj.getString("server");
					final String id = photoObj.getString("id");
					final String secret = photoObj.getString("secret");
					final String imageDownloadUrlString = "http://farm%d.staticflickr.com/%s/%s_%s.jpg";
					
					final String downloadString = String.format(imageDownloadUrlString, farm, server, id, secret);
					
					WDTUrl imageDownloadUrl = new WDTUrl("GET", downloadString);
					imageDownloadUrl.setUseCaches(true);
					
					imageDownloadUrl.request(onComplete);
				}
			}
		} catch (JSONException e) {
		}
	}
	
	public void searchForImage(String inTags, final ImageView inReceptacle) {
		
		WDTUrl.WDTUrlCallback onComplete = new WDTUrl.WDTUrlCallback() {
			@Override
			public void onSuccess(WDTUrl inUrl, byte[] inData) {
				final boolean shouldParseResult = (inUrl.getResponseCode() == WDTUrl.HTTP_OK && inData != null);
				
				if (shouldParseResult) {
					// Strip the JSONP wrapper "jsonFlickrApi(...)"
					String jsonString = new String(inData);
					// Removing the prefix and then the last character turns jsonFlickrApi({...})
					// into {...}, which JSONObject can parse.
					jsonString = jsonString.replace("jsonFlickrApi(", "");
					jsonString = jsonString.substring(0, jsonString.length() - 1);
					
					try {
						JSONObject dictionary = new JSONObject(jsonString);
						
						if (dictionary != null) {
							final JSONObject photos = dictionary.getJSONObject("photos");
							
							if (photos != null) {
								downloadImage(photos, inReceptacle);
							}
						}
					} catch (JSONException e) {
					}
				}
			}
			
			@Override
			public void onFailure(WDTUrl inUrl) {
			}
		};
		
		// The tags are URL-encoded, and per_page=1 asks for only one photo.
		final String searchUrlString = "http://api.flickr.com/services/rest/?method=flickr.photos.search&per_page=1&format=json&tags=" + Uri.encode(inTags) + "&api_key=YOUR_FLICKR_API_KEY";
		
		WDTUrl searchUrl = new WDTUrl("GET", searchUrlString);
		searchUrl.request(onComplete);
	}
}
