/*
 * Drives the store screen, opened both from a paywall and from the sidebar's config row, with no
 * billing service present. The helpers idle the main looper and read the shown pager page, and
 * they pull the dialogs, which are started through the application and so are read from the
 * application's queue. The first test opens the store at one product and sees Buy and Restore each
 * answer with a dialog. The second runs a fresh install without startup trials, starts a trial
 * from the first page, and opens and closes a feature's detail.
 */
package com.valteno.android.weatherradio.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.dataManagers.WDTMediaConfigManager;
import com.valteno.android.common.gui.WDTDialogActivity;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.store.StoreState;
import com.valteno.android.common.store.WDTStoreManager;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.core.LicenceCheck;
import com.valteno.android.weatherradio.core.WDTBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WDTStoreActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /** The shown page: the store's adapter keeps each page's fragment. */
    private static View page(WDTStoreActivity inStore) {
        ViewPager pager = (ViewPager) inStore.findViewById(R.id.pager);
        // The looper is idled first so that the pager has attached the current page's fragment
        // before its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getItem returns the same fragment the pager shows, so its view can be searched for the
        // page's widgets.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    private static String text(View inPage, int inId) {
        return ((TextView) inPage.findViewById(inId)).getText().toString();
    }

    private Intent nextDialog() {
        // Dialogs are read from the application's started queue, not from the store activity's
        // queue.
        Intent dialog = shadowOf(mApp).getNextStartedActivity();
        assertEquals(WDTDialogActivity.class.getName(), dialog.getComponent().getClassName());
        return dialog;
    }

    @Test
    public void aPaywallOpensTheStoreOnItsProductWhoseBuyAsksBilling() throws Exception {
        LicenceCheck.refuseOnce();
        // the sidebar set up the store when the app started
        StoreState.newInstall().setup();
        Activity paywall = Robolectric.buildActivity(WDTBaseActivity.class).setup().get();
        // openStoreForSku only queues a start on the paywall; the store itself is then built from
        // that queued intent.
        WDTStoreManager.openStoreForSku(paywall, ".prod.voiceaudio");
        WDTStoreActivity store = Robolectric.buildActivity(WDTStoreActivity.class, shadowOf(paywall).getNextStartedActivity()).setup().get();

        ViewPager pager = (ViewPager) store.findViewById(R.id.pager);
        // There are nine products and the pager bar holds one child per product, so the two counts
        // have to agree.
        assertEquals(9, pager.getAdapter().getCount());
        assertEquals(9, ((LinearLayout) store.findViewById(R.id.pagerBar)).getChildCount());
        // The voice audio product is page 3, so the store opened at that product rather than at
        // page 0.
        assertEquals(3, pager.getCurrentItem());
        View page = page(store);
        assertEquals("Voice Audio", text(page, R.id.productTitle));

        // no billing service here: Buy and Restore answer that billing is not there
        page.findViewById(R.id.productBuyButton).performClick();
        // The message is passed to the dialog under the application's package name followed by
        // .message.
        assertEquals("Billing not instantiated", nextDialog().getStringExtra(mApp.getPackageName() + ".message"));
        store.findViewById(R.id.sidebarContentRightButton).performClick();
        // Restore, the right-hand button in the title bar, also answers with a dialog, and here
        // only its class is checked.
        nextDialog();
        assertTrue(!WDTStoreManager.getInstance().checkForPurchasedSKU(".prod.voiceaudio"));

        store.findViewById(R.id.navbarBackCloseActivityButton).performClick();
        assertTrue(store.isFinishing());
    }

    @Test
    public void theSidebarStoreStartsATrialAndShowsAFeature() throws Exception {
        LicenceCheck.refuseOnce();
        // The store is not set up here, and the trials are removed, so no trial runs before the
        // button is pressed.
        StoreState.newInstall();
        WDTConfigManager.dictionaryForKey("launchItems").remove("startupTrials");
        // This intent carries the same media config as the sidebar's store row, with no initialSku
        // extra, so the store opens at its first page.
        Intent row = new Intent(mApp, WDTStoreActivity.class).putExtra(WDTIntentUtils.fullExtraName("config"),
                WDTMediaConfigManager.getInstance().configForActivityClass(WDTStoreActivity.class));
        WDTStoreActivity store = Robolectric.buildActivity(WDTStoreActivity.class, row).setup().get();
        View page = page(store);
        assertEquals("Essentials Pack", text(page, R.id.productTitle));

        Button trial = (Button) page.findViewById(R.id.footerButton);
        assertEquals("Start 14 day free trial", trial.getText().toString());
        trial.performClick();
        // Starting the trial grants the SKU at once, and afterwards the button is hidden and the
        // progress title shows the trial.
        assertTrue(WDTStoreManager.getInstance().checkForTrialSKU(".prod.essentialspack"));
        assertEquals(View.GONE, trial.getVisibility());
        assertEquals("14 day free trial", text(page, R.id.progressBarTitle));

        // a feature of the pack (a grid cell's button takes its index as id) opens its detail over
        // the page, and a tap closes it
        page.findViewById(R.id.gridView).findViewById(1).performClick();
        // The detail view is looked up on the page under an id equal to the store_product_detail
        // layout resource.
        View detail = page.findViewById(R.layout.store_product_detail);
        assertEquals("Voice Audio", text(detail, R.id.productTitle));
        detail.performClick();
        // Once the detail is tapped, no view under that id remains on the page.
        assertNull(page.findViewById(R.layout.store_product_detail));
    }
}
