/*
 * Checks that WDTMediaConfigManager fetches the station's sidebar config once the app-state
 * service is created, caches it under jsonconfig_2 and rebuilds the open screen's sidebar. It also
 * checks that changeBranding switches the saved station id and fetches that station's config. The
 * config helper builds a one-section config holding a single web row, with an optional name field
 * in front.
 */
package com.valteno.android.common.dataManagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valteno.android.LocalServer;
import com.valteno.android.WeatherData;
import com.valteno.android.common.application.WDTApplicationStateService;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.weatherradio.core.LicenceCheck;
import com.valteno.android.weatherradio.core.Screens;
import com.valteno.android.weatherradio.webviews.WDTFirstLevelWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WDTMediaConfigManagerTest {

    /**
     * Base of the config address; the station id follows as a folder and as the file prefix before
     * _2.json.
     */
    private static final String URL = "http://content.forecast-data.example/clients/app/com.valteno.android.alertworks/";

    /**
     * inName is put in verbatim, so it must be empty or a complete name field ending in a comma.
     */
    private static String config(String inName, String inRow) {
        return "{" + inName + "\"content\":[{\"name\":\"Station\",\"items\":[{\"name\":\"" + inRow
                + "\",\"icon\":\"table_cell_dark_compass\",\"androidClass\":\"WDTWebViewFragment\"}]}]}";
    }

    @Test
    public void theStationsConfigIsFetchedCachedAndRebuildsTheSidebarAndChangeBrandingSwitchesStation() throws Exception {
        LicenceCheck.refuseOnce();
        try (LocalServer server = new LocalServer()) {
            server.answer(URL + "AW001/AW001_2.json", config("", "Station Web"));
            server.answer(URL + "KX2/KX2_2.json", config("\"name\":\"KX2 Weather\",", "KX2 Web"));
            final Activity screen = Robolectric.buildActivity(WDTFirstLevelWebViewActivity.class).setup().get();
            // Before any config arrives, the sidebar holds the default Website row.
            assertNotNull(Screens.sidebarRow(screen, "Website"));

            // The host creates the service that the screens bind: the app comes to the foreground
            Robolectric.buildService(WDTApplicationStateService.class).create();
            // waitFor polls until the fetched row appears in the sidebar.
            WeatherData.waitFor(() -> Screens.sidebarRow(screen, "Station Web") != null);
            assertTrue(WDTPrefs.stringForKey("jsonconfig_2").contains("Station Web"));
            // A config without a name goes by its station id
            assertEquals("AW001", WDTMediaConfigManager.getInstance().getMediaName());

            // changeBranding has saved KX2 as MEDIA_STATION_ID by the time it returns, as the next
            // line checks, and then KX2's config is fetched.
            WDTMediaConfigManager.changeBranding("KX2");
            assertEquals("KX2", WDTPrefs.stringForKey("MEDIA_STATION_ID"));
            WeatherData.waitFor(() -> Screens.sidebarRow(screen, "KX2 Web") != null);
            assertEquals("KX2 Weather", WDTMediaConfigManager.getInstance().getMediaName());
            // Switching asks for KX2's config just once.
            assertEquals(1, server.requestsTo(URL + "KX2/KX2_2.json").size());
        }
    }
}
