package com.valteno.android.common.licensing;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.utils.WDTBuildInfo;
import com.valteno.android.common.utils.WDTDateUtils;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * A class that checks for valid licensing from Google Play and displays
 * a dialog for either when the app is unlicensed or there is an error
 * during licensing checks.
 */
public final class WDTLicensing {
	//private declarations
	private static LicenseCheckerCallback sLicenseCheckerCallback = null;
	/**
	 * Non-null while a check is pending. It blocks new checks until a callback or onDestroy clears
	 * it.
	 */
	private static LicenseChecker sChecker = null;
	
	private static final String BASE64_PUBLIC_KEY = WDTConfigManager.stringForKey(
			"googlePlayPublicKey");
	//minimum time between scheduled checks
	private static final long RETRY_DURATION = WDTDateUtils.MILLIS_PER_DAY; 
	//time the last check completed
	private static long sLastRetry = 0;
	//allow set from the callback
	private static boolean sAllow = true; 
	private static WeakReference<Activity> sWeakActivity;
	//dialogs for licensing if license doesn't check or error is returned
	private static final int kDialogUnlicensed = 0;
	private static final int kDialogError = 1;
	
	/** Checks whether or not licensing is valid and active.
	 * @param inActivity - valid Activity to check from
	 */
	public static void checkNow(Activity inActivity) {
		//use the config flag to see if we should check!
		if ((sChecker == null) && 
				WDTBuildInfo.LICENSING_ACTIVE && !sAllow) {
			check(inActivity);
		}
	}
	
	/** Check licensing, but only once RETRY_DURATION has elapsed
	 * since the last check.
	 * @param inActivity - the activity to check for
	 */
	public static void checkOnSchedule(Activity inActivity) {
		//use the config flag to see if we should check!
		if ((sChecker == null) && 
				WDTBuildInfo.LICENSING_ACTIVE &&
				(sLastRetry + RETRY_DURATION) < System.currentTimeMillis()) {
			check(inActivity);
		}
	}
	
	//perform checking and setup for obfuscator and callback
	private static void check(Activity inActivity) {
		//weak reference for activity to pass along to callback
	    sWeakActivity = new WeakReference<Activity>(inActivity);
		
		// salt - 20 bytes; placeholder values, replace with the app's own
	    byte[] salt = new byte[] { 
	    		0, 0, 0, 0, 0, 0,
	    		0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0,
				0, 0, 0
	    };
		
		String deviceId = Settings.Secure.getString(
                inActivity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
		if (deviceId == null)
            deviceId = UUID.randomUUID().toString();
        // deviceId must have at least 8 characters, or charAt throws. A random UUID string has 36.
        salt[0] = (byte)(deviceId.charAt(0) & 0xFF);
        salt[2] = (byte)(deviceId.charAt(1) & 0xFF);
        salt[5] = (byte)(deviceId.charAt(2) & 0xFF);
        salt[9] = (byte)(deviceId.charAt(3) & 0xFF);
        salt[11] = (byte)(deviceId.charAt(4) & 0xFF);
        salt[14] = (byte)(deviceId.charAt(5) & 0xFF);
        salt[16] = (byte)(deviceId.charAt(6) & 0xFF);
        salt[18] = (byte)(deviceId.charAt(7) & 0xFF);
		
		//new AES Obfuscator
		AESObfuscator AESobfuscator = new AESObfuscator(salt, inActivity.getPackageName(), deviceId);
		//checker for licensing
		sChecker = new LicenseChecker(inActivity, new ServerManagedPolicy(
				inActivity, AESobfuscator), BASE64_PUBLIC_KEY);
		//check responses, depending on resultcode
		sLicenseCheckerCallback = new WDTLicenseCheckerCallback();
		// sWeakActivity must be set before the callback is built, because its constructor reads
		// it.
		sChecker.checkAccess(sLicenseCheckerCallback);
	}
	
	/** Call this on the Activity onDestroyed method */
	public static void onDestroy() {
		if (sChecker != null) {
			sChecker.onDestroy();
			sChecker = null;
		}
	}
	
	//Callback when Google Play checks for licensing
	private static class WDTLicenseCheckerCallback implements LicenseCheckerCallback {
		Activity mActivity;
		
		//Constructor
		public WDTLicenseCheckerCallback() {
			// Resolved once here and then held as a strong reference. It is null if the activity
			// was already collected.
			mActivity = sWeakActivity.get();
		}
	
		/** Called when a user's license has been validated
		 *  (takes in Google Play's reason)
		 * @param inReason - Google Play reason on license checks
		 */
		@Override
		public void allow(int inReason) {
			//save the current time
			sLastRetry = System.currentTimeMillis();
			//allow the use of the app
			sAllow = true;
			//clean up the checker
			sChecker = null;
		}
		
		/** Called when a user's license has failed validation 
		 * (takes in Google Play's reason)
		 * @param inReason - Google Play reason on license checks
		 */
		@Override
		public void dontAllow(int inReason) {
			sLastRetry = System.currentTimeMillis();
			sAllow = false;
			sChecker = null;
			//only launch the dialog if the activity is still alive
			if (mActivity != null && !mActivity.isFinishing()) {
				//activity to show dialog and intent 
				Intent iDialog = new Intent(mActivity.getBaseContext(), 
						WDTLicenseDialogActivity.class);
				String baseName = WDTBaseApplication.getInstance().getPackageName();
				// The extra keys and ids must match what WDTLicenseDialogActivity reads.
				iDialog.putExtra(baseName + ".licenseDialogId", kDialogUnlicensed);
				mActivity.startActivity(iDialog);
				//close the calling activity
				mActivity.finish();
			}
		}
		
		/** Applies if the application has encountered some kind of error
		 * @param inErrorCode - an error code returned by Google Play
		 */
		@Override
		public void applicationError(int inErrorCode) {
			//disallow the use of the app
			sLastRetry = System.currentTimeMillis();
			sAllow = false;
			//clean up the checker
			sChecker = null;
			
			//only launch the dialog if the activity is still alive
			if (mActivity != null && !mActivity.isFinishing()) {
				//error message that will appear in dialog
				String licenseErrorString = mActivity.getString(R.string.licensingErrorMsg);
				// The error message resource must take one integer argument, the error code.
				licenseErrorString = String.format(licenseErrorString, inErrorCode);
				//activity to show dialog and intent with message
				Intent iDialog = new Intent(mActivity.getBaseContext(), 
						WDTLicenseDialogActivity.class);
				String baseName = WDTBaseApplication.getInstance().getPackageName();
				iDialog.putExtra(baseName + ".licenseDialogId", kDialogError);
				iDialog.putExtra(baseName + ".licenseDialogErrMsg", licenseErrorString);
				mActivity.startActivity(iDialog);
				//close the calling activity
				mActivity.finish();
			}
		}
	}
}
