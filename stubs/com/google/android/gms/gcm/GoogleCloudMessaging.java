// Stand-in for Google Play services' GoogleCloudMessaging, the push client. register issues this
// install's registration id (made once and kept); no push server is reached. getMessageType reads
// the intent's "message_type" extra, a plain message when it has none.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String KEY_REGISTRATION_ID = "registrationId";

    private final Context mContext;

    private GoogleCloudMessaging(Context inContext) {
        mContext = inContext;
    }

    public static GoogleCloudMessaging getInstance(Context inContext) {
        return new GoogleCloudMessaging(inContext);
    }

    public String register(String... inSenderIds) throws IOException {
        SharedPreferences prefs = mContext.getSharedPreferences("gcm", Context.MODE_PRIVATE);
        String registrationId = prefs.getString(KEY_REGISTRATION_ID, null);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
        }
        return registrationId;
    }

    public String getMessageType(Intent inIntent) {
        String messageType = inIntent.getStringExtra("message_type");
        return (messageType != null) ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
