/*
 * Exercises the Twitter screen and the tweet manager against one local server that plays the REST
 * API and answers every timeline request with the same three tweets. setUp sets twitter4j's base
 * URL and SSL system properties, calls LocalTraffic.httpsThroughProxy and creates the server only
 * once, so answers one test adds stay for later tests. The first test signs in from a signed-out
 * state through the web sign-in screen's result; the second starts from a stored token; the third
 * drives the manager directly, with no screen.
 */
package com.valteno.android.weatherradio.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valteno.android.LocalServer;
import com.valteno.android.LocalTraffic;
import com.valteno.android.WeatherData;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.dataManagers.WDTMediaConfigManager;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.social.WDTTwitterManager;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.core.LicenceCheck;
import com.valteno.android.weatherradio.rss.WDTRSSWebViewActivity;
import com.valteno.android.weatherradio.webviews.WDTSecondLevelWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WDTTwitterActivityTest {

    /**
     * Three tweets with ids 3, 2 and 1 carrying two links, one and none; behind the list's one
     * header row they sit at positions 1, 2 and 3, so position 2 is the one-link tweet.
     */
    private static final String TIMELINE = "[" + tweet(3, "Two links", "http://t.co/a", "http://weather.example/a",
            "http://t.co/b", "http://weather.example/b") + "," + tweet(2, "One link", "http://t.co/c", "http://weather.example/c")
            + "," + tweet(1, "No link") + "]";

    /** twitter4j takes the JVM's proxy setting once, so one server answers every test of the class. */
    private static LocalServer sServer;

    /**
     * inUrls holds pairs, a short url then its expanded form, and an odd count throws
     * ArrayIndexOutOfBoundsException; text and urls go into the JSON unescaped, so they must hold
     * no quotes or backslashes.
     */
    private static String tweet(long inId, String inText, String... inUrls) {
        StringBuilder urls = new StringBuilder();
        for (int i = 0; i < inUrls.length; i += 2) {
            urls.append(i == 0 ? "" : ",").append("{\"url\":\"").append(inUrls[i]).append("\",\"expanded_url\":\"")
                    .append(inUrls[i + 1]).append("\",\"indices\":[0,10]}");
        }
        return "{\"id\":" + inId + ",\"text\":\"" + inText + "\",\"created_at\":\"Tue Mar 03 14:15:00 +0000 2015\","
                + "\"user\":{\"id\":7,\"name\":\"Station\",\"screen_name\":\"example\",\"profile_image_url\":\"http://img.example/u.png\"},"
                + "\"entities\":{\"urls\":[" + urls + "]}}";
    }

    @Before
    public void setUp() throws Exception {
        System.setProperty("twitter4j.restBaseURL", "http://api.twitter.com/1.1/");
        System.setProperty("twitter4j.http.useSSL", "false");
        LocalTraffic.httpsThroughProxy();
        // Static, so every test of the class shares it along with all the answers earlier tests
        // added to it.
        if (sServer == null) {
            sServer = new LocalServer().header("X-Rate-Limit-Limit", "180").header("X-Rate-Limit-Remaining", "179")
                    .header("X-Rate-Limit-Reset", "1425392100").answer("statuses/user_timeline.json", TIMELINE);
        }
    }

    private static WDTTwitterActivity openFromSidebar() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDTTwitterActivity.class).putExtra(
                WDTIntentUtils.fullExtraName("config"),
                WDTMediaConfigManager.getInstance().configForActivityClass(WDTTwitterActivity.class));
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist when this returns.
        return Robolectric.buildActivity(WDTTwitterActivity.class, intent).setup().get();
    }

    private static int tweetCount(ListView inList) {
        // The list has header views, so ListView wraps its adapter in a HeaderViewListAdapter; the
        // wrapped adapter's count is the tweets alone, without the header.
        return ((HeaderViewListAdapter) inList.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void signingInLoadsTheConfiguredTimelineAndATweetOpensItsLink() {
        LicenceCheck.refuseOnce();
        WDTPrefs.removeKey("TWITTER_ACCESS_TOKEN");
        WDTPrefs.synchronize();
        sServer.answer("oauth/request_token", "oauth_token=req&oauth_token_secret=reqsecret&oauth_callback_confirmed=true")
                .answer("oauth/access_token", "oauth_token=acc&oauth_token_secret=accsecret");
        WDTTwitterActivity screen = openFromSidebar();
        ShadowActivity shadow = shadowOf(screen);
        Button login = (Button) screen.findViewById(R.id.twitterLoginButton);
        assertEquals(View.VISIBLE, login.getVisibility());

        // Each call removes the entry it returns, so the loop empties the queue and only what the
        // login click starts is left for the peek below.
        while (shadow.getNextStartedActivityForResult() != null) {
            // the licence dialog started before this screen
        }
        login.performClick();
        // The sign-in screen is started only once the request token has come back from the server,
        // so the test waits instead of reading the queue at once.
        WeatherData.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent signIn = shadow.getNextStartedActivityForResult().intent;
        assertEquals(WDTSecondLevelWebViewActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("https://api.twitter.com/oauth/authorize?oauth_token=req", signIn.getStringExtra("URL"));
        // TOOLBAR "0" hides the sign-in screen's toolbar, as the web screens test checks.
        assertEquals("0", signIn.getStringExtra("TOOLBAR"));

        // What WDTBaseWebActivity returns once the sign-in page reaches the callback address
        shadow.receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("oauth_token", "req").putExtra("oauth_verifier", "ver"));
        ListView list = screen.getListView();
        // The access token and the timeline are fetched after the result is received, so both the
        // hidden button and the loaded tweets are waited for.
        WeatherData.waitFor(() -> login.getVisibility() == View.GONE && tweetCount(list) >= 3);
        // The verifier the sign-in screen handed back must reach the access_token request's
        // Authorization header.
        assertTrue(sServer.requestsTo("oauth/access_token").get(0).headers.get("Authorization").get(0).contains("oauth_verifier=\"ver\""));
        // acc is the oauth_token of the access_token answer, stored under the key removed at the
        // start.
        assertEquals("acc", WDTPrefs.stringForKey("TWITTER_ACCESS_TOKEN"));
        assertTrue(sServer.requestsTo("statuses/user_timeline.json").get(0).url.contains("screen_name=example"));

        View row = list.getAdapter().getView(2, null, list);
        assertEquals("One link", ((TextView) row.findViewById(R.id.text)).getText().toString());
        assertEquals("@example", ((TextView) row.findViewById(R.id.userScreenName)).getText().toString());
        // A tweet with a single link opens it at once, and the short url is passed, not the
        // expanded one.
        list.performItemClick(row, 2, 2);
        Intent opened = shadow.getNextStartedActivity();
        assertEquals(WDTRSSWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://t.co/c", opened.getStringExtra("url"));
        assertEquals("Twitter", opened.getStringExtra("title"));
    }

    @Test
    public void aTweetWithSeveralLinksOffersTheirFullAddressesAndOpensTheChosenOne() {
        LicenceCheck.refuseOnce();
        WDTPrefs.setStringForKey("acc", "TWITTER_ACCESS_TOKEN");
        WDTPrefs.setStringForKey("accsecret", "TWITTER_ACCESS_SECRET");
        WDTPrefs.synchronize();
        WDTTwitterActivity screen = openFromSidebar();
        ListView list = screen.getListView();
        WeatherData.waitFor(() -> tweetCount(list) >= 3);

        list.performItemClick(null, 3, 3);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Position 1 holds two links, so a dialog offers one button per link, each labelled with
        // its expanded url; the chosen button opens the short url.
        list.performItemClick(null, 1, 1);
        Dialog chooser = ShadowDialog.getLatestDialog();
        LinearLayout buttons = (LinearLayout) chooser.findViewById(R.id.dialogOuterLayer);
        assertEquals(2, buttons.getChildCount());
        assertEquals("http://weather.example/b", ((Button) buttons.getChildAt(1)).getText().toString());
        buttons.getChildAt(1).performClick();
        assertEquals("http://t.co/b", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
        assertTrue(!chooser.isShowing());
    }

    @Test
    public void aListOfTheUserWhoseTimelineWasShownReplacesThatTimelineAndBack() {
        // Matching is without regard to case: weather finds the list whose slug and name are
        // Weather, id 42, and storms finds id 43.
        sServer.answer("lists/list.json", "[{\"id\":42,\"slug\":\"Weather\",\"name\":\"Weather\"},"
                + "{\"id\":43,\"slug\":\"Storms\",\"name\":\"Storms\"}]");
        WDTPrefs.setStringForKey("acc", "TWITTER_ACCESS_TOKEN");
        WDTPrefs.setStringForKey("accsecret", "TWITTER_ACCESS_SECRET");
        WDTPrefs.synchronize();
        WDTTwitterManager manager = WDTTwitterManager.getInstance();
        manager.setTimelineForUser("example");
        manager.setListForUser("weather", "example");
        manager.setAuthenticationIfLoginDone();
        manager.startLoading();
        // A refresh asked for while a fetch runs is skipped, so it is asked for until one is made
        WeatherData.waitFor(() -> {
            manager.refreshTweets();
            return sServer.requestsTo("lists/statuses.json").size() > 0;
        });
        // The list name was turned into the id of the matching list before its statuses were asked
        // for.
        assertTrue(sServer.requestsTo("lists/statuses.json").get(0).url.contains("list_id=42"));

        // Another list of the same user is fetched by its own id
        manager.setListForUser("storms", "example");
        WeatherData.waitFor(() -> {
            manager.refreshTweets();
            return sServer.requestsTo("lists/statuses.json").stream().anyMatch(r -> r.url.contains("list_id=43"));
        });

        // Counted before switching back, so the wait needs a timeline request made after the
        // switch, not one from earlier.
        int timelines = sServer.requestsTo("statuses/user_timeline.json").size();
        manager.setTimelineForUser("example");
        WeatherData.waitFor(() -> {
            manager.refreshTweets();
            return sServer.requestsTo("statuses/user_timeline.json").size() > timelines;
        });
    }
}
