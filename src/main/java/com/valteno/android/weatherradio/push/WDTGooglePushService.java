/*
 * Processes push messages passed on by WDTGooglePushReceiver, on the IntentService worker thread.
 * A message is kept only if it is a GCM data message whose payload JSON has a non-empty
 * aps.alert.body. Each kept message refreshes locations and alerts. It then either launches
 * WDTGooglePushDialogActivity, when the app is in front and no modal is up, or posts a status-bar
 * notification. Both paths send the user to the screen chosen by initAlertsIntent. Static fields
 * track whether a modal is showing, which the dialog clears through pushModalHandled, and how many
 * notifications were posted since clearUnhandledNotifications last ran.
 */
package com.valteno.android.weatherradio.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.dataManagers.WDTLocationAlertManager;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.location.WDTTileHelper;
import com.valteno.android.common.networking.WDTMASManager;
import com.valteno.android.common.store.WDTStoreManager;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.common.utils.WDTResourceUtils;
import com.valteno.android.common.utils.WDTStringUtils;
import com.valteno.android.weatherradio.alerts.WDTLocationAlertsActivity;
import com.valteno.android.weatherradio.media.alerts.WDTMediaAlertsActivity;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WDTGooglePushService extends IntentService
{
    final static private String KEY_PAYLOAD = "payload";
    final static private String KEY_BODY = "body";
    final static private String KEY_TYPE = "type";
    final static private String KEY_ALERT = "alert";
    final static private String KEY_APS = "aps";
    final static private String KEY_ALERTID = "alertid";
    final static private String KEY_SOUND = "sound";
    final static private String KEY_TILE = "tile";

    /**
     * Incremented for each posted notification and reset only by clearUnhandledNotifications; it
     * drives the summary text and the badge number.
     */
    private static int sTotalUnhandledNotifications = 0;
    /**
     * True from the moment a dialog is launched until pushModalHandled runs. While it is true,
     * foreground pushes become notifications.
     */
    private static boolean sHandlingModal = false;

    public WDTGooglePushService()
    {
        super("WDTGooglePushService");
    }

    @Override
    protected void onHandleIntent(Intent inIntent)
    {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(inIntent);
        // Other GCM message types, such as deleted or send-error notices, are ignored but still
        // release the wake lock below.
        if ((messageType != null) && messageType.equals(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE))
        {
            if (inIntent.hasExtra(KEY_PAYLOAD))
            {
                String payload = inIntent.getStringExtra(KEY_PAYLOAD);
                if (isMessageValid(payload))
                {
                    boolean inForeground = WDTBaseApplication.getInstance().inForeground();
                    onMessageReceived(payload, inForeground);
                }
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        WDTGooglePushReceiver.completeWakefulIntent(inIntent);
    }

    private boolean isMessageValid(String inPayload)
    {
        boolean valid = false;
        // Parsing is tried only for a payload that passes WDTStringUtils.isValid. A JSON error
        // leaves valid false, so the message is dropped.
        if (WDTStringUtils.isValid(inPayload))
        {
            try
            {
                JSONObject jsonPayload = new JSONObject(new String(inPayload));
                if (jsonPayload != null)
                {
                    JSONObject apsDict = jsonPayload.optJSONObject(WDTGooglePushService.KEY_APS);
                    if (apsDict != null)
                    {
                        // A missing aps or alert object leaves valid false. Only a body that
                        // passes WDTStringUtils.isValid makes the message valid.
                        JSONObject alertDict = apsDict.optJSONObject(KEY_ALERT);
                        if (alertDict != null)
                        {
                            String body = alertDict.optString(KEY_BODY);
                            valid = WDTStringUtils.isValid(body);

                        }
                    }
                }
            }
            catch (JSONException e)
            {

            }
        }
        return valid;
    }

    private void onMessageReceived(String inPayload, boolean inForeground)
    {
        // Locations and alerts are refreshed on every accepted push, before the code decides how
        // to show it.
        WDTMASManager.getInstance().refreshLocations();
        WDTLocationAlertManager.getInstance().refresh();
        // When the store was never set up, the MAS manager's startIfWasRunning is called before
        // the store's setup.
        if (!WDTStoreManager.isInitialized())
        {
            WDTMASManager.getInstance().startIfWasRunning();
            WDTStoreManager.getInstance().setup();
        }

        Context appContext = WDTBaseApplication.getInstance();
        // Example: two pushes arrive while the app is in front. The first opens the dialog and
        // sets sHandlingModal, so the second is posted as a notification until the dialog calls
        // pushModalHandled.
        if (inForeground && !sHandlingModal)
        {
            showDialogForAlert(appContext, inPayload);
        }
        else
        {
            postNotificationForAlert(appContext, inPayload);
        }
    }

    static public void clearUnhandledNotifications()
    {
        sTotalUnhandledNotifications = 0;
    }

    /**
     * The dialog calls this on each close, so the next foreground push may show a dialog again.
     */
    static public void pushModalHandled()
    {
        sHandlingModal = false;
    }

    static private Intent initLocationAlertsIntent(Context inContext, JSONObject inJsonPayload)
    {
        JSONObject apsDict = inJsonPayload.optJSONObject(WDTGooglePushService.KEY_APS);
        JSONObject alertDict = apsDict.optJSONObject(WDTGooglePushService.KEY_ALERT);
        String alertId = alertDict.optString(KEY_ALERTID);
        String tile = alertDict.optString(KEY_TILE);

        // check if some location is saved to the tile
        WDTLocation alertsLocation = null;
        ArrayList<WDTLocation> savedLocations =
                WDTMASManager.getInstance().getLocations();
        // The loop does not stop at the first match, so when several saved locations share the
        // tile, the last one wins.
        for (WDTLocation location : savedLocations) {
            String locationTile = WDTTileHelper.getTileNameForLocation(location);
            if (locationTile.equals(tile)) {
                alertsLocation = location;

                // debug to confirm alert's tile when location found
                Log.d("WDTPushAlertDebug", "Push alert received for tile " + locationTile);
            }
        }

        // if not found => build Current Location on tile
        if (alertsLocation == null)
        {
            // No saved location covers the tile, so a location-based "Current Location" is placed
            // at the coordinates the tile name converts to, and its tile name is recomputed from
            // those coordinates.
            float alertLat = (float) WDTTileHelper.getLatitudeForTileName(tile);
            float alertLon = (float) WDTTileHelper.getLongitudeForTileName(tile);

            alertsLocation = new WDTLocation();
            alertsLocation.setName("Current Location");
            alertsLocation.setLatitude(alertLat);
            alertsLocation.setLongitude(alertLon);
            alertsLocation.setIsLBSLocation(true);
            alertsLocation.setTileName(WDTTileHelper.getTileNameForLatLon(alertLat, alertLon));
        }

        // The flags added below include FLAG_ACTIVITY_NEW_TASK, which lets this intent start the
        // activity from a context that is not an activity.
        Intent intent = new Intent(inContext, WDTLocationAlertsActivity.class);

        // build the info needed to deep-link into one and only one alert
        String locationName = alertsLocation.getName();

        intent.putExtra(WDTIntentUtils.fullExtraName("location"),
                alertsLocation);
        // isCurrentLocation is decided by the name, so it is true for the built location and also
        // for any saved location named "Current Location".
        intent.putExtra(WDTIntentUtils.fullExtraName("isCurrentLocation"),
                locationName.equals("Current Location"));
        intent.putExtra(WDTIntentUtils.fullExtraName("viewDetail"),
                alertId);

        // clear existing task so don't stack multiple activities
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    static private Intent initMediaAlertsIntent(Context inContext, JSONObject inJsonPayload)
    {
        JSONObject apsDict = inJsonPayload.optJSONObject(WDTGooglePushService.KEY_APS);
        JSONObject alertDict = apsDict.optJSONObject(WDTGooglePushService.KEY_ALERT);
        String alertId = alertDict.optString(WDTGooglePushService.KEY_ALERTID);

        Intent intent = new Intent(inContext, WDTMediaAlertsActivity.class);
        intent.putExtra(WDTIntentUtils.fullExtraName("viewDetail"),
                alertId);

        // clear existing task so don't stack multiple activities
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    static public Intent initAlertsIntent(Context inContext, JSONObject inJsonPayload)
    {
        JSONObject apsDict = inJsonPayload.optJSONObject(WDTGooglePushService.KEY_APS);
        JSONObject alertDict = apsDict.optJSONObject(WDTGooglePushService.KEY_ALERT);
        String soundFile = apsDict.optString(WDTGooglePushService.KEY_SOUND);
        String type = alertDict.optString(WDTGooglePushService.KEY_TYPE);
        Intent intent;
        // Media alerts are chosen by the sound name "qqq.aiff" or the alert type "qqq". Everything
        // else goes to the location alert screen, including payloads that lack both keys, where
        // optString gives "".
        if (soundFile.equals("qqq.aiff") || type.equals("qqq"))
        {
            intent = WDTGooglePushService.initMediaAlertsIntent(inContext, inJsonPayload);
        }
        else
        {
            intent = WDTGooglePushService.initLocationAlertsIntent(inContext, inJsonPayload);
        }
        return intent;
    }

    private void showDialogForAlert(Context inContext, String inPayload)
    {
        // the modal is shown as its own activity
        Intent intent = new Intent();
        // The extra key must match the one that WDTGooglePushDialogActivity.initLayout reads.
        String packageName = WDTBaseApplication.getInstance().getPackageName();
        intent.putExtra(packageName + ".pushPayload", inPayload);
        // FLAG_ACTIVITY_NEW_TASK is required because the application context, not an activity,
        // starts the dialog.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        intent.setClass(inContext, WDTGooglePushDialogActivity.class);
        inContext.startActivity(intent);

        // avoid multiple modals within a short window of time
        sHandlingModal = true;
    }

    private void postNotificationForAlert(Context inContext, String inPayload)
    {
        int appIconResId = WDTResourceUtils.getDrawableId("appicon_statusbar");
        try
        {
            // Parsing comes before the counter update, so a payload that fails to parse posts
            // nothing and leaves the count unchanged.
            JSONObject jsonPayload = new JSONObject(new String(inPayload));
            JSONObject apsDict = jsonPayload.optJSONObject(WDTGooglePushService.KEY_APS);
            JSONObject alertDict = apsDict.optJSONObject(WDTGooglePushService.KEY_ALERT);
            String soundFile = apsDict.optString(WDTGooglePushService.KEY_SOUND);
            String body = alertDict.optString(WDTGooglePushService.KEY_BODY);
            Intent intent = initAlertsIntent(inContext, jsonPayload);

            if (intent != null)
            {
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
                // its extras, so tapping the notification opens the newest alert.
                PendingIntent contentIntent = PendingIntent.getActivity(inContext, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // The pattern matches the dialog's: an immediate start, 100 ms on, 200 ms off, 300
                // ms on.
                long[] vibrationPattern = new long[]{0, 100, 200, 300};

                // more than one unhandled notification gets a summary text
                int totalUnhandledNotifications = sTotalUnhandledNotifications + 1;
                sTotalUnhandledNotifications = totalUnhandledNotifications;
                // Example: with two earlier alerts still unhandled, the count becomes 3 and the
                // text reads "Multiple weather alerts (3)" instead of the third alert's body.
                if (totalUnhandledNotifications > 1)
                {
                    body = String.format(Locale.US, "Multiple weather alerts (%d)", totalUnhandledNotifications);
                }
                Notification notification = new NotificationCompat.Builder(inContext)
                        .setContentTitle("Weather Alert")
                        .setContentText(body)
                        .setSmallIcon(appIconResId)
                        .setContentIntent(contentIntent)
                        .setNumber(totalUnhandledNotifications)
                        .setSound(getAlertAudioUri(soundFile))
                        .setVibrate(vibrationPattern)
                        .build();
                // Auto-cancel removes the notification when the user taps it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                NotificationManager notificationManager = (NotificationManager) inContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed id 0 replaces any earlier alert notification, so only one is shown,
                // and it carries the running count.
                notificationManager.notify(0, notification);
            }
        }
        catch (JSONException e)
        {
        }
    }

    private Uri getAlertAudioUri(String inAlertSound)
    {
        Uri alertAudioUri;

        // An empty or missing sound name gives a null URI for setSound.
        if (!WDTStringUtils.isValid(inAlertSound))
        {
            alertAudioUri = null;
        }
        else
        {
            String audioFileName = inAlertSound;

            int lastDotIndex = inAlertSound.lastIndexOf(".");
            if (lastDotIndex != -1)
            {
                audioFileName = inAlertSound.substring(0, lastDotIndex);
            }

            if (audioFileName.equals("111"))
            {
                audioFileName = "a11";
            }

            if (audioFileName.equals("222"))
            {
                audioFileName = "a22";
            }

            String alertAudioUriStr = "android.resource://" +
                    WDTBaseApplication.getInstance().getPackageName() + "/raw/" + audioFileName;
            alertAudioUri = Uri.parse(alertAudioUriStr);
        }
        return alertAudioUri;
    }
}
