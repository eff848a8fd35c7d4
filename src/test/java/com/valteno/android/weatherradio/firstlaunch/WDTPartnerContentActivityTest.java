/*
 * Drives the partner-code screen against a LocalServer that answers redeemCode for three codes.
 * Each status the server returns, plus a code with no registered answer, shows up as the screen's
 * feedback text. The helper types a code, clicks search and polls the main looper until feedback
 * appears. Only the valid code changes state: afterwards the essentials SKU counts as purchased,
 * ads are off, the station id comes from the answer, and the input field is empty.
 */
package com.valteno.android.weatherradio.firstlaunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.valteno.android.LocalServer;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.dataManagers.WDTMediaConfigManager;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.store.StoreState;
import com.valteno.android.common.store.WDTStoreManager;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.core.LicenceCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Partner codes go to the MAS server's redeemCode, answered here by a local server. */
@RunWith(RobolectricTestRunner.class)
public class WDTPartnerContentActivityTest {

    /**
     * The code is appended last, so each registered answer is keyed on the full query for one
     * code.
     */
    private static final String REDEEM = "http://radio.example/MAS_ANDROID/mas_android/redeemCode?appId=com.valteno.android.alertworks&code=";

    /** Enters the code, submits it, and waits for the screen's answer. */
    private static String redeem(WDTPartnerContentActivity inScreen, String inCode) throws Exception {
        TextView feedback = (TextView) inScreen.findViewById(R.id.searchFeedback);
        // Cleared first, so the loop below ends on this code's answer and not on the previous one.
        feedback.setText("");
        ((EditText) inScreen.findViewById(R.id.partnerCodeEditText)).setText(inCode);
        inScreen.findViewById(R.id.searchButton).performClick();
        // Up to 500 rounds of 10 ms, about five seconds. Each round sleeps so the request can
        // complete off the main thread, then idles the main looper so the posted result reaches
        // the view.
        for (int i = 0; i < 500 && feedback.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An empty string means no answer arrived within the wait.
        return feedback.getText().toString();
    }

    @Test
    public void aPartnerCodeEnablesItsFeaturesAndBrandingOrIsRefused() throws Exception {
        LicenceCheck.refuseOnce();
        // try-with-resources closes the server even when an assertion fails.
        try (LocalServer server = new LocalServer()) {
            server.answer(REDEEM + "GOOD1", "{\"OUTPUT\":{\"STATUS\":\"VALID\",\"FEATURES\":[\"com.valteno.android.alertworks.product.essentialspack\"],\"STATIONID\":\"kpartner\"}}");
            server.answer(REDEEM + "OLD1", "{\"OUTPUT\":{\"STATUS\":\"EXPIRED\"}}");
            server.answer(REDEEM + "BAD1", "{\"OUTPUT\":{\"STATUS\":\"INVALID\"}}");
            // Run before the screen is built; the check below confirms that the essentials SKU is
            // not purchased at that point.
            StoreState.newInstall();
            Intent row = new Intent(RuntimeEnvironment.getApplication(), WDTPartnerContentActivity.class).putExtra(WDTIntentUtils.fullExtraName("config"),
                    WDTMediaConfigManager.getInstance().configForActivityClass(WDTPartnerContentActivity.class));
            WDTPartnerContentActivity screen = Robolectric.buildActivity(WDTPartnerContentActivity.class, row).setup().get();
            WDTStoreManager store = WDTStoreManager.getInstance();
            assertFalse(store.checkForPurchasedSKU(".prod.essentialspack"));

            assertEquals("The partner code you entered has expired.", redeem(screen, "OLD1"));
            assertEquals("The partner code you entered is invalid.", redeem(screen, "BAD1"));
            // NOSUCH has no registered answer, so the server's failing reply yields the
            // could-not-be-checked text and unlocks nothing.
            assertEquals("The partner code could not be checked. Please try again later.", redeem(screen, "NOSUCH"));
            assertFalse(store.checkForPurchasedSKU(".prod.essentialspack"));

            // The spaces around GOOD1 must be trimmed for the request to match the registered
            // GOOD1 query.
            assertEquals("Successfully registered partner code.", redeem(screen, " GOOD1 "));
            assertTrue(store.checkForPurchasedSKU(".prod.essentialspack"));
            // The features unlocked by the code also switch ads off.
            assertFalse(store.shouldDisplayAds());
            assertEquals("kpartner", WDTPrefs.stringForKey("MEDIA_STATION_ID"));
            assertEquals("", ((EditText) screen.findViewById(R.id.partnerCodeEditText)).getText().toString());
        }
    }
}
