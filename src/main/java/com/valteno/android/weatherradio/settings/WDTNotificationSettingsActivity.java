/*
 * Shows the push notification status screen. It picks a status message and an on or off icon based
 * on whether a push token is saved and whether the store allows server registration. It also binds
 * an application-state service connection while the activity is started.
 */
package com.valteno.android.weatherradio.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTApplicationStateServiceConnection;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.store.WDTStoreManager;
import com.valteno.android.common.utils.WDTResourceUtils;

public class WDTNotificationSettingsActivity extends Activity {

	// Service Connection
	private WDTApplicationStateServiceConnection mConnection;

	// On Create
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_notifications);

		//right panel title
		TextView title = (TextView) findViewById(R.id.sidebarContentTitle);
		title.setText(R.string.settingsNotificationsTitle);

		// Top text
		TextView topText = (TextView) findViewById(R.id.textViewTop);
		String notificationSettingsTextFormat = WDTResourceUtils
				.getStringById(R.string.notificationSettingsTop);
		String appDisplayName = WDTConfigManager
				.stringForKey("appDisplayName");
		topText.setText(String.format(notificationSettingsTextFormat,
				appDisplayName));

		// Compute Status
		String gcmKey = "PUSH_TOKEN";
		String deviceRegID = WDTPrefs.stringForKey(gcmKey);

		boolean nwsAllowed = WDTStoreManager.getInstance()
				.isServerRegistrationAllowed();

		String resourceName = "";
		// The order decides the message: a null token always gives the error text, even when
		// registration is not allowed. The buy text needs a token without registration, and the
		// enabled text needs both.
		if (deviceRegID == null)
			resourceName = "notificationSettingsDisabledError";
		else if (!nwsAllowed)
			resourceName = "notificationSettingsDisabledBuy";
		else
			resourceName = "notificationSettingsEnabled";// Fine on all account
															
		TextView bottomText = (TextView) findViewById(R.id.textViewBottom);
		bottomText.setText((String) WDTResourceUtils.getResourceByName(
				resourceName, "string"));

		// Change the image
		ImageView statusIcon = (ImageView) findViewById(R.id.imageView1);
		// The icon depends only on the token, so it can show on while the text asks the user to
		// buy.
		statusIcon.setImageResource((deviceRegID != null) ? R.drawable.notifications_on
				: R.drawable.notifications_off);

		// Created here so it exists before onStart binds it; it is unbound again in onStop.
		mConnection = new WDTApplicationStateServiceConnection();
	}


	@Override
	protected void onStart() {
		super.onStart();

		mConnection.bindToService(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		mConnection.unbindFromService(this);
	}
}
