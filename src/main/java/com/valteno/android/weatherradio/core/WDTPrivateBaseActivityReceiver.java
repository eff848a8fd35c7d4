package com.valteno.android.weatherradio.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.networking.WDTMASManager;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.sidebar.WDTSidebarListView;

import java.lang.ref.WeakReference;

/** WDTPrivateBaseActivityReceiver - Broadcast receiver, intended for use by WDTBaseActivity
 *                                   To listen for certain events issued by application.
 */
class WDTPrivateBaseActivityReceiver extends BroadcastReceiver {

    /**
     * Held weakly so the registered receiver does not keep a finished activity alive. Every
     * handler checks for null.
     */
    private WeakReference<Activity> mWeakActivity;

    /** Constructor Method
     *
     * @param inActivity - Current Activity that wants to listen for certain events
     */
    public WDTPrivateBaseActivityReceiver(Activity inActivity) {
        mWeakActivity = new WeakReference<Activity>(inActivity);
    }


    /**
     * Pair with unregister on the same context. LocalBroadcastManager only delivers broadcasts
     * sent inside this process.
     */
    public void register(Context inContext) {
        final String packageName = WDTBaseApplication.getInstance().getPackageName();

        // Listen for station id changes and the other application events handled below
        IntentFilter filter = new IntentFilter(packageName + "." + "MEDIA_STATION_ID");

        // Action names are the package name plus a suffix. onReceive rebuilds the same strings, so
        // both places must change together.
        filter.addAction(packageName + "." + "locationAlertsChanged");
        filter.addAction(WDTIntentUtils.fullActionName("locations"));
        filter.addAction(packageName + "." + "mediaConfigUpdated");
        filter.addAction(packageName + "." + "finishActivity");

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(inContext);
        broadcastManager.registerReceiver(this, filter);

        // If there are no locations loaded, refresh this list to ensure that it is loaded for any future use.
        WDTMASManager manager = WDTMASManager.getInstance();
        // Refreshes only when the list is empty. A loaded list is left as is.
        if (manager.getLocations().size() == 0) {
            manager.refreshLocations();
        }
    }

    /**
     * Unregistering a receiver that was never registered is harmless with LocalBroadcastManager.
     */
    public void unregister(Context inContext) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(inContext);
        broadcastManager.unregisterReceiver(this);
    }


    @Override
    public void onReceive(Context inContext, Intent inIntent) {
        String action = inIntent.getAction();

        final String packageName = WDTBaseApplication.getInstance().getPackageName();

        if(action.equals(packageName + "." + "locationAlertsChanged")) {
            onLocationAlertsChanged(inIntent.getStringExtra("tileName"));
        }
        else if(action.equals(WDTIntentUtils.fullActionName("locations"))) {
            onLocationsChanged();
        }
        else if(action.equals(packageName + "." + "mediaConfigUpdated")) {
            onMediaConfigUpdated();
        }
        else if(action.equals(packageName + "." + "finishActivity")) {
            onFinishActivity();
        }

    }

    private void onLocationAlertsChanged(String inTileName) {

        Activity activity = mWeakActivity.get();
        if (activity != null) {
            WDTSidebarListView sidebarListView = (WDTSidebarListView) activity.findViewById(R.id.sidebarList);
            if (sidebarListView != null) {
                sidebarListView.onContentChanged();
            }
        }
    }

    private void onLocationsChanged() {
        Activity activity = mWeakActivity.get();
        if (activity != null) {
            WDTSidebarListView sidebarListView = (WDTSidebarListView) activity.findViewById(R.id.sidebarList);
            if (sidebarListView != null) {
                sidebarListView.onContentChanged();
            }
        }
    }

    private void onMediaConfigUpdated() {
        Activity activity = mWeakActivity.get();
        if (activity == null) {
            return;
        }
        WDTSidebarListView sidebarListView = (WDTSidebarListView) activity.findViewById(R.id.sidebarList);
        if (sidebarListView != null) {
            sidebarListView.onContentChanged();
        }
    }

    // Finishes the listening activity, except for the location alerts screen
    private void onFinishActivity() {
        Activity activity = mWeakActivity.get();
        if (activity != null && !activity.getClass().getSimpleName().equals("WDTLocationAlertsActivity")) {
            activity.finish();
        }
    }


}
