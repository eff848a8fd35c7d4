/*
 * Tells registered listeners when the app resumes or suspends, using this service's own lifetime:
 * creating the service reports a resume to each live listener and destroying it reports a suspend.
 * The listener registry is static, so it is shared by every caller and by any instance of the
 * service, and each access locks on the list itself. Listeners can be added before the service
 * exists. Callers bind through the returned binder, whose getService hands back this running
 * instance.
 */
package com.valteno.android.common.application;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * WDTApplicationStateService.java
 * Service that maintains two states (active and suspended)
 * Notifies all listeners of events
 *
 */
public class WDTApplicationStateService extends Service
{
	/**
	 * Holds only weak references, so a listener that nothing else keeps reachable can be collected
	 * and its cleared entry is pruned later by removeListener or notifyListeners. Registering the
	 * same listener twice adds two entries.
	 */
	private static ArrayList<WeakReference<WDTApplicationStateListener>>		sStateListeners = new ArrayList<WeakReference<WDTApplicationStateListener>>();
	private final IBinder																										mBinder = new WDTApplicationStateServiceBinder();

	public static void addListener(WDTApplicationStateListener inListener)
	{
		synchronized (sStateListeners)
		{
			WeakReference<WDTApplicationStateListener> listenerRef = new WeakReference<WDTApplicationStateListener>(inListener);
			sStateListeners.add(listenerRef);
		}
	}

	/**
	 * Removes cleared entries on the way and stops at the first entry that matches, removing it.
	 */
	public static void removeListener(WDTApplicationStateListener inListener)
	{
		synchronized (sStateListeners)
		{
			Iterator<WeakReference<WDTApplicationStateListener>> iter = sStateListeners.iterator();
			boolean found = false;

			while (!found && iter.hasNext())
			{
				WeakReference<WDTApplicationStateListener> listenerRef = iter.next();
				WDTApplicationStateListener listener = listenerRef.get();

				// A cleared entry is removed without ending the loop, while a match ends it, so a
				// listener added twice loses only its earliest entry per call.
				if (listener == null || listener == inListener)
				{
					// Removing through the iterator keeps it valid while the loop goes on.
					iter.remove();
					// A null inListener matches the first cleared entry and stops there.
					found = (listener == inListener);
				}
			}
		}
	}
	
	private static void notifyListeners(boolean inApplicationResume)
	{
		synchronized(sStateListeners)
		{
			// Cleared entries are gathered and removed only after the loop, because removing from
			// the list directly while its iterator is in use would break the iteration.
			ArrayList<WeakReference<WDTApplicationStateListener>> nullListeners = new ArrayList<WeakReference<WDTApplicationStateListener>>();
		
			Iterator<WeakReference<WDTApplicationStateListener>> iter = sStateListeners.iterator();
	
			while (iter.hasNext())
			{
				WeakReference<WDTApplicationStateListener> listenerRef = iter.next();
				WDTApplicationStateListener listener = listenerRef.get();
				
				if (listener != null)
				{
					if (inApplicationResume)
					{
						listener.onApplicationResume();
					}
					else
					{
						listener.onApplicationSuspend();
					}
				}
				else
				{
					nullListeners.add(listenerRef);
				}
			}
			
			Iterator<WeakReference<WDTApplicationStateListener>> nullIter = nullListeners.iterator();
			
			while (nullIter.hasNext())
			{
				WeakReference<WDTApplicationStateListener> nullListener = nullIter.next();
				sStateListeners.remove(nullListener);
			}
		}
	}
	
	/* Public inner classes
	 * 
	 */
	public class WDTApplicationStateServiceBinder extends Binder
	{
		public WDTApplicationStateService getService()
		{
			return WDTApplicationStateService.this;
		}
	}
	
	/* Overriding Service
	 * 
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		notifyListeners(true);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		notifyListeners(false);
	}
}
