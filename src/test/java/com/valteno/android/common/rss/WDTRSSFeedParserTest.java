/*
 * Serves RSS feeds from a local server and checks the record WDTRSSFeedParser builds for each
 * item. It covers the text fields, a description with its HTML removed, and the media URL chosen
 * among thumbnail, group content, item-level content and enclosure. It also covers the animation
 * extension, and that no field carries over from one item to the next. The parser reports through
 * its listener, so each test polls a field until the callback has set it. The last test starts
 * TestActivity and reads what it logs for the parsed feed.
 */
package com.valteno.android.common.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valteno.android.LocalServer;
import com.valteno.android.WeatherData;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WDTRSSFeedParserTest {

    /**
     * Item one holds an escaped HTML description with a doubly escaped ampersand, a thumbnail, a
     * group with one image and two videos, and an item-level image. Item two has an href-style
     * link, an enclosure and a two-frame animation. Item three has only a title, so anything
     * leaking from item two would show there.
     */
    public static final String FEED = "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\""
            + " xmlns:wdt=\"urn:x-valteno.com:rss-animation-extension-1.0\"><channel>"
            + "<item><title>Storm</title><link>http://news.example/storm</link>"
            + "<description>&lt;p&gt;Heavy &amp;amp; wet&lt;br/&gt;snow&lt;/p&gt;</description>"
            + "<pubDate>Tue, 03 Mar 2015 14:15:00 +0000</pubDate>"
            + "<media:thumbnail url=\"http://img.example/storm-thumb.png\"/>"
            + "<media:group><media:content url=\"http://img.example/a.png\" medium=\"image\"/>"
            + "<media:content url=\"http://video.example/storm.mp4\" type=\"video/mp4\" fileSize=\"1234\"/>"
            + "<media:content url=\"http://video.example/second.mp4\" medium=\"video\" fileSize=\"9\"/></media:group>"
            + "<media:content url=\"http://img.example/storm.png\" medium=\"image\"/></item>"
            + "<item><title>Loop</title><link href=\"http://news.example/loop\"/>"
            + "<enclosure url=\"http://video.example/loop\" type=\"video/mp4\"/>"
            + "<wdt:animation width=\"600\" height=\"400\" cycles=\"3\" frameDuration=\"0.5\" pauseDuration=\"2\">"
            + "<wdt:frame url=\"http://img.example/f1.png\"/><wdt:frame url=\"http://img.example/f2.png\"/>"
            + "</wdt:animation></item>"
            + "<item><title>Plain</title></item></channel></rss>";

    /**
     * Null until the listener runs, which is what each wait polls; JUnit makes a new test instance
     * per method, so a value never carries into the next test.
     */
    private List<WDTRSSFeedRecord> mRecords;

    @Test
    public void itemsTakeTheirFieldsMediaAndAnimationAndNothingFromTheItemBefore() throws Exception {
        // The answer key has no scheme; the parser is given the full http URL.
        try (LocalServer server = new LocalServer().answer("feeds.example/media.rss", FEED)) {
            new WDTRSSFeedParser("http://feeds.example/media.rss", new WDTRSSFeedParserListener() {
                public void onRssFeedParsed(List<WDTRSSFeedRecord> inRecords) {
                    mRecords = inRecords;
                }

                // A parse error leaves mRecords null, so a failed parse never satisfies the wait.
                public void onRssFeedParseError(String inError) {
                }
            }).parse();
            WeatherData.waitFor(() -> mRecords != null);
        }
        // The assertions run after the server is closed, which is possible because the records are
        // already in memory.
        assertEquals(3, mRecords.size());

        WDTRSSFeedRecord storm = mRecords.get(0);
        assertEquals("Storm", storm.getTitle());
        assertEquals("http://news.example/storm", storm.getLink());
        // XML unescaping turns the text into HTML; its &amp; is decoded again, the tags are
        // dropped and the break becomes a space, giving "Heavy & wet snow".
        assertEquals("Heavy & wet snow", storm.getDescription());
        assertTrue(storm.getDate().startsWith("Tue, 03 Mar 2015"));
        assertEquals("http://img.example/storm-thumb.png", storm.getThumbnailUrl());
        // The group's first video wins; the item's own image content is its picture
        assertEquals("http://video.example/storm.mp4", storm.getMediaUrl());
        // fileSize of the chosen mp4 is parsed to 1234; the second video's 9 plays no part.
        assertEquals(1234, storm.getMediaSize());
        assertEquals("http://img.example/storm.png", storm.getMediaUrlForImage());
        assertNull(storm.getAnimationInfo());

        WDTRSSFeedRecord loop = mRecords.get(1);
        // With an empty link element, the href attribute gives the link.
        assertEquals("http://news.example/loop", loop.getLink());
        assertEquals("http://video.example/loop", loop.getMediaUrl());
        assertEquals(600, loop.getAnimationInfo().mWidth);
        // A delta of 0 demands exact floats; 0.5 and 2 are exactly representable.
        assertEquals(0.5f, loop.getAnimationInfo().mFrameDuration, 0f);
        assertEquals(2f, loop.getAnimationInfo().mPauseDuration, 0f);
        assertEquals(Arrays.asList("http://img.example/f1.png", "http://img.example/f2.png"), loop.getAnimationInfo().mFrameList);
        assertNull(loop.getDescription());
        assertNull(loop.getThumbnailUrl());
        assertNull(loop.getMediaUrlForImage());
        // A missing pubDate gives an empty string, while a missing description gives null.
        assertEquals("", loop.getDate());

        WDTRSSFeedRecord plain = mRecords.get(2);
        assertNull(plain.getLink());
        assertNull(plain.getMediaUrl());
        assertNull(plain.getAnimationInfo());
    }

    @Test
    public void mediaWithoutATypeLosesNoItems() throws Exception {
        // The enclosure and content carry neither type nor medium; the second item shows that
        // parsing goes on past them.
        String feed = "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>"
                + "<item><title>Clip</title><enclosure url=\"http://video.example/clip\"/>"
                + "<media:content url=\"http://img.example/clip.png\"/></item>"
                + "<item><title>Next</title></item></channel></rss>";
        try (LocalServer server = new LocalServer().answer("feeds.example/untyped.rss", feed)) {
            new WDTRSSFeedParser("http://feeds.example/untyped.rss", new WDTRSSFeedParserListener() {
                public void onRssFeedParsed(List<WDTRSSFeedRecord> inRecords) {
                    mRecords = inRecords;
                }

                public void onRssFeedParseError(String inError) {
                }
            }).parse();
            WeatherData.waitFor(() -> mRecords != null);
        }
        assertEquals(2, mRecords.size());
        assertEquals("Next", mRecords.get(1).getTitle());
    }

    @Test
    public void theDemoScreenParsesItsFeedWhenStarted() throws Exception {
        try (LocalServer server = new LocalServer().answer("cdn.example/feeds?id=6650536", FEED)) {
            // setup() takes the activity through its start-up steps; the feed URL it asks for is
            // answered with FEED.
            Robolectric.buildActivity(TestActivity.class).setup();
            WeatherData.waitFor(() -> ShadowLog.getLogsForTag("TestActivity").size() == 6);
        }
        // The first log line is "- " followed by the first item's title.
        assertEquals("- Storm", ShadowLog.getLogsForTag("TestActivity").get(0).msg);
    }
}
