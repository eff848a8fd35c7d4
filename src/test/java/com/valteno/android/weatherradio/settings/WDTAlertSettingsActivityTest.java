/*
 * Tests the alert types screen reached from Settings with a device that is online. Each row's text
 * shows the type's sync state, one click toggles a single type, and a header button switches a
 * whole group, each change being sent to the push API as a PUT of the type list. To catch a row
 * while its request is still in flight, the test points the HTTP proxy at a socket it holds. It
 * accepts and answers the requests there by hand with the answer helper, and reads rows through
 * state and headerImage.
 */
package com.valteno.android.weatherradio.settings;

import static com.valteno.android.weatherradio.settings.WDTLocationSettingsActivityTest.API;
import static com.valteno.android.weatherradio.settings.WDTLocationSettingsActivityTest.onlineSettings;
import static com.valteno.android.WeatherData.waitFor;
import static com.valteno.android.weatherradio.settings.WDTSettingsActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.valteno.android.LocalServer;
import com.valteno.android.alertworks.R;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WDTAlertSettingsActivityTest {

    /**
     * Nine type codes, quoted and comma-separated, ready to be spliced into a JSON array as the
     * group's full list.
     */
    private static final String SEVERE = "\"tow\",\"toa\",\"svw\",\"sva\",\"svs\",\"ffw\",\"ffa\",\"ffs\",\"eww\"";

    @Test
    public void typesAreSwitchedByGroupOrOneByOneAndShowTheirSyncState() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // The server starts with only "tow" and "svw" enabled, which decides the initial row
            // states read below.
            server.answer("/devices/dev1/types", "{\"apiVersion\":\"1.0\",\"types\":[\"tow\",\"svw\"]}");
            WDTSettingsActivity settings = onlineSettings(server);
            ListView rows = (ListView) settings.findViewById(android.R.id.list);
            // Row 2 of Settings opens the alert types screen; next returns the intent it started.
            rows.performItemClick(rows.getChildAt(2), 2, 2);
            WDTAlertSettingsActivity screen = Robolectric.buildActivity(WDTAlertSettingsActivity.class,
                    next(settings, WDTAlertSettingsActivity.class)).setup().get();
            ListView list = screen.getListView();
            // The types come from the push API off the main thread, so the test waits for row 1 to
            // show them.
            waitFor(() -> state(list, 1).equals("Tornado Warning: Enabled, checked"));
            assertEquals("Severe Weather", ((TextView) list.getChildAt(0).findViewById(R.id.sectionedlist_header_title)).getText().toString());
            assertEquals("Tornado Watch: Disabled", state(list, 2));

            // two types on, one after the other: the second is pending while the push API answers the first
            String proxyPort = System.getProperty("http.proxyPort");
            // Port 0 picks a free port. The 10 s timeout makes accept throw instead of hanging if
            // no request comes.
            try (ServerSocket held = new ServerSocket(0)) {
                held.setSoTimeout(10000);
                // Requests that follow the system proxy properties now connect to the held socket
                // and wait there until answered.
                System.setProperty("http.proxyPort", String.valueOf(held.getLocalPort()));
                // Both clicks go out at once; the second request must wait until the first is
                // answered.
                list.performItemClick(list.getChildAt(2), 2, 2);
                list.performItemClick(list.getChildAt(4), 4, 4);
                try (Socket first = held.accept()) {
                    // Only the first request is answered; closing its socket ends that exchange.
                    answer(first);
                }
                try (Socket second = held.accept()) {
                    // The second request is being held on its socket, so row 4 must still show
                    // "Saving…" with its spinner visible.
                    waitFor(() -> state(list, 2).equals("Tornado Watch: Added, checked"));
                    assertEquals("Severe Thunderstorm Watch: Saving…", state(list, 4));
                    assertEquals(View.VISIBLE, list.getChildAt(4).findViewById(R.id.syncProgress).getVisibility());
                    // The proxy is restored before the second answer, so later requests go back to
                    // the local server.
                    System.setProperty("http.proxyPort", proxyPort);
                    answer(second);
                }
            }
            waitFor(() -> state(list, 4).equals("Severe Thunderstorm Watch: Added, checked"));
            // After its answer the spinner is INVISIBLE, which keeps the row's layout unchanged.
            assertEquals(View.INVISIBLE, list.getChildAt(4).findViewById(R.id.syncProgress).getVisibility());

            // the group's button turns on all its types
            server.answer("/devices/dev1/types", "{\"apiVersion\":\"1.0\",\"types\":[" + SEVERE + "]}");
            list.getChildAt(0).findViewById(R.id.imageButton1).performClick();
            // With every type in the group on, the header shows the "check none" image.
            waitFor(() -> headerImage(list) == R.drawable.check_none_button);
            // The group's PUT includes "eww", the last code in the group.
            assertTrue(server.requestsTo(API + "/types").stream().anyMatch(r -> r.method.equals("PUT") && r.body.contains("\"eww\"")));
            assertEquals("Severe Thunderstorm Warning: Added, checked", state(list, 3));

            // one type off
            list.performItemClick(list.getChildAt(2), 2, 2);
            waitFor(() -> state(list, 2).equals("Tornado Watch: Removed"));
            // reduce((a, b) -> b) keeps the last PUT, which is the one sent by the click that
            // turned the type off.
            String sent = server.requestsTo(API + "/types").stream().filter(r -> r.method.equals("PUT")).reduce((a, b) -> b).get().body;
            // The body is the failure message, so a failure shows what was sent.
            assertFalse(sent, sent.contains("\"toa\""));
            // Once one type is off, the header goes back to the "check all" image.
            assertEquals(R.drawable.check_all_button, headerImage(list));
        }
    }

    /** Reads the request that reached the held port, and answers it with an empty JSON object. */
    private static void answer(Socket inRequest) throws Exception {
        // The request is read byte by byte until the blank line that ends the HTTP head.
        InputStream in = inRequest.getInputStream();
        String head = "";
        while (!head.endsWith("\r\n\r\n")) {
            head += (char) in.read();
        }
        // The header match ignores case. Reading the body whole means the request has been fully
        // received before the reply is written; with no Content-Length header, nothing more is
        // read.
        Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
        in.readNBytes(length.find() ? Integer.parseInt(length.group(1)) : 0);
        // The fixed reply has a 2-byte body "{}" and closes the connection, so the client does not
        // wait for more data.
        inRequest.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\n{}".getBytes(StandardCharsets.UTF_8));
    }

    /** A row as the user sees it: the type's name, its state and whether it is checked. */
    static String state(ListView inList, int inRow) {
        // The row's text and check state are combined into one string; for example, a checked
        // Tornado Warning row reads "Tornado Warning: Enabled, checked".
        View row = inList.getChildAt(inRow);
        boolean checked = ((CheckedTextView) row.findViewById(R.id.alertDesc)).isChecked();
        return ((TextView) row.findViewById(R.id.alertDescText)).getText() + ": "
                + ((TextView) row.findViewById(R.id.alertDetail)).getText() + (checked ? ", checked" : "");
    }

    /**
     * Tests compare the header button's look by the resource id its drawable was created from, as
     * recorded by the Robolectric shadow.
     */
    private static int headerImage(ListView inList) {
        ImageButton button = (ImageButton) inList.getChildAt(0).findViewById(R.id.imageButton1);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }
}
