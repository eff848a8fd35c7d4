/*
 * Hosts an embedded WebView with optional navigation controls for subclasses. A subclass first
 * hands over its views through the setters or setButtons, then calls initViewAndControllers, which
 * configures the WebView, installs MyWebViewClient and attaches click listeners to whichever
 * buttons were supplied; loadUrlInWebView should come after that. The progress bar is shown when a
 * navigation starts, from a button press or an intercepted link, and the client hides it when a
 * page finishes. Link loads are checked against a Twitter OAuth callback host, and on a match the
 * token and verifier are returned as the activity result and the activity finishes.
 */
package com.valteno.android.weatherradio.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valteno.android.common.utils.WDTResourceUtils;

/**
 * WDTBaseWebActivity - Base class for any activity that provides embedded web browsing functionality.
 * Extends WDTBaseActivity.
 */
@SuppressLint("Registered")
public class WDTBaseWebActivity extends WDTBaseActivity {

    /**
     * Returned negated from shouldOverrideUrlLoading: true lets the WebView load links itself,
     * false would make it cancel every link navigation; the shown code never changes it.
     */
    private boolean mAllowWebNavigation = true;

    // These are the views used for web navigation.  Reference them so events can be wired up.
    private WebView mWebView;
    /**
     * Optional; showProgressBar and hideProgressBar do nothing while it is null.
     */
    private ProgressBar mNavProgressBar;
    /**
     * Only removeWebPanel reads this, and it does so without a null check, so the panel must be
     * set before that call.
     */
    View mWebPanel;
    /**
     * Each button is optional; initViewAndControllers wires only the non-null ones, so a button
     * set after that call gets no listener.
     */
    View mBackButton;
    View mNextButton;
    View mStopButton;
    View mRefreshButton;
    View mShareButton;

    protected void setProgressBar(ProgressBar inProgressBar) {
        mNavProgressBar = inProgressBar;
    }


    // setters to attach view wireup
    // Call these methods *before* calling initViewAndControllers()

    protected void setWebView(WebView inView) {
        mWebView = inView;
    }

    protected void setPanel(View inView) {
        mWebPanel = inView;
    }

    protected void setBackButton(View inView) {
        mBackButton = inView;
    }

    protected void setNextButton(View inView) {
        mNextButton = inView;
    }

    protected void setStopButton(View inView) {
        mStopButton = inView;
    }

    protected void setRefreshButton(View inView) {
        mRefreshButton = inView;
    }

    protected void setShareButton(View inView) {
        mShareButton = inView;
    }

    /** setButtons - convenience function to link all button views at once
     */
    protected void setButtons(final View inPanelView, final View inBackView, final View inNextView,
                              final View inStopView, final View inRefreshView, final  View inShareView) {
        // Assigns all six references at once, so a null argument clears a value set earlier
        // through a single setter.
        mWebPanel = inPanelView;
        mBackButton = inBackView;
        mNextButton = inNextView;
        mStopButton = inStopView;
        mRefreshButton = inRefreshView;
        mShareButton = inShareView;
    }

    protected void removeWebPanel() {
        mWebPanel.setVisibility(View.GONE);
    }

    /** Call after setting any view references, *before* you attempt to load any urls that need buttons
     *  wired up.
     */
    protected void initViewAndControllers() {
        // Must happen before any loadUrlInWebView so link clicks pass through MyWebViewClient and
        // finished pages hide the progress bar.
        mWebView.setWebViewClient(new MyWebViewClient());
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Wide viewport together with overview mode lays pages out at their declared width and
        // starts them zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        if (mBackButton != null) {
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View inView) {
                    // With no history left, the button falls through to the activity's own back
                    // handling, which by default finishes it.
                    if (mWebView.canGoBack()) {
                        showProgressBar();
                        mWebView.goBack();
                    } else {
                        onBackPressed();
                    }
                }
            });
        }

        if (mNextButton != null) {
            mNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View inView) {
                    // The bar is shown first; only onPageFinished in MyWebViewClient hides it
                    // again.
                    showProgressBar();
                    mWebView.goForward();
                }
            });
        }

        if (mStopButton != null) {
            mStopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View inView) {
                    mWebView.stopLoading();
                }
            });
        }

        if (mRefreshButton != null) {
            mRefreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View inView) {
                    showProgressBar();
                    mWebView.reload();
                }
            });
        }

        if (mShareButton != null) {
            mShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View inView) {
                    // The dialog message is the URL at the moment the share button is pressed;
                    // each dialog button re-reads the URL when clicked and does nothing for a null
                    // or empty one.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WDTBaseWebActivity.this);

                    // Set dialog message
                    alertDialogBuilder
                            .setMessage(mWebView.getUrl());

                    // Setup dialog buttons...
                    alertDialogBuilder.setPositiveButton("Copy Link", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String urlString = mWebView.getUrl();
                            if (urlString != null && !urlString.isEmpty()) {
                                // Uses the older android.text ClipboardManager, whose setText
                                // stores the URL as plain text.
                                ClipboardManager clipboard=(ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                                clipboard.setText(urlString);
                            }
                        }
                    });

                    alertDialogBuilder.setNegativeButton("Open in browser",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    String urlString = mWebView.getUrl();
                                    if (urlString != null && !urlString.isEmpty()) {
                                        // ACTION_VIEW with the page URI hands the link to another
                                        // app chosen by the system, outside this WebView.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                                        startActivity(intent);
                                    }
                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                }
            });
        }
    }

    /**
     * mWebView must already be set; call initViewAndControllers first if the buttons and client
     * should apply to this load.
     */
    protected void loadUrlInWebView(String inUrlString) {
        mWebView.loadUrl(inUrlString);
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // WebView calls this for navigations the page triggers, such as link clicks, not for
            // loadUrl calls made from code.
            showProgressBar();

            // Allows for some "listening" of loading urls that need special handling
            Uri uri = Uri.parse(url);
            String host = uri.getHost();

            // Twitter authentication callback hook to listen for access token request from twitter
            //    the access token response is then returned to the calling activity
            if (host != null) {
                // The callback host is a string resource looked up by name; if it resolves to null
                // the check is skipped. Example: a link to that host with query
                // oauth_token=a&oauth_verifier=b returns extras oauth_token "a" and oauth_verifier
                // "b".
                String twitterCallbackUrlHost = WDTResourceUtils.getStringByName("twitterCallbackUrlHost");
                if (twitterCallbackUrlHost != null && host.equals(twitterCallbackUrlHost)) {
                    String oauth_token = uri.getQueryParameter("oauth_token");
                    String oauth_verifier = uri.getQueryParameter("oauth_verifier");

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("oauth_token", oauth_token);
                    returnIntent.putExtra("oauth_verifier", oauth_verifier);
                    // The result is RESULT_OK even when a query parameter is absent; that extra is
                    // then null.
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            }
            // Still reached after finish(); with the flag at its initial true this returns false,
            // so the WebView loads the URL itself.
            return !mAllowWebNavigation;
        }

        @Override
        public void onPageFinished(WebView inView, String inUrl) {
            // Runs for every finished page, including loads started by loadUrlInWebView, which
            // never showed the bar.
            hideProgressBar();
            super.onPageFinished(inView, inUrl);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's layout space, so surrounding views do not shift.
     */
    private void hideProgressBar() {
        if (mNavProgressBar != null) {
            mNavProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void showProgressBar() {
        if (mNavProgressBar != null) {
            mNavProgressBar.setVisibility(View.VISIBLE);
        }
    }

}
