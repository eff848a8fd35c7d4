/*
 * Lists the configured feed and opens a tapped record's link in WDTRSSWebViewActivity. The page is
 * titled with the feed name, and the web toolbar is kept because hideToolbar is false.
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

public class WDTRSSBlogActivity extends WDTRSSBaseActivity {

	String mTitle;

	public void onCreate(Bundle inBundle) {
		super.onCreate(inBundle);
		WDTJsonMap mediaConfig = getConfig();
		// Without a url no parser starts, and the list stays empty.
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
	public void onListItemClick(ListView l, View v, int position, long id) {

		WDTRSSFeedRecord rec = mListData.get(position);
		Intent intent = new Intent(this, WDTRSSWebViewActivity.class);
		intent.putExtra("url", rec.getLink());
		// The feed name, not the record's title, heads the page. It is null when the config has no
		// name.
		intent.putExtra("title", mTitle);
        intent.putExtra("hideToolbar", false);

		this.startActivity(intent);
	}

}
