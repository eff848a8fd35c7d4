/*
 * Drives WDTMASManager's alert-type changes against a local server. Each add or remove is sent to
 * the device's types endpoint and answered with one MSG_ALERT_TYPES broadcast. The result is
 * reflected in getAlertTypes, in the list stored in prefs and in a per-type sync status. When the
 * server answers 500, the change is rolled back and the status holds the failure text from
 * resources. The second test checks that a refused add of several types does not remove one that
 * was already confirmed.
 */
package com.valteno.android.common.networking;

import static com.valteno.android.common.networking.WDTMASManagerTest.API;
import static com.valteno.android.WeatherData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.valteno.android.LocalServer;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.utils.WDTBuildInfo;
import com.valteno.android.common.utils.WDTGsonUtils;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.common.utils.WDTResourceUtils;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WDTMASManagerAlertTypesTest {

    @Test
    public void typeChangesAreSyncedAndAFailedOneIsUndone() throws Exception {
        WDTBuildInfo.PRODUCTION_URLS = false;
        WDTPrefs.setStringForKey("dev2", "PUSH_UUID");
        WDTPrefs.synchronize();
        // the alert settings screen's receiver: one broadcast per answered change
        AtomicInteger answered = new AtomicInteger();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context inContext, Intent inIntent) {
                answered.incrementAndGet();
            }
        }, new IntentFilter(WDTIntentUtils.fullActionName(WDTMASManager.MSG_ALERT_TYPES)));
        try (LocalServer server = new LocalServer().answer("/devices/dev2/types", "{\"apiVersion\":\"1.0\"}")) {
            WDTMASManager mas = WDTMASManager.getInstance();

            // The comma-separated string adds both types in one request, and "tow" is already
            // pending right after the call, before any answer.
            mas.addAlertType("tow,svw");
            assertTrue(mas.isChangePending("tow"));
            waitFor(() -> answered.get() == 1);
            assertEquals("Added", mas.getSyncStatusForAlertType("svw"));
            assertEquals(Arrays.asList("tow", "svw"), mas.getAlertTypes());
            // The list saved under userAlertListArray keeps the same order as getAlertTypes.
            assertEquals(Arrays.asList("tow", "svw"), WDTGsonUtils.arrayListFromJson(WDTPrefs.jsonArrayForKey("userAlertListArray")));
            // The first request's body must name both types, which shows they went out together.
            String sent = server.requestsTo(API + "devices/dev2/types").get(0).body;
            assertTrue(sent, sent.contains("\"tow\"") && sent.contains("\"svw\""));

            mas.removeAlertType("svw");
            waitFor(() -> answered.get() == 2);
            assertEquals("Removed", mas.getSyncStatusForAlertType("svw"));
            assertEquals(Arrays.asList("tow"), mas.getAlertTypes());

            // From here every types request gets 500 with an empty body, so the count runs from 2
            // to 4 for the two changes that follow.
            server.answer("/devices/dev2/types", 500, new byte[0]);
            mas.addAlertType("ffw");
            mas.removeAlertType("tow");
            waitFor(() -> answered.get() == 4);
            assertEquals(WDTResourceUtils.getStringByName("saveAlertFailed"), mas.getSyncStatusForAlertType("ffw"));
            assertEquals(WDTResourceUtils.getStringByName("deleteAlertFailed"), mas.getSyncStatusForAlertType("tow"));
            // Both refused changes are undone: "ffw" was never added and "tow" is still there.
            assertEquals(Arrays.asList("tow"), mas.getAlertTypes());
        }
    }

    @Test
    public void aRefusedSectionAddKeepsTheTypesAlreadySubscribed() throws Exception {
        WDTBuildInfo.PRODUCTION_URLS = false;
        WDTPrefs.setStringForKey("dev2", "PUSH_UUID");
        WDTPrefs.synchronize();
        try (LocalServer server = new LocalServer().answer("/devices/dev2/types", "{\"apiVersion\":\"1.0\"}")) {
            WDTMASManager mas = WDTMASManager.getInstance();
            mas.addAlertType("tor");
            // Waiting until "tor" is no longer pending makes the second add start from a confirmed
            // subscription.
            waitFor(() -> !mas.isChangePending("tor"));
            assertTrue(mas.getAlertTypes().contains("tor"));

            // "check all" on a section sends all its types, "tor" among them; the server refuses
            server.answer("/devices/dev2/types", 500, new byte[0]);
            mas.addAlertType("tor,ffw");
            // "ffw" leaving the pending state is the sign that the refused answer has been
            // handled.
            waitFor(() -> !mas.isChangePending("ffw"));
            // The rollback takes out only what the refused request would have added; "tor" was
            // confirmed earlier and stays.
            assertTrue(mas.getAlertTypes().contains("tor"));
            assertFalse(mas.getAlertTypes().contains("ffw"));
        }
    }
}
