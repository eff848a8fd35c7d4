/*
 * Tests the saved-locations screen reached from Settings, against a local server acting as the
 * push API. It checks that locations are listed up to the limit of five and that deleting from a
 * row's context menu sends a DELETE and then relists the locations. It also checks that a refused
 * delete leaves the list as it was, and that the progress dialog is dismissed when the screen
 * stops and shown again once it resumes. The static helpers locations, onlineSettings, API and
 * label are also used by the alert settings tests.
 */
package com.valteno.android.weatherradio.settings;

import static com.valteno.android.WeatherData.waitFor;
import static com.valteno.android.weatherradio.settings.WDTSettingsActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.valteno.android.LocalServer;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.dataManagers.WDTMediaConfigManager;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.location.WDTTileHelper;
import com.valteno.android.common.networking.WDTMASManager;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.utils.WDTBuildInfo;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.core.LicenceCheck;
import com.valteno.android.weatherradio.locations.WDTLocationMapActivity;
import com.valteno.android.weatherradio.locations.WDTLocationSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WDTLocationSettingsActivityTest {

    /**
     * The device's base URL on the non-production host, matched against the server's request log.
     */
    static final String API = "http://mobile-api.staging.vendor.example/v1/apps/com.valteno.android.alertworks/devices/dev1";

    /** The push API's answer listing the given places as this device's locations dev1-1, dev1-2... */
    static String locations(String... inNames) {
        // Place i gets id "dev1-(i+1)" and the tile for latitude 35+i, longitude -97. For example,
        // locations("A", "B") gives dev1-1 at (35, -97) and dev1-2 at (36, -97). Names are not
        // escaped.
        StringBuilder json = new StringBuilder("{\"apiVersion\":\"1.0\",\"locations\":[");
        for (int i = 0; i < inNames.length; i++) {
            String tile = WDTTileHelper.getTileNameForLatLon(35f + i, -97f);
            json.append(i > 0 ? "," : "").append("{\"id\":\"dev1-").append(i + 1).append("\",\"name\":\"")
                    .append(inNames[i]).append("\",\"tileName\":\"").append(tile).append("\"}");
        }
        return json.append("]}").toString();
    }

    /** A device that was online before, its push API on a local server, and Settings opened from the sidebar. */
    static WDTSettingsActivity onlineSettings(LocalServer inServer) {
        // A static switch, left false for later tests.
        WDTBuildInfo.PRODUCTION_URLS = false;
        WDTPrefs.setStringForKey("dev1", "PUSH_UUID");
        WDTPrefs.synchronize();
        // The device path is answered before Settings opens, because opening it takes the device
        // online right away.
        inServer.answer("/devices/dev1", "{\"apiVersion\":\"1.0\"}");
        LicenceCheck.refuseOnce();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDTSettingsActivity.class).putExtra(WDTIntentUtils.fullExtraName("config"),
                WDTMediaConfigManager.getInstance().configForActivityClass(WDTSettingsActivity.class));
        // the sidebar sets up the store, whose startup trial takes the device online
        WDTSettingsActivity settings = Robolectric.buildActivity(WDTSettingsActivity.class, intent).setup().get();
        // Settings only opens the later screens correctly once the push API manager is running.
        assertTrue(WDTMASManager.getInstance().isRunning());
        return settings;
    }

    @Test
    public void theSavedLocationsComeFromThePushApiUpToTheLimitAndOneIsDeletedFromItsMenu() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // Five locations, the most a device can have.
            server.answer("/devices/dev1/locations", locations("Norman, OK", "Tulsa, OK", "Enid, OK", "Lawton, OK", "Ada, OK"));
            WDTSettingsActivity settings = onlineSettings(server);
            ListView rows = (ListView) settings.findViewById(android.R.id.list);
            // Row 1 of Settings opens the saved-locations screen.
            rows.performItemClick(rows.getChildAt(1), 1, 1);
            WDTLocationSettingsActivity screen = Robolectric.buildActivity(WDTLocationSettingsActivity.class,
                    next(settings, WDTLocationSettingsActivity.class)).setup().get();
            ListView list = screen.getListView();
            // five locations are the most there may be: no "Add Location..." row
            waitFor(() -> list.getCount() == 5);
            // The rows follow the API's order.
            assertEquals("Tulsa, OK", label(list, 1));

            // The server now answers with Tulsa removed, so the refresh after the delete lists the
            // remaining four.
            server.answer("/devices/dev1/locations", locations("Norman, OK", "Enid, OK", "Lawton, OK", "Ada, OK"));
            // The context menu opens for row 1, Tulsa, which is dev1-2.
            list.showContextMenuForChild(list.getChildAt(1));
            AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            // Item 0 of the menu is delete, and it asks for confirmation.
            shadowOf(menu).clickOnItem(0);
            AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Four locations leave room for one more, so the fifth row is now "Add Location...".
            waitFor(() -> list.getCount() == 5 && label(list, 4).equals("Add Location..."));
            // The DELETE goes to the id of the row that was chosen.
            assertEquals("DELETE", server.requestsTo(API + "/locations/dev1-2").get(0).method);
            // Enid moves up to row 1.
            assertEquals("Enid, OK", label(list, 1));

            // a location opens on the map, the add row opens the search
            list.performItemClick(list.getChildAt(1), 1, 1);
            Intent map = next(screen, WDTLocationMapActivity.class);
            // The default is true, so the extra must be present and false, which marks an existing
            // location rather than a new one.
            assertFalse(map.getBooleanExtra("new", true));
            // Ids come from list position in the new answer, so Enid is now dev1-2.
            assertEquals("dev1-2", ((WDTLocation) map.getParcelableExtra("location")).getTargetId());
            // Row 4 is the add row.
            list.performItemClick(list.getChildAt(4), 4, 4);
            next(screen, WDTLocationSearchActivity.class);
        }
    }

    @Test
    public void aDeleteThePushApiRefusesShowsTheScreensErrorAndTheListStays() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.answer("/devices/dev1/locations", locations("Norman, OK", "Tulsa, OK"));
            // Only the DELETE for dev1-2 fails, with a 500 status and an empty body; the locations
            // list still loads.
            server.answer("DELETE " + API + "/locations/dev1-2", 500, new byte[0]);
            onlineSettings(server);
            // Built without an intent, so the screen loads straight from the push API.
            ListView list = Robolectric.buildActivity(WDTLocationSettingsActivity.class).setup().get().getListView();
            // Two locations plus the add row make three rows.
            waitFor(() -> list.getCount() == 3);

            list.showContextMenuForChild(list.getChildAt(1));
            // Menu item 0 (delete), then the confirm dialog's positive button.
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // the screen's own error dialog, under the hud of the refresh that follows
            waitFor(() -> ShadowAlertDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                    && "Network Error".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))));
            // The refresh after the error brings back both locations, so the row count is
            // unchanged.
            assertEquals(3, list.getCount());
            assertEquals("Tulsa, OK", label(list, 1));
        }
    }

    @Test
    public void leavingDuringARemovalTakesItsProgressDialogAndComingBackListensAgain() {
        // No server is needed here; only local broadcasts drive the screen.
        LicenceCheck.refuseOnce();
        ActivityController<WDTLocationSettingsActivity> screen = Robolectric.buildActivity(WDTLocationSettingsActivity.class).setup();
        // the push API is removing the only location when the user leaves
        WDTIntentUtils.broadcastLocalMessageWithData(WDTMASManager.MSG_REMOVE_LOCATION_STATUS, 1);
        // The local broadcast is delivered on the main looper; with status 1 the screen shows its
        // progress dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        // Stopping the screen dismisses the dialog, so it is not left on a screen that is gone.
        screen.pause().stop();
        assertFalse(hud.isShowing());

        // After the screen resumes, the same broadcast must reach it again, which shows its
        // receiver was registered again.
        screen.restart().resume();
        WDTIntentUtils.broadcastLocalMessageWithData(WDTMASManager.MSG_REMOVE_LOCATION_STATUS, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh dialog is shown rather than the old one being reused.
        assertNotSame(hud, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Reads a row's label text; the row must be laid out, or getChildAt returns null.
     */
    static String label(ListView inList, int inRow) {
        return ((TextView) inList.getChildAt(inRow).findViewById(R.id.label)).getText().toString();
    }
}
