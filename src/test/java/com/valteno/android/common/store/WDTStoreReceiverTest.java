/*
 * Feeds the store the billing broadcasts and answers them with a stub billing binder. An
 * IN_APP_NOTIFY leads the store to request purchase information for that notification ID. Purchase
 * data signed with a key pair made by the test and echoing the request's nonce gets confirmed, and
 * the purchase is recorded. It unlocks the bundle's voice audio, removes ads and sets the alert
 * service's lifetime. A binder that returns a nonzero response code leaves the product
 * unpurchased.
 */
package com.valteno.android.common.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IMarketBillingService;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.networking.WDTMASManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Market's broadcasts reach the store. No billing service exists here: these tests hand the
 * store their own billing binder, and the key pair that signs the purchase data is their own.
 */
@RunWith(RobolectricTestRunner.class)
public class WDTStoreReceiverTest {

    /**
     * One day in milliseconds; 10000 * DAY is 864,000,000,000, far beyond int, so it is a long.
     */
    private static final long DAY = 86400000L;

    /** A billing service that answers each request with one response code. */
    static class Market extends IMarketBillingService.Stub {
        /**
         * Requests are kept in order of arrival, so index 0 is the first the store sent.
         */
        final ArrayList<Bundle> requests = new ArrayList<Bundle>();
        final int mResponseCode;

        Market(int inResponseCode) {
            mResponseCode = inResponseCode;
        }

        public Bundle sendBillingRequest(Bundle inRequest) {
            requests.add(inRequest);
            Bundle response = new Bundle();
            response.putInt("RESPONSE_CODE", mResponseCode);
            // The request ID is the request count after adding, so the first request gets 1 and
            // the second 2.
            response.putLong("REQUEST_ID", requests.size());
            return response;
        }
    }

    private final Application mApp = RuntimeEnvironment.getApplication();
    private WDTStoreManager mStore;

    @Before
    public void setUp() throws Exception {
        // Every test starts from new prefs and a new store manager, already set up before a binder
        // is attached.
        mStore = StoreState.newInstall();
        mStore.setup();
    }

    private void broadcast(Intent inIntent) {
        mApp.sendBroadcast(inIntent);
        // sendBroadcast only queues delivery; idling the main looper runs the receivers before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSignedPurchaseFromTheMarketIsRecordedAndConfirmed() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Field config = WDTConfigManager.class.getDeclaredField("sAndroidConfigMap");
        config.setAccessible(true);
        ((HashMap<String, Object>) config.get(null)).put("googlePlayPublicKey", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        Market market = new Market(0);
        mStore.attachService(mApp, market);

        broadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", "n1"));
        Bundle request = market.requests.get(0);
        assertEquals("GET_PURCHASE_INFORMATION", request.getString("BILLING_REQUEST"));
        // The notification ID from the broadcast is passed on as the only NOTIFY_IDS entry.
        assertArrayEquals(new String[] {"n1"}, request.getStringArray("NOTIFY_IDS"));

        // The data echoes the nonce the store just sent, names notification n1 and gives the
        // bundle's full product ID with purchaseState 0.
        String data = "{\"nonce\":" + request.getLong("NONCE") + ",\"orders\":[{\"notificationId\":\"n1\","
                + "\"productId\":\"" + mStore.getFullProductId(".prod.essentialspack") + "\",\"purchaseTime\":1,\"purchaseState\":0}]}";
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        // The signature covers exactly the UTF-8 bytes of the data string that goes into the
        // broadcast.
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        broadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").putExtra("inapp_signed_data", data)
                .putExtra("inapp_signature", Base64.encodeToString(signature.sign(), Base64.NO_WRAP)));

        // After the purchase data is accepted, the store's second request confirms the
        // notification.
        assertEquals("CONFIRM_NOTIFICATIONS", market.requests.get(1).getString("BILLING_REQUEST"));
        assertTrue(mStore.checkForPurchasedSKU(".prod.essentialspack"));
        assertFalse(mStore.checkForTrialSKU(".prod.essentialspack"));
        // the bundle holds the voice audio; the purchase also removes the ads
        assertTrue(mStore.checkForPurchasedSKU(".prod.voiceaudio"));
        assertFalse(mStore.shouldDisplayAds());
        // The purchase sets the lifetime to 10000 days in milliseconds; the cast makes
        // assertEquals compare two longs.
        assertEquals(10000L * DAY, (long) WDTMASManager.getInstance().getLifetime());
    }

    @Test
    public void aBillingServiceThatRefusesSellsNothing() {
        // Every request gets response code 3, so the purchase request is sent but nothing is
        // recorded as bought.
        Market market = new Market(3);
        mStore.attachService(mApp, market);

        mStore.purchase(mApp, ".prod.voiceaudio");
        assertEquals("REQUEST_PURCHASE", market.requests.get(0).getString("BILLING_REQUEST"));
        assertFalse(mStore.checkForPurchasedSKU(".prod.voiceaudio"));
    }
}
