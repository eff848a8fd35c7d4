/*
 * Process-wide application object that other code reaches through the static getInstance. On
 * creation it sets up device and config helpers, sets the network user agent from the app label
 * and version, and registers itself with the state service. After that, each resume notification
 * marks the app as foreground and starts the alert, media config, location and playback helpers,
 * and each suspend stops the alert and media config updates and clears the foreground flag. It
 * also keeps a list of open activities so they can all be finished together, and it holds one
 * shared map view.
 */
package com.valteno.android.common.application;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import com.google.android.maps.MapView;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.analytics.WDTAnalyticsManager;
import com.valteno.android.common.dataManagers.WDTLocationAlertManager;
import com.valteno.android.common.dataManagers.WDTMediaConfigManager;
import com.valteno.android.common.location.WDTLocationTracker;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.networking.WDTLocationReporter;
import com.valteno.android.common.networking.WDTMASManager;
import com.valteno.android.common.networking.WDTUrl;
import com.valteno.android.common.utils.WDTBuildInfo;
import com.valteno.android.common.utils.WDTDeviceUtils;
import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;

import java.util.ArrayList;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * WDTBaseApplication.java
 * Base application with singleton functionality w/ settings, stats, and background/suspend notifications
 *
 */
@ReportsCrashes(formKey = "", 
		mailTo = "support@vendor.example", 
		mode = ReportingInteractionMode.TOAST, 
		resToastText = R.string.CrashOccurredError)
public class WDTBaseApplication extends Application implements WDTApplicationStateListener
{
	private static WDTBaseApplication		sInstance;
	
	private boolean												mForegroundProcess;
	private String												mPackageIdentifier;
	private ArrayList<Activity>						mActivityStack;
	private MapView					mMapView = null;

	/* Overriding Application
	 * 
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		// getInstance returns null until this line runs, so it is set before any of the setup
		// below.
		sInstance = this;
		
		// Initialize device display properties/information
		WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		WDTDeviceUtils.initialize(windowManager);
		WDTConfigManager.initialize(this);
		
		// The user agent is the label and version joined by a space; if the version lookup fails,
		// the result ends in the word "null".
		WDTUrl.setUserAgentName(getLabel() + ' ' + getVersionString());	
		
		// From here the app receives resume and suspend notifications whenever the state service
		// is created or destroyed; it starts out as background.
		WDTApplicationStateService.addListener(this);
		mForegroundProcess = false;
		
		// Force the AsyncTask class to load
		try
		{
			Class.forName("android.os.AsyncTask");
		}
		catch (ClassNotFoundException e) { }
		developerToolsSetup();
	}
	
	private void developerToolsSetup()
	{
		// If Demo, then turn ACRA on.
		if (WDTBuildInfo.DEMO)
		{
			ACRA.init(this);
		}
	}
	
	/* Class Methods
	 * 
	 */
	public static WDTBaseApplication getInstance()
	{
		return sInstance;
	}
	
	public String getPackageIdentifier()
	{
		if (mPackageIdentifier == null)
		{
			// Use the package name to determine the unique application identifier
			String packageIdentifier = getPackageName();
			// Keeps only the text after the last dot, so "com.example.app" gives "app"; a name
			// with no dot yields the whole name, since lastIndexOf returns -1. The result is
			// cached after the first call.
			mPackageIdentifier = packageIdentifier.substring(packageIdentifier.lastIndexOf(".") + 1, packageIdentifier.length());
		}

		return mPackageIdentifier;
	}
	
	public String getLabel()
	{
		ApplicationInfo info = getApplicationInfo();
	  return getPackageManager().getApplicationLabel(info).toString();
	}
	
	public String getVersionString()
	{
		String versionString = null;
		
		try
		{
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionString = packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {}
		
		// Returns null when the package manager cannot find this package.
		return versionString;
	}
	
	public boolean inForeground()
	{
		return mForegroundProcess;
	}

	public void pushNetworkActivity()
	{
		
	}
	
	public void popNetworkActivity()
	{
		
	}
	
	/* Overriding WDTApplicationStateListener
	 * 
	 */
	@Override
	public void onApplicationResume()
	{
		mForegroundProcess = true;
		
		// Pending product registrations are retried only while the MAS manager is running.
		if (WDTMASManager.getInstance().isRunning())
		{
			WDTMASManager.getInstance().retryPendingProductRegistrations();
		}
		
		// Start the updates of relevant managers
		WDTLocationAlertManager locationAlertManager = WDTLocationAlertManager.getInstance();
		// The provider is set before updates start, so the alert manager's updates begin with the
		// MAS manager as their source.
		locationAlertManager.setLocationProvider(WDTMASManager.getInstance());
		locationAlertManager.startUpdating();
		
		WDTMediaConfigManager.getInstance().startUpdating();
		
		WDTLocationReporter.getInstance(); // Start the location reporter
		WDTLocationTracker.getInstance().startUpdating(true); // Enable location tracking
		WDTAlertPlaybackService.start(); // Start the alert playback service
		WDTAnalyticsManager.getInstance().onApplicationResume(this); // Notify analytics manager of event
	}
	
	@Override
	public void onApplicationSuspend()
	{
		// Location tracking is switched to its false mode only while the MAS manager is running;
		// otherwise the tracker is left as the resume step set it.
		if (WDTMASManager.getInstance().isRunning())
		{
			WDTLocationTracker.getInstance().startUpdating(false);
		}

		WDTLocationAlertManager locationAlertManager = WDTLocationAlertManager.getInstance();
		locationAlertManager.stopUpdating();
		
		WDTMediaConfigManager.getInstance().stopUpdating();
		mForegroundProcess = false;
		WDTAnalyticsManager.getInstance().onApplicationSuspend(this); // Notify analytics manager of event
	}
	
	public void registerInActivityStack(Activity activity)
	{
		if(mActivityStack==null)
			mActivityStack=new ArrayList<Activity>();
		
		// Walks from the end so removing an index does not shift the entries still to be checked,
		// dropping every finishing activity before the new one is appended.
		for(int i=mActivityStack.size()-1; i>=0; i--)
		{
			if(mActivityStack.get(i).isFinishing())
				mActivityStack.remove(i);
		}
		
		mActivityStack.add(activity);
	}
	
	/**
	 * Finishes every registered activity. The list is emptied afterwards.
	 */
	public void popActivityStack()
	{
		if(mActivityStack!=null)
		{
			for(Activity a : mActivityStack)
				a.finish();
			mActivityStack.clear();
		}
	}
	
	public void setMapView(MapView mapView)
	{
		mMapView=mapView;
	}

	public MapView getMapView()
	{
		return mMapView;
	}
	
}
