package com.valteno.android.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.valteno.android.common.application.WDTBaseApplication;

import java.util.List;

/**
 * The device's location services as the app may use them.
 */
public final class WDTLocationUtils {

    /** A fix this much newer or older than another is judged by age alone. */
    private static final long SIGNIFICANT_AGE = 2 * WDTDateUtils.MILLIS_PER_MINUTE;
    /** An accuracy radius this many meters larger is significantly less accurate. */
    private static final float SIGNIFICANT_ACCURACY_LOSS = 200;

    private static LocationManager getLocationManager() {
        Context context = WDTBaseApplication.getInstance();
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * @return true when the app may use location and the network or GPS provider is on.
     */
    public static boolean isAvailable() {
        Context context = WDTBaseApplication.getInstance();
        boolean permitted =
                context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!permitted) {
            return false;
        }
        List<String> providers = getLocationManager().getProviders(true);
        return providers.contains(LocationManager.NETWORK_PROVIDER) || providers.contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * @return The best of the enabled providers' last known fixes, or null when there is none.
     */
    public static Location getLastBestLocation() {
        LocationManager locationManager = getLocationManager();
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && isBetterLocation(location, best)) {
                    best = location;
                }
            } catch (SecurityException e) {
                // This provider is not for this app
            }
        }
        return best;
    }

    /**
     * Judges a new fix against the current best one by age, then accuracy, then provider.
     * @return true when inLocation should replace inCurrentBest (always when there is none).
     */
    public static boolean isBetterLocation(Location inLocation, Location inCurrentBest) {
        if (inCurrentBest == null) {
            return true;
        }

        long timeDelta = inLocation.getTime() - inCurrentBest.getTime();
        if (timeDelta > SIGNIFICANT_AGE) {
            return true;
        } else if (timeDelta < -SIGNIFICANT_AGE) {
            return false;
        }
        boolean isNewer = timeDelta > 0;

        float accuracyDelta = inLocation.getAccuracy() - inCurrentBest.getAccuracy();
        boolean sameProvider = TextUtils.equals(inLocation.getProvider(), inCurrentBest.getProvider());

        if (accuracyDelta < 0) {
            return true;
        } else if (isNewer && accuracyDelta == 0) {
            return true;
        }
        return isNewer && accuracyDelta <= SIGNIFICANT_ACCURACY_LOSS && sameProvider;
    }
}
