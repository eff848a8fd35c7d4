/*
 * Checks the caching and retry rules of WDTMegaFeedManager, which returns whatever it holds for a
 * location at once and fetches in the background. The class config instruments the manager's
 * package so its reads of System.currentTimeMillis follow the main looper's clock, letting idleFor
 * age a feed past three minutes. The tests cover a kept and then refreshed feed, a retry after a
 * 404, decimal points under a German locale, a retry for a forecast whose feed failed, and an
 * unreadable feed counted as failed without an immediate retry.
 */
package com.valteno.android.common.dataManagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valteno.android.LocalServer;
import com.valteno.android.WeatherData;
import com.valteno.android.common.location.WDTLocation;

import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// The manager reads the time through System.currentTimeMillis, which follows the test clock in
// instrumented code
@Config(instrumentedPackages = "com.valteno.android.common.dataManagers")
public class WDTMegaFeedManagerTest {

    @Test
    public void aLocationsFeedIsKeptThreeMinutesThenFetchedAgain() throws Exception {
        WDTLocation norman = WeatherData.norman();
        try (LocalServer server = new LocalServer()) {
            server.answer(WeatherData.FEED_URL, WeatherData.FEED);
            WDTMegaFeedManager feeds = WDTMegaFeedManager.getInstance();
            // The first look finds nothing and starts the fetch; waitFor then polls until the feed
            // is stored.
            assertNull(feeds.getDataForLocation(norman));
            WeatherData.waitFor(() -> feeds.getDataForLocation(norman) != null);
            HashMap<String, Object> feed = feeds.getDataForLocation(norman);
            // Strips the request URL down to its LAT and LON parameters, which are sent with two
            // decimal places.
            assertEquals("LAT=35.22&LON=-97.44", server.requests.get(0).url.replaceAll(".*&(LAT=.*)", "$1"));
            assertNotNull(feed.get("current"));

            // Two minutes on, the feed is under three minutes old, so the same object is returned
            // and no request is made.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
            assertSame(feed, feeds.getDataForLocation(norman));
            // The sleep gives a background fetch time to show in the count if one had been
            // started.
            Thread.sleep(200);
            assertEquals(1, server.requestsTo(WeatherData.FEED_URL).size());

            // Older than three minutes: still shown, while a fresh one is fetched
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
            // At four minutes the old feed is still returned at first, and this look starts a
            // fetch whose result replaces it.
            assertSame(feed, feeds.getDataForLocation(norman));
            WeatherData.waitFor(() -> feeds.getDataForLocation(norman) != feed);
            // The second request is the refresh.
            assertEquals(2, server.requestsTo(WeatherData.FEED_URL).size());
        }
    }

    @Test
    public void aFailedRequestIsAskedAgainOnTheNextLook() throws Exception {
        // Moore's latitude is set so that its request carries its own LAT value.
        WDTLocation moore = WeatherData.norman();
        moore.setLatitude(35.3395f);
        try (LocalServer server = new LocalServer()) {
            WDTMegaFeedManager feeds = WDTMegaFeedManager.getInstance();
            assertNull(feeds.getDataForLocation(moore)); // answered 404
            WeatherData.waitFor(() -> server.requests.size() == 1);
            // The sleep lets the manager record the failed answer before a good answer is set.
            Thread.sleep(200);
            // The feed answer is set only after the failure, and the next look fetches again
            // instead of keeping the failure.
            server.answer(WeatherData.FEED_URL, WeatherData.FEED);
            WeatherData.waitFor(() -> feeds.getDataForLocation(moore) != null);
            // Two requests: the failed one and the retry.
            assertEquals(2, server.requestsTo(WeatherData.FEED_URL).size());
        }
    }

    @Test
    public void aLocationIsAskedForWithDecimalPointsWhateverTheDeviceLanguage() throws Exception {
        Locale locale = Locale.getDefault();
        // Under a German default locale, Java's number formatting writes decimals with a comma,
        // yet the request must still use a point.
        Locale.setDefault(Locale.GERMANY);
        WDTLocation noble = WeatherData.norman();
        noble.setLatitude(35.1392f);
        try (LocalServer server = new LocalServer()) {
            WDTMegaFeedManager.getInstance().getDataForLocation(noble);
            WeatherData.waitFor(() -> server.requests.size() == 1);
            // 35.1392 is sent as 35.14, rounded to two places and written with a point.
            assertEquals("LAT=35.14&LON=-97.44", server.requests.get(0).url.replaceAll(".*&(LAT=.*)", "$1"));
        } finally {
            // Restores the locale so later tests format numbers as before.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aForecastWhoseFeedFailedIsAskedForAgain() throws Exception {
        WDTLocation purcell = WeatherData.norman();
        purcell.setLatitude(35.0137f);
        try (LocalServer server = new LocalServer()) {
            WDTMegaFeedManager feeds = WDTMegaFeedManager.getInstance();
            assertNull(feeds.getForecastAudioLinkForLocation(purcell, WDTMegaFeedManager.REQUEST_FORECAST)); // feed answered 404
            WeatherData.waitFor(() -> server.requests.size() == 1);
            Thread.sleep(200);
            // Runs the main-looper work queued by the failed fetch before asking again.
            shadowOf(Looper.getMainLooper()).idle();
            // The second ask for the forecast link starts a new feed request rather than holding
            // on to the failure.
            feeds.getForecastAudioLinkForLocation(purcell, WDTMegaFeedManager.REQUEST_FORECAST);
            WeatherData.waitFor(() -> server.requestsTo(WeatherData.FEED_URL).size() == 2);
        }
    }

    @Test
    public void aFeedThatCannotBeReadCountsAsFailedAndIsNotAskedForAgainAtOnce() throws Exception {
        WDTLocation ada = WeatherData.norman();
        ada.setLatitude(34.7745f);
        try (LocalServer server = new LocalServer()) {
            // A 200 answer whose body is plain text, not a feed.
            server.answer(WeatherData.FEED_URL, "Service temporarily unavailable");
            WDTMegaFeedManager feeds = WDTMegaFeedManager.getInstance();
            feeds.getForecastAudioLinkForLocation(ada, WDTMegaFeedManager.REQUEST_FORECAST);
            // waitFor polls until the forecast is no longer pending, that is, until the unreadable
            // answer has been handled.
            WeatherData.waitFor(() -> !feeds.isForecastPending(ada));
            // Only one request is made, because the unreadable answer is marked failed and not
            // retried at once.
            assertEquals(1, server.requestsTo(WeatherData.FEED_URL).size());
        }
    }
}
