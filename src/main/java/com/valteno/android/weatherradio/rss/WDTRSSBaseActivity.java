/*
 * Base for the feed list screens: it builds an empty list bound to a row adapter, starts a feed
 * parser on request, and fills the list when the parser calls back. Subclasses call initWithUrl
 * after super.onCreate. onRssFeedParsed then copies up to mNoOfRecordsToShow records into
 * mListData, which the adapter shares, and refreshList redraws the rows and hides the progress
 * bar. Each row shows a record's title and description, plus a thumbnail fetched by one downloader
 * that all rows share.
 */
package com.valteno.android.weatherradio.rss;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.networking.imageFromUrl.WDTImageFromUrlDownloader;
import com.valteno.android.common.rss.WDTRSSFeedParser;
import com.valteno.android.common.rss.WDTRSSFeedParserListener;
import com.valteno.android.common.rss.WDTRSSFeedRecord;
import com.valteno.android.common.utils.WDTDeviceUtils;
import com.valteno.android.weatherradio.core.WDTBaseListActivity;

import java.util.ArrayList;
import java.util.List;

/*
 * Abstract class that renders the rss feed records into a list view
 */
public abstract class WDTRSSBaseActivity extends WDTBaseListActivity implements
		WDTRSSFeedParserListener {

	private CustomRssFeedAdapter mListAdapter;
	/**
	 * This is the same list object the adapter reads, and subclasses index it by clicked position.
	 * Replacing it without calling setListAdapter again would leave the adapter on the old list.
	 */
	protected ArrayList<WDTRSSFeedRecord> mListData;
	private ProgressBar mProgressBar;
	/**
	 * Zero means show every parsed record.
	 */
	private int mNoOfRecordsToShow;
	private List<WDTRSSFeedRecord> mNewRecords;
	private String mFeedUrl;
	int mRowLayout;

	public void setFeedUrl(String inValue) {
		mFeedUrl = inValue;
	}

	public void setNoOfRecordsToShow(int inValue) {
		mNoOfRecordsToShow = inValue;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_rss_feed_parser);
		// This is reset here, so setNoOfRecordsToShow only takes effect when called after
		// onCreate.
		mNoOfRecordsToShow = 0;
		mRowLayout = R.layout.listitem_rssfeedlist;
		initProgressBar();
		// The list is created before setListAdapter because the adapter wraps this exact list.
		mListData = new ArrayList<WDTRSSFeedRecord>();
		setListAdapter();
	}

	protected void initProgressBar() {
		mProgressBar = (ProgressBar) findViewById(R.id.rssprogressBar);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	public void setListAdapter() {
		mListAdapter = new CustomRssFeedAdapter(this,
				mRowLayout, mListData);
		setListAdapter(mListAdapter);
		// This only covers changes made through the adapter. loadFeed edits mListData directly, so
		// it calls notifyDataSetChanged itself.
		mListAdapter.setNotifyOnChange(true);
	}

	public void initWithUrl(final String inUrl) {
        mFeedUrl = inUrl;
        if (mFeedUrl != null) {
            WDTRSSFeedParser feedParser = new WDTRSSFeedParser(mFeedUrl, this);
            feedParser.parse();
        }
	}

	private void loadFeed() {
		/*
		 * Put the number of rss feed records that we want to show in the feed ViewAdapter
		 */
		if (mNoOfRecordsToShow == 0) {
			// The first load replaces zero with its record count, and later loads keep that count.
			mNoOfRecordsToShow = mNewRecords.size();
		}
		// If the count exceeds the records, say 5 against 3 parsed, get throws after three copies.
		// The catch keeps those three, and refreshList still runs.
		try {
			mListData.clear();
			for (int i = 0; i < mNoOfRecordsToShow; i++) {
				WDTRSSFeedRecord msg = mNewRecords.get(i);
				mListData.add(msg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		refreshList();
	}

	private void refreshList() {
		mListAdapter.notifyDataSetChanged();
		mProgressBar.setVisibility(View.INVISIBLE);
	}

	private class CustomRssFeedAdapter extends ArrayAdapter<WDTRSSFeedRecord> {

		LayoutInflater mLayoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ArrayList<WDTRSSFeedRecord> mRows;
		int mRowResourceId;
		ImageView mRssThumbnail;

		private final WDTImageFromUrlDownloader mImageDownloader;

		public CustomRssFeedAdapter(Context context, int textViewResourceId,
				ArrayList<WDTRSSFeedRecord> objects) {
			super(context, textViewResourceId, objects);
			mRows = objects;
			mRowResourceId = textViewResourceId;

			mImageDownloader = new WDTImageFromUrlDownloader();
			mImageDownloader.setRoundedCorners(5);
			/*
			 * The following math converts thumbnails that are widescreen size 100x57 into dpi pixels
			 */
			mImageDownloader.setDimension((int) WDTDeviceUtils.convertDpToPixel(100, context), (int) WDTDeviceUtils.convertDpToPixel(57, context));
		}

		@Override
		public int getCount() {
			return mRows.size();
		}

		@Override
		public WDTRSSFeedRecord getItem(int index) {
			return mRows.get(index);
		}

		@Override
		public View getView(int position, View inConvertView, ViewGroup parent) {
			View row = inConvertView;
			if (row == null) {
				row = mLayoutInflater.inflate(mRowResourceId, parent, false);
			}
			TextView rssTitle = (TextView) row
					.findViewById(com.valteno.utils.R.id.rssTitle);
			TextView rssDesc = (TextView) row
					.findViewById(com.valteno.utils.R.id.rssDesc);
			mRssThumbnail = (ImageView) row
					.findViewById(com.valteno.android.alertworks.R.id.rssThumbnail);

			WDTRSSFeedRecord rec = getItem(position);
			rssTitle.setText(rec.getTitle());
			rssDesc.setText(rec.getDescription());

			String imageUrl = rec.getThumbnailUrl();
			// The thumbnail is hidden on every bind so a recycled row does not keep the previous
			// record's thumbnail. A null url or "x" leaves it hidden.
			mRssThumbnail.setVisibility(View.GONE);
			if (imageUrl != null && !imageUrl.equals("x")) {
				mImageDownloader.downloadAndSetImage(imageUrl, mRssThumbnail);
			}
			return row;
		}
	}

	@Override
	public void onRssFeedParsed(final List<WDTRSSFeedRecord> inRecords) {
		mNewRecords = inRecords;
		loadFeed();
	}

	@Override
	public void onRssFeedParseError(String inError) {
	}

}
