/*
 * Shows a settings screen with a checkbox that turns background location tracking on or off, and a
 * seek bar that picks one of three tracking accuracy levels. The checkbox starts checked only when
 * the saved preference, location availability and the store's alert permission all agree. When
 * alerts are not allowed, toggling the box resets it and opens the store instead of saving. The
 * seek bar stores a level from 0 to 2 and snaps to progress 0, 10 or 20 when the user lets go. The
 * level is then saved and the text below the bar is rebuilt from a polling-interval resource, and
 * both controls report changes to analytics.
 */
package com.valteno.android.weatherradio.settings;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.analytics.WDTAnalyticsManager;
import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.store.WDTStoreManager;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.common.utils.WDTLocationUtils;
import com.valteno.android.common.utils.WDTResourceUtils;
import com.valteno.android.weatherradio.core.WDTBaseActivity;

import java.util.Locale;

public class WDTBackgroundTrackingSettingsActivity extends WDTBaseActivity
implements SeekBar.OnSeekBarChangeListener
{
	/**
	 * Read by setDescription, so it must be assigned before the first setDescription call in
	 * onCreate.
	 */
	private CheckBox mCheckBox;
	
	private TextView mSeekbarPositionDescription;
	private SeekBar mSeekbar;
	private int mProgress;
	@SuppressWarnings("unused")
	int storeAnimationTime = 700;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_background_tracking);
		
		TextView title = (TextView)findViewById(R.id.sidebarContentTitle);
		title.setText("Background Tracking");
		
		TextView topText = (TextView) findViewById(R.id.backgroundTrackingTextTop);
		String bgTrackingTextFormat = WDTResourceUtils.getStringById(R.string.backgroundTrackingSettingsTopText);
		String appDisplayName = WDTConfigManager.stringForKey("appDisplayName");
		topText.setText(String.format(bgTrackingTextFormat, appDisplayName));
				
		// Set the check status 
		boolean backgroundTracking = WDTPrefs.booleanForKey("backgroundTracking");
		boolean locationAvailable = WDTLocationUtils.isAvailable();
		boolean needsUpgrade = !WDTStoreManager.getInstance().areNwsAlertsAllowed();
		
		// A saved true preference with location unavailable still shows unchecked here, and the
		// preference itself is left as it was.
		boolean isChecked = (backgroundTracking && locationAvailable && !needsUpgrade);
		
		mCheckBox = (CheckBox)findViewById(R.id.checkBoxBackgroundTracking);
		mCheckBox.setChecked(isChecked);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton inCheckBox, boolean inChecked) {
				//Update preferences
				backgroundCheckingToggle(inChecked);
				
				// Track event
				WDTJsonMap customItems = new WDTJsonMap();
				customItems.put("$backgroundTracking", Boolean.toString(inChecked));
				WDTAnalyticsManager.getInstance().trackEvent("backgroundTrackingChanged", customItems);
			}
		});
		
        mSeekbarPositionDescription = (TextView)findViewById(R.id.seekBarTextDesc);
    	// A missing accuracy defaults to level 0, which reads the locationPollingIntervalLong
    	// resource.
    	int level = WDTPrefs.integerForKeyWithDefault("backgroundTrackingAccuracy", 0);
		setDescription(level);
		
		mProgress = getProgressFromLevel(level);
		
		mSeekbar = (SeekBar)findViewById(R.id.backgroundTrackingSeekBar);
		// Max 20 with levels at multiples of 10 gives three stops; for example, level 2 becomes
		// progress 20.
		mSeekbar.setMax(20);
		mSeekbar.setProgress(mProgress);		
		mSeekbar.setOnSeekBarChangeListener(this);
		mSeekbar.setEnabled(isChecked);
		
	}

	/**
	 * Called from the checkbox listener with the new state. When alerts are not allowed, it
	 * unchecks the box and opens the store without touching the preference. Otherwise it saves the
	 * preference, broadcasts the change locally, enables or disables the seek bar to match, and
	 * refreshes the description.
	 */
	private void backgroundCheckingToggle(boolean inChecked)
	{	
		// Find out if the device has 
		// NWS alerts    
		boolean nwsAlerts = WDTStoreManager.getInstance().areNwsAlertsAllowed();
		boolean needsUpgrade = !nwsAlerts;
		
		if (needsUpgrade) {		
			// Set the value back
			mCheckBox.setChecked(false);
			// Open the store
			WDTStoreManager.openStoreForSku(this, ".prod.pushnotifications");
		} else {
			//Update preferences
			WDTPrefs.setBooleanForKey(inChecked,"backgroundTracking");
			WDTPrefs.synchronize();
			
			//Send a local broadcast message about the changed preference.
			WDTIntentUtils.broadcastLocalMessage("backgroundTracking");
			
			mSeekbar.setEnabled(inChecked);
			int level = getLevelFromProgress(mSeekbar.getProgress());	
			setDescription(level);
			
		}	
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	/*
		Level:    0, 1, 2
		SeekBar:  0,10,20
	*/
	
	private int getLevelFromProgress(int inProgress)
	{
		// Rounds to the nearest level with halves rounding up: progress 14 gives 1.4 and level 1,
		// 15 gives 1.5 and level 2, and 5 gives level 1.
		return (int)Math.round(inProgress/10.0);
	}
	
	private int getProgressFromLevel(int inLevel)
	{
		return 10 * inLevel;
	}
	
	/**
	 * Shows the disabled message while the box is unchecked. Otherwise it shows the polling
	 * interval in minutes, read from an integer resource chosen by level 0, 1 or 2. Any other
	 * level leaves the text empty.
	 */
	private void setDescription(int inLevel) {
		
		// Get a description
		String txt = "";
		Integer pollingInterval = 0;
		if (!mCheckBox.isChecked())
		{
			String bgTrackingDisabledFormat = WDTResourceUtils.getStringById(R.string.backgroundTrackingDisabledText);
			String appDisplayName = WDTConfigManager.stringForKey("appDisplayName");
			txt = String.format(bgTrackingDisabledFormat, appDisplayName);
		}
		else
		{
			// Find proper description
			switch (inLevel)
			{
				case 0:
					// Read resource
					pollingInterval = (Integer) WDTResourceUtils.getResourceByName("locationPollingIntervalLong", "integer");

					txt = String.format(
						Locale.getDefault(),
						"Background tracking will request an updated location every %d mins.",
						pollingInterval);
					break;

				case 1:
					// Read resource
					pollingInterval = (Integer) WDTResourceUtils.getResourceByName("locationPollingIntervalMedium", "integer");

					txt = String.format(
						Locale.getDefault(),
						"Background tracking will request an updated location every %d mins.",
						pollingInterval);
					break;

				case 2:
					// Read resource
					pollingInterval = (Integer) WDTResourceUtils.getResourceByName("locationPollingIntervalShort", "integer");

					txt = String.format(
						Locale.getDefault(),
						"Background tracking will request an updated location every %d mins.",
						pollingInterval);
					break;

				default:
					break;
			}
		}
		// Set desc
		mSeekbarPositionDescription.setText(txt);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Do nothing
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		// Get the level of the position
		int progress = mSeekbar.getProgress();
		int level = getLevelFromProgress(progress);

		// Save the level
		WDTPrefs.setIntegerForKey(level, "backgroundTrackingAccuracy");
		WDTPrefs.synchronize();
		
		// Set the description
		setDescription(level);
		
		// Set properly positioned progress
		mSeekbar.setProgress(getProgressFromLevel(level));
		
		// Track event
		WDTJsonMap customItems = new WDTJsonMap();
		// Reports the snapped progress rather than the level, so level 1 is logged as "10".
		customItems.put("$backgroundAccuracy", Integer.toString(getProgressFromLevel(level)));
		WDTAnalyticsManager.getInstance().trackEvent("backgroundAccuracyChanged", customItems);
	}
	
}
