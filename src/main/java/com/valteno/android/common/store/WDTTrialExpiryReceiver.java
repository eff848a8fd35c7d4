package com.valteno.android.common.store;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.utils.WDTResourceUtils;
import com.valteno.android.weatherradio.store.WDTStoreActivity;

/**
 * Receives a trial expiry Intent that should appear either as a dialog or as a 
 * notification, depending on whether the app is in the foreground or not.
 */
public class WDTTrialExpiryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context inContext, Intent inIntent) {
		
		// A foreground app gets a dialog, otherwise a status bar notification.
		if (WDTBaseApplication.getInstance().inForeground()) {
			showDialogForTrialExpiry(inContext, inIntent);
		} else {
			postNotificationForTrialExpiry(inContext, inIntent);
		}
		
		// if we're not past the expiry date, schedule next alarm
		int daysRemainingBeforeExpireToNotify = inIntent.getIntExtra("com.valteno.android.common.store.EXTRA_DAYS_REMAINING", 0);
		
		// schedule the next alarm
		String productSKU = inIntent.getStringExtra("com.valteno.android.common.store.EXTRA_SKU");
		// The received intent is passed on while days remain positive; it keeps its SKU and gets
		// the texts of the next alarm, the one at the trial's end.
		if (daysRemainingBeforeExpireToNotify > 0) {
			// the alarm may start a fresh process, with no store state yet
			if (!WDTStoreManager.isInitialized())
				WDTStoreManager.getInstance().setup();
			WDTStoreManager.getInstance().scheduleTrialExpiryNotifications(productSKU, inIntent);
		}
	}
	
	private void showDialogForTrialExpiry(Context inContext, Intent inReceivedIntent) {
		Intent intentToStart = new Intent();
		
		String name = "com.valteno.android.common.store.EXTRA_TICKER_TEXT";
		intentToStart.putExtra(name, inReceivedIntent.getStringExtra(name));
		
		name = "com.valteno.android.common.store.EXTRA_BODY_TEXT";
		intentToStart.putExtra(name, inReceivedIntent.getStringExtra(name));
		
		// NEW_TASK is required because a receiver's context is not an activity.
		intentToStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
				Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

		intentToStart.setClass(inContext, WDTTrialExpiryDialogActivity.class);
		inContext.startActivity(intentToStart);
	}
	
	private void postNotificationForTrialExpiry(Context inContext, Intent inReceivedIntent) {
		int icon = WDTResourceUtils.getDrawableId("appicon_statusbar");
		String title = inReceivedIntent.getStringExtra("com.valteno.android.common.store.EXTRA_TICKER_TEXT");
		String message = inReceivedIntent.getStringExtra("com.valteno.android.common.store.EXTRA_BODY_TEXT");
		
		Class<?> activityToLaunch = WDTStoreActivity.class;
		
		Intent intentToStart = new Intent(WDTBaseApplication.getInstance(), activityToLaunch);
		if (intentToStart != null) {
			// A fixed requestCode with FLAG_UPDATE_CURRENT reuses one PendingIntent across
			// notices.
			PendingIntent pendingIntent = PendingIntent.getActivity(inContext, 0 /* requestCode */, intentToStart, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(inContext);
					
			Notification notification = builder.setContentTitle(title)
					.setContentText(message)
					.setSmallIcon(icon)
					.setContentIntent(pendingIntent)
					.setNumber(1)
					.build();
			
			// Tapping the notification removes it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			NotificationManager notificationManager = (NotificationManager) inContext.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 0 makes each new expiry notice replace the previous one rather than
			// stack.
			notificationManager.notify(0, notification);
		}
	}
}
