package com.valteno.android.common.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTBaseApplication;

/**
 * Dialog-style activity whose title, message and buttons are configured from the intent extras.
 */
public class WDTDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView; calling it after the content is set
        // throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog);

        // Extras are keyed by the application's package name plus a suffix, such as
        // "<package>.title", so the sender must build keys the same way.
        Bundle extras = getIntent().getExtras();
        String packageName = WDTBaseApplication.getInstance().getPackageName();

        TextView title = (TextView)findViewById(R.id.title);
        TextView message = (TextView)findViewById(R.id.message);

        // Look up title and body from keyed values in the Bundle
        title.setText(extras.getString(packageName + ".title"));
        message.setText(extras.getString(packageName + ".message"));

        // Close activity on 'positive' button click
        Button positiveButton = (Button)findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // If `negativeButton` has been requested, set its behavior; otherwise hide it
        Button negativeButton = (Button)findViewById(R.id.negativeButton);
        // This defaults to false, so the negative button shows only when the extra is explicitly
        // true.
        boolean showNegativeButton = extras.getBoolean(packageName + ".showNegativeButton", false);
        if (showNegativeButton == true) {
        	// Both buttons only close the activity and set no result, so the caller cannot tell
        	// which was pressed.
        	negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else {
        	// Set visibility to gone
        	negativeButton.setVisibility(View.GONE);
        }
    }
    
}
