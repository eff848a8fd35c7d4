/*
 * Tests the alert detail screen opened for one tornado warning. The alert list, alert text and
 * radar frames are served locally, and the alert's info comes from the alert manager once it has
 * loaded. The test checks the title, the reformatted body and the map's zoom, center and composite
 * tile layers. It then checks the info button's web page, and the play button: it opens the store
 * before the store manager is set up and plays the alert audio after.
 */
package com.valteno.android.weatherradio.alerts;

import static com.valteno.android.weatherradio.alerts.WDTCurrentConditionsMapActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.android.maps.MapView;
import com.valteno.android.LocalServer;
import com.valteno.android.WeatherData;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.dataManagers.WDTLocationAlertManager;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.store.WDTStoreManager;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;
import com.valteno.android.weatherradio.core.LicenceCheck;
import com.valteno.android.weatherradio.store.WDTStoreActivity;
import com.valteno.android.weatherradio.webviews.WDTSecondLevelWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WDTLocationAlertDetailActivityTest {

    /**
     * The body has no space after its comma and a single \n; the screen shows it as "NORMAN,
     * MOVING" with a blank line between the sentences.
     */
    private static final String TEXT = "{\"OUTPUT\":[{\"TYPE\":\"TOW\",\"HEADER\":\"TORNADO WARNING\","
            + "\"BODY\":\"A TORNADO WAS SEEN NEAR NORMAN,MOVING EAST.\\nTAKE COVER NOW.\",\"AUDIO\":\"http://audio.vendor.example/a1-full.mp3\"}]}";

    @Test
    public void theAlertsTextTitleRadarAndLinkedPage() throws Exception {
        LicenceCheck.refuseOnce();
        WDTLocation norman = WeatherData.norman();
        try (LocalServer server = new LocalServer()) {
            server.answer(WeatherData.alertListUrl(norman), WeatherData.alerts("TOW", "A1", "1401840000", "http://audio.vendor.example/a1.mp3"));
            server.answer("alerttext?ID=A1", TEXT);
            // Frames for the alert type's layer on both sides of the radar contours.
            server.answer("valid_frames?products=tow,lowaltradarcontours,tow", WeatherData.frames("tow", "lowaltradarcontours"));
            WeatherData.saveAndComeToFront(norman);
            // getAlertInfoForTile can find A1 only once the list has loaded.
            WeatherData.waitFor(() -> WDTLocationAlertManager.getInstance().alertsForTile(norman.getTileName()) != null);

            // As the alerts list opens it for its first row
            Intent intent = new Intent(WDTCurrentConditionsMapActivityTest.app(), WDTLocationAlertDetailActivity.class)
                    .putExtra(WDTIntentUtils.fullExtraName("alertInfo"),
                            WDTLocationAlertManager.getInstance().getAlertInfoForTile(norman.getTileName(), "A1"))
                    .putExtra(WDTIntentUtils.fullExtraName("location"), norman);
            WDTLocationAlertDetailActivity screen = Robolectric.buildActivity(WDTLocationAlertDetailActivity.class, intent).setup().get();
            WeatherData.waitFor(() -> text(screen, R.id.alertBody).startsWith("A TORNADO"));
            assertEquals("Norman, OK", text(screen, R.id.sidebarContentTitle));
            // The header "TORNADO WARNING" is shown in title case.
            assertEquals("Tornado Warning", text(screen, R.id.alertTitle));
            assertEquals("A TORNADO WAS SEEN NEAR NORMAN, MOVING EAST.\n\nTAKE COVER NOW.", text(screen, R.id.alertBody));

            // The radar contours with the alert type's own layer around them, at zoom 9 on the location
            MapView map = (MapView) screen.findViewById(R.id.mapView);
            assertEquals(9, map.getZoomLevel());
            // E6 coordinates are ints, so the center latitude must match exactly.
            assertEquals(norman.getGeoPoint().getLatitudeE6(), map.getMapCenter().getLatitudeE6());
            WeatherData.waitFor(() -> !server.requestsTo("comptile/7/").isEmpty());
            String tile = server.requestsTo("comptile/7/").get(0).url;
            // Each layer gets its own frame time and style, in the same order as LAYERS; tile is
            // the failure message, so a mismatch prints the URL.
            assertTrue(tile, tile.contains("LAYERS=tow,lowaltradarcontours,tow&TIMES=2014-06-03T12:20:00,2014-06-03T12:25:00,2014-06-03T12:20:00&STYLES=default,default,wapo"));

            // The alert type's page, and the alert's audio: the store first (nothing opened the
            // store yet, so audio is unpaid), then, in the store's startup trial, the audio
            View info = screen.findViewById(R.id.alertInfoButton);
            assertEquals(View.VISIBLE, info.getVisibility());
            info.performClick();
            Intent page = shadowOf(screen).getNextStartedActivity();
            assertEquals(WDTSecondLevelWebViewActivity.class.getName(), page.getComponent().getClassName());
            // The web page for the alert type is passed in the "URL" extra.
            assertEquals("http://www.alertworks.example/alerts/tornado-warning", page.getStringExtra("URL"));
            screen.findViewById(R.id.playButton).performClick();
            Intent store = shadowOf(screen).getNextStartedActivity();
            assertEquals(WDTStoreActivity.class.getName(), store.getComponent().getClassName());
            // The store opens on the voice audio product through "initialSku".
            assertEquals(".prod.voiceaudio", store.getStringExtra("initialSku"));
            WDTStoreManager.getInstance().setup();
            screen.findViewById(R.id.playButton).performClick();
            // After setup, play loads the AUDIO from the alert text answer, not the shorter clip
            // from the alert list.
            assertEquals("http://audio.vendor.example/a1-full.mp3", WDTAlertPlaybackService.getPlayerUrl());
        }
    }
}
