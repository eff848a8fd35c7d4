/*
 * Tests WDTLocationUtils.isBetterLocation with fixes built at set times and accuracies. When two
 * fixes are more than two minutes apart, the newer one wins whatever its accuracy. Within two
 * minutes, accuracy decides first, then recency, and the provider is checked only when the newer
 * fix is slightly less accurate.
 */
package com.valteno.android.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WDTLocationUtilsTest {

    private static final long MINUTE = 60 * 1000L;
    /**
     * A fixed base time, so the results never depend on the clock.
     */
    private static final long NOW = 1400000000000L;

    private static Location fix(String provider, long time, float accuracy) {
        Location location = new Location(provider);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void ageDecidesBeyondTwoMinutes() {
        Location best = fix(LocationManager.GPS_PROVIDER, NOW, 10);
        // Any fix is better than having none.
        assertTrue(WDTLocationUtils.isBetterLocation(best, null));
        // Three minutes newer wins even with accuracy 1000 against 10 (a lower accuracy value is
        // better).
        assertTrue(WDTLocationUtils.isBetterLocation(fix(LocationManager.NETWORK_PROVIDER, NOW + 3 * MINUTE, 1000), best));
        // Three minutes older loses even with accuracy 1.
        assertFalse(WDTLocationUtils.isBetterLocation(fix(LocationManager.GPS_PROVIDER, NOW - 3 * MINUTE, 1), best));
    }

    @Test
    public void withinTwoMinutesAccuracyThenProviderDecide() {
        Location best = fix(LocationManager.GPS_PROVIDER, NOW, 100);
        // More accurate, even if older
        assertTrue(WDTLocationUtils.isBetterLocation(fix(LocationManager.NETWORK_PROVIDER, NOW - MINUTE, 50), best));
        // Newer and as accurate
        assertTrue(WDTLocationUtils.isBetterLocation(fix(LocationManager.NETWORK_PROVIDER, NOW + MINUTE, 100), best));
        // Newer and a little less accurate: only from the same provider
        assertTrue(WDTLocationUtils.isBetterLocation(fix(LocationManager.GPS_PROVIDER, NOW + MINUTE, 250), best));
        // The same time and accuracy as the line above but a different provider: 250 is 150 worse
        // than 100, and that is allowed only from the same provider.
        assertFalse(WDTLocationUtils.isBetterLocation(fix(LocationManager.NETWORK_PROVIDER, NOW + MINUTE, 250), best));
        // Newer but far less accurate, or older and less accurate
        assertFalse(WDTLocationUtils.isBetterLocation(fix(LocationManager.GPS_PROVIDER, NOW + MINUTE, 301), best));
        // Older with equal accuracy loses.
        assertFalse(WDTLocationUtils.isBetterLocation(fix(LocationManager.GPS_PROVIDER, NOW - MINUTE, 100), best));
    }
}
