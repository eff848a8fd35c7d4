// Stand-in for FreeWheel's AdManager. There is no ad server here: a submitted request completes,
// on the main thread, with no ad, so no slot is filled and nothing is shown.
package tv.freewheel.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

/**
 * Server URL and network id are only logged, never stored, so no request uses them, unlike
 * FreeWheel's AdManager.
 */
public class AdManager implements IAdManager {

    private static final String TAG = "AdManager";
    private static final String EVENT_REQUEST_COMPLETE = "requestComplete";

    private AdManager() {
    }

    public static IAdManager getInstance(Context inContext) {
        return new AdManager();
    }

    public void setServer(String inServerUrl) {
        Log.d(TAG, "setServer " + inServerUrl);
    }

    public void setNetwork(int inNetworkId) {
        Log.d(TAG, "setNetwork " + inNetworkId);
    }

    public IAdContext newContext() {
        return new AdContext();
    }

    private static final class AdContext implements IAdContext, IConstants {

        private final ArrayList<IEventListener> mRequestCompleteListeners = new ArrayList<IEventListener>();

        public IConstants getConstants() {
            return this;
        }

        public String EVENT_REQUEST_COMPLETE() {
            return EVENT_REQUEST_COMPLETE;
        }

        public void setProfile(String inPlayerProfile, String inProfile2, String inProfile3, String inProfile4) {
        }

        public void setSiteSection(String inSiteSectionId, int inNumber1, int inNumber2, int inNumber3, int inNumber4) {
        }

        public void addSiteSectionNonTemporalSlot(String inSlotName, String inAdUnit, int inWidth, int inHeight,
                String inOption, boolean inFlag, String inContentType1, String inContentType2) {
        }

        public void setActivity(Activity inActivity) {
        }

        /**
         * Listeners for other event names are dropped, whereas FreeWheel keeps them for its other
         * events.
         */
        public void addEventListener(String inEventName, IEventListener inListener) {
            if (EVENT_REQUEST_COMPLETE.equals(inEventName)) {
                mRequestCompleteListeners.add(inListener);
            }
        }

        /**
         * The timeout is ignored, since completion never waits on a server.
         */
        public void submitRequest(double inTimeoutSeconds) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    for (IEventListener listener : new ArrayList<IEventListener>(mRequestCompleteListeners)) {
                        listener.run(new IEvent() { });
                    }
                }
            });
        }

        /** No ad came back, so no slot holds one. */
        public ISlot getSlotByCustomId(String inCustomId) {
            return null;
        }
    }
}
