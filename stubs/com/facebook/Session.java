// Stand-in for the Facebook SDK 3.x Session. Sign-in is not rebuilt: a session opens from an access
// token the app stored, or from the stand-in sign-in's token (LoginButton), and closed otherwise.
// Its callbacks hear of each change.
package com.facebook;

import android.content.Context;

import java.util.ArrayList;

public class Session {

    private static Session sActiveSession;

    private SessionState mState = SessionState.CREATED;
    private AccessToken mAccessToken;
    private final ArrayList<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();

    public interface StatusCallback {
        public void call(Session inSession, SessionState inState, Exception inException);
    }

    public Session(Context inContext) {
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session inSession) {
        sActiveSession = inSession;
    }

    public void open(AccessToken inAccessToken, StatusCallback inCallback) {
        mAccessToken = inAccessToken;
        boolean hasToken = (inAccessToken != null) && (inAccessToken.getToken() != null) && !inAccessToken.getToken().isEmpty();
        mState = hasToken ? SessionState.OPENED : SessionState.CLOSED;
        addCallback(inCallback);
        for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
            callback.call(this, mState, null);
        }
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED;
    }

    public boolean isClosed() {
        return mState == SessionState.CLOSED;
    }

    public SessionState getState() {
        return mState;
    }

    AccessToken getAccessToken() {
        return mAccessToken;
    }

    void addCallback(StatusCallback inCallback) {
        if ((inCallback != null) && !mCallbacks.contains(inCallback)) {
            mCallbacks.add(inCallback);
        }
    }

    void removeCallback(StatusCallback inCallback) {
        mCallbacks.remove(inCallback);
    }
}
