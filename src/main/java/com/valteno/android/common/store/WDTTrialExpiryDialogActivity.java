/*
 * Shows a dialog-styled screen whose title and message come from the starting Intent's ticker and
 * body extras, with a Store button that opens the store activity and a Dismiss button that closes
 * the screen. Back presses are ignored, and the screen finishes itself whenever it is paused.
 */
package com.valteno.android.common.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.weatherradio.store.WDTStoreActivity;

/**
 * Dialog-styled activity shown for a trial expiry, offering to open the store or dismiss.
 */
public class WDTTrialExpiryDialogActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which is when the window's features are fixed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dialog);
		initLayout();
	}
	
	private void initLayout() {
		Intent intent = getIntent();
		// A missing extra yields null, which leaves that TextView empty.
		String title = intent.getStringExtra("com.valteno.android.common.store.EXTRA_TICKER_TEXT");
		String message = intent.getStringExtra("com.valteno.android.common.store.EXTRA_BODY_TEXT");
		
		// initialize UI
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(title);
		
		tv = (TextView) findViewById(R.id.message);
		tv.setText(message);
		
		Button button = (Button) findViewById(R.id.positiveButton);
		button.setText("Store"); // TODO: put in resources
		button.setOnClickListener(mPositiveActionListener);
		
		button = (Button) findViewById(R.id.negativeButton);
		button.setText("Dismiss"); // TODO: put in resources
		button.setOnClickListener(mNegativeActionListener);
	}
	
	View.OnClickListener mPositiveActionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(WDTBaseApplication.getInstance(), WDTStoreActivity.class);
			// If the store activity is already in the task, anything above it is cleared and that
			// instance is brought forward.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			
		}
	};
	
	View.OnClickListener mNegativeActionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss(true);
		}
	};
	
	private void dismiss(boolean finishing) {
		// Skips the finish call if the activity is already finishing, for example when Dismiss is
		// followed by onPause.
		if (finishing && !WDTTrialExpiryDialogActivity.this.isFinishing()) {
			WDTTrialExpiryDialogActivity.this.finish();
		}
	}

	@Override
	public void onBackPressed() {
		// don't allow back press
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Opening the store pauses this screen, so the dialog also closes after the Store button
		// is pressed.
		dismiss(true);
	}
}
