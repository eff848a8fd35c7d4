package com.valteno.android.common.store;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IMarketBillingService;
import com.valteno.android.common.utils.WDTLog;

/**
 * Handles in-app billing services provided by Google.
 */
public class WDTStoreService extends Service implements ServiceConnection {
	private static final String TAG = "WDTStoreService";
	
	private IMarketBillingService mService;
	
	private static WDTStoreService sBillingService;
	
    @Override
    public void onCreate() {
    	super.onCreate();
    	WDTLog.log(TAG, "Service starting with onCreate");
    	try {
    		// BIND_AUTO_CREATE starts the billing service if it isn't running. A SecurityException
    		// is only logged so onCreate never crashes, and mService then stays null.
    		boolean bindResult = bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND"), this, Context.BIND_AUTO_CREATE);
    		if (bindResult) {
    			WDTLog.log(TAG, "Market Billing Service Successfully Bound");
    		} else {
    			WDTLog.log(TAG, "Market Billing Service could not be bound.");
    		}
    	} catch (SecurityException e) {
    		WDTLog.log(TAG, "Market Billing Service could not be bound. SecurityException: " + e);
    	}
    }
    
    /**
     * attachBaseContext on a ContextWrapper accepts a base only once, so a second call on the same
     * instance throws.
     */
    public void setContext(Context context) {
    	attachBaseContext(context);
    }
    

    /**
     * This is the object that is returned to the caller of
     * bindService(). We are not using bindService, so just return null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    
    /**
     * Receives the service object from bindService.
     */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		WDTLog.log(TAG, "Market Billing Service Connected.");
		mService = IMarketBillingService.Stub.asInterface(service);
		// The store manager gets the service before the static instance is published.
		// getInstance() returns null until the first connection arrives.
		WDTStoreManager.getInstance().attachService(getBaseContext(), mService);
		// hold on to this, so the StoreManager has access to the service.
		sBillingService = this;
	}
	
	
	/**
	 * Called when the service is unexpectedly unbound.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}
	
	public static WDTStoreService getInstance() {
		return sBillingService;
	}
	
	public void unbind() {
		try {
			// unbindService throws IllegalArgumentException when nothing is bound; swallowing it
			// makes repeated calls harmless.
			this.unbindService(this);
		} catch (IllegalArgumentException e) {
			
		}
		
	}
}
