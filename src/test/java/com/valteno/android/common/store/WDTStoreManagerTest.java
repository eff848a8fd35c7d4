/*
 * Covers the store manager's trials from a new install. setup starts the configured trial, and the
 * gates that other screens query open with it. A main-looper timer closes them when the end date
 * has passed. Saved state carries the ended trial into a new process. Alarms warn before the end
 * and notify at it. The tests also check the trial-length floor and its long arithmetic, a setup
 * with no startup trials, and that a saved state with an empty SKU list is not read back.
 */
package com.valteno.android.common.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.weatherradio.store.WDTStoreActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Trials and the gates that other screens ask, with the config's one 14-day startup trial of the
 * essentials pack. Each test starts as a new install would.
 */
@RunWith(RobolectricTestRunner.class)
public class WDTStoreManagerTest {

    /**
     * The bundle's SKU key as used in the config's storeProducts map.
     */
    private static final String ESSENTIALS = ".prod.essentialspack";
    /**
     * One day in milliseconds, as a long, so products such as 30 * DAY = 2,592,000,000 do not
     * overflow.
     */
    private static final long DAY = 86400000L;
    private WDTStoreManager mStore;

    @Before
    public void newInstall() throws Exception {
        mStore = StoreState.newInstall();
    }

    @Test
    public void theStartupTrialOpensTheGatesUntilItEnds() throws Exception {
        mStore.setup();
        // The end is about 14 days after setup; a 1000 ms delta absorbs the time between setup and
        // this clock read.
        assertEquals(System.currentTimeMillis() + 14 * DAY, mStore.endDateForTrialSKU(ESSENTIALS), 1000);
        assertTrue(mStore.checkForSKU(ESSENTIALS));
        assertFalse(mStore.checkForPurchasedSKU(ESSENTIALS));
        assertTrue(mStore.areNwsAlertsAllowed() && mStore.isTextToSpeechAllowed() && mStore.areMapLayersAllowed());
        // During the trial five custom locations are allowed, against one once it ends.
        assertEquals(5, mStore.getMaxNumberOfCustomLocations());
        // Ads stay on during a trial; in the receiver test, only a purchase turns them off.
        assertTrue(mStore.shouldDisplayAds());
        // a trial of a bundle is not a purchase of what the bundle holds
        assertFalse(mStore.checkForSKU(".prod.voiceaudio"));

        // the end date passes, and the trial timer closes the gates
        mStore.getTrialForSKU(ESSENTIALS).put("endDate", System.currentTimeMillis() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(15));
        assertFalse(mStore.checkForSKU(ESSENTIALS));
        assertFalse(mStore.areNwsAlertsAllowed() || mStore.isTextToSpeechAllowed() || mStore.areMapLayersAllowed());
        assertEquals(1, mStore.getMaxNumberOfCustomLocations());

        // the next process reads the saved state: the trial has ended and does not start again
        mStore = StoreState.newProcess();
        mStore.setup();
        assertTrue(mStore.hasTrialEndedForSKU(ESSENTIALS));
        assertFalse(mStore.checkForSKU(ESSENTIALS));
    }

    @Test
    public void theAlarmWarnsBeforeTheEndAndAtIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        mStore.setup();
        ShadowAlarmManager.ScheduledAlarm warning = alarms.getNextScheduledAlarm();
        // Alarm times are on the elapsed-realtime clock, so they are measured from
        // SystemClock.elapsedRealtime() with a one-minute tolerance.
        assertEquals(4 * DAY, warning.triggerAtTime - SystemClock.elapsedRealtime(), 60000);

        // nine days on (the end is five days away), the warning fires with the app in the background
        mStore.getTrialForSKU(ESSENTIALS).put("endDate", System.currentTimeMillis() + 5 * DAY);
        // send() delivers the alarm's PendingIntent as if it had fired, and idling the main looper
        // runs its handling.
        warning.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notice = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Trial Expiring", shadowOf(notice).getContentTitle());
        // Tapping the notice opens WDTStoreActivity.
        assertEquals(WDTStoreActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

        // the next alarm comes at the end, and says so
        ShadowAlarmManager.ScheduledAlarm end = alarms.getNextScheduledAlarm();
        // The end alarm falls five days away, matching the endDate set before the warning fired.
        assertEquals(5 * DAY, end.triggerAtTime - SystemClock.elapsedRealtime(), 60000);
        end.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        notice = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Trial Expired", shadowOf(notice).getContentTitle());
        // Once the end notice is shown, no alarm is left scheduled.
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void aTrialLastsItsConfiguredLengthButAtLeastSevenDays() {
        // This is the live config map, and changes made after setup still reach both calls, so the
        // trial length is read from config on each call.
        HashMap<String, Object> essentials = (HashMap<String, Object>) WDTConfigManager.dictionaryForKey("storeProducts").get(ESSENTIALS);
        mStore.setup();
        essentials.put("trialLength", 3600);
        // 3600 seconds is one hour, below the floor, so both calls give 7 days.
        assertEquals(7 * DAY, mStore.trialLengthForSKU(ESSENTIALS));
        assertEquals(7 * DAY, WDTConfigManager.trialLengthMillis());
        // thirty days in seconds: the milliseconds pass an int's range
        essentials.put("trialLength", 2592000);
        // 2,592,000 s × 1000 = 2,592,000,000 ms, above 2,147,483,647, so the result is right only
        // if the multiplication is done in long.
        assertEquals(30 * DAY, mStore.trialLengthForSKU(ESSENTIALS));
        assertEquals(30 * DAY, WDTConfigManager.trialLengthMillis());
        // A SKU without a trialLength gets 0.
        assertEquals(0, mStore.trialLengthForSKU(".prod.voiceaudio"));
    }

    @Test
    public void aStoreWithNothingEnabledSetsUpAgain() throws Exception {
        // With no startupTrials in the launch items, setup enables nothing; the second setup in a
        // new process must still start no trial.
        WDTConfigManager.dictionaryForKey("launchItems").remove("startupTrials");
        mStore.setup();
        mStore = StoreState.newProcess();
        mStore.setup();
        assertFalse(mStore.hasTrialStartedForSKU(ESSENTIALS));
        assertFalse(mStore.areNwsAlertsAllowed());
    }

    @Test
    public void aSkuListThatBecomesEmptyDoesNotReadBackItsOldSkus() {
        HashMap<String, Object> state = new HashMap<String, Object>();
        state.put("enabledSKUs", new ArrayList<String>(Arrays.asList(ESSENTIALS)));
        WDTPrefs.setMapForKey(state, "savedState");
        WDTPrefs.synchronize();
        state.put("enabledSKUs", new ArrayList<String>());
        WDTPrefs.setMapForKey(state, "savedState");
        WDTPrefs.synchronize();
        // Saving one SKU and then an empty list leaves no saved map at all, so the earlier one-SKU
        // list cannot come back.
        assertNull(WDTPrefs.mapForKey("savedState"));
    }
}
