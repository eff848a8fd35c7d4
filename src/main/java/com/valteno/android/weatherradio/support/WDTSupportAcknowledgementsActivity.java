/*
 * Shows a bundled HTML acknowledgements page: it inflates the shared support web-page layout, sets
 * the sidebar title, and points the layout's WebView at a file packaged inside the app's assets.
 */
package com.valteno.android.weatherradio.support;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.weatherradio.core.WDTBaseActivity;

/**
 * Used to show acknowledgements for the application.
 */
public class WDTSupportAcknowledgementsActivity extends WDTBaseActivity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_support_webpage);

        TextView contentTitle = (TextView)findViewById(R.id.sidebarContentTitle);
        contentTitle.setText("Acknowledgements");

        WebView webView = (WebView)findViewById(R.id.webView1);
        String urlString = "file:///android_asset/common/html/wdt_acknowledgements.html";
        webView.loadUrl(urlString);
    }
    
}
