/*
 * Tests the screens that show a page in a WebView with a toolbar. The first builds the blog screen
 * from its config and drives back, next, refresh and share from the toolbar, checking the WebView
 * shadow's counters and history and the clipboard. The second builds the second-level and RSS web
 * screens from the extras other screens pass. It also shows that a Twitter callback address
 * finishes the sign-in screen with the token and verifier as its result, the result the Twitter
 * screen test feeds back.
 */
package com.valteno.android.weatherradio.webviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.ClipboardManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.dataManagers.WDTMediaConfigManager;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.blog.WDTBlogActivity;
import com.valteno.android.weatherradio.core.LicenceCheck;
import com.valteno.android.weatherradio.rss.WDTRSSWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WDTWebScreensTest {

    @Test
    public void theBlogRowLoadsItsPageAndTheToolbarDrivesTheWebView() {
        LicenceCheck.refuseOnce();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDTBlogActivity.class)
                .putExtra(WDTIntentUtils.fullExtraName("config"),
                        WDTMediaConfigManager.getInstance().configForActivityClass(WDTBlogActivity.class));
        Activity blog = Robolectric.buildActivity(WDTBlogActivity.class, intent).setup().get();
        // The shadow loads nothing; it records what the screen asks of the WebView, so the checks
        // below are on those records.
        ShadowWebView web = shadowOf((WebView) blog.findViewById(R.id.webView));
        assertEquals("http://www.alertworks.example/blog", web.getLastLoadedUrl());
        assertEquals("AlertWorks Weather", ((TextView) blog.findViewById(R.id.sidebarContentTitle)).getText().toString());

        // Two history entries make the post the current page, with the blog page behind it.
        web.pushEntryToHistory("http://www.alertworks.example/blog");
        web.pushEntryToHistory("http://www.alertworks.example/blog/post");
        blog.findViewById(R.id.toolbarBackButton).performClick();
        blog.findViewById(R.id.toolbarNextButton).performClick();
        blog.findViewById(R.id.toolbarRefreshButton).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(1, web.getGoForwardInvocations());
        assertEquals(1, web.getReloadInvocations());
        // Refresh shows the progress bar, and it stays until the screen's WebViewClient hears that
        // the page finished.
        assertEquals(View.VISIBLE, blog.findViewById(R.id.navbar_progressbar).getVisibility());
        // The shadow never finishes a page by itself, so the screen's own client is called
        // directly.
        web.getWebViewClient().onPageFinished(null, "http://www.alertworks.example/blog");
        assertEquals(View.INVISIBLE, blog.findViewById(R.id.navbar_progressbar).getVisibility());

        blog.findViewById(R.id.toolbarShareButton).performClick();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        // Share offers the current page's address, the later history entry, as the dialog's
        // message.
        assertEquals("http://www.alertworks.example/blog/post", shadowOf(share).getMessage().toString());
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs anything the click left pending on the main looper before the clipboard is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) blog.getSystemService(Activity.CLIPBOARD_SERVICE);
        assertEquals("http://www.alertworks.example/blog/post", clipboard.getText().toString());

        // On the first page, back leaves the screen
        blog.findViewById(R.id.toolbarBackButton).performClick();
        // The first press still had history to go back through; only the second finishes the
        // screen.
        assertFalse(blog.isFinishing());
        blog.findViewById(R.id.toolbarBackButton).performClick();
        assertTrue(blog.isFinishing());
    }

    @Test
    public void thePagesOthersOpenComeFromTheirExtrasAndTheTwitterCallbackReturns() {
        LicenceCheck.refuseOnce();
        // With no TOOLBAR extra the second-level screen shows its toolbar, and takes title and
        // address from NAME and URL.
        Intent alertInfo = new Intent(RuntimeEnvironment.getApplication(), WDTSecondLevelWebViewActivity.class)
                .putExtra("NAME", "Alert Info").putExtra("URL", "http://alerts.example/info/1");
        Activity info = Robolectric.buildActivity(WDTSecondLevelWebViewActivity.class, alertInfo).setup().get();
        assertEquals("http://alerts.example/info/1", shadowOf((WebView) info.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Alert Info", ((TextView) info.findViewById(R.id.sidebarContentTitle)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.webToolbarPanel).getVisibility());

        // The RSS web screen reads lower-case title and url and a boolean hideToolbar, unlike the
        // second-level screen's NAME, URL and string TOOLBAR; its WebView also has its own id.
        Intent tweet = new Intent(RuntimeEnvironment.getApplication(), WDTRSSWebViewActivity.class)
                .putExtra("title", "Twitter").putExtra("url", "http://t.example/abc").putExtra("hideToolbar", true);
        Activity page = Robolectric.buildActivity(WDTRSSWebViewActivity.class, tweet).setup().get();
        assertEquals("http://t.example/abc", shadowOf((WebView) page.findViewById(R.id.wdtWebView)).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.webToolbarPanel).getVisibility());

        Intent signIn = new Intent(RuntimeEnvironment.getApplication(), WDTSecondLevelWebViewActivity.class)
                .putExtra("URL", "http://api.twitter.example/oauth/authorize?oauth_token=t1")
                .putExtra("NAME", "Twitter Authentication").putExtra("TOOLBAR", "0");
        Activity auth = Robolectric.buildActivity(WDTSecondLevelWebViewActivity.class, signIn).setup().get();
        assertEquals(View.GONE, auth.findViewById(R.id.webToolbarPanel).getVisibility());
        WebView authWeb = (WebView) auth.findViewById(R.id.webView);
        // An address that is not the callback leaves the screen open.
        shadowOf(authWeb).getWebViewClient().shouldOverrideUrlLoading(authWeb, "http://api.twitter.example/oauth/next");
        assertFalse(auth.isFinishing());
        // An address with the callback scheme whose host is the twitterCallbackUrlHost string
        // finishes the screen with RESULT_OK, copying oauth_token and oauth_verifier from its
        // query into the result intent.
        shadowOf(authWeb).getWebViewClient().shouldOverrideUrlLoading(authWeb,
                "callback://" + auth.getString(R.string.twitterCallbackUrlHost) + "?oauth_token=t1&oauth_verifier=v1");
        assertTrue(auth.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertEquals("t1", shadowOf(auth).getResultIntent().getStringExtra("oauth_token"));
        assertEquals("v1", shadowOf(auth).getResultIntent().getStringExtra("oauth_verifier"));
    }
}
