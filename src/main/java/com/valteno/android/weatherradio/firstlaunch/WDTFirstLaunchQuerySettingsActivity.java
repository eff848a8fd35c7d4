/*
 * Shows a setup screen that offers to open settings now or later. Both handlers open the settings
 * activity with a new-task flag and differ only in the reveal-sidebar value they store on the
 * shared app instance first. The screen registers itself in the application's activity stack so
 * that it closes with the other setup screens.
 */
package com.valteno.android.weatherradio.firstlaunch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.core.WDTWeatherRadioApp;
import com.valteno.android.weatherradio.settings.WDTSettingsActivity;

public class WDTFirstLaunchQuerySettingsActivity extends Activity {

	@Override
	public void onCreate(Bundle inSavedInstanceState) {
		super.onCreate(inSavedInstanceState);
		
		setContentView(R.layout.activity_firstlaunch_querysettings);

		final TextView sidebarContentTitle = (TextView) this.findViewById(R.id.sidebarContentTitle);
		sidebarContentTitle.setText("Setup");

		// Used for closing the activity stack
		WDTBaseApplication.getInstance().registerInActivityStack(this);
	} // onCreate()

	public void onNowClicked(View inView) {
		// False here and true in onLaterClicked. The value is stored before the settings launch.
		WDTWeatherRadioApp.getWeatherRadioInstance().setRevealSidebar(false);
		
		WDTIntentUtils.launchActivityWithConfig(this, WDTSettingsActivity.class,
				Intent.FLAG_ACTIVITY_NEW_TASK);
	}
	
	public void onLaterClicked(View inView) {
		WDTWeatherRadioApp.getWeatherRadioInstance().setRevealSidebar(true);
		
		WDTIntentUtils.launchActivityWithConfig(this, WDTSettingsActivity.class,
				Intent.FLAG_ACTIVITY_NEW_TASK);
	}
	
	
} // class
