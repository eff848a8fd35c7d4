// Stand-in for the Facebook SDK 3.x UiLifecycleHelper: while its activity is resumed, the active
// session's changes reach the helper's callback. The stand-in sign-in screen's answer (LoginButton,
// LoginActivity) opens the active session with a stand-in access token, telling that callback too.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

    private final Session.StatusCallback mCallback;

    public UiLifecycleHelper(Activity inActivity, Session.StatusCallback inCallback) {
        mCallback = inCallback;
    }

    public void onCreate(Bundle inSavedInstanceState) {
    }

    public void onResume() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.addCallback(mCallback);
        }
    }

    public void onPause() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.removeCallback(mCallback);
        }
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int inRequestCode, int inResultCode, Intent inData) {
        Session session = Session.getActiveSession();
        if ((inRequestCode == LoginActivity.REQUEST_CODE) && (inResultCode == Activity.RESULT_OK) && (session != null)) {
            session.open(AccessToken.createFromExistingAccessToken("stand-in-token", null, null, null, null), mCallback);
        }
    }
}
