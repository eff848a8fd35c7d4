/*
 * Starts a one-shot location poll and reports its results as broadcasts. requestLocation takes a
 * hold on a shared partial wake lock and starts the service with an intent carrying a template
 * intent under EXTRA_INTENT. onStartCommand then hands that template, limited to this package, to
 * a new poller thread. The thread listens to the GPS and network providers and broadcasts a copy
 * of the template with each fix. It ends after two fixes or, at the timeout, after broadcasting an
 * error and the last known location. When it ends it releases its hold on the lock, and the
 * service stops itself once no hold remains.
 */
package com.valteno.android.weatherradio.service.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.utils.WDTDateUtils;

/*
 * A Service that polls the location providers for the current location
 * 
 * */
public class WDTLocationService extends Service {

    // Static members
    // ==============
    public static final String EXTRA_ERROR = new StringBuilder(WDTBaseApplication.getInstance().getPackageName()).append(".service.location.EXTRA_ERROR").toString();
    /**
     * Each extra key is prefixed with the application's package name, worked out when the class
     * first loads.
     */
    public static final String EXTRA_INTENT = new StringBuilder(WDTBaseApplication.getInstance().getPackageName()).append(".service.location.EXTRA_INTENT").toString();
    public static final String EXTRA_LOCATION = new StringBuilder(WDTBaseApplication.getInstance().getPackageName()).append(".service.location.EXTRA_LOCATION").toString();
    public static final String EXTRA_PROVIDER = new StringBuilder(WDTBaseApplication.getInstance().getPackageName()).append(".service.location.EXTRA_PROVIDER").toString();
    public static final String EXTRA_CRITERIAVAL = new StringBuilder(WDTBaseApplication.getInstance().getPackageName()).append(".service.location.EXTRA_CRITERIAVAL").toString();
    public static final String EXTRA_LASTKNOWN = new StringBuilder(WDTBaseApplication.getInstance().getPackageName()).append(".service.location.EXTRA_LASTKNOWN").toString();
    public static final String LOCK_NAME_STATIC = new StringBuilder(WDTBaseApplication.getInstance().getPackageName()).append(".service.location.WDTLocationService").toString();
    /**
     * Thirty seconds in milliseconds, the delay given to postDelayed before the poller gives up
     * and broadcasts a timeout.
     */
    private static final int TIMEOUT = 30 * WDTDateUtils.MILLIS_PER_SECOND;


    /**
     * One wake lock for the whole process. It is reference counted, so each acquire, in
     * requestLocation or on a redelivered start, is matched by one release when a poller thread ends.
     */
    private static volatile PowerManager.WakeLock sLockStatic = null;
    
    private LocationManager mLocationMgr = null;
    
    /**
     * Created lazily under the class lock from the application context, so one lock is shared by
     * every caller in the process and it keeps no reference to the caller's own context.
     */
    static synchronized private PowerManager.WakeLock getLock(Context context) {
        if (sLockStatic == null) {
          PowerManager mgr = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);

          sLockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME_STATIC);
          sLockStatic.setReferenceCounted(true);
        }
        
        return sLockStatic;
      }
    
      /**
       * The incoming intent is reused as the service's start intent, so its extras, including
       * EXTRA_INTENT and EXTRA_CRITERIAVAL, reach onStartCommand unchanged.
       */
      public static void requestLocation(Context inContext, Intent inIntent) {
          //Extract the extra intent out of the bundle
          Intent toBroadcast = (Intent) inIntent.getExtras().get(WDTLocationService.EXTRA_INTENT);
        
          // Without a template there is nothing to broadcast, so the lock is not taken and the
          // service is not started.
          if(toBroadcast != null) {
              // Acquired before startService so the device stays awake until the poller thread
              // runs and releases this count.
              getLock(inContext).acquire();
              inIntent.setClass(inContext, WDTLocationService.class);
              inContext.startService(inIntent);
          }
      }
      
    // IS-A Service
    // ============
      
    @Override
    public void onCreate() {
        mLocationMgr = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
    }
    
    @Override
    public IBinder onBind(Intent inIntent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
    
    @Override
    public int onStartCommand(Intent inIntent, int inFlags, int inStartId) {
        
        // requestLocation only starts the service when this template is present.
        Intent toBroadcast = (Intent)inIntent.getExtras().get(EXTRA_INTENT);
        // Falls back to Criteria.POWER_LOW when the intent carries no criteria value.
        int criteriaVal = inIntent.getIntExtra(EXTRA_CRITERIAVAL, Criteria.POWER_LOW);
        if ((inFlags & START_FLAG_REDELIVERY) != 0) {
            // The process was restarted, so requestLocation's hold on the lock is gone.
            getLock(this).acquire();
        }

        // Limits every broadcast made from copies of this template to receivers in this app's
        // package.
        toBroadcast.setPackage(this.getPackageName());
        // getLock returns the same lock that requestLocation acquired, and the thread releases one
        // count of it when it ends.
        new PrivatePollerThread(getLock(this), mLocationMgr, criteriaVal, toBroadcast).start();
        
        // If the process dies before the thread finishes, the system restarts the service with
        // this same intent, which the redelivery branch above handles.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
    }

    // Member classes
    // ==============
    // Thread to ask the location manager for location updates via a timeout.
    // This thread requests location until two update calls occur or time out

    private class PrivatePollerThread extends WDTWakefulThread {

        private LocationManager mLocationMgr = null;
        private int mCriteriaVal = 0;
        private Intent mIntentTemplate = null;
        private Runnable mOnTimeout = null;
        /**
         * Built while the poller is constructed in onStartCommand, so the timeout runnable runs on
         * the service's main thread, not on the poller thread.
         */
        private Handler mHandler = new Handler();
        /**
         * Fixes received in this run; reaching two ends the poll.
         */
        private int mCount = 0;
        /**
         * Provider of the latest fix, which the timeout uses to pick a last known location.
         */
        private String mLastProvider;

        PrivatePollerThread(PowerManager.WakeLock inLock, LocationManager inLocMgr, int inCriteriaVal, Intent inIntentTemplate) {
            super(inLock, "WDTLocationService-PrivatePollerThread");
            mLocationMgr = inLocMgr;
            mIntentTemplate = inIntentTemplate;
            mCriteriaVal = inCriteriaVal;
        }

        /**
         * Runs on the poller thread once its looper is ready, so updates requested here are
         * delivered to that looper.
         */
        @Override
        protected void onPreExecute() {
            
            //Create a runnable that will be executed when the timeout occurs
            mOnTimeout = new Runnable() {
                public void run() {
                    
                    // If no fix arrived in this run, the network provider's last known location is
                    // used.
                    String lastProvider = mLastProvider != null ? mLastProvider : LocationManager.NETWORK_PROVIDER;
                    
                    // Prepare the error message
                    Intent toBroadcast = new Intent(mIntentTemplate);
                    toBroadcast.putExtra(WDTLocationService.EXTRA_ERROR, "Timeout!");
                    // getLastKnownLocation may return null, and the receiver then records only the
                    // error.
                    toBroadcast.putExtra(WDTLocationService.EXTRA_LASTKNOWN, mLocationMgr.getLastKnownLocation(lastProvider));
                    sendBroadcast(toBroadcast);
                    // Ending the looper makes run finish, which calls onPostExecute to remove
                    // updates and release the lock.
                    quit();
                }
            };
            
            // Schedule the timeout runnable
            mHandler.postDelayed(mOnTimeout, WDTLocationService.TIMEOUT);
            
            // Determine which providers to call (GPS, Network or Both)
            int fastestTime = 0;
            // A minimum time and distance of zero ask each provider for updates as often as it
            // offers them.
            int shortestDistance = 0;
            // Reset so that each run starts counting from zero.
            mCount = 0;
            mLastProvider = null;
            
            // If neither provider is enabled, no fix can arrive and only the timeout ends the
            // poll.
            if(mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                mLocationMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, fastestTime, shortestDistance, mLocListener);
            }
            
            if(mLocationMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                mLocationMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, fastestTime, shortestDistance, mLocListener);
            }
        }
        
        @Override
        protected void onPostExecute() {
            // Stops deliveries to the listener before the lock count is released.
            mLocationMgr.removeUpdates(mLocListener);
            super.onPostExecute();
        }
        
        @Override
        protected void onUnlocked() {
            // Reached only when the shared lock is no longer held, meaning no other poll still
            // holds a count.
            stopSelf();
        }

        // ======================
        // Location Listener Methods
        // ======================
        private LocationListener mLocListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                
                // Recorded on every fix so a later timeout can use this provider's last known
                // location.
                mLastProvider = location.getProvider();
                
                Intent toBroadcast = new Intent(mIntentTemplate);
                toBroadcast.putExtra(WDTLocationService.EXTRA_LOCATION, location);
                sendBroadcast(toBroadcast);
    
                mCount++;
                
                // The two fixes may come from one provider or from both; for example, a GPS fix
                // followed by a network fix ends the poll.
                if(mCount == 2) {
                    // Cancels the pending timeout so that no error broadcast follows a poll that
                    // succeeded.
                    mHandler.removeCallbacks(mOnTimeout);
                    quit();
                }
            }
    
            @Override
            public void onProviderDisabled(String provider) {
            }
    
            @Override
            public void onProviderEnabled(String provider) {
            }
    
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };
    }
}
