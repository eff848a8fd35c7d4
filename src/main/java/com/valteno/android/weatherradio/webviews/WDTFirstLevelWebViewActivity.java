/*
 * Shows a web page in the shared web-activity frame, taking its title, address and toolbar choice
 * from the configuration map that getConfig returns. The layout's views are handed to the base
 * class before initViewAndControllers runs, and only then is the config read to decide what is
 * shown.
 */
package com.valteno.android.weatherradio.webviews;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.weatherradio.core.WDTBaseWebActivity;

public class WDTFirstLevelWebViewActivity extends WDTBaseWebActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blog);

		setWebView((WebView) findViewById(R.id.webView));
		setButtons(findViewById(R.id.webToolbarPanel),
				findViewById(R.id.toolbarBackButton),
				findViewById(R.id.toolbarNextButton),
				findViewById(R.id.toolbarStopButton),
				findViewById(R.id.toolbarRefreshButton),
				findViewById(R.id.toolbarShareButton));
		setProgressBar((ProgressBar) findViewById(R.id.navbar_progressbar));

		initViewAndControllers();

		WDTJsonMap mediaConfig = getConfig();
		String title = mediaConfig.getString("name");
		String urlString = mediaConfig.getString("url");
		boolean hideToolbar = mediaConfig.getBoolean("hideToolbar");
		// When hideToolbar is true, the base class removes the navigation panel; when it is false,
		// the panel stays.
		if (hideToolbar) {
			super.removeWebPanel();
		}

		//
		// Set title
		//
		TextView mTitleView = (TextView) findViewById(R.id.sidebarContentTitle);
		// The title and the page load are each skipped when their config key yields null, so the
		// title view keeps its layout text and no URL is loaded.
		if (title != null) {
			mTitleView.setText(mediaConfig.getString("name"));
		}

		//
		// Set website
		//
		if (urlString != null) {
			loadUrlInWebView(mediaConfig.getString("url"));
		}		
	}
}
