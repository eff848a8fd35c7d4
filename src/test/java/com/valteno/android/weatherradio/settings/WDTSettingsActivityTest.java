package com.valteno.android.weatherradio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.networking.WDTPushApi;
import com.valteno.android.common.store.WDTStoreManager;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.core.LicenceCheck;
import com.valteno.android.weatherradio.core.WDTWeatherRadioApp;
import com.valteno.android.weatherradio.firstlaunch.WDTFirstLaunchQuerySettingsActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WDTSettingsActivityTest {

    /** Runs the main looper until the condition holds: network answers come on other threads. */
    public static void await(BooleanSupplier inCondition) {
        for (int i = 0; i < 500 && !inCondition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", inCondition.getAsBoolean());
    }

    /** The class of the next screen that inActivity started. */
    public static Intent next(Activity inActivity, Class<?> inExpected) {
        Intent intent = shadowOf(inActivity).getNextStartedActivity();
        assertEquals(inExpected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void setUpNowOrLaterOpensSettingsWhichClosesTheFirstLaunchScreens() {
        LicenceCheck.refuseOnce();
        Activity query = Robolectric.buildActivity(WDTFirstLaunchQuerySettingsActivity.class).setup().get();
        assertEquals("Setup", ((TextView) query.findViewById(R.id.sidebarContentTitle)).getText().toString());

        WDTWeatherRadioApp.getWeatherRadioInstance().setRevealSidebar(true);
        ((WDTFirstLaunchQuerySettingsActivity) query).onNowClicked(null);
        assertFalse(WDTWeatherRadioApp.getWeatherRadioInstance().revealSidebar());
        ((WDTFirstLaunchQuerySettingsActivity) query).onLaterClicked(null);
        assertTrue(WDTWeatherRadioApp.getWeatherRadioInstance().revealSidebar());
        next(query, WDTSettingsActivity.class);
        Intent settingsIntent = next(query, WDTSettingsActivity.class);
        // the sidebar's Settings row config goes with it
        assertTrue(settingsIntent.getStringExtra(WDTIntentUtils.fullExtraName("config")).contains("\"Settings\""));

        Activity settings = Robolectric.buildActivity(WDTSettingsActivity.class, settingsIntent).setup().get();
        assertTrue(query.isFinishing());
        assertEquals("Settings", ((TextView) settings.findViewById(R.id.sidebarContentTitle)).getText().toString());
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        assertEquals(4, list.getCount());
        assertEquals("Background Tracking", ((TextView) list.getChildAt(3).findViewById(R.id.label)).getText().toString());
        assertEquals(R.drawable.settings_alerts, shadowOf(((ImageView) list.getChildAt(2).findViewById(R.id.icon)).getBackground()).getCreatedFromResId());

        Class<?>[] rows = {WDTLocationSettingsActivity.class, WDTAlertSettingsActivity.class, WDTBackgroundTrackingSettingsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            list.performItemClick(list.getChildAt(i + 1), i + 1, i + 1);
            next(settings, rows[i]);
        }
    }

    @Test
    public void notificationSettingsShowWhetherThisDeviceIsRegisteredAndAllowed() {
        LicenceCheck.refuseOnce();
        Activity screen = Robolectric.buildActivity(WDTNotificationSettingsActivity.class).setup().get();
        assertEquals("Notifications", ((TextView) screen.findViewById(R.id.sidebarContentTitle)).getText().toString());
        assertEquals(screen.getString(R.string.notificationSettingsDisabledError), text(screen, R.id.textViewBottom));
        ImageView icon = (ImageView) screen.findViewById(R.id.imageView1);
        assertEquals(R.drawable.notifications_off, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // the push service issues a token; the store is not set up yet, so nothing is allowed
        WDTPushApi.getInstance().registerForPushToken();
        await(() -> WDTPushApi.getInstance().getDeviceToken() != null);
        screen = Robolectric.buildActivity(WDTNotificationSettingsActivity.class).setup().get();
        assertEquals(screen.getString(R.string.notificationSettingsDisabledBuy), text(screen, R.id.textViewBottom));
        icon = (ImageView) screen.findViewById(R.id.imageView1);
        assertEquals(R.drawable.notifications_on, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // the startup trial allows push alerts
        WDTStoreManager.getInstance().setup();
        screen = Robolectric.buildActivity(WDTNotificationSettingsActivity.class).setup().get();
        assertEquals(screen.getString(R.string.notificationSettingsEnabled), text(screen, R.id.textViewBottom));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private static String text(Activity inScreen, int inId) {
        return ((TextView) inScreen.findViewById(inId)).getText().toString();
    }
}
