/*
 * Robolectric tests for the Facebook screen that run its sign-in once in setUp and then read the
 * page's posts from a LocalServer. setUp routes HTTPS through the local proxy, registers the posts
 * JSON and builds the screen with its media config. It then clicks login, hands the
 * started-for-result intent back as RESULT_OK between pause and resume, and waits for at least
 * four list rows. Both tests share mScreen and mList. One checks the request, the rendered rows
 * and the app link a post opens. The other makes a browser resolvable for the post's web address
 * and checks that the click opens it.
 */
package com.valteno.android.weatherradio.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valteno.android.LocalServer;
import com.valteno.android.LocalTraffic;
import com.valteno.android.WeatherData;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.dataManagers.WDTMediaConfigManager;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.core.LicenceCheck;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WDTFacebookActivityTest {

    /**
     * Two posts. The first has a message, a picture, and like and comment counts. The second has
     * only a story and a description, which the screen joins with a blank line and shows without
     * an image.
     */
    private static final String POSTS = "{\"data\":[{\"id\":\"111_222\",\"from\":{\"name\":\"Station\"},\"message\":\"Snow tonight\","
            + "\"picture\":\"http://img.example/p.png\",\"likes\":{\"count\":3},\"comments\":{\"count\":5},"
            + "\"created_time\":\"2015-03-03T14:15:00+0000\"},"
            + "{\"id\":\"111_223\",\"from\":{\"name\":\"Station\"},\"story\":\"Station shared a link.\",\"description\":\"Radar\"}]}";

    /**
     * Opened in setUp and closed in tearDown, so each test sees only its own recorded requests.
     */
    private LocalServer mServer;
    private WDTFacebookActivity mScreen;
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        // Set before the server and the screen exist, so the screen's graph request is routed to
        // the local server.
        LocalTraffic.httpsThroughProxy();
        mServer = new LocalServer().answer("graph.facebook.com/example/posts", POSTS);
        LicenceCheck.refuseOnce();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDTFacebookActivity.class).putExtra(
                WDTIntentUtils.fullExtraName("config"),
                WDTMediaConfigManager.getInstance().configForActivityClass(WDTFacebookActivity.class));
        ActivityController<WDTFacebookActivity> controller = Robolectric.buildActivity(WDTFacebookActivity.class, intent).setup();
        mScreen = controller.get();
        // Log in: the screen gives way to the (stand-in) sign-in screen and takes its answer on return
        mScreen.findViewById(R.id.facebookLoginButton).performClick();
        // The login click starts an activity for result; its intent is kept so the result below
        // answers that same request.
        Intent signIn = shadowOf(mScreen).getNextStartedActivityForResult().intent;
        // Pausing before receiveResult and resuming after follows Android's order:
        // onActivityResult arrives while paused, then onResume runs.
        controller.pause();
        shadowOf(mScreen).receiveResult(signIn, Activity.RESULT_OK, null);
        controller.resume();
        mList = mScreen.getListView();
        // The wait needs four rows for two posts, so the adapter carries rows besides the posts;
        // the tests read the posts at positions 1 and 2.
        WeatherData.waitFor(() -> mList.getAdapter().getCount() >= 4);
    }

    @After
    public void tearDown() {
        mServer.close();
    }

    @Test
    public void signingInLoadsThePagesPostsAndAPostOpens() {
        // Index 0 is the first request to the graph host, the posts load that signing in
        // triggered.
        String request = mServer.requestsTo("graph.facebook.com").get(0).url;
        assertTrue(request, request.startsWith("http://graph.facebook.com/example/posts?"));
        assertTrue(request, request.contains("access_token=stand-in-token"));
        assertEquals(View.GONE, mScreen.findViewById(R.id.facebookLoginButton).getVisibility());
        assertEquals("Facebook", ((TextView) mScreen.findViewById(R.id.sidebarContentTitle)).getText().toString());

        // A null convertView makes getView inflate a fresh row, so each check reads its own view.
        View first = mList.getAdapter().getView(1, null, mList);
        assertEquals("Snow tonight", ((TextView) first.findViewById(R.id.postText)).getText().toString());
        assertEquals("3", ((TextView) first.findViewById(R.id.postLikesCount)).getText().toString());
        assertEquals("5", ((TextView) first.findViewById(R.id.postCommentsCount)).getText().toString());
        View second = mList.getAdapter().getView(2, null, mList);
        assertEquals("Station shared a link.\n\nRadar", ((TextView) second.findViewById(R.id.postText)).getText().toString());
        assertEquals(View.GONE, second.findViewById(R.id.postImageView).getVisibility());

        // Position and id 1 are the first post. Its id goes into the link whole, and the part
        // before the underscore becomes the owner: 111_222 gives owner=111.
        mList.performItemClick(first, 1, 1);
        assertEquals(Uri.parse("fb://post/111_222?owner=111"), shadowOf(mScreen).getNextStartedActivity().getData());
    }

    @Test
    public void withoutTheFacebookAppAPostOpensInTheBrowser() {
        Application app = RuntimeEnvironment.getApplication();
        // With checkActivities(true), startActivity throws for intents nothing resolves, so the
        // app link cannot open and the screen has to fall back.
        shadowOf(app).checkActivities(true);
        // The same post 111_222 as a web address: the owner 111 and the post number 222 become
        // path segments.
        Uri page = Uri.parse("https://www.facebook.com/111/posts/222");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);

        // A null view is enough; the click is driven by position 1, the first post.
        mList.performItemClick(null, 1, 1);
        Intent opened = shadowOf(mScreen).getNextStartedActivity();
        assertEquals(page, opened.getData());
        // The screen stays open after handing the post to the browser.
        assertFalse(mScreen.isFinishing());
    }
}
