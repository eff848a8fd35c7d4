/*
 * Checks that a device registered before a restart resumes the alert service and, through the
 * location reporter, updates its stored device record with the tile of each new fix. It then
 * checks that the record gets the zero-location tile once background tracking is switched off. The
 * flow is: saved prefs, then startIfWasRunning, then the push token, then the reporter, then a fix
 * or a broadcast, then a PUT-style update that the local server records.
 */
package com.valteno.android.common.networking;

import static com.valteno.android.common.networking.WDTMASManagerTest.API;
import static com.valteno.android.WeatherData.waitFor;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;

import com.valteno.android.LocalServer;
import com.valteno.android.common.location.WDTLocationTracker;
import com.valteno.android.common.location.WDTTileHelper;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.utils.WDTBuildInfo;
import com.valteno.android.common.utils.WDTIntentUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WDTLocationReporterTest {

    @Test
    public void afterARestartTheDeviceTileFollowsTheFixOrIsZeroWithoutBackgroundTracking() throws Exception {
        // With production URLs off, requests go to the base that API names, which is the base
        // requestsTo is given here.
        WDTBuildInfo.PRODUCTION_URLS = false;
        // a device that was online before the restart
        WDTPrefs.setStringForKey("dev3", "PUSH_UUID");
        // synchronize writes both values before startIfWasRunning reads them; without it the
        // manager could find masRunning unset and stay offline.
        WDTPrefs.setBooleanForKey(true, "masRunning");
        WDTPrefs.synchronize();
        // Only the device's own path is answered; closing the try block stops the server even when
        // an assertion fails.
        try (LocalServer server = new LocalServer().answer("/devices/dev3", "{\"apiVersion\":\"1.0\"}")) {
            WDTMASManager.getInstance().startIfWasRunning();
            assertTrue(WDTMASManager.getInstance().isRunning());
            waitFor(() -> WDTPushApi.getInstance().getDeviceToken() != null);
            // The reporter is created here only so it is listening before the fix arrives; the
            // returned instance is not needed.
            WDTLocationReporter.getInstance();

            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(35.2226);
            fix.setLongitude(-97.4395);
            fix.setTime(System.currentTimeMillis());
            WDTLocationTracker.getInstance().updateLocation(fix);
            // The expected tile comes from the same helper the reporter uses, so the test holds
            // whatever naming scheme the tiles follow.
            String tile = "\"tileName\":\"" + WDTTileHelper.getTileNameForLocation(fix) + "\"";
            waitFor(() -> lastDeviceUpdate(server).contains(tile));

            // The pref is written and synchronized before the broadcast, so the reporter reads
            // false when it handles the message.
            WDTPrefs.setBooleanForKey(false, WDTLocationReporter.MSG_BACKGROUND_TRACKING);
            WDTPrefs.synchronize();
            WDTIntentUtils.broadcastLocalMessage(WDTLocationReporter.MSG_BACKGROUND_TRACKING);
            String zero = "\"tileName\":\"" + WDTTileHelper.getTileNameForLatLon(0f, 0f) + "\"";
            waitFor(() -> lastDeviceUpdate(server).contains(zero));
            // the stored device is updated, never created again
            assertTrue(server.requests.stream().noneMatch(r -> r.method.equals("POST")));
        }
    }

    /**
     * Gives the body of the latest request to the device URL, or "" when there is none yet, so
     * contains() stays false instead of failing while waitFor polls.
     */
    private static String lastDeviceUpdate(LocalServer inServer) {
        List<LocalServer.Request> sent = inServer.requestsTo(API + "devices/dev3");
        return sent.isEmpty() ? "" : sent.get(sent.size() - 1).body;
    }
}
