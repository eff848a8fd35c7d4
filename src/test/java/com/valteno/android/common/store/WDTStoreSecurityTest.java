/*
 * Tests that purchase verification returns null unless the order data is signed by the public key
 * in the Android config and carries a nonce issued by generateNonce that has not yet been used.
 * Before each test, reflection swaps WDTConfigManager's two static config maps for this test's own
 * map and an empty map, and after each test it puts the saved maps back. A fresh RSA key pair is
 * made for every test. order() builds the JSON order text, and sign() signs it as the verifier is
 * given it.
 */
package com.valteno.android.common.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.valteno.android.common.managers.WDTConfigManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The billing data's checks. The key pair is this test's own: its public half reaches the config
 * map only through this test, and only for the test that sets it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WDTStoreSecurityTest {

    /**
     * Installed as the Android config map; only a test that puts the public key in it gives the
     * verifier a key.
     */
    private final HashMap<String, Object> mConfig = new HashMap<String, Object>();
    /**
     * The static maps that were in place before the test, restored in restoreConfig so later tests
     * see the config as it was.
     */
    private Object mSavedAndroidConfig, mSavedIOSConfig;
    private KeyPair mKeys;

    /**
     * Opens a private static field of WDTConfigManager, so get(null) and set(null, ...) can reach
     * it; an unknown name throws NoSuchFieldException.
     */
    private static Field configField(String name) throws Exception {
        Field field = WDTConfigManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Before
    public void useTestConfig() throws Exception {
        // Read before the set calls below; reading afterwards would save this test's maps instead
        // of the real ones.
        mSavedAndroidConfig = configField("sAndroidConfigMap").get(null);
        mSavedIOSConfig = configField("siOSConfigMap").get(null);
        configField("sAndroidConfigMap").set(null, mConfig);
        // The iOS map becomes an empty map, so no entry from outside this test is left in either
        // map.
        configField("siOSConfigMap").set(null, new HashMap<String, Object>());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        mKeys = generator.generateKeyPair();
    }

    @After
    public void restoreConfig() throws Exception {
        configField("sAndroidConfigMap").set(null, mSavedAndroidConfig);
        configField("siOSConfigMap").set(null, mSavedIOSConfig);
    }

    /**
     * Signs the UTF-8 bytes of the text; NO_WRAP keeps the Base64 signature on one line.
     */
    private static String sign(String data, PrivateKey key) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /**
     * Only the nonce varies; the product id ends in "essentials", which the tampering case below
     * rewrites.
     */
    private static String order(long nonce) {
        return "{\"nonce\":" + nonce + ",\"orders\":[{\"notificationId\":\"n1\",\"orderId\":\"o1\","
                + "\"packageName\":\"p\",\"productId\":\"p.prod.essentials\",\"purchaseTime\":1400000000000,"
                + "\"purchaseState\":0,\"developerPayload\":\"d\"}]}";
    }

    @Test
    public void noKeyInTheConfigRefusesEveryOrder() throws Exception {
        // The nonce is genuine and the signature is correct, so the null result comes from the
        // missing key alone.
        String data = order(WDTStoreSecurity.generateNonce());
        assertNull(WDTStoreSecurity.verifyPurchase(data, sign(data, mKeys.getPrivate())));
    }

    @Test
    public void unsignedWronglySignedOrReplayedOrdersAreRefused() throws Exception {
        // getEncoded gives the key's standard X.509 encoding, stored in the map as Base64 on one
        // line.
        mConfig.put("googlePlayPublicKey", Base64.encodeToString(mKeys.getPublic().getEncoded(), Base64.NO_WRAP));
        String data = order(WDTStoreSecurity.generateNonce());
        KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();

        assertNull(WDTStoreSecurity.verifyPurchase(data, null));
        assertNull(WDTStoreSecurity.verifyPurchase(data, ""));
        // Correct data signed by a different key pair.
        assertNull(WDTStoreSecurity.verifyPurchase(data, sign(data, other.getPrivate())));
        // The signature covers the original text, so changing "essentials" to "everything" breaks
        // the match.
        assertNull(WDTStoreSecurity.verifyPurchase(data.replace("essentials", "everything"), sign(data, mKeys.getPrivate())));
        // Nonce 42 was never handed out by generateNonce here, so a valid signature on its own
        // does not pass.
        String unknownNonce = order(42);
        assertNull(WDTStoreSecurity.verifyPurchase(unknownNonce, sign(unknownNonce, mKeys.getPrivate())));

        // None of the refused tries used up this nonce: the same data, correctly signed, is
        // accepted here.
        ArrayList<WDTStoreSecurity.VerifiedPurchase> purchases = WDTStoreSecurity.verifyPurchase(data, sign(data, mKeys.getPrivate()));
        assertEquals(1, purchases.size());
        assertTrue(purchases.get(0).isPurchased());
        assertEquals("p.prod.essentials", purchases.get(0).productId);
        assertEquals("n1", purchases.get(0).notificationId);
        // purchaseTime is read from the JSON as a long millisecond value.
        assertEquals(1400000000000L, purchases.get(0).purchaseTime);
        // A nonce is good for one answer
        assertNull(WDTStoreSecurity.verifyPurchase(data, sign(data, mKeys.getPrivate())));
    }
}
