/*
 * Receives push broadcasts and passes each one, under a wake lock, to WDTGooglePushService for
 * processing.
 */
package com.valteno.android.weatherradio.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class WDTGooglePushReceiver extends WakefulBroadcastReceiver
{

    @Override
    public void onReceive(Context inContext, Intent inIntent)
    {
        // handing over of processing with intent ensures proper wake behavior
        String serviceName = WDTGooglePushService.class.getName();
        ComponentName comp = new ComponentName(inContext.getPackageName(), serviceName);
        // setComponent points the received intent itself at the service in this package.
        Intent pushIntent = inIntent.setComponent(comp);
        // The wake lock lasts until the service calls completeWakefulIntent.
        startWakefulService(inContext, pushIntent);
        setResultCode(Activity.RESULT_OK);
    }
}
