package com.valteno.android.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.dataManagers.WDTMediaConfigManager;
import com.valteno.android.common.managers.WDTConfigManager;

import java.io.File;
import java.util.Locale;

/**
 * Helpful utility methods for working with {@link Intent}
 *
 */
public final class WDTIntentUtils {

	/*
	 * This is the key used to grab data out of an intent.
	 */
	public static final String sDataKey = "data";
	
	/*
	 * This is the package name for the application. It is used throughout the intent system.
	 */
	private static final String sPackageName = WDTConfigManager.appId();

	/**
	 * Launches the given activity
	 *
	 * @param inContext context for the activity starting it
	 * @param inActivityClass activity to launch
	 * @param inLaunchFlags flags added to the intent, ignored if 0
	 */
	public static void launchActivity(Context inContext, Class<?> inActivityClass, int inLaunchFlags){
		Intent intent = new Intent(inContext, inActivityClass);
		// Zero means no flags, so nothing is added.
		if( inLaunchFlags != 0 ){
			intent.addFlags(inLaunchFlags);
		}		
		inContext.startActivity(intent);
	}
	
	public static void launchActivityWithConfig(Context inContext, Class<?> inActivityClass, int inLaunchFlags){
		// Starts the given class with the given flags (none if 0) and that class's media config.
		Class<?> cls = inActivityClass;
		Intent intent = new Intent(inContext, cls);
		if( inLaunchFlags != 0 ){
			intent.addFlags(inLaunchFlags);
		}
		String configKey = WDTMediaConfigManager.getInstance().configForActivityClass(cls);
		// With no config for the class the activity starts without the extra.
		if( configKey != null ){
			intent.putExtra(WDTIntentUtils.fullExtraName("config"), configKey);
		}	
		inContext.startActivity(intent);
	}

	/**
	 * Generates a fully-qualified action name for a given string.
	 * @param inActionName Action name to turn into a fully-qualified action.
	 * @return A fully-qualified action name
	 */
	public static String fullActionName(String inActionName) {
		// sPackageName is read from WDTConfigManager once, when this class loads, so that config
		// must be available before first use. Locale.getDefault has no effect on %s. Example:
		// "refresh" becomes the app id, a dot, then "refresh".
		return String.format(Locale.getDefault(), "%s.%s", sPackageName, inActionName);
	}

	/**
	 * Generates a fully-qualified extra name for a given string.
	 * @param extraName Unqualified extra name.
	 * @return A fully-qualified extra name.
	 */
	public static String fullExtraName(String extraName) {
		// Extras share the action naming, so an extra and an action with the same short name get
		// the same string.
		return fullActionName(extraName);
	}

	/**
	 * Broadcast a message to the entire OS.
	 * @param inMessage Message to broadcast
	 * @see com.valteno.android.common.utils.WDTIntentUtils#fullActionName fullActionName
	 * @see com.valteno.android.common.utils.WDTIntentUtils#broadcastLocalMessage broadcastLocalMessage
	 */
	public static void broadcastMessage(String inMessage) {
		// Names already starting with the app id pass through unchanged, so a qualified name is
		// not prefixed twice. The check has no trailing dot, so any name that merely begins with
		// the app id text is also left as is. sendBroadcast reaches receivers outside this
		// process, unlike the local variants.
		String fullName = (inMessage.startsWith(sPackageName)) ? inMessage : sPackageName + "." + inMessage;

		Intent intent = new Intent(fullName);
		WDTBaseApplication context = WDTBaseApplication.getInstance();
		context.sendBroadcast(intent);
	}
	
	/**
	 * Broadcast a local message.
	 * 
	 * Use {@link LocalBroadcastManager} to register a broadcast receiver: <br>
	 * <code>
	 * FragmentActivity activity;<br>
	 * BroadcastReceiver myBroadcastReceiver;
	 * LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity)<br>
	 * manager.registerReceiver(receiver, fullName);
	 * </code>
	 * @param inMessage Message to broadcast.
	 * @see android.support.v4.content.LocalBroadcastManager LocalBroadcastManager
	 */
	public static void broadcastLocalMessage(String inMessage){
		// Local broadcasts stay inside this process; receivers must register through
		// LocalBroadcastManager with the fully qualified name.
		String fullName = (inMessage.startsWith(sPackageName)) ? inMessage : sPackageName + "." + inMessage;
		Intent intent = new Intent(fullName);
		WDTBaseApplication application = WDTBaseApplication.getInstance();
		Context context = application.getApplicationContext();
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	/**
	 * Broadcast a local message.
	 * 
	 * Use {@link LocalBroadcastManager} to register a broadcast receiver: <br>
	 * <code>
	 * FragmentActivity activity;<br>
	 * BroadcastReceiver myBroadcastReceiver;
	 * LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity)<br>
	 * manager.registerReceiver(receiver, fullName);
	 * </code>
	 * @param inMessage Message to broadcast.
	 * @param inData Integer data to attach. 
	 * @see android.support.v4.content.LocalBroadcastManager LocalBroadcastManager
	 * @see com.valteno.android.common.utils.WDTIntentUtils#broadcastLocalMessage broadcastLocalMessage
	 */
	public static void broadcastLocalMessageWithData(String inMessage, int inData){
		String fullName = (inMessage.startsWith(sPackageName)) ? inMessage : sPackageName + "." + inMessage;
		Intent intent = new Intent(fullName);
		// Receivers read the value under sDataKey with getIntExtra; the String and Parcelable
		// overloads use the same key, so the reader must know which type was sent.
		intent.putExtra(sDataKey, inData);
		WDTBaseApplication application = WDTBaseApplication.getInstance();
		Context context = application.getApplicationContext();
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Broadcast a local message.
	 * 
	 * Use {@link LocalBroadcastManager} to register a broadcast receiver: <br>
	 * <code>
	 * FragmentActivity activity;<br>
	 * BroadcastReceiver myBroadcastReceiver;
	 * LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity)<br>
	 * manager.registerReceiver(receiver, fullName);
	 * </code>
	 * @param inMessage Message to broadcast.
	 * @param inData String data to attach. 
	 * @see android.support.v4.content.LocalBroadcastManager LocalBroadcastManager
	 * @see com.valteno.android.common.utils.WDTIntentUtils#broadcastLocalMessage broadcastLocalMessage
	 */
	public static void broadcastLocalMessageWithData(String inMessage, String inData){
		String fullName = (inMessage.startsWith(sPackageName)) ? inMessage : sPackageName + "." + inMessage;
		Intent intent = new Intent(fullName);
		intent.putExtra(sDataKey, inData);
		WDTBaseApplication application = WDTBaseApplication.getInstance();
		Context context = application.getApplicationContext();
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Broadcast a local message.
	 * 
	 * Use {@link LocalBroadcastManager} to register a broadcast receiver: <br>
	 * <code>
	 * FragmentActivity activity;<br>
	 * BroadcastReceiver myBroadcastReceiver;
	 * LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity)<br>
	 * manager.registerReceiver(receiver, fullName);
	 * </code>
	 * @param inMessage Message to broadcast.
	 * @param inData Parcelable data to attach. 
	 * @see android.support.v4.content.LocalBroadcastManager LocalBroadcastManager
	 * @see com.valteno.android.common.utils.WDTIntentUtils#broadcastLocalMessage broadcastLocalMessage
	 */
	public static void broadcastLocalMessageWithData(String inMessage, Parcelable inData){
		String fullName = (inMessage.startsWith(sPackageName)) ? inMessage : sPackageName + "." + inMessage;
		Intent intent = new Intent(fullName);
		intent.putExtra(sDataKey, inData);
		WDTBaseApplication application = WDTBaseApplication.getInstance();
		Context context = application.getApplicationContext();
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	/**
	 * Sends a single file as an attachment in any application that supports email.
	 * @param inContext The context that starts the email
	 * @param inFile
	 * @param inBodyText The body text. 
	 */
	public static void sendFileAsAttachment(Context inContext, File inFile, String inBodyText) {
		// TODO: Internationalize
		String displayName = WDTConfigManager.stringForKey("appDisplayName");
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, displayName + " screenshot");
		// A null recipient array leaves the address field empty for the user to fill.
		emailIntent.putExtra(Intent.EXTRA_EMAIL, (String[]) null);
		emailIntent.setType("text/plain");
		if( inBodyText != null )
			emailIntent.putExtra(Intent.EXTRA_TEXT, inBodyText);
		// Lets the receiving app read the attached file through its URI.
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// This second setType replaces "text/plain", so the send intent carries image/png.
		emailIntent.setType("image/png");
		emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(inFile));
		inContext.startActivity(Intent.createChooser(emailIntent, "Send Screenshot"));
	}

	/**
	 * Helper method to open a given url on the device. If the URL has a url schema extension associated 
	 * with it (Eg, http, https, etc...), it may launch a different activity.
	 * @param inContext The context that opens the url
	 * @param inUrl
	 */
	public static void openUrlInBrowser(Context inContext, String inUrl){
		// Null or empty URLs do nothing. Uri.parse does not validate, and when no app can handle
		// the URI startActivity throws ActivityNotFoundException.
		if( !WDTStringUtils.isEmpty(inUrl) ){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(inUrl));
			// Brings an existing instance of the handling activity to the front instead of
			// stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			inContext.startActivity(intent);
		}
	}

	public static void openProductPageInGooglePlay(Context inContext, String inPackageName){
		if( !WDTStringUtils.isEmpty(inPackageName) ){
			// inPackageName is inserted into the query without encoding.
			String url = String.format("https://play.google.com/store/apps/details?id=%s", inPackageName);
			Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			inContext.startActivity(market);
		}	
	}
}
