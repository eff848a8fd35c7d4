/*
 * Follows WDTMASManager.goOnline through a local server. The device is created by a POST, its
 * types are set, and an installation is posted with the partner and region found by the media
 * lookup for the stored ZIP code. The push token is then sent as a device update. The test then
 * checks that a product registration the server refuses is kept in prefs and sent again by
 * retryPendingProductRegistrations, and that it is not sent a third time once confirmed.
 */
package com.valteno.android.common.networking;

import static com.valteno.android.WeatherData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.valteno.android.LocalServer;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.utils.WDTBuildInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WDTMASManagerTest {

    /**
     * Shared with the other networking tests by static import; each URL handed to requestsTo and
     * bodiesOf is built on it.
     */
    static final String API = "http://mobile-api.staging.vendor.example/v1/apps/com.valteno.android.alertworks/";

    private LocalServer mServer;

    @After
    public void tearDown() {
        // Runs after every test, including one that fails, so the local server does not outlive
        // the test.
        mServer.close();
    }

    @Test
    public void goingOnlineRegistersTheDeviceItsTypesAndItsInstallation() throws Exception {
        WDTBuildInfo.PRODUCTION_URLS = false;
        // Path-only answers serve any method, while the entry keyed by "PUT " and the full URL
        // makes the installation update answer 500, so the first product registration is refused.
        mServer = new LocalServer()
                .answer("/devices", "{\"apiVersion\":\"1.0\",\"id\":\"dev1\"}")
                .answer("/devices/dev1/types", "{\"apiVersion\":\"1.0\",\"types\":[]}")
                .answer("/devices/dev1/locations", "{\"apiVersion\":\"1.0\",\"locations\":[]}")
                .answer("/media?region=73069", "{\"media\":[{\"partnerID\":\"p7\",\"station\":{\"id\":\"AW009\"}}]}")
                .answer("/installs", "{\"id\":\"inst1\"}")
                .answer("/installs/inst1", "{\"id\":\"inst1\",\"installation\":{\"partnerID\":\"p7\",\"regionCode\":\"73069\"}}")
                .answer("PUT " + API + "installs/inst1", 500, new byte[0]);
        // what the provider screen stores at first launch
        WDTPrefs.setStringForKey("73069", "WDT_MAS_ZIPCODE");
        WDTPrefs.setStringForKey("AW009", "MEDIA_STATION_ID");
        WDTPrefs.synchronize();

        WDTMASManager mas = WDTMASManager.getInstance();
        mas.goOnline(true);
        // Waiting for the installation POST comes first; the device and types requests asserted
        // next are already recorded by then.
        waitFor(() -> mServer.requestsTo(API + "installs").size() == 1);

        LocalServer.Request device = mServer.requestsTo(API + "devices").get(0);
        assertEquals("POST", device.method);
        assertEquals("Basic ALERT_API_KEY", device.headers.get("Authorization").get(0));
        assertTrue(device.body, device.body.contains("\"activeFlag\":\"y\"") && device.body.contains("\"stationID\":\"AW009\""));
        // A new device's first types request includes "tow".
        assertTrue(mServer.requestsTo(API + "devices/dev1/types").get(0).body.contains("\"tow\""));
        String install = mServer.requestsTo(API + "installs").get(0).body;
        assertTrue(install, install.contains("\"partnerID\":\"p7\"") && install.contains("\"regionCode\":\"73069\"")
                && install.contains("\"deviceID\":\"dev1\""));
        // the push token reaches the device record once the push service issues it
        waitFor(() -> bodiesOf("PUT", API + "devices/dev1").stream().anyMatch(b -> b.contains("\"token\"")));
        // Once the device is fully online, masRunning is saved, which is what startIfWasRunning
        // later reads.
        assertTrue(WDTPrefs.booleanForKey("masRunning"));

        // a product registration the server refuses is kept and sent again on the next try
        mas.extendProduct();
        // The refused registration is kept as bytes under masRegistration; their appearance shows
        // the first PUT has been answered.
        waitFor(() -> WDTPrefs.byteArrayForKey("masRegistration") != null);
        byte[] refused = WDTPrefs.byteArrayForKey("masRegistration");
        // From here the installation PUT succeeds; comparing against the copy taken before the
        // retry detects when the stored bytes change.
        mServer.answer("PUT " + API + "installs/inst1", "{\"id\":\"inst1\"}");
        mas.retryPendingProductRegistrations();
        waitFor(() -> !Arrays.equals(refused, WDTPrefs.byteArrayForKey("masRegistration")));
        List<String> sent = bodiesOf("PUT", API + "installs/inst1");
        // Exactly two PUTs: the refused one and its retry, and the retry carries the product ID.
        assertEquals(2, sent.size());
        assertTrue(sent.get(1), sent.get(1).contains("\"productID\":\"com.valteno.mwr\""));

        // once confirmed, it is not sent again (the locations read behind it is the barrier)
        int reads = mServer.requestsTo(API + "devices/dev1/locations").size();
        mas.retryPendingProductRegistrations();
        mas.refreshLocations();
        waitFor(() -> mServer.requestsTo(API + "devices/dev1/locations").size() > reads);
        assertEquals(2, bodiesOf("PUT", API + "installs/inst1").size());
    }

    /**
     * Keeps only requests with this exact method and URL, so for example a request to
     * devices/dev1/types is not counted as an update of devices/dev1.
     */
    private List<String> bodiesOf(String inMethod, String inUrl) {
        return mServer.requestsTo(inUrl).stream()
                .filter(r -> r.method.equals(inMethod) && r.url.equals(inUrl)).map(r -> r.body).toList();
    }
}
