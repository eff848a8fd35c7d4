/*
 * Exercises the photo-sharing screens against a local server that answers the Atom feed and the
 * upload endpoint; the server is made before each test and closed after. The grid screen loads the
 * feed through the shared feed manager and opens entries in the media viewer. A pull gesture
 * fetches the feed again, and the screen registers as a manager observer only while it is alive.
 * Parsing is checked by reading the manager's data directly. The upload path goes from the nav
 * bar's dialog to the upload screen, through a picked file and a form, to a multipart POST whose
 * body is searched for each field.
 */
package com.valteno.android.weatherradio.cellJournalist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.valteno.android.LocalServer;
import com.valteno.android.WeatherData;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.cellJournalist.WDTCellJournalistFeedRecord;
import com.valteno.android.common.cellJournalist.WDTCellJournalistManager;
import com.valteno.android.common.dataManagers.WDTMediaConfigManager;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.core.LicenceCheck;
import com.valteno.android.weatherradio.mediaViewer.WDTMediaViewerForCellJournalistActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WDTCellJournalistActivityTest {

    /**
     * Two entries. The first has original, thumbnail and primary image links, an author and an
     * updated time. The second has thumbnail, primary image and video links but no author or
     * updated time. Link types differ in case ("Thumbnail", "thumbnail"), and the first entry also
     * has a rel link with no type.
     */
    public static final String ATOM = "<feed xmlns=\"http://www.w3.org/2005/Atom\">"
            + "<entry><title>Hail</title><author><name>Ann</name><uri>http://people.example/ann</uri></author>"
            + "<published>2015-03-03T14:15:00Z</published><updated>2015-03-03T15:00:00Z</updated>"
            + "<link type=\"original\" href=\"http://img.example/hail-original.png\"/>"
            + "<link type=\"Thumbnail\" href=\"http://img.example/hail-thumb.png\"/>"
            + "<link type=\"primaryimage\" href=\"http://img.example/hail.png\"/>"
            + "<link rel=\"alternate\" href=\"http://site.example/hail\"/></entry>"
            + "<entry><title>Funnel cloud</title><published>2015-03-03T16:20:05Z</published>"
            + "<link type=\"thumbnail\" href=\"http://img.example/funnel-thumb.png\"/>"
            + "<link type=\"primaryimage\" href=\"http://img.example/funnel.png\"/>"
            + "<link type=\"video\" href=\"http://video.example/funnel.mp4\"/></entry></feed>";

    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        // Answers both the feed and the upload path for each test. Every request is recorded, so
        // tests can count and inspect them.
        mServer = new LocalServer().answer("feeds.alertworks.example/uploads.atom", ATOM)
                .answer("upload.alertworks.example/celljournalist/upload", "OK");
        LicenceCheck.refuseOnce();
    }

    @After
    public void tearDown() {
        // Closes the server after each test, so the next setUp can make a new one.
        mServer.close();
    }

    private static WDTCellJournalistActivity openFromSidebar() {
        // Carries the media config entry for this class as the "config" extra; the screen takes
        // its title from it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDTCellJournalistActivity.class).putExtra(
                WDTIntentUtils.fullExtraName("config"),
                WDTMediaConfigManager.getInstance().configForActivityClass(WDTCellJournalistActivity.class));
        return Robolectric.buildActivity(WDTCellJournalistActivity.class, intent).setup().get();
    }

    /** Taps the nav bar's upload button, then the dialog's button with this id. */
    private static Intent chooseUpload(WDTCellJournalistActivity inScreen, int inButtonId) {
        // Tapping the upload button must show a dialog, and tapping one of its buttons must
        // dismiss it and start the next screen.
        inScreen.findViewById(R.id.sidebarContentNavBarRightImageButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(inButtonId).performClick();
        assertFalse(dialog.isShowing());
        return shadowOf(inScreen).getNextStartedActivity();
    }

    @Test
    public void theFeedFillsTheGridAPhotoOpensInTheViewerAndAPullReloads() {
        WDTCellJournalistActivity screen = openFromSidebar();
        PullToRefreshGridView pull = (PullToRefreshGridView) screen.findViewById(R.id.pullToRefreshGridView);
        GridView grid = pull.getRefreshableView();
        // Two cells, one per feed entry. The test waits because the feed is fetched off the main
        // thread.
        WeatherData.waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals("Send a Photo", ((TextView) screen.findViewById(R.id.sidebarContentTitle)).getText().toString());
        // The empty-state text is blank once entries are present.
        assertEquals("", ((TextView) screen.findViewById(R.id.emptyTextView)).getText().toString());
        // Binds the second cell through the adapter directly, so it can be read without laying out
        // the grid.
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("Funnel cloud", ((TextView) cell.findViewById(R.id.title)).getText().toString());

        grid.performItemClick(cell, 1, 1);
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(WDTMediaViewerForCellJournalistActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the clicked position (1 here) as its "index", and the grid's title as
        // its own.
        assertEquals(1, viewer.getIntExtra("index", -1));
        assertEquals("Send a Photo", viewer.getStringExtra("title"));

        // A pull down the grid reloads the feed
        long time = SystemClock.uptimeMillis();
        // One down, three moves and an up at x 50, going from y 10 to y 400. That is a 390-pixel
        // pull down from the grid's top, all with the same event time.
        for (int[] touch : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40},
                {MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_UP, 400}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(time, time, touch[0], 50, touch[1], 0));
        }
        // The pull must start refreshing as soon as the finger lifts.
        assertTrue(pull.isRefreshing());
        // Two feed requests: one from opening the screen and one from the pull. The refresh
        // indicator clears when the second is done.
        WeatherData.waitFor(() -> mServer.requestsTo("uploads.atom").size() == 2 && !pull.isRefreshing());
    }

    @Test
    public void aClosedGridNoLongerObservesTheFeed() {
        WDTCellJournalistManager manager = WDTCellJournalistManager.getInstance();
        // The observer count is read before opening, so the check compares against whatever other
        // code has already registered.
        int observers = manager.countObservers();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDTCellJournalistActivity.class).putExtra(
                WDTIntentUtils.fullExtraName("config"),
                WDTMediaConfigManager.getInstance().configForActivityClass(WDTCellJournalistActivity.class));
        ActivityController<WDTCellJournalistActivity> controller = Robolectric.buildActivity(WDTCellJournalistActivity.class, intent).setup();
        // Setting up the screen adds exactly one observer.
        assertEquals(observers + 1, manager.countObservers());

        // Pausing, stopping and destroying the screen must remove that observer again, leaving the
        // count where it started.
        controller.pause().stop().destroy();
        assertEquals(observers, manager.countObservers());
    }

    @Test
    public void atomLinksAreTakenByTypeAndNothingCarriesToTheNextEntry() {
        WDTCellJournalistManager manager = WDTCellJournalistManager.getInstance();
        manager.setFeedUrl("http://feeds.alertworks.example/uploads.atom");
        // copyData is read straight after refreshData with no wait, so this test relies on
        // refreshData completing the fetch and parse before it returns.
        manager.refreshData();
        ArrayList<WDTCellJournalistFeedRecord> entries = manager.copyData();

        WDTCellJournalistFeedRecord hail = entries.get(0);
        assertEquals("http://img.example/hail-original.png", hail.getImageOriginalUrlString());
        // The "Thumbnail" link is matched by type, so the type comparison ignores case.
        assertEquals("http://img.example/hail-thumb.png", hail.getImageThumbnailUrlString());
        assertEquals("http://img.example/hail.png", hail.getImagePrimaryUrlString());
        // The first entry has no video link, so its video stays null.
        assertNull(hail.getVideoUrlString());
        assertEquals("Ann", hail.getAuthorName());
        assertEquals("http://people.example/ann", hail.getAuthorUrlString());

        WDTCellJournalistFeedRecord funnel = entries.get(1);
        assertEquals("http://video.example/funnel.mp4", funnel.getVideoUrlString());
        // The second entry lacks these elements; null here shows no value from the first entry
        // carries over into it.
        assertNull(funnel.getImageOriginalUrlString());
        assertNull(funnel.getAuthorName());
        assertNull(funnel.getUpdatedDate());
    }

    @Test
    public void anUploadPostsThePictureWithTheFormAndTheJournalistIds() throws Exception {
        WDTCellJournalistActivity screen = openFromSidebar();
        Intent gallery = chooseUpload(screen, R.id.gallaryButton);
        assertEquals(WDTCellJournalistUploadActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery button's spelling is used as-is in both the id and the "what" extra the
        // upload screen receives.
        assertEquals("gallary", gallery.getStringExtra("what"));
        assertEquals("Send a Photo", gallery.getStringExtra("title"));

        // Without a picture there is nothing to send, and the screen closes
        WDTCellJournalistUploadActivity cancelled = Robolectric.buildActivity(WDTCellJournalistUploadActivity.class, gallery).setup().get();
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());

        WDTCellJournalistUploadActivity upload = Robolectric.buildActivity(WDTCellJournalistUploadActivity.class, gallery).setup().get();
        ShadowActivity shadow = shadowOf(upload);
        // The picker is a plain ACTION_GET_CONTENT request, answered below with a file URI.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        View send = upload.findViewById(R.id.sidebarContentRightButton);
        // Send stays disabled until a picture has been picked.
        assertFalse(send.isEnabled());
        File picture = File.createTempFile("picture", ".jpg");
        // The file's bytes are a known marker string, so the POST body can be searched for them.
        Files.write(picture.toPath(), "JPEG-BYTES".getBytes(StandardCharsets.UTF_8));
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ((EditText) upload.findViewById(R.id.uploadCellJournalistTitle)).setText("Hail");
        ((EditText) upload.findViewById(R.id.uploadCellJournalistEmail)).setText("ann@people.example");
        ((EditText) upload.findViewById(R.id.uploadCellJournalistDescription)).setText("Golf ball size");
        send.performClick();
        // The screen finishes once the upload is done, so waiting for finish also waits for the
        // request.
        WeatherData.waitFor(upload::isFinishing);

        LocalServer.Request post = mServer.requestsTo("celljournalist/upload").get(0);
        assertEquals("POST", post.method);
        // The content type is multipart/form-data with a boundary chosen by the uploader, so only
        // the prefix is checked.
        assertTrue(post.headers.get("Content-type").get(0).startsWith("multipart/form-data; boundary="));
        // Each form field is a part whose name ends with a quote, followed by a blank line (two
        // CRLFs) and the value. The picture part's bytes appear as written.
        for (String field : new String[] {"vendorId\"\r\n\r\nCELLJOURNALIST_VENDOR_ID", "partitionId\"\r\n\r\nCELLJOURNALIST_PARTITION_ID",
                "title\"\r\n\r\nHail", "email\"\r\n\r\nann@people.example", "description\"\r\n\r\nGolf ball size", "JPEG-BYTES"}) {
            // The field itself is the failure message, so a missing part is named.
            assertTrue(field, post.body.contains(field));
        }
    }
}
