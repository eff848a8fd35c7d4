/*
 * Tests the push path end to end under Robolectric: a push intent is broadcast, the push service
 * it starts is run, and the test checks what the user gets. Depending on the push and the app's
 * state, that is nothing, a status-bar notification, or a popup dialog. The deliver helper moves
 * each push through the broadcast, the main looper, the queue of started services and
 * onHandleIntent. It checks that a wake lock is held while the push is pending and released once
 * the service has handled it. Name ordering puts the background case before the foreground case
 * that binds the state service.
 */
package com.valteno.android.weatherradio.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.Button;
import android.widget.TextView;

import com.valteno.android.LocalServer;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTApplicationStateService;
import com.valteno.android.common.application.WDTApplicationStateServiceConnection;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.location.WDTTileHelper;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.utils.WDTBuildInfo;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.alerts.WDTLocationAlertsActivity;
import com.valteno.android.weatherradio.media.alerts.WDTMediaAlertsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

/** In name order, as one process: the first push finds the app not yet online, with its locations in prefs. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WDTGooglePushServiceTest {

    /**
     * The Robolectric application, fetched again before each test. It is used to broadcast, to
     * read started services and activities, and to reach system services.
     */
    private Application mApp;
    /**
     * Created in setUp and closed in tearDown, so each test gets a server instance of its own.
     */
    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        // The switch is a static field, so it also stays false for any later test run in the same
        // JVM.
        WDTBuildInfo.PRODUCTION_URLS = false;
        mServer = new LocalServer();
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when the test failed, so the server is closed on every outcome.
        mServer.close();
    }

    /**
     * The type is spliced in three times: as the sound file "<type>.aiff", as the alert id
     * "A-<type>" and as the type field. For example, payload("tow", t) carries sound "tow.aiff"
     * and alertid "A-tow", which the tests later expect back as the raw resource "tow" and the
     * viewDetail extra. Nothing is escaped, so neither argument may contain a quote or backslash.
     */
    private static String payload(String inType, String inTile) {
        return "{\"aps\":{\"sound\":\"" + inType + ".aiff\",\"alert\":{\"body\":\"Warning for the area\","
                + "\"alertid\":\"A-" + inType + "\",\"tile\":\"" + inTile + "\",\"type\":\"" + inType + "\","
                + "\"action-loc-key\":\"View\"}}}";
    }

    /**
     * The RECEIVE action plus the app's package as category is the shape of a delivered push; the
     * JSON travels in the "payload" extra.
     */
    private Intent push(String inPayload) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(mApp.getPackageName())
                .putExtra("payload", inPayload);
    }

    /** Delivers a push as the push service does, then runs the service the receiver starts. */
    private void deliver(Intent inPush) {
        // The broadcast is only queued; idling the main looper runs the receiver, which takes the
        // wake lock and starts the service.
        mApp.sendBroadcast(inPush);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver must hold the latest wake lock before the service runs, or the device could
        // sleep with the push unhandled.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Reading a started service removes it from the queue, so services the app started on
        // resume are skipped until the push service appears. If it never appears, the call returns
        // null and the loop's getComponent call fails the test.
        Intent started = shadowOf(mApp).getNextStartedService();
        while (!started.getComponent().getClassName().equals(WDTGooglePushService.class.getName())) {
            started = shadowOf(mApp).getNextStartedService(); // the services the app's resume started
        }
        // The service is built from the very intent the receiver started it with, so
        // onHandleIntent sees the same extras.
        WDTGooglePushService service = Robolectric.buildService(WDTGooglePushService.class, started).create().get();
        // Running the handler on the test thread makes the whole push finish before the asserts
        // below.
        service.onHandleIntent(started); // what the IntentService's worker thread runs
        // Idling again runs whatever the handler posted to the main thread; only after that must
        // the wake lock have been released.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aPushOfAnotherKindOnlyReleasesItsWakeLock() {
        // The payload is a valid alert, so only the "deleted_messages" message type keeps this
        // push from becoming a notification or a popup.
        deliver(push(payload("tow", "LLG1576502130")).putExtra("message_type", "deleted_messages"));
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 is where the other test finds the alert notification, so null here
        // means no alert was posted.
        assertNull(shadowOf(manager).getNotification(0));
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void aPushWhileTheAppIsInTheBackgroundIsANotificationOpeningTheSavedLocationsAlert() {
        // A saved location whose tile the push names, so the service can match the alert to it.
        WDTLocation saved = new WDTLocation();
        saved.setName("Norman");
        saved.setLatitude(35.2226f);
        saved.setLongitude(-97.4395f);
        WDTPrefs.saveLocation(saved);
        // The location is written through before the push arrives, because the service reads it
        // from prefs and not from this object.
        WDTPrefs.synchronize();

        // The tile is computed from the saved location itself, so the push and the saved entry
        // agree exactly.
        deliver(push(payload("tow", WDTTileHelper.getTileNameForLocation(saved))));

        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Warning for the area", shadowOf(notification).getContentText());
        assertEquals(R.drawable.appicon_statusbar, notification.icon);
        // The sound URI is built from the package name and the push's type: "tow.aiff" in the
        // payload becomes raw/tow.
        assertEquals("android.resource://com.valteno.android.alertworks/raw/tow", notification.sound.toString());
        // This confirms a raw resource named "tow" exists, so the sound URI above points at a real
        // file.
        assertEquals(R.raw.tow, mApp.getResources().getIdentifier("tow", "raw", mApp.getPackageName()));

        // getSavedIntent returns the intent wrapped in the PendingIntent, which is what a tap on
        // the notification would start.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WDTLocationAlertsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("A-tow", open.getStringExtra(WDTIntentUtils.fullExtraName("viewDetail")));
        WDTLocation location = open.getParcelableExtra(WDTIntentUtils.fullExtraName("location"));
        assertEquals("Norman", location.getName());
        // The default here is true, so the check passes only if the extra is present and set to
        // false.
        assertFalse(open.getBooleanExtra(WDTIntentUtils.fullExtraName("isCurrentLocation"), true));
    }

    @Test
    public void aPushWithTheAppInFrontIsAPopupAndAMediaAlertOpensTheMediaAlerts() {
        // a screen binds the state service, which the host creates for the bind
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Binding only records a start request; Robolectric does not create the service.
        new WDTApplicationStateServiceConnection().bindToService(screen);
        Intent bind = shadowOf(mApp).getNextStartedService();
        assertEquals(WDTApplicationStateService.class.getName(), bind.getComponent().getClassName());
        Robolectric.buildService(WDTApplicationStateService.class, bind).create();
        // Creating the state service is what marks the application as in the foreground, which
        // switches the push from a notification to a popup.
        assertTrue(WDTBaseApplication.getInstance().inForeground());

        // A one-element array lets the lambda below store the player's shadow, since a lambda can
        // only capture effectively final locals.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Robolectric's player needs media info for every source it is given; each source gets a
        // 50 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(inSource -> new ShadowMediaPlayer.MediaInfo(50, 0));
        // Records the shadow of the player created during the dialog's setup, so its source and
        // state can be checked.
        ShadowMediaPlayer.setCreateListener((inPlayer, inShadow) -> player[0] = inShadow);

        // Type "qqq" must exist as a raw resource, because the dialog plays R.raw.qqq.
        deliver(push(payload("qqq", "N000W000")));
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // In the foreground no notification is posted; the next started activity is the popup
        // instead.
        assertNull(shadowOf(manager).getNotification(0));
        Intent popup = shadowOf(mApp).getNextStartedActivity();
        assertEquals(WDTGooglePushDialogActivity.class.getName(), popup.getComponent().getClassName());

        // Built from the popup intent, so the dialog reads the same push extras the service put
        // there.
        Activity dialog = Robolectric.buildActivity(WDTGooglePushDialogActivity.class, popup).setup().get();
        assertEquals("Warning for the area", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(R.raw.qqq, player[0].getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        // The pattern 0, 100, 200, 300 is the vibration the dialog starts together with the sound.
        assertArrayEquals(new long[] {0, 100, 200, 300}, shadowOf((Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

        Button view = (Button) dialog.findViewById(R.id.positiveButton);
        // The button's label comes from the payload's "action-loc-key".
        assertEquals("View", view.getText().toString());
        view.performClick();
        Intent open = shadowOf(dialog).getNextStartedActivity();
        assertEquals(WDTMediaAlertsActivity.class.getName(), open.getComponent().getClassName());
        // The alert id "A-qqq" is passed through from the payload to the media alerts screen as
        // its viewDetail extra.
        assertEquals("A-qqq", open.getStringExtra(WDTIntentUtils.fullExtraName("viewDetail")));
    }
}
