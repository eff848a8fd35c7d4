/*
 * Covers the base screens: the single licence refusal, opening a screen from a sidebar row, and
 * the finish broadcast. Sidebar interaction goes through tap(), which sends real touch events
 * through the screen's window and then advances the main looper a second. The sidebar test sets
 * the app-wide reveal flag before building the opened screen, and afterwards checks both that the
 * flag is cleared and how far the content is scrolled.
 */
package com.valteno.android.weatherradio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.licensing.WDTLicenseDialogActivity;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.alerts.WDTLocationAlertsActivity;
import com.valteno.android.weatherradio.sidebar.WDTSidebarButton;
import com.valteno.android.weatherradio.webviews.WDTFirstLevelWebViewActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WDTBaseScreensTest {

    @Test
    public void theLicenceRefusalComesBeforeTheFirstScreenOnly() {
        // The same dialog intent is returned however many tests call refuseOnce, because the
        // refusal happens once per JVM.
        Intent dialog = LicenceCheck.refuseOnce();
        // Building the dialog activity from that intent shows the not-licensed alert whose title
        // is checked.
        Robolectric.buildActivity(WDTLicenseDialogActivity.class, dialog).setup();
        assertEquals("Application Not Licensed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // A base screen built after the refusal is not refused. It has no config extra, so its
        // config is empty, and it starts nothing.
        WDTBaseActivity next = Robolectric.buildActivity(WDTBaseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(next.isFinishing());
        assertTrue(next.getConfig().isEmpty());
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    @Test
    public void aSidebarRowOpensItsScreenInsideTheSidebar() {
        LicenceCheck.refuseOnce();
        Activity first = Robolectric.buildActivity(WDTFirstLevelWebViewActivity.class).setup().get();
        // Opens the sidebar, so its rows are laid out and can receive touches.
        tap(first, first.findViewById(R.id.slideButton));

        // The "Website" row of the media config, tapped in the open sidebar
        ListView sidebarList = (ListView) first.findViewById(R.id.sidebarList);
        // Finds the "Website" row through the adapter. setSelection brings it on screen, and the
        // idle lays it out before the tap. The child index is the adapter position minus the first
        // visible position.
        for (int i = 0; i < sidebarList.getCount(); i++) {
            View row = sidebarList.getAdapter().getView(i, null, sidebarList);
            TextView label = (TextView) row.findViewById(R.id.label);
            if (label != null && label.getText().toString().equals("Website")) {
                sidebarList.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                tap(first, sidebarList.getChildAt(i - sidebarList.getFirstVisiblePosition()));
            }
        }
        // The tapped row makes the current screen finish and start the new screen's intent.
        assertTrue(first.isFinishing());
        Intent opened = shadowOf(first).getNextStartedActivity();
        // Set before the new screen is built, so it opens with the sidebar revealed.
        WDTWeatherRadioApp.getWeatherRadioInstance().setRevealSidebar(true);
        WDTFirstLevelWebViewActivity screen = Robolectric.buildActivity(WDTFirstLevelWebViewActivity.class, opened).setup().get();

        WebView webView = (WebView) screen.findViewById(R.id.webView);
        ViewGroup root = (ViewGroup) webView.getParent();
        // The web view's parent sits inside the sidebar content view: the opened screen is wrapped
        // in the sidebar layout.
        assertSame(screen.findViewById(R.id.sidebar_content), root.getParent());
        assertEquals("Website", screen.getConfig().getString("name"));
        assertEquals("Website", ((TextView) screen.findViewById(R.id.sidebarContentTitle)).getText().toString());
        // The URL loaded comes from the row's config entry.
        assertEquals("http://www.alertworks.example/", shadowOf(webView).getLastLoadedUrl());

        // It arrives with the sidebar revealed, as the app asked once; the slide button closes and opens it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second the reveal flag is cleared, so only this one screen arrives revealed.
        assertFalse(WDTWeatherRadioApp.getWeatherRadioInstance().revealSidebar());
        // Revealed means the content is scrolled left by the sidebar width, giving a negative
        // scrollX; closed means scrollX is 0.
        assertEquals(-(int) WDTSidebarButton.SIDEBAR_WIDTH, root.getScrollX());
        WDTSidebarButton slideButton = (WDTSidebarButton) screen.findViewById(R.id.slideButton);
        tap(screen, slideButton);
        assertFalse(slideButton.isSidebarVisible());
        assertEquals(0, root.getScrollX());
        tap(screen, slideButton);
        assertTrue(slideButton.isSidebarVisible());
        assertEquals(-(int) WDTSidebarButton.SIDEBAR_WIDTH, root.getScrollX());
    }

    @Test
    public void theFinishBroadcastSparesOnlyTheAlertsList() {
        LicenceCheck.refuseOnce();
        Activity screen = Robolectric.buildActivity(WDTBaseActivity.class).setup().get();
        // The alerts screen is only constructed, not set up, so only its receiver's reaction is
        // checked.
        Activity alerts = Robolectric.buildActivity(WDTLocationAlertsActivity.class).get();

        // A receiver bound to the alerts list ignores the finish action.
        new WDTPrivateBaseActivityReceiver(alerts).onReceive(alerts, new Intent(WDTIntentUtils.fullActionName("finishActivity")));
        assertFalse(alerts.isFinishing());

        // The same action sent as a local broadcast finishes the base screen once the main looper
        // runs it.
        WDTIntentUtils.broadcastLocalMessage("finishActivity");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    /** A tap on the view's middle, through the screen's window, and a second for what it sets off. */
    private static void tap(Activity inScreen, View inView) {
        int[] at = new int[2];
        inView.getLocationInWindow(at);
        // Aims at the view's centre in window coordinates: its window offset plus half its width
        // and height.
        float x = at[0] + inView.getWidth() / 2f;
        float y = at[1] + inView.getHeight() / 2f;
        // Sending the events through the decor view lets the window's normal touch dispatch pick
        // the target, rather than calling the view directly.
        View window = inScreen.getWindow().getDecorView();
        long time = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 20 ms after the down at the same point, which reads as a tap.
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, y, 0));
        // One second of main-looper time lets animations and posted work set off by the tap
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
