package com.valteno.android.common.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the Market billing service's broadcasts to the store: a purchase notice asks for its
 * purchase information, and the signed purchase data that comes back is verified and recorded.
 */
public class WDTStoreReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context inContext, Intent inIntent) {
        String action = inIntent.getAction();
        if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
            WDTStoreManager.getInstance().getPurchaseInformation(new String[] { inIntent.getStringExtra("notification_id") });
        } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
            WDTStoreManager.getInstance().verifyPurchaseAndInformActivityHandlerOfPurchaseDone(
                    inIntent.getStringExtra("inapp_signed_data"), inIntent.getStringExtra("inapp_signature"));
        }
    }
}
