/*
 * Checks the media alerts list and detail screens under Robolectric. Before each test, setUp
 * answers station WXYZ's active alerts and the text of alert a1, stores WXYZ as the media station
 * and calls LicenceCheck.refuseOnce. The first test starts the application state service, opens
 * the list with the config for its class, clicks the one alert and builds the detail screen from
 * the intent the list started. The second opens a detail screen first, then opens the list with a
 * viewDetail extra, and checks that the older screen finishes while the list opens the detail.
 */
package com.valteno.android.weatherradio.media.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.valteno.android.LocalServer;
import com.valteno.android.LocalTraffic;
import com.valteno.android.WeatherData;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTApplicationStateService;
import com.valteno.android.common.dataManagers.WDTMediaConfigManager;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.core.LicenceCheck;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WDTMediaAlertsActivityTest {

    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        // Https requests are sent to the local server as well.
        LocalTraffic.httpsThroughProxy();
        // The list answer has one alert whose subject becomes the row label; the detail answer,
        // under the same id a1, has the title and body.
        mServer = new LocalServer()
                .answer("alerts/stations/WXYZ/active", "{\"active_alerts\":[{\"id\":\"a1\",\"subject\":\"Tornado warning for the county\","
                        + "\"creationTime\":\"1425392100\",\"expireTime\":\"1425399999\"}]}")
                .answer("alerts/stations/all/active/a1", "{\"subject\":\"Tornado Warning\",\"message\":\"Take shelter now.\"}");
        // The station id fills the stations path, so it must be WXYZ to match the answer.
        WDTPrefs.setStringForKey("WXYZ", "MEDIA_STATION_ID");
        WDTPrefs.synchronize();
        LicenceCheck.refuseOnce();
    }

    @After
    public void tearDown() {
        // Closed after every test, because setUp opens a new server each time.
        mServer.close();
    }

    /**
     * Casts the view with this id to a TextView and returns its text as a String.
     */
    private static String text(Activity inScreen, int inId) {
        return ((TextView) inScreen.findViewById(inId)).getText().toString();
    }

    @Test
    public void theStationsAlertsAreListedAndAnAlertShowsItsText() {
        // What Android does when the screen binds the state service: the app comes to the
        // foreground, and the alert manager fetches the station's alerts
        Robolectric.buildService(WDTApplicationStateService.class).create();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDTMediaAlertsActivity.class).putExtra(
                WDTIntentUtils.fullExtraName("config"),
                WDTMediaConfigManager.getInstance().configForActivityClass(WDTMediaAlertsActivity.class));
        WDTMediaAlertsActivity list = Robolectric.buildActivity(WDTMediaAlertsActivity.class, intent).setup().get();
        // Polled until the fetched alert reaches the adapter.
        WeatherData.waitFor(() -> list.getListAdapter().getCount() == 1);
        assertEquals("Tornado warning for the county", text(list, R.id.alertLabel));

        // Clicking row 0 makes the list start the detail screen with the alert's id.
        list.getListView().performItemClick(null, 0, 0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals("a1", opened.getStringExtra("id"));
        // Built from the started intent itself, so its extras are exactly those the list put in.
        WDTMediaAlertDetailActivity detail = Robolectric.buildActivity(WDTMediaAlertDetailActivity.class, opened).setup().get();
        // The body comes from the second answer after a fetch, so it is polled; the title and
        // sidebar are checked once it arrives.
        WeatherData.waitFor(() -> text(detail, R.id.alertBody).equals("Take shelter now."));
        assertEquals("Tornado Warning", text(detail, R.id.alertTitle));
        // The sidebar title is fixed text, not the alert's subject.
        assertEquals("AlertWorks Weather", text(detail, R.id.sidebarContentTitle));
    }

    @Test
    public void aPushedAlertOpensOverTheListAndClosesTheOtherScreens() {
        Intent older = new Intent(RuntimeEnvironment.getApplication(), WDTMediaAlertDetailActivity.class).putExtra("id", "a1");
        // A detail screen is already open when the list starts.
        Activity other = Robolectric.buildActivity(WDTMediaAlertDetailActivity.class, older).setup().get();

        Intent push = new Intent(RuntimeEnvironment.getApplication(), WDTMediaAlertsActivity.class)
                .putExtra(WDTIntentUtils.fullExtraName("viewDetail"), "a1");
        WDTMediaAlertsActivity list = Robolectric.buildActivity(WDTMediaAlertsActivity.class, push).setup().get();
        // Idling runs the posted work; after it, the older screen is finishing and the list is
        // not.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
        assertFalse(list.isFinishing());
        // The list starts the detail itself and passes a1 on under the plain id key.
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(WDTMediaAlertDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("a1", detail.getStringExtra("id"));
    }
}
