/*
 * Lists the records of the configured feed and opens a tapped record in a media viewer. The
 * animated viewer is chosen only when the record carries animation info. onCreate passes the
 * configured url to the base class parser and shows the configured name as the sidebar title. That
 * name is kept in mTitle as the fallback title for the viewers.
 */
package com.valteno.android.weatherradio.rss;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.common.rss.WDTRSSFeedRecord;
import com.valteno.android.common.rss.WDTRSSFeedRecordAnimationInfo;
import com.valteno.android.weatherradio.mediaViewer.WDTAnimatedImageMediaViewer;
import com.valteno.android.weatherradio.mediaViewer.WDTMediaViewerForRssActivity;

public class WDTRSSAnimatedImageActivity extends WDTRSSBaseActivity {
	private String mTitle;

	public void onCreate(Bundle inBundle) {
		super.onCreate(inBundle);

		WDTJsonMap mediaConfig = getConfig();
		String feedUrl = mediaConfig.getString("url");
		// Without a url no parser starts, so the list stays empty and the progress bar stays
		// visible.
		if (feedUrl != null) {
			this.initWithUrl(feedUrl);
		}
		mTitle = mediaConfig.getString("name");
        if (mTitle != null) {
            TextView titleView = (TextView) findViewById(R.id.sidebarContentTitle);
            titleView.setText(mTitle);
        }
	}

	public void onListItemClick(ListView inListView, View inView,
			int inPosition, long inId) {

		WDTRSSFeedRecord feedRecord = mListData.get(inPosition);
		WDTRSSFeedRecordAnimationInfo animationInfo = feedRecord
				.getAnimationInfo();

		// Animation info decides both the viewer and, below, the title. For example, a
		// non-animated record titled Radar still opens under the feed name.
		Class viewerClass = animationInfo != null ? WDTAnimatedImageMediaViewer.class
				: WDTMediaViewerForRssActivity.class;
		String mediaTitle = feedRecord.getTitle();
		/*
		 * Use the feed item's title only for animated items that have one;
		 * otherwise fall back to the feed name.
		 */
		if (mediaTitle == null || animationInfo == null) {
			mediaTitle = mTitle;
		}
		Intent mediaViewerIntent = new Intent(this, viewerClass);
		mediaViewerIntent.putExtra("index", inPosition);
		mediaViewerIntent.putExtra("title", mediaTitle);
		mediaViewerIntent.putParcelableArrayListExtra("data", mListData);

		startActivity(mediaViewerIntent);
	}
}
