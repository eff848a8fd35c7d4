package com.valteno.android.weatherradio.service.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * Requests a location update when an alarm is received
 * */
public class WDTAlarmManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The alarm intent is forwarded as is; it must carry EXTRA_INTENT, or no request starts.
        WDTLocationService.requestLocation(context, intent);
    }
}
