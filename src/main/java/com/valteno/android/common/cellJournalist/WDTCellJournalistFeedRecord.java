/*
 * Holds the fields of one Atom feed entry as plain strings, filled one setter at a time while a
 * feed is parsed. copy() takes a snapshot of the current values, and reset() clears every field so
 * one instance can be reused for each entry in turn. getPublishedDateInReadableFormat turns the
 * stored published timestamp into a display string for the default locale.
 */
package com.valteno.android.common.cellJournalist;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WDTCellJournalistFeedRecord {
	private String mTitle;
	private String mPublishedDate;
	private String mUpdatedDate;
	private String mAuthorName;
	private String mAuthorUrlString;
	private String mImagePrimaryUrlString;
	private String mImageThumbnailUrlString;
	private String mImageOriginalUrlString;
	private String mVideoUrlString;
	
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String inVal) {
		mTitle = inVal;
	}
	
	public String getPublishedDate() {
		return mPublishedDate;
	}
	public void setPublishedDate(String inVal) {
		mPublishedDate = inVal;
	}
	
	public String getUpdatedDate() {
		return mUpdatedDate;
	}
	public void setUpdatedDate(String inVal) {
		mUpdatedDate = inVal;
	}
	
	public String getAuthorName() {
		return mAuthorName;
	}
	public void setAuthorName(String inVal) {
		mAuthorName = inVal;
	}
	
	public String getAuthorUrlString() {
		return mAuthorUrlString;
	}
	
	public void setAuthorUrlString(String inVal) {
		mAuthorUrlString = inVal;
	}
	
	public String getImagePrimaryUrlString() {
		return mImagePrimaryUrlString;
	}
	public void setImagePrimaryUrlString(String inVal) {
		mImagePrimaryUrlString = inVal;
	}

	public String getImageThumbnailUrlString() {
		return mImageThumbnailUrlString;
	}
	public void setImageThumbnailUrlString(String inVal) {
		mImageThumbnailUrlString = inVal;
	}
	
	public String getImageOriginalUrlString() {
		return mImageOriginalUrlString;
	}
	public void setImageOriginalUrlString(String inVal) {
		mImageOriginalUrlString = inVal;
	}
	
	public String getVideoUrlString() {
		return mVideoUrlString;
	}
	
	public void setVideoUrlString(String inVal) {
		mVideoUrlString = inVal;
	}
	
	/**
	 * Returns null if no published date is set or if it cannot be parsed; a parse failure prints a
	 * stack trace instead of throwing.
	 */
	public String getPublishedDateInReadableFormat() {
		String returnStr = null;
		if (mPublishedDate == null) {
			return returnStr;
		}
		
		try {
			// DateFormat.parse(String) reads only from the start of the text, so trailing parts
			// are ignored: "2013-04-05T14:03:09Z" becomes 14:03:09 on 5 April 2013 in the default
			// time zone, with the "Z" dropped.
			SimpleDateFormat formatter = new SimpleDateFormat("y-M-dd'T'H:m:s");
			Date date = formatter.parse(mPublishedDate);
			// Uses the default locale and time zone of the device, so the same stored value can
			// display differently across devices.
			returnStr = date.toLocaleString();
		}
		catch(ParseException e) {
			e.printStackTrace();
		}
		
		return returnStr;
	}
	
	/**
	 * Every field is an immutable String, so calling reset() or a setter on this instance later
	 * leaves the copy unchanged; the parser relies on this when it reuses one scratch record.
	 */
	public WDTCellJournalistFeedRecord copy() {
		WDTCellJournalistFeedRecord copy = new WDTCellJournalistFeedRecord();
		copy.setTitle(this.mTitle);
		copy.setPublishedDate(this.mPublishedDate);
		copy.setUpdatedDate(this.mUpdatedDate);
		copy.setAuthorName(this.mAuthorName);
		copy.setAuthorUrlString(this.mAuthorUrlString);
		copy.setImagePrimaryUrlString(this.mImagePrimaryUrlString);
		copy.setImageThumbnailUrlString(this.mImageThumbnailUrlString);
		copy.setImageOriginalUrlString(this.mImageOriginalUrlString);
		copy.setVideoUrlString(this.mVideoUrlString);
		
		return copy;
	}
	
	/**
	 * Clears all fields so that a value missing from the next entry stays null instead of carrying
	 * over from the previous one.
	 */
	public void reset() {
		mTitle = null;
		mPublishedDate = null;
		mUpdatedDate = null;
		mAuthorName = null;
		mAuthorUrlString = null;
		mImagePrimaryUrlString = null;
		mImageThumbnailUrlString = null;
		mImageOriginalUrlString = null;
		mVideoUrlString = null;
	}
}
