/*
 * Runs the school closings screen against a local server that serves a closings XML feed. It
 * checks that the screen sorts the schools, groups them into lettered sections for fast scrolling,
 * and polls the feed again after five minutes. The second test makes the next poll return no
 * closings and checks that the adapter is removed and the empty message shown. Each test builds
 * the screen with the media config for its class, as the sidebar does. Loading runs off the main
 * thread, so both tests poll and idle the main looper until the adapter appears or goes.
 */
package com.valteno.android.weatherradio.schoolClosings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valteno.android.LocalServer;
import com.valteno.android.WeatherData;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.dataManagers.WDTMediaConfigManager;
import com.valteno.android.common.gui.listAdapters.WDTFastScrollingSectionedListAdapter;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.core.LicenceCheck;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WDTSchoolClosingsActivityTest {

    @Test
    public void theSidebarRowListsTheFeedAToZInFastScrollSections() throws Exception {
        LicenceCheck.refuseOnce();
        try (LocalServer server = new LocalServer()) {
            // The four closings are given out of name order, so the sorted list below shows the
            // screen's own sorting.
            server.answer("feeds.alertworks.example/closings.xml", "<file>"
                    + "<closing><name>Oak Hill School</name><status>Closed</status></closing>"
                    + "<closing><name>Birch Elementary</name><status>Two hours late</status></closing>"
                    + "<closing><name>Aspen Academy</name><status>Closed</status></closing>"
                    + "<closing><name>Ash Grove School</name><status>Early dismissal</status></closing>"
                    + "</file>");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDTSchoolClosingsActivity.class)
                    .putExtra(WDTIntentUtils.fullExtraName("config"),
                            WDTMediaConfigManager.getInstance().configForActivityClass(WDTSchoolClosingsActivity.class));
            WDTSchoolClosingsActivity screen = Robolectric.buildActivity(WDTSchoolClosingsActivity.class, intent).setup().get();
            // The title comes from the sidebar config passed in the intent.
            assertEquals("School Closings", ((TextView) screen.findViewById(R.id.sidebarContentTitle)).getText().toString());

            ListView list = (ListView) screen.findViewById(R.id.schoolClosings);
            // The loop waits up to 200 × 25 ms = 5 s for the adapter. It idles the main looper on
            // each pass because the adapter is set from a task posted there.
            for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            WDTFastScrollingSectionedListAdapter adapter = (WDTFastScrollingSectionedListAdapter) list.getAdapter();
            // The loading spinner is GONE once the adapter is in place.
            assertEquals(View.GONE, screen.findViewById(R.id.emptyProgressBar).getVisibility());
            // A: Ash Grove, Aspen; B: Birch; O: Oak Hill
            assertEquals(7, adapter.getCount());
            // Position 0 is a header row whose item is its letter.
            assertEquals("A", adapter.getItem(0));
            // "Ash Grove" sorts before "Aspen" ('h' < 'p'), so it is the first school under A.
            View row = adapter.getView(1, null, list);
            assertEquals("Ash Grove School", ((TextView) row.findViewById(R.id.schoolName)).getText().toString());
            assertEquals("Early dismissal", ((TextView) row.findViewById(R.id.schoolStatus)).getText().toString());
            assertArrayEquals(new Object[] {"A", "B", "O"}, adapter.getSections());
            // The layout is 0 A, 1 Ash Grove, 2 Aspen, 3 B, 4 Birch, 5 O, 6 Oak Hill, so section 1
            // (B) starts at position 3.
            assertEquals(3, adapter.getPositionForSection(1));
            // Each header and every school under it map to the same section index, for example
            // positions 5 and 6 both to O (2).
            int[] sectionAt = {0, 0, 0, 1, 1, 2, 2};
            for (int position = 0; position < sectionAt.length; position++) {
                assertEquals(sectionAt[position], adapter.getSectionForPosition(position));
            }

            // Polled again five minutes on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
            // Advancing the main looper five minutes fires the poll timer; the fetch itself runs
            // on another thread, so the request log is polled for up to 5 s.
            for (int i = 0; i < 200 && server.requestsTo("closings.xml").size() < 2; i++) {
                Thread.sleep(25);
            }
            // Exactly two requests: the first load plus a single poll.
            assertEquals(2, server.requestsTo("closings.xml").size());
        }
    }

    @Test
    public void whenTheClosingsAreLiftedTheListEmptiesAndSaysSo() throws Exception {
        LicenceCheck.refuseOnce();
        try (LocalServer server = new LocalServer()) {
            // One closing is enough to get an adapter in place before the feed empties.
            server.answer("feeds.alertworks.example/closings.xml",
                    "<file><closing><name>Oak Hill School</name><status>Closed</status></closing></file>");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDTSchoolClosingsActivity.class)
                    .putExtra(WDTIntentUtils.fullExtraName("config"),
                            WDTMediaConfigManager.getInstance().configForActivityClass(WDTSchoolClosingsActivity.class));
            WDTSchoolClosingsActivity screen = Robolectric.buildActivity(WDTSchoolClosingsActivity.class, intent).setup().get();
            ListView list = (ListView) screen.findViewById(R.id.schoolClosings);
            // The adapter must be present first, or the later null check would pass without any
            // poll.
            WeatherData.waitFor(() -> list.getAdapter() != null);

            // the next poll finds no closings left
            server.answer("feeds.alertworks.example/closings.xml", "<file></file>");
            // The server's answer is already swapped, so the poll that fires in these five minutes
            // gets the empty feed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
            // An empty feed removes the adapter rather than setting an empty one.
            WeatherData.waitFor(() -> list.getAdapter() == null);
            TextView message = (TextView) screen.findViewById(R.id.emptyTextView);
            assertEquals(View.VISIBLE, message.getVisibility());
            // The empty message replaces the list in the same screen.
            assertEquals("No Closings Reported", message.getText().toString());
        }
    }
}
