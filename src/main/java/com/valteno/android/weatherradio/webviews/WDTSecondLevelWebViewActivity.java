/*
 * Shows a web page in the same base frame as the first-level screen, but reads the title, address
 * and toolbar flag from the launching Intent's extras instead of a config map. The views are
 * handed over before initViewAndControllers, and the extras are read after it.
 */
package com.valteno.android.weatherradio.webviews;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.utils.WDTLog;
import com.valteno.android.weatherradio.core.WDTBaseWebActivity;

public class WDTSecondLevelWebViewActivity extends WDTBaseWebActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_level_webview);

		setWebView((WebView) findViewById(R.id.webView));
		setButtons(findViewById(R.id.webToolbarPanel),
				findViewById(R.id.toolbarBackButton),
				findViewById(R.id.toolbarNextButton),
				findViewById(R.id.toolbarStopButton),
				findViewById(R.id.toolbarRefreshButton),
				findViewById(R.id.toolbarShareButton));
		setProgressBar((ProgressBar) findViewById(R.id.navbar_progressbar));

		initViewAndControllers();

		// Extract selected widget name and data url
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		String toolbar = extras.getString("TOOLBAR");
		WDTLog.log("WDTFirstLevelWebViewActivity", "TOOLBAR: " + toolbar);
		// Only the exact string "0" hides the toolbar; a missing TOOLBAR extra or any other value
		// keeps it.
		if (toolbar != null && toolbar.equals("0")) {
			super.removeWebPanel();
		}

		// The title and the page come straight from the NAME and URL extras, without the null
		// checks the config-driven screen makes.
		TextView mTitleView = (TextView) findViewById(R.id.sidebarContentTitle);
		mTitleView.setText(extras.getString("NAME"));

		loadUrlInWebView(extras.getString("URL"));
	}
}
