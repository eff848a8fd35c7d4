package com.valteno.android.weatherradio.firstlaunch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.utils.WDTResourceUtils;

/**
 * Informs the user of the starting trial
 */
public class WDTTrialNotificationActivity extends Activity
{
	/*********************************************************
	 * Activity Life-Cycle Methods
	 *********************************************************/
	@Override
	public void onCreate(Bundle savedInstances) {
		super.onCreate(savedInstances);
        setContentView(R.layout.activity_firstlaunch_trial);

        initTrialIntroText();
		initNextButton();

		// Used for closing the activity stack
		WDTBaseApplication.getInstance().registerInActivityStack(this);
	}

    ///-----------------------------------------
    /// Internal Methods
    ///-----------------------------------------
    private void initTrialIntroText() {
        TextView trialIntroLabel;
        String trialInfo;
        String templateString;

        // First, get the intro template string
        templateString = WDTResourceUtils.getStringById (R.string.startingTrialIntro);

        // Get the trial length from properties
        trialInfo = WDTConfigManager.trialLengthString();

        // Apply template rule
        templateString = String.format(templateString, trialInfo);

        // Get associated view...
        trialIntroLabel = (TextView) findViewById(R.id.startingTrialIntroLabel);

        // ...update label...
        trialIntroLabel.setText(templateString);
    }

	private void initNextButton() {
        Button nextButton = (Button) findViewById(R.id.sidebarContentRightButton);
        // The label is set here, overriding any text from the layout.
        nextButton.setText("Next");

		// Move on to the sponsor query screen when pressed
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View inView) {

                // This activity is not finished, so Back from the sponsor query screen returns
                // here.
                Intent aIntent = new Intent(WDTTrialNotificationActivity.this, WDTFirstLaunchQuerySponsorActivity.class);
                startActivity(aIntent);
            }
        });
	}
}
