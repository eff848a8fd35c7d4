/*
 * Walks one map screen through radar frames, tile caching, overlay choice, base layer settings,
 * animation, pause, locating and sharing under Robolectric. A LocalServer answers the frame lists
 * and returns a blank PNG for every request under swarmweb/. The screen is first opened with a
 * modal config before the store is set up: the layers button is hidden there and leads to the
 * store. It is then opened with the config the media config manager gives for the map class. Later
 * steps build on earlier ones: the overlay picked in the picker stays in the requests after clouds
 * replace radar, and the animation runs on that selection.
 */
package com.valteno.android.weatherradio.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.valteno.android.LocalServer;
import com.valteno.android.WeatherData;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.dataManagers.WDTMediaConfigManager;
import com.valteno.android.common.maps.WDTLocationMarkersOverlay;
import com.valteno.android.common.maps.WDTMosaicOverlay;
import com.valteno.android.common.utils.WDTDeviceUtils;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.core.LicenceCheck;
import com.valteno.android.weatherradio.store.WDTStoreActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WDTMapActivityTest {

    @Test
    public void theRadarFramesTilesOverlaysSettingsPinsLocateAndShare() throws Exception {
        LicenceCheck.refuseOnce();
        try (LocalServer server = new LocalServer()) {
            // Frame lists, one for each product combination the screen will ask for; the tile and
            // composite paths checked below use their times.
            server.answer("valid_frames?products=radar", WeatherData.frames("radar"));
            server.answer("valid_frames?products=radar,stormandtornadoes", WeatherData.frames("radar", "stormandtornadoes"));
            server.answer("valid_frames?products=clouds,stormandtornadoes", WeatherData.frames("clouds", "stormandtornadoes"));
            // Every request under swarmweb/ gets status 200 and the blank tile.
            server.answer("swarmweb/", 200, tile());
            WeatherData.saveAndComeToFront(WeatherData.norman());

            // Opened on its own (as from the conditions' radar) before anything set up the store:
            // overlays are unpaid, and their button opens the store
            Intent modal = new Intent(RuntimeEnvironment.getApplication(), WDTMapActivity.class)
                    .putExtra(WDTIntentUtils.fullExtraName("config"), "{\"isModal\":true}");
            WDTMapActivity unpaid = Robolectric.buildActivity(WDTMapActivity.class, modal).setup().get();
            View layers = unpaid.findViewById(R.id.layersButton);
            // Invisible yet still clickable: performClick runs the listener whatever the view's
            // visibility.
            assertEquals(View.INVISIBLE, layers.getVisibility());
            layers.performClick();
            Intent store = shadowOf(unpaid).getNextStartedActivity();
            assertEquals(WDTStoreActivity.class.getName(), store.getComponent().getClassName());
            // The store opens on the overlays product id.
            assertEquals(".prod.mapoverlays", store.getStringExtra("initialSku"));
            unpaid.findViewById(R.id.navbarBackCloseActivityButton).performClick();
            // The close button finishes the modal screen.
            assertTrue(unpaid.isFinishing());

            // The sidebar's radar row (the sidebar sets up the store, whose startup trial has overlays)
            Intent row = new Intent(RuntimeEnvironment.getApplication(), WDTMapActivity.class).putExtra(
                    WDTIntentUtils.fullExtraName("config"), WDTMediaConfigManager.getInstance().configForActivityClass(WDTMapActivity.class));
            // Kept as a controller so that pause and resume can be driven later.
            ActivityController<WDTMapActivity> controller = Robolectric.buildActivity(WDTMapActivity.class, row).setup();
            WDTMapActivity screen = controller.get();
            MapView map = (MapView) screen.findViewById(R.id.mapView);
            // Radar mosaic first and location markers second in the overlay order, with zoom level
            // 11 at start.
            assertTrue(map.getOverlays().get(0) instanceof WDTMosaicOverlay);
            assertTrue(map.getOverlays().get(1) instanceof WDTLocationMarkersOverlay);
            assertEquals(11, map.getZoomLevel());

            // The latest radar frame's tiles, fetched into the cache
            WeatherData.waitFor(() -> !server.requestsTo("swarmweb/tile/radar/2014-06-03T12:25:00/9/").isEmpty());
            String url = server.requestsTo("swarmweb/tile/radar/").get(0).url;
            // Cuts from the 9 after the slash up to the four-character .png suffix and splits on
            // slashes. For a path ending in /9/120/205.png this gives 9, 120 and 205.
            String[] zxy = url.substring(url.indexOf("/9/") + 1, url.length() - 4).split("/");
            // The cache name is mwr, then the three tile numbers, the product and the frame time,
            // joined by dashes, with .png at the end.
            File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(),
                    "mwr" + zxy[0] + "-" + zxy[1] + "-" + zxy[2] + "-radar-2014-06-03T12:25:00.png");
            // Waiting for the file proves the tile was written to the cache, not only requested.
            WeatherData.waitFor(cached::exists);

            // An overlay from the picker: its legend, and composite tiles of radar and overlay
            screen.findViewById(R.id.layersButton).performClick();
            ListView products = (ListView) screen.findViewById(R.id.weatherOverlaysList);
            // This time the layers button shows the overlays panel instead of opening the store.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.overlaysListPanel).getVisibility());
            // Position and id are both 2 and the clicked view is null; the legend checked next
            // identifies the storms and tornadoes overlay.
            products.performItemClick(null, 2, 2);
            assertEquals(R.drawable.legend_stormandtornadoes,
                    shadowOf(((ImageView) screen.findViewById(R.id.overlayLegend)).getDrawable()).getCreatedFromResId());
            // Composite requests name both layers and two frame times, the newest first and the
            // second five minutes earlier.
            WeatherData.waitFor(() -> !server.requestsTo("LAYERS=radar,stormandtornadoes&TIMES=2014-06-03T12:25:00,2014-06-03T12:20:00").isEmpty());

            // Settings: clouds under the overlay, with its legend
            screen.findViewById(R.id.infoButton).performClick();
            // The info button opens a dialog, and the most recently shown dialog is taken as the
            // settings.
            Dialog settings = ShadowDialog.getLatestDialog();
            ((RadioButton) settings.findViewById(R.id.clouds)).performClick();
            // Choosing clouds changes the base layer legend on the screen itself, not in the
            // dialog.
            assertEquals(R.drawable.map_legend_clouds,
                    shadowOf(((ImageView) screen.findViewById(R.id.baseLayerLegend)).getDrawable()).getCreatedFromResId());
            // The frame list is fetched again for clouds, with the overlay kept.
            WeatherData.waitFor(() -> !server.requestsTo("products=clouds,stormandtornadoes").isEmpty());
            settings.findViewById(R.id.dismissButton).performClick();
            assertFalse(settings.isShowing());

            // Animation: five frames, oldest first
            screen.findViewById(R.id.animateButton).performClick();
            // Four five-minute steps back from the newest time (12:25 back to 12:05) give the
            // oldest of five frames, which is requested with both layers.
            WeatherData.waitFor(() -> !server.requestsTo("LAYERS=clouds,stormandtornadoes&TIMES=2014-06-03T12:05:00").isEmpty());
            // Paused while animating, the map comes back still, with its radar drawn once
            controller.pause().resume();
            assertEquals(1, map.getOverlays().stream().filter(o -> o instanceof WDTMosaicOverlay).count());

            // Locate: the map moves to the device's first fix
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(35.5);
            fix.setLongitude(-97.5);
            fix.setTime(System.currentTimeMillis());
            // Locate appends a MyLocationOverlay at the end before any position arrives.
            screen.findViewById(R.id.locateButton).performClick();
            assertTrue(map.getOverlays().get(map.getOverlays().size() - 1) instanceof MyLocationOverlay);
            // The position goes through the shadow LocationManager, and idling the main looper
            // delivers it before the center is read.
            shadowOf((LocationManager) screen.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
            // 35.5 degrees is 35500000 microdegrees, checked exactly.
            assertEquals(35500000, map.getMapCenter().getLatitudeE6());

            // Share: a screenshot for a mail (once the device has storage mounted)
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // Storage is mounted and device metrics are set up before sharing, because the
            // screenshot must reach a file.
            WDTDeviceUtils.initialize(screen.getWindowManager());
            screen.findViewById(R.id.shareButton).performClick();
            // Share starts a chooser that wraps the mail intent in EXTRA_INTENT.
            Intent chooser = shadowOf(screen).getNextStartedActivity();
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("Current radar from AlertWorks.", mail.getStringExtra(Intent.EXTRA_TEXT));
            // The stream URI's path must name a non-empty file.
            assertTrue(new File(((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        }
    }

    /** A 256-pixel radar tile. */
    private static byte[] tile() throws Exception {
        // PNG-encodes a fully transparent 256 by 256 ARGB image with ImageIO, so every tile
        // decodes but draws nothing.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB), "png", png);
        return png.toByteArray();
    }
}
