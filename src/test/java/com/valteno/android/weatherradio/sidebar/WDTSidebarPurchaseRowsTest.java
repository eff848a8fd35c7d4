/*
 * Checks that a sidebar row needing a purchase switches to its alternate only once the store
 * grants one of the row's SKUs. The first screen is built before the store has been set up, so it
 * shows the upgrade row with a gray icon. Setting up that store starts the config's startup trial
 * of the essentials pack. A second screen, built after that, shows the plain row instead. Both
 * screens are found by the row's label through Screens.sidebarRow.
 */
package com.valteno.android.weatherradio.sidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.store.WDTStoreManager;
import com.valteno.android.weatherradio.core.LicenceCheck;
import com.valteno.android.weatherradio.core.Screens;
import com.valteno.android.weatherradio.webviews.WDTFirstLevelWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WDTSidebarPurchaseRowsTest {

    @Test
    public void aRowNeedingAPurchaseShowsItsAlternateOnlyOnceTheStoreGrantsTheSku() {
        LicenceCheck.refuseOnce();
        // On the first launch the sidebar builds its rows before it sets up the store: unpaid
        Activity first = Robolectric.buildActivity(WDTFirstLevelWebViewActivity.class).setup().get();
        View row = Screens.sidebarRow(first, "Station Alerts (Upgrade)");
        assertEquals(R.drawable.table_cell_dark_alert_gray, iconOf(row));
        // The two labels never appear together: a screen holds either the upgrade row or its
        // alternate, never both.
        assertNull(Screens.sidebarRow(first, "Station Alerts"));

        // Setting up the store started the config's startup trial of the essentials pack, one of the row's SKUs
        WDTStoreManager store = WDTStoreManager.getInstance();
        assertTrue(store.checkForTrialSKU(".prod.essentialspack"));
        // The essentials pack is on trial without having been bought, so the row below is unlocked
        // by the trial alone.
        assertFalse(store.checkForPurchasedSKU(".prod.essentialspack"));
        // Push notifications stay locked, so the alternate row does not depend on that SKU.
        assertFalse(store.checkForSKU(".prod.pushnotifications"));

        // A new screen is needed, because the first one's rows were built before the trial
        // started.
        Activity next = Robolectric.buildActivity(WDTFirstLevelWebViewActivity.class).setup().get();
        assertEquals(R.drawable.table_cell_dark_alert, iconOf(Screens.sidebarRow(next, "Station Alerts")));
        assertNull(Screens.sidebarRow(next, "Station Alerts (Upgrade)"));
    }

    private static int iconOf(View inRow) {
        // The drawable's resource id comes from Robolectric's shadow, since Android does not keep
        // it on the drawable.
        return shadowOf(((ImageView) inRow.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }
}
