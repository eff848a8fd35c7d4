package com.valteno.android.weatherradio.service.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.valteno.android.common.location.WDTLocationTracker;
import com.valteno.android.common.utils.WDTLog;

public class WDTLocationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WDTLog.log("WDTLocationReceiver", "onReceive");
        Location location;
        String errMessage = "";
        Bundle bundle = intent.getExtras();
        // The intent must carry extras; a null bundle throws here.
        location = (Location) bundle.get(WDTLocationService.EXTRA_LOCATION);
        
        WDTLocationTracker lt = WDTLocationTracker.getInstance();
        // A fresh fix updates the tracker and resets the last error to an empty string. Otherwise
        // the last known fix, if any, updates the tracker and the service's error text is
        // recorded, or an empty string if it sent none.
        if(location != null) {
            lt.updateLocation(location);
        } else {
            location = (Location) bundle.get(WDTLocationService.EXTRA_LASTKNOWN);
            if(location != null) {
                lt.updateLocation(location);
            }
            errMessage = (String) bundle.get(WDTLocationService.EXTRA_ERROR);
            errMessage = errMessage == null ? "" : errMessage;
        }
        lt.setLastError(errMessage);
    }
}
