/*
 * Feeds the shared media viewer with RSS records that the starting intent hands over as a
 * parcelable list under the "data" extra, instead of fetching them in setData. The per-index
 * getters wrap out-of-range indexes and supply the title, date and image URL; there is never a
 * video URL. Animation info comes from whichever record mCurrentIndex last pointed at.
 */
package com.valteno.android.weatherradio.mediaViewer;

import android.os.Bundle;

import com.valteno.android.common.rss.WDTRSSFeedRecord;
import com.valteno.android.common.rss.WDTRSSFeedRecordAnimationInfo;
import com.valteno.android.common.utils.WDTLog;

import java.util.ArrayList;
import java.util.HashMap;

public class WDTMediaViewerForRssActivity extends WDTMediaViewerActivity
{
	private ArrayList<WDTRSSFeedRecord> mRssData = new ArrayList<WDTRSSFeedRecord>();
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        // The list is loaded before super.onCreate, so it is already in place if the base class
        // asks for the count or items while it creates the view.
        mRssData = this.getIntent().getExtras().getParcelableArrayList("data");
        WDTLog.log("WDTMediaViewerActivity", "Size: " + mRssData.size());
        
        super.onCreate(savedInstanceState); 
    }

	@Override
	protected void setData()
	{
		//Do Nothing..
	}

	@Override
	protected int getDataCount()
	{
		return mRssData.size();
	}

	@Override
	protected String getTitleTextForIndex(int inIndex)
	{
		mCurrentIndex = inIndex;
		String ret = null;
		if(mRssData != null && mRssData.size() > 0)
		{
			// With 3 records, index 3 wraps to 0 and index -1 wraps to 2.
			if(mCurrentIndex >= mRssData.size())
			{
				mCurrentIndex = 0;
			}
			else if(mCurrentIndex < 0)
			{
				mCurrentIndex = mRssData.size() - 1;
			}

			WDTRSSFeedRecord rec = mRssData.get(mCurrentIndex);		
			ret = rec.getTitle();
		}
		return ret;
	}

	@Override
	protected String getSubTitleTextForIndex(int inIndex)
	{
		mCurrentIndex = inIndex;
		String ret = null;
		if(mRssData != null && mRssData.size() > 0)
		{		
			if(mCurrentIndex >= mRssData.size())
			{
				mCurrentIndex = 0;
			}
			else if(mCurrentIndex < 0)
			{
				mCurrentIndex = mRssData.size() - 1;
			}

			WDTRSSFeedRecord rec = mRssData.get(mCurrentIndex);		
			ret = rec.getDate();
		}
		return ret;
	}

	@Override
	protected String getImageUrlForIndex(int inIndex)
	{
		mCurrentIndex = inIndex;
		String ret = null;
		
		if(mRssData != null && mRssData.size() > 0)
		{		
			if(mCurrentIndex >= mRssData.size())
			{
				mCurrentIndex = 0;
			}
			else if(mCurrentIndex < 0)
			{
				mCurrentIndex = mRssData.size() - 1;
			}

			WDTRSSFeedRecord rec = mRssData.get(mCurrentIndex);		
			ret = rec.getMediaUrlForImage();		
		}
		return ret;
	}
	
	@Override
	protected String getVideoUrlForIndex(int inIndex) 
	{		
		return null;
	}

	@Override
	protected HashMap<String, Object> getAnimatedImageInfoForIndex(int inIndex) 
	{
		HashMap<String, Object> retVal = null;
		
		// This uses mCurrentIndex as set by the last per-index getter, not inIndex, so it must
		// follow one of those getters for the same record.
		WDTRSSFeedRecordAnimationInfo animationInfo = mRssData.get(mCurrentIndex).getAnimationInfo();
		if(animationInfo != null)
		{
			// The map is built only when the record has animation info, with one key per field of
			// WDTRSSFeedRecordAnimationInfo; otherwise null is returned.
			retVal = new HashMap<String, Object>();
			retVal.put("width", animationInfo.mWidth);
			retVal.put("height", animationInfo.mHeight);
			retVal.put("cycles", animationInfo.mCycles);
			retVal.put("frameDuration", animationInfo.mFrameDuration);
			retVal.put("pauseDuration", animationInfo.mPauseDuration);
			retVal.put("frameList", animationInfo.mFrameList);			
		}
		return retVal;
	}
}
