/*
 * Lists the configured feed and hands every record, plus the tapped index, to
 * WDTMediaViewerForRssActivity under the extras index, title and data. The title is always the
 * feed name from the config, never the record's own title.
 */
package com.valteno.android.weatherradio.rss;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.weatherradio.mediaViewer.WDTMediaViewerForRssActivity;

public class WDTRSSImageActivity extends WDTRSSBaseActivity {

	String mTitle;

	public void onCreate(Bundle inBundle) {
		super.onCreate(inBundle);
		WDTJsonMap mediaConfig = getConfig();
		String feedUrl = mediaConfig.getString("url");
		if (feedUrl != null) {
			this.initWithUrl(feedUrl);
		}
		mTitle = mediaConfig.getString("name");
		if (mTitle != null) {
			TextView titleView = (TextView) findViewById(R.id.sidebarContentTitle);
			titleView.setText(mTitle);
		}
	}

	@Override
	public void onListItemClick(ListView listView, View view, int inPosition,
			long id) {
		Intent mediaViewerIntent = new Intent(this, WDTMediaViewerForRssActivity.class);
		mediaViewerIntent.putExtra("index", inPosition);
		mediaViewerIntent.putExtra("title", mTitle);
		// The whole list goes through the intent, not only the tapped record, so index locates
		// that record inside data.
		mediaViewerIntent.putParcelableArrayListExtra("data", mListData);

		startActivity(mediaViewerIntent);

	}

}
