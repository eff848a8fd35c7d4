// Stand-in for the Play Store's billing v2 service interface (IMarketBillingService). No billing
// service exists here; asInterface hands back a Stub that lives in this process, and nothing else.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {

    public Bundle sendBillingRequest(Bundle inRequest) throws RemoteException;

    public static abstract class Stub extends Binder implements IMarketBillingService {

        private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        public static IMarketBillingService asInterface(IBinder inBinder) {
            return (inBinder == null) ? null : (IMarketBillingService) inBinder.queryLocalInterface(DESCRIPTOR);
        }
    }
}
