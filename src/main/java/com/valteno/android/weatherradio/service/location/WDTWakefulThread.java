/*
 * Runs work on a looper thread while holding a wake lock: onPreExecute once the looper is ready,
 * onPostExecute when it ends. onPostExecute releases one lock count and calls onUnlocked once no
 * count remains.
 */
package com.valteno.android.weatherradio.service.location;

import android.os.HandlerThread;
import android.os.PowerManager;

public class WDTWakefulThread extends HandlerThread {

    private PowerManager.WakeLock mLock = null;

    private boolean mPostExecuted = false;

    WDTWakefulThread(PowerManager.WakeLock inLock, String inName) {
        super(inName);
        mLock = inLock;
    }

    protected void onPreExecute() {
        // override to do something
    }

    protected void onPostExecute() {
        // release the wakelock and notify once it is no longer held
        if (mPostExecuted) {
            return;
        }
        // Set first, because onPostExecute can run twice when onPreExecute throws, and the lock
        // must be released only once.
        mPostExecuted = true;
        if (mLock.isHeld()) {
            mLock.release();
        }

        if (!mLock.isHeld()) {
            onUnlocked();
        }
    }

    @Override
    public void run() {
        try {
            super.run();
        } finally {
            onPostExecute();
        }
    }

    protected void onUnlocked() {
        // override to do something
    }

    @Override
    protected void onLooperPrepared() {
        try {
            onPreExecute();
        } catch (RuntimeException inExp) {
            // Run's finally calls onPostExecute again afterwards, and the flag makes that call do
            // nothing.
            onPostExecute();
            throw inExp;
        }
    }
}
