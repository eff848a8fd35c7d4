/*
 * Checks that a saved location's sidebar row opens the conditions screen, and that its alert badge
 * opens the alert list for that location. A LocalServer answers the alert-list request with one
 * alert, the state service is created, and a location is added before the first-level screen is
 * built. The test then waits for the badge to appear and follows each tap through the intent that
 * it starts. All of this runs inside try-with-resources, so the server is closed even when an
 * assertion fails.
 */
package com.valteno.android.weatherradio.sidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valteno.android.LocalServer;
import com.valteno.android.WeatherData;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTApplicationStateService;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.networking.WDTMASManager;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.alerts.WDTCurrentConditionsMapActivity;
import com.valteno.android.weatherradio.alerts.WDTLocationAlertsActivity;
import com.valteno.android.weatherradio.core.LicenceCheck;
import com.valteno.android.weatherradio.core.Screens;
import com.valteno.android.weatherradio.webviews.WDTFirstLevelWebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WDTSidebarListViewTest {

    @Test
    public void locationRowsOpenTheConditionsScreenAndTheirAlertBadgeTheAlerts() throws Exception {
        LicenceCheck.refuseOnce();
        WDTBaseApplication app = WDTBaseApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Both the permission and an enabled GPS provider are needed for the Current Location row
        // that is tapped at the end.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        try (LocalServer server = new LocalServer()) {
            // Any alert-list request whose URL contains this text gets back a list with one alert,
            // so the badge count should be 1.
            server.answer("alertlist?TN=", "{\"OUTPUT\":[{\"TYPE\":\"TOW\",\"ID\":\"A1\"}]}");
            // The host creates the service that the screens bind: the app comes to the foreground
            Robolectric.buildService(WDTApplicationStateService.class).create();
            WDTLocation moore = new WDTLocation();
            moore.setName("Moore, OK");
            moore.setLatitude(35.34f);
            moore.setLongitude(-97.49f);
            // The location is added before the screen is built, so the sidebar lists it among its
            // rows.
            WDTMASManager.getInstance().addLocation(moore);

            final Activity screen = Robolectric.buildActivity(WDTFirstLevelWebViewActivity.class).setup().get();
            // The row and its badge appear only after the alert list has loaded in the background,
            // so the test polls until the badge is visible.
            WeatherData.waitFor(() -> {
                View row = Screens.sidebarRow(screen, "Moore, OK");
                return row != null && row.findViewById(R.id.alertBadge).getVisibility() == View.VISIBLE;
            });
            ViewGroup badge = (ViewGroup) Screens.sidebarRow(screen, "Moore, OK").findViewById(R.id.alertBadge);
            // The badge's second child holds the count, and its first child is the part that takes
            // the tap.
            assertEquals("1", ((TextView) badge.getChildAt(1)).getText().toString());
            badge.getChildAt(0).performClick();
            Intent alerts = shadowOf(screen).getNextStartedActivity();
            assertEquals(WDTLocationAlertsActivity.class.getName(), alerts.getComponent().getClassName());
            assertEquals("Moore, OK", ((WDTLocation) alerts.getParcelableExtra(WDTIntentUtils.fullExtraName("location"))).getName());

            Screens.sidebarRow(screen, "Moore, OK").performClick();
            Intent conditions = shadowOf(screen).getNextStartedActivity();
            assertEquals(WDTCurrentConditionsMapActivity.class.getName(), conditions.getComponent().getClassName());
            // The default is true, so this assertion also fails if the extra is missing
            // altogether.
            assertFalse(conditions.getBooleanExtra(WDTIntentUtils.fullExtraName("isCurrentLocation"), true));
            assertTrue(new JSONObject(conditions.getStringExtra(WDTIntentUtils.fullExtraName("config"))).getBoolean("showMap"));
            // Opening the conditions screen from the sidebar finishes the screen it was opened
            // from.
            assertTrue(screen.isFinishing());

            // Location is available, so the current location heads the section
            Screens.sidebarRow(screen, "Current Location").performClick();
            Intent current = shadowOf(screen).getNextStartedActivity();
            assertEquals(WDTCurrentConditionsMapActivity.class.getName(), current.getComponent().getClassName());
            // The default here is false for the same reason: the extra has to be present and true.
            assertTrue(current.getBooleanExtra(WDTIntentUtils.fullExtraName("isCurrentLocation"), false));
        }
    }
}
