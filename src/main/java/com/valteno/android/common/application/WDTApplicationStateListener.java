package com.valteno.android.common.application;

/**
 * WDTApplicationStateListener.java
 * Service listener for listening for application state notifications
 *
 */
public interface WDTApplicationStateListener
{
	/**
	 * Called when the state service is created.
	 */
	public void onApplicationResume();
	/**
	 * Called when the state service is destroyed.
	 */
	public void onApplicationSuspend();
}
