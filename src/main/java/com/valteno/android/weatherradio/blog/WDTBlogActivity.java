/*
 * Shows a configured web page: onCreate inflates the blog layout, registers the web view, the
 * toolbar panel with its back, next, stop, refresh and share buttons, and the progress bar with
 * the base web activity. It then titles the screen with the media name from the config manager and
 * loads the URL held under "url" in this screen's config. The views are registered before
 * initViewAndControllers and the load, in that order.
 */
package com.valteno.android.weatherradio.blog;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.dataManagers.WDTMediaConfigManager;
import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.weatherradio.core.WDTBaseWebActivity;

public class WDTBlogActivity extends WDTBaseWebActivity {

    // PUBLIC METHODS (INTERFACE)

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before the findViewById calls below, since they search this inflated layout.
        setContentView(R.layout.activity_blog);

        // Web View
        this.setWebView((WebView) this.findViewById(R.id.webView));

        // Web Buttons (Include the parent panel too)
        this.setButtons(
                this.findViewById(R.id.webToolbarPanel),
                this.findViewById(R.id.toolbarBackButton),
                this.findViewById(R.id.toolbarNextButton),
                this.findViewById(R.id.toolbarStopButton),
                this.findViewById(R.id.toolbarRefreshButton),
                this.findViewById(R.id.toolbarShareButton));

        // Progress Bar
        this.setProgressBar((ProgressBar) findViewById(R.id.navbar_progressbar));

        // Title
        String stationName = WDTMediaConfigManager.getInstance().getMediaName();
        TextView titleView = (TextView)findViewById(R.id.sidebarContentTitle);
        titleView.setText(stationName);

        // Initialize web view and controllers
        this.initViewAndControllers();

        WDTJsonMap config = getConfig();
        String urlString = config.getString("url");

        // Load url in web view
        this.loadUrlInWebView(urlString);
    }
}
