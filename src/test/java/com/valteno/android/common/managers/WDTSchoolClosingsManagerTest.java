/*
 * Checks WDTSchoolClosingsManager.parse on two XML layouts: a FILE of Closing elements, and a data
 * element of record entries. Each layout gives closings sorted by name, each with a status. Names
 * and statuses come from whichever of several fields is present. A record with no status makes
 * parse return null and set getError. Element names are still matched under a Turkish default
 * locale.
 */
package com.valteno.android.common.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WDTSchoolClosingsManagerTest {

    private static ArrayList<WDTSchoolClosing> parse(String inXml) {
        // Feeds the XML as UTF-8 bytes to the shared manager, as a fetched stream would arrive.
        return WDTSchoolClosingsManager.getInstance().parse(new ByteArrayInputStream(inXml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void bothFeedLayoutsGiveSortedNamesAndStatuses() {
        // Pine Ridge comes first in the feed but second in the result, so the list is sorted by
        // name. Its name comes from name2 when no name is given, and Elm Street is taken from name
        // rather than name1.
        ArrayList<WDTSchoolClosing> bti = parse("<FILE><Closing><name2>Pine Ridge</name2><status>Closed</status>"
                + "<city>Springfield</city></Closing><Closing><name>Elm Street</name><name1>Elm St.</name1>"
                + "<status>Delayed</status></Closing></FILE>");
        assertEquals("Elm Street", bti.get(0).getName());
        assertEquals("Delayed", bti.get(0).getStatus());
        assertEquals("Pine Ridge", bti.get(1).getName());

        // In this layout forced_organization_name wins over organization_name1, and
        // forced_status_name over alt_status_text. Without the forced fields, organization_name1
        // and status_name2 are used.
        ArrayList<WDTSchoolClosing> ticker = parse("<data><source>ticker</source><num_closings>2</num_closings>"
                + "<record><organization_name1>Maple High</organization_name1><status_name2>Closed</status_name2></record>"
                + "<record><forced_organization_name>Cedar Day School</forced_organization_name>"
                + "<organization_name1>Cedar</organization_name1><alt_status_text>Opens at noon</alt_status_text>"
                + "<forced_status_name>Late start</forced_status_name></record></data>");
        assertEquals(2, ticker.size());
        assertEquals("Cedar Day School", ticker.get(0).getName());
        assertEquals("Late start", ticker.get(0).getStatus());
        assertEquals("Maple High", ticker.get(1).getName());
        assertEquals("Closed", ticker.get(1).getStatus());
        // A good parse leaves no error.
        assertNull(WDTSchoolClosingsManager.getInstance().getError());
    }

    @Test
    public void aRecordWithoutAStatusRejectsTheWholeFeed() {
        // The second closing has no status, which rejects the whole feed even though the first is
        // complete.
        assertNull(parse("<file><closing><name>Oak</name><status>Closed</status></closing>"
                + "<closing><name>Ash</name></closing></file>"));
        assertNotNull(WDTSchoolClosingsManager.getInstance().getError());
    }

    @Test
    public void aFeedIsReadOnADeviceSetToTurkish() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            ArrayList<WDTSchoolClosing> closings = parse("<FILE><Closing><name>Oak</name><status>Closed</status></Closing></FILE>");
            assertNotNull(closings);
            assertEquals("Oak", closings.get(0).getName());
        } finally {
            // Restores the locale so later tests read feeds as before.
            Locale.setDefault(locale);
        }
    }
}
