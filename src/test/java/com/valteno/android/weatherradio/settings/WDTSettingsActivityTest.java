/*
 * Drives the first-launch and settings screens under Robolectric and checks where each tap leads.
 * The shared next helper takes the oldest activity start a screen has queued, asserts its class
 * and returns the intent, so the store tests reuse it. The first test follows the path from the
 * setup query through the settings list to each sub-screen. The second grants location, listens
 * for the tracking broadcast, snaps the interval bar, then turns tracking off. Both tests call
 * LicenceCheck.refuseOnce before building any screen.
 */
package com.valteno.android.weatherradio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.store.WDTStoreManager;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.core.LicenceCheck;
import com.valteno.android.weatherradio.core.WDTWeatherRadioApp;
import com.valteno.android.weatherradio.firstlaunch.WDTFirstLaunchQuerySettingsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WDTSettingsActivityTest {

    /** The class of the next screen that inActivity started. */
    public static Intent next(Activity inActivity, Class<?> inExpected) {
        // Robolectric queues every started intent, and each call removes the oldest one, so
        // calling this again reads the next start rather than the same one.
        Intent intent = shadowOf(inActivity).getNextStartedActivity();
        // A screen that started nothing returns null here, so the test fails on the dereference
        // rather than on the assertion.
        assertEquals(inExpected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void setUpNowOrLaterOpensSettingsWhichClosesTheFirstLaunchScreens() {
        LicenceCheck.refuseOnce();
        Activity query = Robolectric.buildActivity(WDTFirstLaunchQuerySettingsActivity.class).setup().get();
        assertEquals("Setup", ((TextView) query.findViewById(R.id.sidebarContentTitle)).getText().toString());

        // Forcing the flag to true first means the false result on the next assertion can only
        // come from onNowClicked clearing it.
        WDTWeatherRadioApp.getWeatherRadioInstance().setRevealSidebar(true);
        ((WDTFirstLaunchQuerySettingsActivity) query).onNowClicked(null);
        assertFalse(WDTWeatherRadioApp.getWeatherRadioInstance().revealSidebar());
        ((WDTFirstLaunchQuerySettingsActivity) query).onLaterClicked(null);
        assertTrue(WDTWeatherRadioApp.getWeatherRadioInstance().revealSidebar());
        // Now and Later each start the settings screen, so this first call takes the start from
        // Now and the second one takes the start from Later.
        next(query, WDTSettingsActivity.class);
        Intent settingsIntent = next(query, WDTSettingsActivity.class);
        // the sidebar's Settings row config goes with it
        assertTrue(settingsIntent.getStringExtra(WDTIntentUtils.fullExtraName("config")).contains("\"Settings\""));

        // The activity is built from the very intent that Later sent, so the config extra checked
        // above is what this screen receives.
        Activity settings = Robolectric.buildActivity(WDTSettingsActivity.class, settingsIntent).setup().get();
        // Only creating the settings screen closes the query, which is why this is asserted after
        // the build and not after the clicks.
        assertTrue(query.isFinishing());
        assertEquals("Settings", ((TextView) settings.findViewById(R.id.sidebarContentTitle)).getText().toString());
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        // There are four rows, and the loop below opens rows 1 to 3; row 0 is never clicked.
        assertEquals(4, list.getCount());
        assertEquals("Background Tracking", ((TextView) list.getChildAt(3).findViewById(R.id.label)).getText().toString());
        // Robolectric records the resource a drawable was inflated from, so the icon's background
        // is matched by resource id instead of by pixels.
        assertEquals(R.drawable.settings_alerts, shadowOf(((ImageView) list.getChildAt(2).findViewById(R.id.icon)).getBackground()).getCreatedFromResId());

        Class<?>[] rows = {WDTLocationSettingsActivity.class, WDTAlertSettingsActivity.class, WDTBackgroundTrackingSettingsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // performItemClick takes the view, its position and its id, and here position and id
            // are the same index, i + 1.
            list.performItemClick(list.getChildAt(i + 1), i + 1, i + 1);
            next(settings, rows[i]);
        }
    }

    @Test
    public void backgroundTrackingIsSwitchedAndItsIntervalPicked() {
        LicenceCheck.refuseOnce();
        // the startup trial allows tracking; the manifest's location permissions are granted at install
        WDTStoreManager.getInstance().setup();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        List<Intent> sent = new ArrayList<Intent>();
        // The receiver records each local broadcast for the tracking action, so the count checked
        // further down is exact.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context inContext, Intent inIntent) {
                sent.add(inIntent);
            }
        }, new IntentFilter(WDTIntentUtils.fullActionName("backgroundTracking")));
        Activity screen = Robolectric.buildActivity(WDTBackgroundTrackingSettingsActivity.class).setup().get();
        assertTrue(text(screen, R.id.backgroundTrackingTextTop).startsWith("AlertWorks can follow your location"));
        CheckBox box = (CheckBox) screen.findViewById(R.id.checkBoxBackgroundTracking);
        SeekBar bar = (SeekBar) screen.findViewById(R.id.backgroundTrackingSeekBar);
        assertTrue(box.isChecked() && bar.isEnabled());
        assertEquals("Background tracking will request an updated location every 60 mins.", text(screen, R.id.seekBarTextDesc));

        // the bar snaps to the nearest of its three levels
        bar.setProgress(14);
        ((SeekBar.OnSeekBarChangeListener) screen).onStopTrackingTouch(bar);
        assertEquals(10, bar.getProgress());
        // The saved preference is the index of the chosen level, which is 1 for the bar value 10,
        // rather than the raw bar value.
        assertEquals(1, WDTPrefs.integerForKeyWithDefault("backgroundTrackingAccuracy", 0));
        assertEquals("Background tracking will request an updated location every 30 mins.", text(screen, R.id.seekBarTextDesc));

        box.performClick();
        // LocalBroadcastManager delivers on the main looper, so the recorded list stays empty
        // until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // One assertion covers both effects: the saved flag is off and the bar is disabled.
        assertFalse(WDTPrefs.booleanForKey("backgroundTracking") || bar.isEnabled());
        assertEquals(1, sent.size());
        assertTrue(text(screen, R.id.seekBarTextDesc).startsWith("Background tracking is off"));
    }

    /**
     * Casts the view to TextView, so the id given must point at a TextView or the cast fails.
     */
    private static String text(Activity inScreen, int inId) {
        return ((TextView) inScreen.findViewById(inId)).getText().toString();
    }
}
