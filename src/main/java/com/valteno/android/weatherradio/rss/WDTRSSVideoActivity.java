/*
 * Lists the configured feed and plays a tapped record's media url through whatever app handles a
 * video/mp4 view intent. When the record has no media url, it shows an error dialog instead.
 */
package com.valteno.android.weatherradio.rss;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.common.networking.WDTUrl;
import com.valteno.android.common.rss.WDTRSSFeedRecord;
import com.valteno.android.common.utils.WDTInterfaceUtils;

public class WDTRSSVideoActivity extends WDTRSSBaseActivity {

	String mTitle;

	@Override
	public void onCreate(Bundle inBundle) {
		super.onCreate(inBundle);
		WDTJsonMap mediaConfig = getConfig();
		// A missing config leaves the list empty and the title unset. A config with no name sets
		// the title text to null.
		if (mediaConfig != null) {
			String feedUrl = mediaConfig.getString("url");
			if (feedUrl != null) {
				this.initWithUrl(feedUrl);
			}
			mTitle = mediaConfig.getString("name");

			TextView titleView = (TextView) findViewById(R.id.sidebarContentTitle);
			titleView.setText(mTitle);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		WDTRSSFeedRecord rec = mListData.get(position);
		String url = rec.getMediaUrl();
		if (url != null) {

			boolean hasExtension = WDTUrl.hasExtension(url);
			// When the url has no extension, a query parameter is appended, using & if the url
			// already has a query. So a/b becomes a/b?hack=tmp.m3u8, and a/b?x=1 becomes
			// a/b?x=1&hack=tmp.m3u8.
			String mediaUrlToPlay = hasExtension ? url
					: (url + (url.contains("?") ? "&" : "?") + "hack=tmp.m3u8");

			Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
			mediaIntent.setDataAndType(Uri.parse(mediaUrlToPlay), "video/mp4");
			startActivity(mediaIntent);
		} else {
			WDTInterfaceUtils
					.displayDialogWithOK(
							"Feed Error",
							"Video url is missing in the feed or the feed may not be properly configured");
		}

	}

}
