/*
 * Shows one web page from the url extra, with the title extra in the sidebar. The web toolbar is
 * removed when hideToolbar is true.
 */
package com.valteno.android.weatherradio.rss;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.weatherradio.core.WDTBaseWebActivity;

public class WDTRSSWebViewActivity extends WDTBaseWebActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rss_webview);
		setWebView((WebView) findViewById(R.id.wdtWebView));
		// The web view, toolbar buttons and progress bar are handed to the base class before
		// initViewAndControllers runs and before any url loads.
		setButtons(
				findViewById(R.id.webToolbarPanel), 
				findViewById(R.id.toolbarBackButton),
				findViewById(R.id.toolbarNextButton),
				findViewById(R.id.toolbarStopButton),
				findViewById(R.id.toolbarRefreshButton),
				findViewById(R.id.toolbarShareButton));
		setProgressBar((ProgressBar) findViewById(R.id.navbar_progressbar));
		initViewAndControllers();
		Bundle extras = getIntent().getExtras();
		// Bundle.getBoolean returns false when the key is absent, so callers that omit it keep the
		// toolbar.
		boolean hideToolbar = extras.getBoolean("hideToolbar") ;
		if (hideToolbar) {
			super.removeWebPanel();
		}
		TextView titleView = (TextView) findViewById(R.id.sidebarContentTitle);
		titleView.setText(extras.getString("title"));
		loadUrlInWebView(extras.getString("url"));
	}

}
