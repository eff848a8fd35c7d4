/*
 * Robolectric tests that build screens from the intent a sidebar row would send, then check their
 * analytics and their ad slot. Analytics are observed through ShadowLog messages collected by tag.
 * The first test checks a session-start line, then touches the sidebar's first child and advances
 * the main looper by a second. That touch must start an activity with a web address and leave an
 * event line under both tags. The second test checks the map screen's ad container.
 */
package com.valteno.android.weatherradio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.dataManagers.WDTMediaConfigManager;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.map.WDTMapActivity;
import com.valteno.android.weatherradio.webviews.WDTFirstLevelWebViewActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WDTScreenTrackersAndAdsTest {

    /**
     * Carries the target class plus, under the package-qualified "config" extra, the media config
     * that WDTMediaConfigManager holds for that same class.
     */
    private static Intent fromSidebarRow(Class<? extends Activity> inScreen) {
        return new Intent(WDTWeatherRadioApp.getInstance(), inScreen).putExtra(WDTIntentUtils.fullExtraName("config"),
                WDTMediaConfigManager.getInstance().configForActivityClass(inScreen));
    }

    /**
     * Keeps only the message texts, in log order, so the tests can match exact lines with
     * List.contains.
     */
    private static List<String> logs(String inTag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(inTag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void aScreensAnalyticsEntriesReachTheTrackers() {
        LicenceCheck.refuseOnce();
        Activity screen = Robolectric.buildActivity(WDTFirstLevelWebViewActivity.class,
                fromSidebarRow(WDTFirstLevelWebViewActivity.class)).setup().get();
        // The whole list is the failure message, so a mismatch shows every FlurryAgent line. The
        // expected text includes the activity's toString, so it matches only this screen instance.
        assertTrue(logs("FlurryAgent").toString(), logs("FlurryAgent").contains("onStartSession " + screen + " key=FLURRY_API_KEY"));

        // A long press on the sidebar's branding opens the station's site and tracks "brandingTapped"
        View branding = ((ViewGroup) screen.findViewById(R.id.sidebar)).getChildAt(0);
        // The down time and the event time share one timestamp. No ACTION_UP follows, so the press
        // stays held while the looper advances.
        long time = SystemClock.uptimeMillis();
        branding.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advancing the main looper by a second lets delayed long-press handling run; before that,
        // no activity has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // getNextStartedActivity consumes the recorded intent, so a second call would see the next
        // one or null.
        assertEquals("http://www.alertworks.example/", shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(logs("FlurryAgent").contains("logEvent Branding Tapped {station=AW001}"));
        // The same tap is checked under the Tracker tag, whose line carries the station id and a
        // value of 1.
        assertTrue(logs("Tracker").contains("GA_PROPERTY_ID sendEvent Branding Tapped AW001 1"));
    }

    @Test
    public void theRadarGetsItsConfigsAd() {
        LicenceCheck.refuseOnce();
        Activity screen = Robolectric.buildActivity(WDTMapActivity.class, fromSidebarRow(WDTMapActivity.class)).setup().get();
        ViewGroup adSlot = (ViewGroup) screen.findViewById(R.id.adViewLayout);
        // Exactly one child is expected, so a second ad view added during setup() would fail here.
        assertEquals(1, adSlot.getChildCount());
        assertTrue(adSlot.getChildAt(0) instanceof PublisherAdView);
        assertEquals(View.VISIBLE, adSlot.getVisibility());
    }
}
