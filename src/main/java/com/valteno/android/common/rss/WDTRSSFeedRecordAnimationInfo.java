/*
 * Holds the size, cycle count, frame and pause durations and frame URLs of an item's animation, in
 * public fields that WDTRSSFeedRecord fills directly. copy() lets a record snapshot it, and
 * Parcelable support carries it inside a parceled record.
 */
package com.valteno.android.common.rss;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WDTRSSFeedRecordAnimationInfo implements Parcelable {
	public int mWidth;
	public int mHeight;
	public int mCycles;
	public float mFrameDuration;
	public float mPauseDuration;
	public ArrayList<String> mFrameList;

	public WDTRSSFeedRecordAnimationInfo() {
	}

	public WDTRSSFeedRecordAnimationInfo copy() {
		WDTRSSFeedRecordAnimationInfo copy;

		copy = new WDTRSSFeedRecordAnimationInfo();
		copy.mWidth = mWidth;
		copy.mHeight = mHeight;
		copy.mCycles = mCycles;
		copy.mFrameDuration = mFrameDuration;
		copy.mPauseDuration = mPauseDuration;
		// clone gives a new list holding the same String references, so appending to either list
		// leaves the other unchanged.
		copy.mFrameList = (ArrayList<String>) mFrameList.clone();
		
		return copy;
	}

	/**
	 * Reads in the same order writeToParcel writes; the frame list is non-null after reading, even
	 * when it was empty.
	 */
	public WDTRSSFeedRecordAnimationInfo(Parcel inParcel) {
		mWidth = inParcel.readInt();
		mHeight = inParcel.readInt();
		mCycles = inParcel.readInt();
		mFrameDuration = inParcel.readFloat();
		mPauseDuration = inParcel.readFloat();

		mFrameList = new ArrayList<String>();
		// The list holds only Strings, so no class loader is needed to read it.
		inParcel.readList(mFrameList, null);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel inDest, int inFlags) {

		inDest.writeInt(mWidth);
		inDest.writeInt(mHeight);
		inDest.writeInt(mCycles);
		inDest.writeFloat(mFrameDuration);
		inDest.writeFloat(mPauseDuration);
		inDest.writeList(mFrameList);
	}

	public static final Parcelable.Creator<WDTRSSFeedRecordAnimationInfo> CREATOR = new Parcelable.Creator<WDTRSSFeedRecordAnimationInfo>() {
		public WDTRSSFeedRecordAnimationInfo createFromParcel(Parcel inParcel) {
			return new WDTRSSFeedRecordAnimationInfo(inParcel);
		}
		public WDTRSSFeedRecordAnimationInfo[] newArray(int size) {
			return new WDTRSSFeedRecordAnimationInfo[size];
		}
	};
}
