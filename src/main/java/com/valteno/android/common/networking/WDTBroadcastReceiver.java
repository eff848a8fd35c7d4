package com.valteno.android.common.networking;

import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * Subclasses own their filter; pair each register with unregister on the same context.
 */
abstract public class WDTBroadcastReceiver extends BroadcastReceiver {

    /**
     * Register to handle broadcast messages.
     *
     * @param inContext
     */
    public abstract void register(Context inContext);

    /**
     * Unregister from handling broadcast messages.
     *
     * @param inContext
     */
    public abstract void unregister(Context inContext);

}
