/*
 * Checks that the severe outlook screen loads each day's text only when its tab is shown, and that
 * it logs the change of tab. A LocalServer serves the day 1 and day 2 text files, and the screen
 * is started with the media config found for its class. The shownText helper waits for a tab's
 * fragment to replace its loading text, and then the test counts the requests made to the server.
 */
package com.valteno.android.weatherradio.spcoutlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.valteno.android.LocalServer;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.dataManagers.WDTMediaConfigManager;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.core.LicenceCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WDTSpcOutlookActivityTest {

    @Test
    public void eachTabShowsItsDaysOutlookAndTheChangeIsTracked() throws Exception {
        LicenceCheck.refuseOnce();
        try (LocalServer server = new LocalServer()) {
            server.answer("SWODY1_latest.txt", "Day 1 Convective Outlook: slight risk")
                    .answer("SWODY2_latest.txt", "Day 2 Convective Outlook: marginal risk");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDTSpcOutlookActivity.class)
                    .putExtra(WDTIntentUtils.fullExtraName("config"),
                            WDTMediaConfigManager.getInstance().configForActivityClass(WDTSpcOutlookActivity.class));
            WDTSpcOutlookActivity screen = Robolectric.buildActivity(WDTSpcOutlookActivity.class, intent).setup().get();
            assertEquals("Severe Outlook", ((TextView) screen.findViewById(R.id.sidebarContentTitle)).getText().toString());

            assertEquals("Day 1 Convective Outlook: slight risk", shownText(screen, "Day 1"));
            // Choosing tab 1 is what triggers the day 2 request and the logged event.
            screen.getTabHost().setCurrentTab(1);
            assertEquals("Day 2 Convective Outlook: marginal risk", shownText(screen, "Day 2"));
            // Exactly one request is counted, so showing the tab fetched the day 2 text once and
            // did not fetch it again.
            assertEquals(1, server.requestsTo("SWODY2_latest.txt").size());
            assertEquals(0, server.requestsTo("SWODY3_latest.txt").size());
            // The analytics call is checked through the log lines that Robolectric captures for
            // the FlurryAgent tag.
            assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream()
                    .anyMatch(log -> log.msg.equals("logEvent Outlook Day 2")));
        }
    }

    /** The text of the tab's fragment once it stops showing the loading text. */
    private static String shownText(WDTSpcOutlookActivity inScreen, String inTab) throws InterruptedException {
        // The fragment is found by the tab's label, which serves as its tag.
        Fragment fragment = inScreen.getSupportFragmentManager().findFragmentByTag(inTab);
        TextView text = (TextView) fragment.getView().findViewById(WDTDayOutlookFragment.ID_TEXTVIEW);
        String loading = inScreen.getString(R.string.getSPCOutlook);
        // The loop waits at most 200 rounds of 25 ms, about 5 seconds, and idles the main looper
        // each round so that the posted text is applied; after that it returns whatever the view
        // shows.
        for (int i = 0; i < 200 && text.getText().toString().equals(loading); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return text.getText().toString();
    }
}
