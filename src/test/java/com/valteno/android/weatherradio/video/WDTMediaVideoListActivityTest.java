/*
 * Tests the video list screen with a fresh local server in each test that answers a thumbnail
 * image, the video feed and a redirecting video address. open builds the screen from a config
 * string and waits until its adapter holds exactly the expected row count; play taps a row and
 * waits until the VideoView has a URI. The first test plays a feed item inline, then goes full
 * screen and back; the second plays the one stream of a live config.
 */
package com.valteno.android.weatherradio.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.valteno.android.LocalServer;
import com.valteno.android.WeatherData;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.dataManagers.WDTMediaConfigManager;
import com.valteno.android.common.rss.WDTRSSFeedParserTest;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.core.LicenceCheck;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class WDTMediaVideoListActivityTest {

    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream thumbnail = new ByteArrayOutputStream(); // at the rows' size
        ImageIO.write(new BufferedImage(100, 57, BufferedImage.TYPE_INT_RGB), "png", thumbnail);
        // The 302 answer for the video address carries this Location, which is where playback ends
        // up.
        mServer = new LocalServer().header("Location", "http://cdn.example/loop-hd")
                .answer("img.example/storm-thumb.png", 200, thumbnail.toByteArray())
                .answer("feeds.alertworks.example/videos.rss", WDTRSSFeedParserTest.FEED)
                .answer("video.example/loop", 302, new byte[0]);
        LicenceCheck.refuseOnce();
    }

    @After
    public void tearDown() {
        // Each setUp starts its own server, so each is closed when its test ends.
        mServer.close();
    }

    private static WDTMediaVideoListActivity open(String inConfig, int inRows) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDTMediaVideoListActivity.class)
                .putExtra(WDTIntentUtils.fullExtraName("config"), inConfig);
        WDTMediaVideoListActivity screen = Robolectric.buildActivity(WDTMediaVideoListActivity.class, intent).setup().get();
        // The wait ends only on an exact match, so a feed with more or fewer rows than inRows
        // keeps it waiting.
        WeatherData.waitFor(() -> screen.getListAdapter().getCount() == inRows);
        return screen;
    }

    /** Taps a row and waits for the player to get the address it plays. */
    private static String play(WDTMediaVideoListActivity inScreen, int inRow) {
        ListView list = inScreen.getListView();
        // The click reaches the screen's listener with a null view; only position and id carry the
        // row.
        list.performItemClick(null, inRow, inRow);
        VideoView video = (VideoView) inScreen.findViewById(R.id.videoView);
        // The URI may be set after the click returns, so it is waited for rather than read at
        // once.
        WeatherData.waitFor(() -> shadowOf(video).getVideoURIString() != null);
        return shadowOf(video).getVideoURIString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Android's own scaling, which keeps a bitmap already at size
    public void theFeedsVideosPlayInlineAndFullScreen() {
        WDTMediaVideoListActivity screen = open(WDTMediaConfigManager.getInstance().configForActivityClass(WDTMediaVideoListActivity.class), 2);
        assertEquals("AlertWorks Weather", ((TextView) screen.findViewById(R.id.sidebarContentTitle)).getText().toString());
        ListView list = screen.getListView();
        assertEquals("Loop", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.textView1)).getText().toString());
        // getChildAt reads a laid-out row, which exists because setup made the screen visible; the
        // thumbnail arrives from the server later, hence the wait.
        ImageView thumbnail = (ImageView) list.getChildAt(0).findViewById(R.id.imageView1);
        WeatherData.waitFor(() -> ((BitmapDrawable) thumbnail.getDrawable()).getBitmap() != null);

        // The address is followed to its redirect; a stream without a file extension is marked as one
        assertEquals("http://cdn.example/loop-hd?hack=tmp.m3u8", play(screen, 1));
        // The redirect is found with a HEAD request, which fetches no body.
        assertEquals("HEAD", mServer.requestsTo("video.example/loop").get(0).method);

        VideoView video = (VideoView) screen.findViewById(R.id.videoView);
        // The VideoView shadow never prepares by itself, so the listener the screen set is called
        // by hand; the full-screen button is checked after it.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        View fullScreen = screen.findViewById(R.id.sidebarContentNavBarRightImageButton);
        assertEquals(View.VISIBLE, fullScreen.getVisibility());
        fullScreen.performClick();
        // Full screen moves the same VideoView into the full-screen layout, hides the nav bar and
        // asks for landscape; leaving it moves the view back and asks for portrait.
        assertSame(screen.findViewById(R.id.videoViewFullScreenOuterLayout), video.getParent());
        assertEquals(View.GONE, screen.findViewById(R.id.navBarFrame).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());

        screen.findViewById(R.id.exitFullScreenModeButton).performClick();
        assertSame(screen.findViewById(R.id.videoViewOuterLayout), video.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
    }

    @Test
    public void aLiveConfigPlaysItsOneStream() {
        // A Live config gives one row titled Live Stream with its image hidden, and plays its url
        // as given.
        WDTMediaVideoListActivity screen = open("{\"name\":\"Live\",\"type\":\"Live\",\"url\":\"http://live.example/stream.m3u8\"}", 1);
        ListView list = screen.getListView();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Live Stream", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.imageView1).getVisibility());
        assertEquals("http://live.example/stream.m3u8", play(screen, 0));
    }
}
