package com.valteno.android.common.store;

/**
 * The codes of the Market billing service (billing API version 1).
 */
public final class WDTStoreConstants {

    /**
     * The RESPONSE_CODE of a billing request, in the order of the service's numbers.
     */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR;

        // An unknown number is an error.
        public static ResponseCode valueOf(int inIndex) {
            ResponseCode[] values = ResponseCode.values();
            if (inIndex < 0 || inIndex >= values.length) {
                return RESULT_ERROR;
            }
            return values[inIndex];
        }
    }

    /**
     * The purchaseState of an order, in the order of the service's numbers.
     */
    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED;

        // An unknown number counts as cancelled, so it never grants anything.
        public static PurchaseState valueOf(int inIndex) {
            PurchaseState[] values = PurchaseState.values();
            if (inIndex < 0 || inIndex >= values.length) {
                return CANCELED;
            }
            return values[inIndex];
        }
    }
}
