/*
 * Shows help content in a WebView, using the browser-style toolbar handling inherited from
 * WDTBaseWebActivity. The page address is read from the configuration under helpUrl.
 */
package com.valteno.android.weatherradio.support;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.weatherradio.core.WDTBaseWebActivity;

/**
 * Used to show helpful information to the end user.
 */
public class WDTSupportHelpActivity extends WDTBaseWebActivity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_support_help);
        WebView webView = (WebView)findViewById(R.id.webView);
        setWebView(webView);
        
        // The web view is registered with setWebView and the toolbar views with setButtons before
        // the base-class calls below run. Loading the URL comes last.
        setButtons(findViewById(R.id.webToolbarPanel),
                findViewById(R.id.toolbarBackButton),
                findViewById(R.id.toolbarNextButton),
                findViewById(R.id.toolbarStopButton),
                findViewById(R.id.toolbarRefreshButton),
                findViewById(R.id.toolbarShareButton));
        
        // Remove the web panel
        super.removeWebPanel();
        
        TextView contentTitle = (TextView)findViewById(R.id.sidebarContentTitle);
        contentTitle.setText("Help");
        initViewAndControllers();
        
        // The help page address comes from configuration, unlike the acknowledgements screen,
        // which loads a packaged asset.
        String urlString = WDTConfigManager.stringForKey("helpUrl");
        loadUrlInWebView(urlString);
    }
    
}
