package com.valteno.android.weatherradio.twitter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.networking.imageFromUrl.WDTImageFromUrlDownloader;
import com.valteno.android.common.utils.WDTDateUtils;

import java.util.ArrayList;
import java.util.Date;

import twitter4j.Status;

/**
 * 
 * Class, which creates the list of twitter messages in the Twitter screen.
 * 
 */
public class WDTTwitterResponseListAdapter extends ArrayAdapter<Status>
{
		
	private int mRowViewId;
	LayoutInflater mInflater;
	
	private final WDTImageFromUrlDownloader mImageDownloader;
	
	ArrayList<Status> mData;
	
	private ImageView mThumbnail;
	private TextView mUserName;
	private TextView mUserScreenName;
	private TextView mDuration;
	private TextView mText;
	
	/**
	   * Constructor
	   * 
	   * @param inContext context of this view
	   * @param inTextViewResourceId ID
	   * @param inData data to show in list
	   */
	public WDTTwitterResponseListAdapter(Context inContext, int inTextViewResourceId, ArrayList<Status> inData)
	{
		// The base ArrayAdapter gets no data, so getCount and getItem are overridden to read mData
		// instead.
		super(inContext, inTextViewResourceId);
		mRowViewId = inTextViewResourceId;
		mInflater = (LayoutInflater) inContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This keeps the caller's list, not a copy. Changes show after notifyDataSetChanged.
		mData = inData;
		
		mImageDownloader = new WDTImageFromUrlDownloader();
		mImageDownloader.setRoundedCorners(5);
	}
	  
	@Override
	public int getCount()
	{
		return mData.size();
	}
	  
	@Override
	public Status getItem(int position)
	{
		return mData.get(position);
	}
	  
	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so they are not stable when tweets are prepended.
		return position;
	}
	  
	@Override
	public View getView(int inPosition, View inConvertView, ViewGroup inParent)
	{
		View row = inConvertView;
		if (row == null) {
			row = mInflater.inflate(mRowViewId, inParent, false);		    
		}
		
		// These fields are looked up again on every call and only describe the row being bound
		// now.
		mThumbnail = (ImageView) row.findViewById(R.id.userImage);
		mUserName = (TextView) row.findViewById(R.id.userName);
		mUserScreenName = (TextView) row.findViewById(R.id.userScreenName);
		mDuration = (TextView) row.findViewById(R.id.duration);
		mText = (TextView) row.findViewById(R.id.text);
		
		Status item = mData.get(inPosition);
		
		Date dt = item.getCreatedAt();
		
		long recordTime = dt.getTime();
		String duration = getDuration(recordTime);
		
		String imageUrl = item.getUser().getProfileImageURL();
		
		mUserName.setText(item.getUser().getName());
		mUserScreenName.setText("@" + item.getUser().getScreenName());
		
		mDuration.setText(duration);
	
		mText.setText(item.getText());
		
		if (imageUrl.equals("x"))
		{
			// Set image invisible in row to get text field to start right next to screen border
			mThumbnail.setVisibility(ImageView.INVISIBLE);
		}
		// Initiate downloading and display when completed 
		else
		{
			// A recycled row may still have the image hidden
			mThumbnail.setVisibility(ImageView.VISIBLE);
			mImageDownloader.downloadAndSetImage(imageUrl, mThumbnail);	
		}
			
		return row;
	}

	/**
	 * Gets duration relative now (e.g. 10m = 10 minutes)
	 * 
	 * @param inRecordTime record time in milliseconds
	 */
	private String getDuration(long inRecordTime)
	{		
		long currentTime = new Date().getTime();
		// Age is in whole seconds, truncated. A tweet 90,500 ms old gives 90 s, shown as "1m". A
		// creation time in the future gives a negative age shown in seconds.
		int age = (int)((currentTime - inRecordTime)/WDTDateUtils.MILLIS_PER_SECOND);
		
		String duration;

		// Seconds
		if (age < 60.0 ) {
			duration = String.format("%ss", age);
		}
		// Minutes
		else if (age < 60*60.0) {
			// For example, 3599 s shows "59m" and 3600 s falls through to "1h".
			duration = String.format("%sm", (int)(age / 60.0));
		}		
		// Hours
		else if (age < 24*60*60.0) {
			duration = String.format("%sh", (int)(age/60/60.0));
		}		
		// Day
		else {
			// For example, 90000 s shows "1d".
			duration = String.format("%sd", (int)(age/60/60/24.0));
		}
		
		return duration;
	}	
}
