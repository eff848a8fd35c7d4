/*
 * Tests the picture viewers for feed records and for the uploads feed under Robolectric. setUp
 * answers every image request with a blank 64 by 48 PNG and serves the Atom feed shared with the
 * cell journalist test. open builds a viewer from two records, a still and an animation with two
 * frames, advances the main looper, and waits until a picture shows and the title matches. fling
 * pages the viewer with a down and an up at one instant, and awaitRequest advances the looper,
 * then polls for a given count of requests to a URL part. The journalist tests set the manager's
 * feed URL and refresh it before building the viewer.
 */
package com.valteno.android.weatherradio.mediaViewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteno.android.LocalServer;
import com.valteno.android.WeatherData;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.cellJournalist.WDTCellJournalistManager;
import com.valteno.android.common.rss.WDTRSSFeedRecord;
import com.valteno.android.weatherradio.cellJournalist.WDTCellJournalistActivityTest;
import com.valteno.android.weatherradio.core.LicenceCheck;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WDTMediaViewerTest {

    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Blank RGB image sized 64 by 48, the same as the first two numbers passed to
        // setAnimation.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        mServer = new LocalServer().answer("img.example/", 200, png.toByteArray())
                .answer("feeds.alertworks.example/uploads.atom", WDTCellJournalistActivityTest.ATOM);
        LicenceCheck.refuseOnce();
    }

    @After
    public void tearDown() {
        mServer.close();
    }

    /**
     * A dated still and an animated loop, both pointing at images the server answers.
     */
    private static ArrayList<WDTRSSFeedRecord> records() {
        WDTRSSFeedRecord still = new WDTRSSFeedRecord();
        still.setTitle("One");
        still.setDate("Tue, 03 Mar 2015 14:15:00 +0000");
        still.setMediaUrlForImage("http://img.example/one.png");
        WDTRSSFeedRecord loop = new WDTRSSFeedRecord();
        loop.setTitle("Loop");
        loop.setMediaUrlForImage("http://img.example/loop.png");
        // The timing test below steps frames half a second apart and waits two seconds after the
        // last frame, which fits 0.5f and 2f.
        loop.setAnimation(64, 48, 3, 0.5f, 2f);
        loop.setAnimationFrame("http://img.example/f1.png");
        loop.setAnimationFrame("http://img.example/f2.png");
        ArrayList<WDTRSSFeedRecord> records = new ArrayList<WDTRSSFeedRecord>();
        records.add(still);
        records.add(loop);
        return records;
    }

    private static <T extends Activity> T open(Class<T> inClass, String inTitle, int inIndex) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), inClass).putExtra("title", inTitle)
                .putExtra("index", inIndex).putParcelableArrayListExtra("data", records());
        T viewer = Robolectric.buildActivity(inClass, intent).setup().get();
        ImageView image = (ImageView) viewer.findViewById(R.id.imageView);
        // Half a second of looper time lets posted work run before the image is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Waits for both a drawable and visibility, because the picture loads over the network.
        WeatherData.waitFor(() -> image.getDrawable() != null && image.getVisibility() == View.VISIBLE);
        // Every open checks that the sidebar title comes from the title extra.
        assertEquals(inTitle, text(viewer, R.id.sidebarContentTitle));
        return viewer;
    }

    private static String text(Activity inScreen, int inId) {
        return ((TextView) inScreen.findViewById(inId)).getText().toString();
    }

    /** A quick horizontal swipe across the picture. */
    private static void fling(Activity inViewer, int inFromX, int inToX) {
        View image = inViewer.findViewById(R.id.imageView);
        // Down and up share one timestamp, so the move has no elapsed time and reads as a fast
        // swipe.
        long time = SystemClock.uptimeMillis();
        // Both events are at y 100; going from 300 to 100 pages forward and from 100 to 300 pages
        // back, as the test shows.
        image.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, inFromX, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, inToX, 100, 0));
    }

    private void awaitRequest(String inUrlPart, int inCount) {
        // Moves the looper clock half a second first, so a frame timer due in that time fires
        // before polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        WeatherData.waitFor(() -> mServer.requestsTo(inUrlPart).size() == inCount);
    }

    @Test
    public void rssPicturesPageByFlingingAndAnAnimationPlaysItsFrames() {
        WDTMediaViewerForRssActivity viewer = open(WDTMediaViewerForRssActivity.class, "Photos", 0);
        assertEquals("One", text(viewer, R.id.title));
        // Only the first 16 characters, from the weekday through the year, are compared.
        assertEquals("Tue, 03 Mar 2015", text(viewer, R.id.subTitle).substring(0, 16));
        View play = viewer.findViewById(R.id.playButton);
        // The play button is hidden for a still picture and shown for the loop.
        assertEquals(View.INVISIBLE, play.getVisibility());

        fling(viewer, 300, 100);
        assertEquals("Loop", text(viewer, R.id.title));
        assertEquals(View.VISIBLE, play.getVisibility());
        // Play fetches the loop's frames, one request for each.
        play.performClick();
        awaitRequest("f1.png", 1);
        awaitRequest("f2.png", 1);

        // Past the last picture the viewer starts again at the first
        fling(viewer, 300, 100);
        assertEquals("One", text(viewer, R.id.title));
        // A reverse fling from the first picture wraps back to the last.
        fling(viewer, 100, 300);
        assertEquals("Loop", text(viewer, R.id.title));
    }

    @Test
    public void theAnimatedViewerLoopsTheFramesOfItsRecord() {
        // Opened at index 1, the loop record.
        View image = open(WDTAnimatedImageMediaViewer.class, "Loop", 1).findViewById(R.id.imageView);
        // The image's tag holds the URL of the frame on screen.
        assertEquals("http://img.example/f1.png", image.getTag());
        awaitRequest("f2.png", 1);
        assertEquals("http://img.example/f2.png", image.getTag());
        // After the last frame comes the two-second pause, then the first frame again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("http://img.example/f2.png", image.getTag());
        // 1500 ms after f2 it is still showing; 500 ms more, 2000 in all, brings back f1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("http://img.example/f1.png", image.getTag());
    }

    @Test
    public void theJournalistViewerShowsAPhotoOfTheFeedAndPlaysItsVideo() {
        WDTCellJournalistManager manager = WDTCellJournalistManager.getInstance();
        manager.setFeedUrl("http://feeds.alertworks.example/uploads.atom");
        // The feed URL is set before the refresh, so the viewer reads this feed's entry at index
        // 1.
        manager.refreshData();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDTMediaViewerForCellJournalistActivity.class)
                .putExtra("title", "Send a Photo").putExtra("index", 1);
        WDTMediaViewerForCellJournalistActivity viewer = Robolectric.buildActivity(WDTMediaViewerForCellJournalistActivity.class, intent).setup().get();
        // Polled until the photo of entry 1 is requested; the title is checked after.
        WeatherData.waitFor(() -> mServer.requestsTo("img.example/funnel.png").size() == 1);
        assertEquals("Funnel cloud", text(viewer, R.id.title));

        viewer.findViewById(R.id.playButton).performClick();
        // Play starts an activity whose data is the entry's video URI.
        assertEquals(Uri.parse("http://video.example/funnel.mp4"), shadowOf(viewer).getNextStartedActivity().getData());
    }

    @Test
    public void theJournalistViewerShowsAPhotoThatHasNoPublishedDate() {
        // An entry with a title and a primary image link but no published element.
        mServer.answer("feeds.alertworks.example/undated.atom", "<feed xmlns=\"http://www.w3.org/2005/Atom\"><entry><title>Wall cloud</title>"
                + "<link type=\"primaryimage\" href=\"http://img.example/wall.png\"/></entry></feed>");
        WDTCellJournalistManager manager = WDTCellJournalistManager.getInstance();
        manager.setFeedUrl("http://feeds.alertworks.example/undated.atom");
        manager.refreshData();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDTMediaViewerForCellJournalistActivity.class)
                .putExtra("title", "Send a Photo").putExtra("index", 0);
        WDTMediaViewerForCellJournalistActivity viewer = Robolectric.buildActivity(WDTMediaViewerForCellJournalistActivity.class, intent).setup().get();
        WeatherData.waitFor(() -> mServer.requestsTo("img.example/wall.png").size() == 1);
        // The title still shows when the entry has no date.
        assertEquals("Wall cloud", text(viewer, R.id.title));
    }
}
