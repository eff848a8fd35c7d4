/*
 * Asks whether the user has a sponsor, then opens the provider search screen in sponsor mode or
 * plain zip-code mode. On create it first checks that both the GPS and the network location
 * providers are on. If either is off, it shows a dialog that offers the location settings, and
 * declining finishes this activity. The two description texts are format patterns filled with the
 * configured app display name.
 */
package com.valteno.android.weatherradio.firstlaunch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.managers.WDTConfigManager;

public class WDTFirstLaunchQuerySponsorActivity extends Activity {

	View  mContentView;


	@Override
	public void onCreate(Bundle inSavedInstanceState) {
		super.onCreate(inSavedInstanceState);

		setContentView(R.layout.activity_firstlaunch_querysponsor);

		// show() does not block, so onCreate goes on filling the texts and title behind the
		// dialog.
		checkForLocationProviderEnabled();

		// Update description text with app display name
		TextView queryText = (TextView) findViewById(R.id.querySponsorDesc1);

		String appDisplayName = WDTConfigManager.stringForKey("appDisplayName");
		// The layout's own text is the pattern, so each %s in it becomes the configured app name.
		// Text with no specifier comes out unchanged.
		String formatText =java.lang.String.format(queryText.getText().toString(), appDisplayName);
		queryText.setText(formatText);

		queryText = (TextView) findViewById(R.id.querySponsorDesc2);
		formatText = java.lang.String.format(queryText.getText().toString(), appDisplayName);
		queryText.setText(formatText);

		final TextView sidebarContentTitle = (TextView) this.findViewById(R.id.sidebarContentTitle);
		sidebarContentTitle.setText("Setup");

		// Used for closing the activity stack
		WDTBaseApplication.getInstance().registerInActivityStack(this);
	} // onCreate()

	public void onSponsorYesClicked(View inView) {
		Intent firstLaunchIntent = new Intent(this, WDTFirstLaunchProviderActivity.class);
		// With this extra the provider screen checks for a promo code rather than a zip code.
		// onSponsorNoClicked leaves it out, and getBooleanExtra then falls back to false.
		firstLaunchIntent.putExtra("sponsorMode", true);
		startActivity(firstLaunchIntent);
	}

	public void onSponsorNoClicked(View inView) {
		Intent firstLaunchIntent = new Intent(this, WDTFirstLaunchProviderActivity.class);
		startActivity(firstLaunchIntent);
	}
	
	/**
	 * Asks the user to open the location settings if GPS or network location is disabled.
	 */
	public void checkForLocationProviderEnabled() {
		LocationManager locationMgr = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// The dialog appears if either provider is off. It is skipped only when both are on.
		if (!locationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| !locationMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

			alertDialog.setTitle("Location Manager");

			alertDialog
					.setMessage("GPS and network access is required for this feature to work, would you like to change settings now ?");
			alertDialog.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intForSettings = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intForSettings);
						}
					});
			alertDialog.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Declining finishes this activity, so the sponsor question is never
							// answered here.
							finish();
						}
					});
			alertDialog.create().show();
		}
	}
	
	
	
} // class
