/*
 * Drives the location search and map screens under Robolectric against a LocalServer that answers
 * canned JSON, then checks what the screens show, which requests they sent and which intents they
 * started. The first test searches by place name and then by postal code, picks a result and
 * follows the intent to the map screen. It then hands the tracker a position and asks for the
 * nearest postal code. The second test starts the map screen directly, saves a new location
 * through the location manager's server calls, then reopens the saved location and renames it.
 * Both tests call LicenceCheck.refuseOnce before building any activity.
 */
package com.valteno.android.weatherradio.locations;

import static com.valteno.android.WeatherData.waitFor;
import static com.valteno.android.weatherradio.settings.WDTSettingsActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.valteno.android.LocalServer;
import com.valteno.android.LocalTraffic;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.location.WDTLocationTracker;
import com.valteno.android.common.networking.WDTMASManager;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.utils.WDTBuildInfo;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.core.LicenceCheck;
import com.valteno.android.weatherradio.settings.WDTLocationSettingsActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WDTLocationSearchActivityTest {

    /**
     * Base path of the device's requests; the second test turns off production URLs and stores
     * dev1 as the push id before the manager starts, and its POST and PUT are looked up under this
     * path.
     */
    static final String API = "http://mobile-api.staging.vendor.example/v1/apps/com.valteno.android.alertworks/devices/dev1";
    /**
     * Settings config passed along as an extra; later intents are compared to it with equals, so
     * the screens must forward the string unchanged.
     */
    static final String CONFIG = "{\"isModal\":false}";

    @Test
    public void aPlaceFoundByNameOrByTheCurrentFixOpensOnTheMap() throws Exception {
        // GeoNames is https: its requests go to the local server as plain http, host and path unchanged
        LocalTraffic.httpsThroughProxy();
        // Three GeoNames endpoints are answered: name search with three places, postal code search
        // with one match, and the nearby lookup with one postal code. Both answer and requestsTo
        // take a part of the request URL.
        try (LocalServer server = new LocalServer()
                .answer("ws.geonames.net/searchJSON", "{\"geonames\":["
                        + "{\"toponymName\":\"Norman\",\"countryCode\":\"US\",\"adminCode1\":\"OK\",\"lat\":\"35.2226\",\"lng\":\"-97.4395\",\"population\":\"122180\",\"alternateNames\":[{\"name\":\"Norman\"}]},"
                        + "{\"toponymName\":\"Norman Ghost Town\",\"countryCode\":\"US\",\"adminCode1\":\"OK\",\"lat\":\"36\",\"lng\":\"-97\",\"population\":\"0\"},"
                        + "{\"toponymName\":\"Norman Wells\",\"countryCode\":\"CA\",\"countryName\":\"Canada\",\"lat\":\"65.28\",\"lng\":\"-126.83\",\"population\":\"1027\"}]}")
                .answer("ws.geonames.net/postalCodeSearchJSON", "{\"postalCodes\":[{\"placeName\":\"Norman\",\"countryCode\":\"US\",\"adminCode1\":\"OK\",\"postalCode\":\"73069\",\"lat\":\"35.2226\",\"lng\":\"-97.4395\"}]}")
                .answer("ws.geonames.net/findNearbyPostalCodesJSON", "{\"postalCodes\":[{\"placeName\":\"Hamilton\",\"countryCode\":\"BM\",\"postalCode\":\"HM 12\",\"lat\":\"32.29\",\"lng\":\"-64.78\"}]}")) {
            LicenceCheck.refuseOnce();
            Intent fromSettings = new Intent(RuntimeEnvironment.getApplication(), WDTLocationSearchActivity.class)
                    .putExtra(WDTIntentUtils.fullExtraName("locationSettingsConfig"), CONFIG);
            // setup() runs create, start, post-create and resume, so the layout is inflated before
            // findViewById.
            WDTLocationSearchActivity search = Robolectric.buildActivity(WDTLocationSearchActivity.class, fromSettings).setup().get();
            EditText field = (EditText) search.findViewById(R.id.searchEditText);
            // The spaces around the name must be trimmed, because the request checked below
            // carries q=Norman with no padding.
            field.setText(" Norman ");
            // Only ACTION_DOWN of Enter is dispatched, and that alone has to start the search.
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            ListView results = (ListView) search.findViewById(R.id.searchResults);
            // Three places come back, but the wait is for two rows. The count is polled because
            // the rows arrive after the key event returns.
            waitFor(() -> results.getCount() == 2);
            // The first recorded name search; the check requires maxRows=20, the trimmed query and
            // a username parameter in the query string.
            String url = server.requestsTo("searchJSON").get(0).url;
            assertTrue(url, url.startsWith("http://ws.geonames.net/searchJSON?maxRows=20&q=Norman&") && url.contains("&username=YOUR_GEONAMES_USERNAME&"));
            // a place with nobody living there is left out; places abroad are named with their country
            assertEquals("Norman Wells, Canada", ((TextView) results.getChildAt(1)).getText().toString());

            // digits are a postal code
            field.setText("73069");
            // Enter again, but five digits are sent to the postal code endpoint instead of the
            // name search.
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            waitFor(() -> results.getCount() == 1);
            // Exactly one postal code search, limited to 20 rows and to country US.
            assertEquals(1, server.requestsTo("ws.geonames.net/postalCodeSearchJSON?maxRows=20&country=US&").size());
            // A US result is named as place, state code, with no country, unlike the Canadian
            // place above.
            assertEquals("Norman, OK", ((TextView) results.getChildAt(0)).getText().toString());

            // Picking a result moves from the search screen to the map screen.
            results.performItemClick(results.getChildAt(0), 0, 0);
            Intent map = next(search, WDTLocationMapActivity.class);
            // new=true marks a place not yet saved; the second test shows the map screen titled
            // Add Location with this flag and Location without it.
            assertTrue(map.getBooleanExtra("new", false));
            assertEquals(CONFIG, map.getStringExtra(WDTIntentUtils.fullExtraName("locationSettingsConfig")));
            // The location keeps the postal result's name, latitude and postal code. The latitude
            // is a float, so 35.2226f is compared with zero tolerance.
            WDTLocation norman = map.getParcelableExtra("location");
            assertEquals("Norman, OK", norman.getName());
            assertEquals(35.2226f, norman.getLatitude(), 0);
            assertEquals("73069", norman.getZip());

            // Find Me looks up the postal code nearest the current fix, which keeps its own coordinates
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // The position is near, but not on, the returned postal code's point (32.29, -64.78).
            fix.setLatitude(32.3);
            fix.setLongitude(-64.8);
            fix.setTime(System.currentTimeMillis());
            // The position reaches the tracker directly, not through a LocationManager, before
            // Find Me is pressed.
            WDTLocationTracker.getInstance().updateLocation(fix);
            // On this screen the sidebar's right button is Find Me; on the map screen the same id
            // saves.
            search.findViewById(R.id.sidebarContentRightButton).performClick();
            waitFor(() -> results.getCount() == 1);
            // The query writes the coordinates with six decimals (32.3 becomes 32.300000) and asks
            // for a single row.
            assertTrue(server.requestsTo("findNearbyPostalCodesJSON?maxRows=1&lat=32.300000&lng=-64.800000&").size() == 1);
            results.performItemClick(results.getChildAt(0), 0, 0);
            WDTLocation hamilton = next(search, WDTLocationMapActivity.class).getParcelableExtra("location");
            // BM is named Bermuda even though this response has no countryName, unlike the
            // Canadian entry that supplied one.
            assertEquals("Hamilton, Bermuda", hamilton.getName());
            assertEquals("HM 12", hamilton.getZip());
            // The expected 32.3f is the position's latitude; the response's 32.29 would fail at
            // zero tolerance.
            assertEquals(32.3f, hamilton.getLatitude(), 0);
        }
    }

    @Test
    public void saveAddsOrRenamesTheLocationAndReturnsToLocationSettingsOnce() throws Exception {
        // Production URLs off, so the manager's calls use the base in API.
        WDTBuildInfo.PRODUCTION_URLS = false;
        // The push id gives the device path segment dev1. masRunning is set before
        // startIfWasRunning is called, and synchronize writes both values first.
        WDTPrefs.setStringForKey("dev1", "PUSH_UUID");
        WDTPrefs.setBooleanForKey(true, "masRunning");
        WDTPrefs.synchronize();
        // The device and an empty location list are answered for the manager's start; the list
        // answer is replaced before saving.
        try (LocalServer server = new LocalServer()
                .answer("/devices/dev1", "{\"apiVersion\":\"1.0\"}")
                .answer("/devices/dev1/locations", "{\"apiVersion\":\"1.0\",\"locations\":[]}")) {
            LicenceCheck.refuseOnce();
            WDTMASManager.getInstance().startIfWasRunning();
            WDTLocation norman = new WDTLocation();
            norman.setName("Norman, OK");
            norman.setLatitude(35.2226f);
            norman.setLongitude(-97.4395f);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDTLocationMapActivity.class)
                    .putExtra("new", true).putExtra("location", norman)
                    .putExtra(WDTIntentUtils.fullExtraName("locationSettingsConfig"), CONFIG);
            WDTLocationMapActivity map = Robolectric.buildActivity(WDTLocationMapActivity.class, intent).setup().get();
            assertEquals("Add Location", ((TextView) map.findViewById(R.id.sidebarContentTitle)).getText().toString());
            MapView mapView = (MapView) map.findViewById(R.id.mapView);
            // The center is in microdegrees: 35.2226 times 1e6 is 35222600, with a tolerance of 10
            // because the latitude passed through a float.
            assertEquals(35222600, mapView.getMapCenter().getLatitudeE6(), 10);
            assertEquals(1, mapView.getOverlays().size());

            // Replaced before the save, so the list fetched afterwards holds one location with id
            // dev1-1.
            server.answer("/devices/dev1/locations", "{\"apiVersion\":\"1.0\",\"locations\":[{\"id\":\"dev1-1\",\"name\":\"Home\",\"tileName\":\"LLG1571302113\"}]}");
            ((EditText) map.findViewById(R.id.placename)).setText("Home");
            // Here the right button saves the place under the name typed into the field.
            map.findViewById(R.id.sidebarContentRightButton).performClick();
            // Polled because the save is complete only when the manager's list holds the one
            // location.
            waitFor(() -> WDTMASManager.getInstance().getLocations().size() == 1);
            // The first POST among the requests to the locations path; its body must carry both
            // the typed name and the id.
            LocalServer.Request added = server.requestsTo(API + "/locations").stream().filter(r -> r.method.equals("POST")).findFirst().get();
            assertTrue(added.body, added.body.contains("\"name\":\"Home\"") && added.body.contains("\"id\":\"dev1-1\""));
            // The save returns to location settings with CLEAR_TOP set. CONFIG comes back under
            // the config extra, not under locationSettingsConfig.
            Intent back = next(map, WDTLocationSettingsActivity.class);
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
            assertEquals(CONFIG, back.getStringExtra(WDTIntentUtils.fullExtraName("config")));
            // No other activity was started, so the return to settings happens only once.
            assertNull(shadowOf(map).getNextStartedActivity());

            // the saved location renamed
            WDTLocation home = WDTMASManager.getInstance().getLocations().get(0);
            // Without the new extra, the title below reads Location, not Add Location.
            intent = new Intent(RuntimeEnvironment.getApplication(), WDTLocationMapActivity.class).putExtra("location", home);
            map = Robolectric.buildActivity(WDTLocationMapActivity.class, intent).setup().get();
            assertEquals("Location", ((TextView) map.findViewById(R.id.sidebarContentTitle)).getText().toString());
            ((EditText) map.findViewById(R.id.placename)).setText("Cabin");
            map.findViewById(R.id.sidebarContentRightButton).performClick();
            // A final copy for the lambda, because map was reassigned above and so is not
            // effectively final.
            WDTLocationMapActivity renamed = map;
            // A rename changes no list count to poll, so the test waits for the next started
            // activity instead.
            waitFor(() -> shadowOf(renamed).peekNextStartedActivity() != null);
            next(map, WDTLocationSettingsActivity.class);
            // A rename is a PUT to the location's id path with the new name in the body.
            LocalServer.Request rename = server.requestsTo(API + "/locations/dev1-1").get(0);
            assertEquals("PUT", rename.method);
            assertTrue(rename.body, rename.body.contains("\"name\":\"Cabin\""));
        }
    }
}
