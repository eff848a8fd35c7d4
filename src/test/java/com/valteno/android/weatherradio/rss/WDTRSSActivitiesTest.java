/*
 * Opens each RSS screen (blog, images, animated images, video) against a local server that serves
 * the shared test feed. For each screen it checks both the rows and how a tapped row leaves the
 * screen. open builds the launch intent with the screen's media config and waits until the feed's
 * three items are listed. tap clicks a row and returns the activity it started. All screens share
 * the one server opened in the test, so its request log covers every screen.
 */
package com.valteno.android.weatherradio.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.valteno.android.LocalServer;
import com.valteno.android.WeatherData;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.dataManagers.WDTMediaConfigManager;
import com.valteno.android.common.gui.WDTDialogActivity;
import com.valteno.android.common.rss.WDTRSSFeedParserTest;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.core.LicenceCheck;
import com.valteno.android.weatherradio.mediaViewer.WDTAnimatedImageMediaViewer;
import com.valteno.android.weatherradio.mediaViewer.WDTMediaViewerForRssActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WDTRSSActivitiesTest {

    /** Opens the screen as its sidebar row does and waits for the feed's three items. */
    private static <T extends ListActivity> T open(Class<T> inClass) {
        // The config comes from the media config manager for the screen's class, as a sidebar row
        // would pass it; the screen reads its feed from this config.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), inClass).putExtra(
                WDTIntentUtils.fullExtraName("config"), WDTMediaConfigManager.getInstance().configForActivityClass(inClass));
        T screen = Robolectric.buildActivity(inClass, intent).setup().get();
        // The feed loads off the main thread, so the list must be polled until all three items
        // arrive.
        WeatherData.waitFor(() -> screen.getListAdapter().getCount() == 3);
        // Once the items are in, the screen hides its progress bar as INVISIBLE rather than GONE,
        // and the check expects exactly that.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.rssprogressBar).getVisibility());
        return screen;
    }

    private static Intent tap(ListActivity inScreen, int inPosition) {
        // No row view is passed; position and id are both the row index, which is all the screens'
        // click handlers are given here.
        inScreen.getListView().performItemClick(null, inPosition, inPosition);
        // This returns null if the tap started nothing, and each call consumes one started
        // activity.
        return shadowOf(inScreen).getNextStartedActivity();
    }

    @Test
    public void eachFeedScreenListsItsFeedAndOpensARowItsOwnWay() throws Exception {
        LicenceCheck.refuseOnce();
        // Every request under this host path gets the feed, whatever file name a screen asks for;
        // try-with-resources closes the server when the test ends.
        try (LocalServer server = new LocalServer().answer("feeds.alertworks.example/", WDTRSSFeedParserTest.FEED)) {
            WDTRSSBlogActivity blog = open(WDTRSSBlogActivity.class);
            // The blog screen asks for "news.rss"; only the first request to the host is checked.
            assertEquals("news.rss", Uri.parse(server.requestsTo("feeds.alertworks.example").get(0).url).getLastPathSegment());
            View row = blog.getListAdapter().getView(0, null, blog.getListView());
            assertEquals("Storm", ((TextView) row.findViewById(R.id.rssTitle)).getText().toString());
            assertEquals("Heavy & wet snow", ((TextView) row.findViewById(R.id.rssDesc)).getText().toString());
            Intent story = tap(blog, 0);
            assertEquals(WDTRSSWebViewActivity.class.getName(), story.getComponent().getClassName());
            // The row's link goes to the web view, with the feed's title as the screen title.
            assertEquals("http://news.example/storm", story.getStringExtra("url"));
            assertEquals("News", story.getStringExtra("title"));
            // The default is true, so the extra must be present and explicitly false.
            assertFalse(story.getBooleanExtra("hideToolbar", true));

            // The image screen hands the viewer the index of the tapped row and the whole list of
            // three items, not just the tapped one.
            Intent viewer = tap(open(WDTRSSImageActivity.class), 1);
            assertEquals(WDTMediaViewerForRssActivity.class.getName(), viewer.getComponent().getClassName());
            assertEquals(1, viewer.getIntExtra("index", -1));
            assertEquals("Photos", viewer.getStringExtra("title"));
            assertEquals(3, viewer.getParcelableArrayListExtra("data").size());

            // An item with the animation extension plays in the animated viewer, under its own title
            WDTRSSAnimatedImageActivity loops = open(WDTRSSAnimatedImageActivity.class);
            // In this feed row 1 has the animation extension and row 0 does not, so the two rows
            // go to different viewers.
            Intent animated = tap(loops, 1);
            assertEquals(WDTAnimatedImageMediaViewer.class.getName(), animated.getComponent().getClassName());
            assertEquals("Loop", animated.getStringExtra("title"));
            Intent still = tap(loops, 0);
            assertEquals(WDTMediaViewerForRssActivity.class.getName(), still.getComponent().getClassName());
            // The plain viewer takes the screen's title, "Radar Loops", while the animated viewer
            // took the item's title, "Loop".
            assertEquals("Radar Loops", still.getStringExtra("title"));

            // A video without a file extension is handed to the player as a stream
            WDTRSSVideoActivity clips = open(WDTRSSVideoActivity.class);
            // Row 1's URL has no file extension in its path; its query only contains "m3u8" text.
            Intent video = tap(clips, 1);
            assertEquals(Intent.ACTION_VIEW, video.getAction());
            // The MIME type is set on the intent, so the player does not have to infer it from the
            // URL.
            assertEquals("video/mp4", video.getType());
            assertEquals(Uri.parse("http://video.example/loop?hack=tmp.m3u8"), video.getData());
            // Row 0's URL ends in ".mp4" and is handed over unchanged.
            assertEquals(Uri.parse("http://video.example/storm.mp4"), tap(clips, 0).getData());
            // An item without a video says so instead of starting a player
            assertEquals(WDTDialogActivity.class.getName(), tap(clips, 2).getComponent().getClassName());
        }
    }
}
