/*
 * Mutable value holding one RSS item's title, link, description, date, media URLs and optional
 * animation info, together with the XML names the parser matches. The parser fills one instance
 * field by field, snapshots it with copy() and clears it with reset(); the snapshots are what
 * listeners receive. Records travel between components as Parcelables, with the date carried as
 * its formatted string and parsed back on the other side.
 */
package com.valteno.android.common.rss;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class WDTRSSFeedRecord implements Comparable<WDTRSSFeedRecord>, Parcelable {	
	// RSS feed XML tag names
	static final String ITEM = "item";
	static final String TITLE = "title";
	static final String LINK = "link";
	static final String MEDIA_CONTENT = "content";
	static final String MEDIA_TYPE = "type";
	static final String MEDIA_GROUP = "group";
	static final String MEDIA_THUMBNAIL = "thumbnail";
	static final String ENCLOSURE = "enclosure";
	static final String DESCRIPTION = "description";
	static final String PUB_DATE = "pubDate";
	static final String CHANNEL = "channel";	
	static final String WDT_ANIMATION = "animation";
	static final String WDT_ANIMATION_FRAME = "frame";

	/**
	 * Parses and formats dates in the RFC 822 style of pubDate, with the US locale so that day and
	 * month names are read in English whatever the device locale; setDate, getDate and the parcel
	 * constructor all use it.
	 */
	static SimpleDateFormat FORMATTER = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
	static SimpleDateFormat BASE_DATE_FORMATTER = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
	/**
	 * Namespace URIs passed with element names to getChild; elements in these namespaces match
	 * only when the feed declares the same URIs.
	 */
	static final String MEDIA_NAMESPACE = "http://search.yahoo.com/mrss/";
	static final String ANIMATION_NAMESPACE = "urn:x-valteno.com:rss-animation-extension-1.0";
	static final String FILE_SIZE = "fileSize";
	
	private Date mDate;
	private String mTitle, mLink, mDescription;
	private String mThumbnailUrl;
	private String mMediaUrl;
	private int mMediaSize;
	private String mMediaUrlImage;
	/**
	 * Empty rather than null until set; reset restores the empty string.
	 */
	private String mMediaType = "";
	/**
	 * Marks that the current item's media:group has already supplied a video URL; only the
	 * parser's working record uses it, and it is neither copied nor parceled.
	 */
	private boolean mediaGroupVideoUrlSet = false;
	private WDTRSSFeedRecordAnimationInfo mAnimationInfo;

	public WDTRSSFeedRecord() {
		mMediaSize = 0;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one side without
	 * the other shifts every later field. The empty date string written for a null date leaves
	 * mDate null.
	 */
	public WDTRSSFeedRecord(Parcel inParcel) {
		String dtString = inParcel.readString();

		if (dtString != null && !dtString.equals("")) {
			try {
				mDate = FORMATTER.parse(dtString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		mTitle = inParcel.readString();
		mLink = inParcel.readString();
		mDescription = inParcel.readString();
		mThumbnailUrl = inParcel.readString();
		mMediaUrl = inParcel.readString();
		mMediaSize = inParcel.readInt();
		mMediaUrlImage = inParcel.readString();

		mAnimationInfo = inParcel.readParcelable(WDTRSSFeedRecordAnimationInfo.class.getClassLoader());
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String inValue) {
		mTitle = inValue;
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String inValue) {
		mLink = inValue;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String inValue) {
		mDescription = inValue;
	}

	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}

	public void setThumbnailUrl(String inValue) {
		mThumbnailUrl = inValue;
	}

	public String getMediaUrl() {
		return mMediaUrl;
	}

	public void setMediaUrl(String inValue) {
		mMediaUrl = inValue;
	}

	public String getMediaType() {
		return mMediaType;
	}

	public void setMediaType(String inValue) {
		mMediaType = inValue;
	}

	public int getMediaSize() {
		return mMediaSize;
	}

	public void setMediaSize(int inValue) {
		mMediaSize = inValue;
	}

	public String getMediaUrlForImage() {
		return mMediaUrlImage;
	}

	public void setMediaUrlForImage(String inValue) {
		mMediaUrlImage = inValue;
	}

	public void setMediaGroupVideoUrlSet(boolean inValue) {
		mediaGroupVideoUrlSet = inValue;
	}

	public boolean isMediaGroupVideoUrlSet() {
		return mediaGroupVideoUrlSet;
	}

	/**
	 * Formats with FORMATTER, so a date written to a parcel and read back keeps its value to the
	 * second; null becomes the empty string.
	 */
	public String getDate() {
		return (mDate == null) ? "" : FORMATTER.format(mDate);
	}

	/**
	 * Trims whitespace around the element text before parsing; an unparsable string leaves mDate
	 * unchanged.
	 */
	public void setDate(String date) {
		try {
			mDate = FORMATTER.parse(date.trim());
		} catch (ParseException e) {
		}
	}

	public WDTRSSFeedRecordAnimationInfo getAnimationInfo() {
		return mAnimationInfo;
	}

	/**
	 * Appends to the list created by setAnimation, so setAnimation must run first for this record.
	 */
	public void setAnimationFrame(String inUrl) {
		mAnimationInfo.mFrameList.add(inUrl);
	}

	/**
	 * Replaces any existing animation info with a fresh one that has an empty frame list.
	 */
	public void setAnimation(int inWidth, int inHeight, int inCycles, float inFrameDuration, float inPauseDuration) {

		mAnimationInfo = new WDTRSSFeedRecordAnimationInfo();
		mAnimationInfo.mWidth = inWidth;
		mAnimationInfo.mHeight = inHeight;
		mAnimationInfo.mCycles = inCycles;
		mAnimationInfo.mFrameDuration =inFrameDuration;
		mAnimationInfo.mPauseDuration = inPauseDuration;
		mAnimationInfo.mFrameList = new ArrayList<String>();
	}

	/**
	 * Clears the item fields, so the parser's record starts the next item empty.
	 */
	public void reset() {
		mDate = null;
		mTitle = mLink = mDescription = mThumbnailUrl = mMediaUrlImage = null;
		mMediaUrl = null;
		mMediaSize = 0;
		mMediaType = "";
		mediaGroupVideoUrlSet = false;
		mAnimationInfo = null;
	}

	/**
	 * Strings and the Date object are shared with the source, while the animation info and its
	 * frame list are duplicated, so frames appended to the source later do not reach the copy. The
	 * media type and the group flag are not carried over.
	 */
	public WDTRSSFeedRecord copy() {
		WDTRSSFeedRecord copy;

		copy = new WDTRSSFeedRecord();
		copy.mDate = mDate;
		copy.mTitle = mTitle;
		copy.mLink = mLink;
		copy.mDescription = mDescription;
		copy.mThumbnailUrl = mThumbnailUrl;
		copy.mMediaUrl = mMediaUrl;
		copy.mMediaSize = mMediaSize;
		copy.mMediaUrlImage = mMediaUrlImage;

		if (mAnimationInfo != null) {
			copy.mAnimationInfo = mAnimationInfo.copy();
		}

		return copy;
	}

	public int compareTo(WDTRSSFeedRecord another) {
		return 0;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the date as its formatted string (empty when null) and the animation info as a nested
	 * Parcelable, which may be null.
	 */
	public void writeToParcel(Parcel inDest, int inFlags) {

		inDest.writeString(getDate());
		inDest.writeString(mTitle);
		inDest.writeString(mLink);
		inDest.writeString(mDescription);
		inDest.writeString(mThumbnailUrl);
		inDest.writeString(mMediaUrl);
		inDest.writeInt(mMediaSize);
		inDest.writeString(mMediaUrlImage);
		inDest.writeParcelable(mAnimationInfo, 0);
	}

	public static final Parcelable.Creator<WDTRSSFeedRecord> CREATOR = new Parcelable.Creator<WDTRSSFeedRecord>() {
		public WDTRSSFeedRecord createFromParcel(Parcel inParcel) {
			return new WDTRSSFeedRecord(inParcel);
		}
		public WDTRSSFeedRecord[] newArray(int size) {
			return new WDTRSSFeedRecord[size];
		}
	};
}
