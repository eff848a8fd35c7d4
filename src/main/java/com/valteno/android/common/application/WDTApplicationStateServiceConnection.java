package com.valteno.android.common.application;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * WDTApplicationStateServiceConnection.java
 * Service connection to monitor app state
 *
 */
public class WDTApplicationStateServiceConnection implements ServiceConnection
{
	private boolean										mBoundToService							= false;
	
	/* Overriding ServiceConnection
	 * 
	 */
	@Override
	public void onServiceConnected(ComponentName inClassName, IBinder inService)
	{
		// Also set when binding is requested.
		mBoundToService = true;
	}
	
	@Override
	public void onServiceDisconnected(ComponentName inClassName)
	{
		mBoundToService = false;
	}
	
	/* Public methods
	 * 
	 */
	public void bindToService(Activity inActivity)
	{
		Intent intent = new Intent(inActivity, WDTApplicationStateService.class);
		// Creates the state service if it is not already running.
		mBoundToService = inActivity.bindService(intent, this, Activity.BIND_AUTO_CREATE);
	}
	
	public void unbindFromService(Activity inActivity)
	{
		// Unbinds if binding was requested, even before the connection arrives.
		if (mBoundToService)
		{
			inActivity.unbindService(this);
			mBoundToService = false;
		}
	}
}
