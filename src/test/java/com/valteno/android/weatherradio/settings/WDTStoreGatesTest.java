/*
 * Checks the paywalls that the app shows when the store has nothing bought and the config enables
 * only the limited alert package. Before each test, the setup method edits the config's
 * launchItems, removing the startup trials and replacing the enabled SKUs; then it refuses the
 * licence once and sets up the store on that config. One test follows the notification screen's
 * text and icon through push registration. The other taps each locked control and checks the SKU
 * that the store intent carries. The assertStore helper relies on WDTSettingsActivityTest.next to
 * read the started intent.
 */
package com.valteno.android.weatherradio.settings;

import static com.valteno.android.WeatherData.waitFor;
import static com.valteno.android.weatherradio.settings.WDTSettingsActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.networking.WDTPushApi;
import com.valteno.android.common.store.WDTStoreManager;
import com.valteno.android.weatherradio.core.LicenceCheck;
import com.valteno.android.weatherradio.store.WDTStoreActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The store as a config without the startup trial leaves it: nothing bought, and only the limited
 * alert package enabled by the config.
 */
@RunWith(RobolectricTestRunner.class)
public class WDTStoreGatesTest {

    @Before
    public void unpaidStore() {
        // Without the startup trials, setting up the store grants nothing, so every gated control
        // below ends at a paywall.
        WDTConfigManager.dictionaryForKey("launchItems").remove("startupTrials");
        // A fresh mutable list is put in, so the store's setup reads exactly one enabled SKU.
        WDTConfigManager.dictionaryForKey("launchItems").put("enabledSKUs", new ArrayList<String>(Arrays.asList(".prod.limitedAlerts")));
        LicenceCheck.refuseOnce();
        // The store reads the edited config, so this call has to come after the two config
        // changes.
        WDTStoreManager.getInstance().setup();
    }

    @Test
    public void notificationSettingsSayWhetherThisDeviceIsRegisteredAndAllowed() {
        Activity screen = Robolectric.buildActivity(WDTNotificationSettingsActivity.class).setup().get();
        assertEquals("Notifications", text(screen, R.id.sidebarContentTitle));
        // Before any token is issued, the screen shows the disabled-error text and the
        // notifications-off icon.
        assertEquals(screen.getString(R.string.notificationSettingsDisabledError), text(screen, R.id.textViewBottom));
        assertEquals(R.drawable.notifications_off, shadowOf(((ImageView) screen.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());

        // the push service issues a token, but push alerts are not bought
        WDTPushApi.getInstance().registerForPushToken();
        // waitFor polls until the push API holds a token, since registering for a token finishes
        // in the background.
        waitFor(() -> WDTPushApi.getInstance().getDeviceToken() != null);
        // A new screen is built because the text and the icon checked here are set when a screen
        // is created.
        screen = Robolectric.buildActivity(WDTNotificationSettingsActivity.class).setup().get();
        assertEquals(screen.getString(R.string.notificationSettingsDisabledBuy), text(screen, R.id.textViewBottom));
        assertEquals(R.drawable.notifications_on, shadowOf(((ImageView) screen.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void eachPaywallOpensTheStoreAtItsProduct() {
        // one location, the config's default, is all there may be
        WDTLocationSettingsActivity locations = Robolectric.buildActivity(WDTLocationSettingsActivity.class).setup().get();
        ListView list = locations.getListView();
        assertEquals("Norman, OK", WDTLocationSettingsActivityTest.label(list, 0));
        // Row 1 sits below the only location, and tapping it asks for a second location, which
        // sends the user to the store for that SKU.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertStore(locations, ".prod.location.2");

        // alert types need push alerts; a group with types beyond the limited package needs the full one
        WDTAlertSettingsActivity alerts = Robolectric.buildActivity(WDTAlertSettingsActivity.class).setup().get();
        list = alerts.getListView();
        assertEquals("Tornado Warning: Disabled", WDTAlertSettingsActivityTest.state(list, 1));
        // A locked alert type opens the store at the push notifications product.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertStore(alerts, ".prod.pushnotifications");
        // The group's own button on row 0 opens the store at the full alert package instead.
        list.getChildAt(0).findViewById(R.id.imageButton1).performClick();
        assertStore(alerts, ".prod.alertPackageA");

        // so does background tracking, even with location on
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity tracking = Robolectric.buildActivity(WDTBackgroundTrackingSettingsActivity.class).setup().get();
        CheckBox box = (CheckBox) tracking.findViewById(R.id.checkBoxBackgroundTracking);
        assertFalse(box.isChecked());
        box.performClick();
        // The tap leaves the box unchecked, because it starts the store instead of turning
        // tracking on.
        assertFalse(box.isChecked());
        assertStore(tracking, ".prod.pushnotifications");
    }

    private static void assertStore(Activity inScreen, String inSku) {
        // The SKU travels in the store intent as the plain extra initialSku, not under a full
        // extra name.
        assertEquals(inSku, next(inScreen, WDTStoreActivity.class).getStringExtra("initialSku"));
    }

    private static String text(Activity inScreen, int inId) {
        return ((TextView) inScreen.findViewById(inId)).getText().toString();
    }
}
