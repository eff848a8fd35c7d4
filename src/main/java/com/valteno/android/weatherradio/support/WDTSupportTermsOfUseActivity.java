/*
 * Shows the terms of use as plain text. The header combines the configured display name with the
 * app version. The body is read line by line from eula.txt in the package's text asset directory
 * and placed in a TextView.
 */
package com.valteno.android.weatherradio.support;

import android.os.Bundle;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.utils.WDTFileUtils;
import com.valteno.android.weatherradio.core.WDTBaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Used to display Terms of Use for the application.
 */
public class WDTSupportTermsOfUseActivity extends WDTBaseActivity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_support_terms_of_use);
        
        TextView contentTitle = (TextView)findViewById(R.id.sidebarContentTitle);
        contentTitle.setText("Terms Of Use");
        
        // Set header text
        StringBuilder builder = new StringBuilder();
        // The header reads as the display name and the version string separated by one space.
        builder.append(WDTConfigManager.stringForKey("appDisplayName"));
        builder.append(" ");
        builder.append(WDTBaseApplication.getInstance().getVersionString());
        String headerText = builder.toString();
        
        TextView headerControl = (TextView)findViewById(R.id.headerText);
        headerControl.setText(headerText);
        
        TextView eula = (TextView)findViewById(R.id.termsOfUseText);
        eula.setText(getEula());
	}
	
	private CharSequence getEula() {
		// eula starts as an empty string and is then pointed at the builder, so the lines appended
		// afterwards are what gets returned.
		CharSequence eula = "";

		BufferedReader in = null;
		try {
			final String licenseFileName = "eula.txt";
			final String directory = "text";
			in = new BufferedReader(new InputStreamReader(WDTFileUtils.getPackageAssetInputStream(licenseFileName, directory)));
			StringBuilder buffer = new StringBuilder();
			eula = buffer;
			String line = "";
			while ((line = in.readLine()) != null) {
				// readLine strips line endings, so each line gets a \n added back. A non-empty
				// file therefore always yields text ending in a newline.
				buffer.append(line).append('\n');
			}
			in.close();
		} 
		catch (IOException e) {
			// On a read error, the screen shows empty text instead of the lines read so far.
			eula = "";
		}

		return eula;
	}

}
