/*
 * Feeds the shared media viewer with cell journalist reports. setData fills the list from the
 * WDTCellJournalistManager singleton, and the base viewer then asks for the count and, for each
 * index, the title, publication date, image URL and video URL. Each per-index getter wraps an
 * out-of-range index and stores the wrapped value in the inherited mCurrentIndex. No animation
 * info is offered.
 */
package com.valteno.android.weatherradio.mediaViewer;

import android.os.Bundle;

import com.valteno.android.common.cellJournalist.WDTCellJournalistFeedRecord;
import com.valteno.android.common.cellJournalist.WDTCellJournalistManager;

import java.util.ArrayList;
import java.util.HashMap;

public class WDTMediaViewerForCellJournalistActivity extends WDTMediaViewerActivity
{
	/**
	 * Starts empty, so getDataCount returns 0 instead of failing if it is called before setData
	 * replaces the list.
	 */
	private ArrayList<WDTCellJournalistFeedRecord> mCellJournalistData = new ArrayList<WDTCellJournalistFeedRecord>();
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState); 
    }

	@Override
	protected void setData()
	{
		WDTCellJournalistManager mgr = WDTCellJournalistManager.getInstance();
		mCellJournalistData = mgr.copyData();
	}

	@Override
	protected int getDataCount()
	{
		return mCellJournalistData.size();
	}

	@Override
	protected String getTitleTextForIndex(int inIndex)
	{
		// Wrapping is not modulo: with 5 records, index 5 or 7 becomes 0 and index -1 or -9
		// becomes 4. On an empty list the raw index stays in mCurrentIndex and null is returned.
		mCurrentIndex = inIndex;
		String ret = null;
		if(mCellJournalistData != null && mCellJournalistData.size() > 0)
		{
			if(mCurrentIndex >= mCellJournalistData.size())
			{
				mCurrentIndex = 0;
			}
			else if(mCurrentIndex < 0)
			{
				mCurrentIndex = mCellJournalistData.size() - 1;
			}

			WDTCellJournalistFeedRecord rec = mCellJournalistData.get(mCurrentIndex);		
			ret = rec.getTitle();
		}
		return ret;
	}

	@Override
	protected String getSubTitleTextForIndex(int inIndex)
	{
		// The wrapping is the same as in the title getter, so calling either getter with the same
		// index lands on the same record.
		mCurrentIndex = inIndex;
		String ret = null;
		if(mCellJournalistData != null && mCellJournalistData.size() > 0)
		{		
			if(mCurrentIndex >= mCellJournalistData.size())
			{
				mCurrentIndex = 0;
			}
			else if(mCurrentIndex < 0)
			{
				mCurrentIndex = mCellJournalistData.size() - 1;
			}

			WDTCellJournalistFeedRecord rec = mCellJournalistData.get(mCurrentIndex);		
			ret = rec.getPublishedDateInReadableFormat();
		}
		return ret;
	}

	@Override
	protected String getImageUrlForIndex(int inIndex)
	{
		mCurrentIndex = inIndex;
		String ret = null;
		
		if(mCellJournalistData != null && mCellJournalistData.size() > 0)
		{		
			if(mCurrentIndex >= mCellJournalistData.size())
			{
				mCurrentIndex = 0;
			}
			else if(mCurrentIndex < 0)
			{
				mCurrentIndex = mCellJournalistData.size() - 1;
			}

			WDTCellJournalistFeedRecord rec = mCellJournalistData.get(mCurrentIndex);		
			ret = rec.getImagePrimaryUrlString();		
		}
		return ret;
	}

	@Override
	protected String getVideoUrlForIndex(int inIndex)
	{
		mCurrentIndex = inIndex;
		String ret = null;		
		
		if(mCellJournalistData != null && mCellJournalistData.size() > 0)
		{		
			if(mCurrentIndex >= mCellJournalistData.size())
			{
				mCurrentIndex = 0;
			}
			else if(mCurrentIndex < 0)
			{
				mCurrentIndex = mCellJournalistData.size() - 1;
			}

			WDTCellJournalistFeedRecord rec = mCellJournalistData.get(mCurrentIndex);		
			ret = rec.getVideoUrlString();
		}		
		return ret;
	}

	@Override
	protected HashMap<String, Object> getAnimatedImageInfoForIndex(int inIndex) 
	{
		return null;//There is no animation to return..
	}
}
