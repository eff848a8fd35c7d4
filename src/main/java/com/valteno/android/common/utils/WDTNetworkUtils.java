package com.valteno.android.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valteno.android.alertworks.R;

import java.io.IOException;

/**
 * The network's state, and the dialog that reports a network error.
 */
public final class WDTNetworkUtils {

    public static boolean hasInternetConnection(Context inContext) {
        ConnectivityManager cm = (ConnectivityManager) inContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isConnected());
    }

    /**
     * Shows inMessage in a network error dialog.
     * @param inListener Called when its button is pressed; null just closes the dialog.
     */
    public static void reportError(Context inContext, String inMessage, DialogInterface.OnClickListener inListener) {
        new AlertDialog.Builder(inContext)
                .setTitle(R.string.dialogTitleNetworkErr)
                .setMessage(inMessage)
                .setPositiveButton(android.R.string.ok, inListener)
                .show();
    }

    /**
     * The message is the string named after the exception's class (e.g. UnknownHostException), or
     * UnknownNetworkError for any other.
     */
    public static void reportError(Context inContext, IOException inError, DialogInterface.OnClickListener inListener) {
        String message = WDTResourceUtils.getStringByName(inError.getClass().getSimpleName());
        if (message == null) {
            message = WDTResourceUtils.getStringById(R.string.UnknownNetworkError);
        }
        reportError(inContext, message, inListener);
    }
}
