package com.valteno.android.common.store;

import android.text.TextUtils;
import android.util.Base64;

import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.store.WDTStoreConstants.PurchaseState;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the purchase data that the billing service sends: its signature, made with the key whose
 * public half the config holds as googlePlayPublicKey, and its nonce, one that this app made.
 */
public final class WDTStoreSecurity {

    private static final String KEY_PUBLIC_KEY = "googlePlayPublicKey";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    private static final SecureRandom sRandom = new SecureRandom();
    private static final HashSet<Long> sKnownNonces = new HashSet<Long>();

    /**
     * One order of the purchase data.
     */
    public static class VerifiedPurchase {
        public PurchaseState purchaseState;
        public String notificationId;
        public String productId;
        public String orderId;
        public long purchaseTime;
        public String developerPayload;

        public VerifiedPurchase(PurchaseState inPurchaseState, String inNotificationId, String inProductId,
                String inOrderId, long inPurchaseTime, String inDeveloperPayload) {
            purchaseState = inPurchaseState;
            notificationId = inNotificationId;
            productId = inProductId;
            orderId = inOrderId;
            purchaseTime = inPurchaseTime;
            developerPayload = inDeveloperPayload;
        }

        public boolean isPurchased() {
            return purchaseState == PurchaseState.PURCHASED;
        }
    }

    /**
     * @return A new nonce for a request, remembered until purchase data carrying it is verified.
     */
    public static long generateNonce() {
        long nonce = sRandom.nextLong();
        synchronized (sKnownNonces) {
            sKnownNonces.add(nonce);
        }
        return nonce;
    }

    /**
     * @param inSignedData The purchase data, JSON with a nonce and its orders.
     * @param inSignature Its signature, Base64.
     * @return The orders, or null when the signature does not verify (with no key in the config it
     * never does) or the nonce is not one of this app's.
     */
    public static ArrayList<VerifiedPurchase> verifyPurchase(String inSignedData, String inSignature) {
        if (inSignedData == null || !isSignatureValid(inSignedData, inSignature)) {
            return null;
        }

        ArrayList<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
        try {
            JSONObject data = new JSONObject(inSignedData);
            long nonce = data.optLong("nonce");
            synchronized (sKnownNonces) {
                if (!sKnownNonces.remove(nonce)) {
                    return null;
                }
            }

            JSONArray orders = data.optJSONArray("orders");
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                purchases.add(new VerifiedPurchase(
                        PurchaseState.valueOf(order.getInt("purchaseState")),
                        order.has("notificationId") ? order.getString("notificationId") : null,
                        order.getString("productId"),
                        order.optString("orderId", ""),
                        order.getLong("purchaseTime"),
                        order.has("developerPayload") ? order.getString("developerPayload") : null));
            }
        } catch (JSONException e) {
            return null;
        }
        return purchases;
    }

    private static boolean isSignatureValid(String inSignedData, String inSignature) {
        // A key missing from the config reads as the text "null".
        String encodedKey = WDTConfigManager.stringForKey(KEY_PUBLIC_KEY);
        if (TextUtils.isEmpty(inSignature) || TextUtils.isEmpty(encodedKey) || encodedKey.equals("null")) {
            return false;
        }

        try {
            byte[] keyBytes = Base64.decode(encodedKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initVerify(key);
            signature.update(inSignedData.getBytes("UTF-8"));
            return signature.verify(Base64.decode(inSignature, Base64.DEFAULT));
        } catch (Exception e) {
            // A malformed key or signature verifies nothing
            return false;
        }
    }
}
