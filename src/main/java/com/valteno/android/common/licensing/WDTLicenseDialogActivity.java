package com.valteno.android.common.licensing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.utils.WDTResourceUtils;

/**
 * Activity that shows the licensing dialog, either for an unlicensed app
 * or for a licensing error.
 */
public class WDTLicenseDialogActivity extends Activity {
		/**
		 * These ids must match the values WDTLicensing puts in the launch intent.
		 */
		private static final int kDialogUnlicensed = 0;
		private static final int kDialogError = 1;
		private Dialog mDialog;
		private String mErrorMsg;
		
		
		/** Constructor */
		public WDTLicenseDialogActivity() {
			mDialog = null;
			mErrorMsg = "";
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			//intent extra values
			String baseName = WDTBaseApplication.getInstance().getPackageName();
			// Extra keys are prefixed with the application package name, the same prefix
			// WDTLicensing uses. A missing id falls back to the unlicensed dialog.
			int dialogId = getIntent().getIntExtra(baseName + ".licenseDialogId", kDialogUnlicensed);
			if (dialogId == kDialogError)
				mErrorMsg = getIntent().getStringExtra(baseName + ".licenseDialogErrMsg");
			showDialog(dialogId);
		}
		
		@Override
	    protected Dialog onCreateDialog(int id) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Together with the disabled back button, the user can only leave through one of the
			// dialog buttons, and every button finishes this activity.
			builder.setCancelable(false);
			
			switch (id) {
			case kDialogUnlicensed:
				//set the title, display name, and body
				String dialogBodyFormat = WDTResourceUtils.getStringById(R.string.unlicensedDialogBody);
				String displayName = WDTConfigManager.stringForKey("appDisplayName");
				// The body string resource must take one string argument, the display name.
				String dialogBody = String.format(dialogBodyFormat, displayName);
				builder.setTitle(R.string.unlicensedDialogTitle);
				builder.setMessage(dialogBody);
				//set the positive and negative (Buy/Quit) buttons
				builder.setPositiveButton(R.string.unlicensedBuyButton, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Activity activity = WDTLicenseDialogActivity.this;
								//PlayStore url for the app
								String appUrl = "https://play.google.com/store/apps/details?id=" +
										activity.getPackageName();
								Intent iUrl = new Intent(Intent.ACTION_VIEW,Uri.parse(appUrl));
								activity.startActivity(iUrl);
								//close the activity
								activity.finish();
							}
				});
				//button to quit the app
				builder.setNegativeButton(R.string.unlicensedQuitButton, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
				});
				break;
			case kDialogError:
				//set the title, icon, and body
				builder.setTitle(R.string.licensingErrorTitle);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setMessage(mErrorMsg);
				//set the ok button (close dialog)
				builder.setPositiveButton(android.R.string.ok, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
				});
				break;
			// Unknown ids produce an empty dialog with no buttons.
			default:
				break;
			}
			
			mDialog = builder.create();
			return mDialog;
	    }
		
		@Override
		public void onBackPressed() {
			//disable the backbutton
			return;
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			//dismiss dialog and set mDialog to null
			mDialog.dismiss();
			mDialog = null;
		}
}
