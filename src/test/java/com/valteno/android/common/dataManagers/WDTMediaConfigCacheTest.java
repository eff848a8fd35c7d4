/*
 * Checks that a sidebar config cached under jsonconfig_2 by an earlier run is used when the
 * first-level screen is built, before any fetch. When the app-state service starts, the station's
 * config is requested once. With no answer from the server, the cached rows stay both on screen
 * and in the prefs, and only the last-update time changes.
 */
package com.valteno.android.common.dataManagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
public class WDTMediaConfigCacheTest {

    @Test
    public void theCachedConfigServesAtLaunchAndAFailedFetchKeepsIt() throws Exception {
        // LicenceCheck.refuseOnce makes the first screen that resumes be refused its licence.
        LicenceCheck.refuseOnce();
        // What an earlier run fetched and cached
        WDTPrefs.setStringForKey("{\"content\":[{\"name\":\"Station\",\"items\":[{\"name\":\"Cached Web\","
                + "\"icon\":\"table_cell_dark_compass\",\"androidClass\":\"WDTWebViewFragment\"}]}]}", "jsonconfig_2");
        // synchronize writes the key before the screen is built, so the screen finds the cached
        // config.
        WDTPrefs.synchronize();
        try (LocalServer server = new LocalServer()) {
            final Activity screen = Robolectric.buildActivity(WDTFirstLevelWebViewActivity.class).setup().get();
            // The default Website row is absent while the cached config's row shows.
            assertNull(Screens.sidebarRow(screen, "Website"));
            assertNotNull(Screens.sidebarRow(screen, "Cached Web"));

            // The station's server does not answer: the cached config stays, shown and cached
            Robolectric.buildService(WDTApplicationStateService.class).create();
            // mediaConfigLastUpdate turning non-zero marks that the fetch attempt has finished,
            // even though it failed.
            WeatherData.waitFor(() -> WDTPrefs.longForKey("mediaConfigLastUpdate") != 0);
            assertNotNull(Screens.sidebarRow(screen, "Cached Web"));
            assertNull(Screens.sidebarRow(screen, "Website"));
            // Exactly one request went to the station's config path.
            assertEquals(1, server.requestsTo("/AW001/AW001_2.json").size());
            assertTrue(WDTPrefs.stringForKey("jsonconfig_2").contains("Cached Web"));
        }
    }
}
