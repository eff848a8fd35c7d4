// Stand-in for Adobe's ADMS (Omniture) measurement library: logs what it is given and sends nothing.
package com.adobe.adms.measurement;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public final class ADMS_Measurement {

    private static final String TAG = "ADMS_Measurement";

    private static ADMS_Measurement sInstance;

    private ADMS_Measurement() {
    }

    public static synchronized ADMS_Measurement sharedInstance(Context inContext) {
        if (sInstance == null) {
            sInstance = new ADMS_Measurement();
        }
        return sInstance;
    }

    public void configureMeasurement(String inReportSuiteId, String inTrackingServer) {
        Log.d(TAG, "configureMeasurement " + inReportSuiteId + " " + inTrackingServer);
    }

    public void setDebugLogging(boolean inDebugLogging) {
        Log.d(TAG, "setDebugLogging " + inDebugLogging);
    }

    public void startActivity(Activity inActivity) {
        Log.d(TAG, "startActivity " + inActivity);
    }

    public void stopActivity() {
        Log.d(TAG, "stopActivity");
    }

    public void setPersistentContextData(Hashtable<String, Object> inContextData) {
        Log.d(TAG, "setPersistentContextData " + inContextData);
    }

    public void setEvar(int inNumber, String inValue) {
        Log.d(TAG, "setEvar " + inNumber + " " + inValue);
    }

    public void setProp(int inNumber, String inValue) {
        Log.d(TAG, "setProp " + inNumber + " " + inValue);
    }

    public void setHier(int inNumber, String inValue) {
        Log.d(TAG, "setHier " + inNumber + " " + inValue);
    }

    public void setListVar(int inNumber, String inValue) {
        Log.d(TAG, "setListVar " + inNumber + " " + inValue);
    }

    public void setChannel(String inChannel) {
        Log.d(TAG, "setChannel " + inChannel);
    }

    /**
     * Only logs here, where the ADMS library builds a hit from the state and the variables set so
     * far and sends it to the configured tracking server.
     */
    public void trackAppState(String inAppState) {
        Log.d(TAG, "trackAppState " + inAppState);
    }

    public void trackAppState(String inAppState, Hashtable<String, Object> inContextData) {
        Log.d(TAG, "trackAppState " + inAppState + " " + inContextData);
    }

    public void trackEvents(String inEvents) {
        Log.d(TAG, "trackEvents " + inEvents);
    }

    public void trackEvents(String inEvents, Hashtable<String, Object> inContextData) {
        Log.d(TAG, "trackEvents " + inEvents + " " + inContextData);
    }
}
