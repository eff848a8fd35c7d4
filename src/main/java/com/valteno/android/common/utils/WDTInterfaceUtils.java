package com.valteno.android.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.gui.WDTDialogActivity;

/**
 * Dialogs, the soft keyboard and text sizes.
 */
public final class WDTInterfaceUtils {

    public static void displayDialogWithOK(Context inContext, String inTitle, String inMessage) {
        new AlertDialog.Builder(inContext)
                .setTitle(inTitle)
                .setMessage(inMessage)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * For callers with no screen at hand: the dialog is its own activity, WDTDialogActivity.
     */
    public static void displayDialogWithOK(String inTitle, String inMessage) {
        WDTBaseApplication application = WDTBaseApplication.getInstance();
        String packageName = application.getPackageName();

        Intent intent = new Intent(application, WDTDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(packageName + ".title", inTitle);
        intent.putExtra(packageName + ".message", inMessage);
        application.startActivity(intent);
    }

    public static void hideSoftKeyboard(View inView) {
        InputMethodManager imm = (InputMethodManager) inView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inView.getWindowToken(), 0);
    }

    /**
     * Shows the keyboard for the focused field; a keyboard already shown stays.
     */
    public static void showSoftKeyboard() {
        Context context = WDTBaseApplication.getInstance();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Sets the largest text size up to inMaxSizeSp at which inText fits the view's width on one line.
     */
    public static void scaleTextSizeToFit(String inText, int inMaxSizeSp, TextView inView) {
        float maxSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, inMaxSizeSp,
                inView.getResources().getDisplayMetrics());
        inView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fitTextSize(inView, inText, maxSize));
    }

    /**
     * @return The largest size in pixels, up to the view's current size, at which inText fits the
     * view's width on one line.
     */
    public static float getTextSizeScaledToFit(TextView inView, String inText) {
        return fitTextSize(inView, inText, inView.getTextSize());
    }

    private static float fitTextSize(TextView inView, String inText, float inMaxSize) {
        // A view not laid out yet has no width to fit, so it keeps the largest size.
        int width = inView.getWidth() - inView.getPaddingLeft() - inView.getPaddingRight();
        float minSize = inMaxSize / 2;
        float size = inMaxSize;

        if (inText != null && width > 0) {
            Paint paint = new Paint(inView.getPaint());
            paint.setTextSize(size);
            while (size > minSize && paint.measureText(inText) > width) {
                size -= 1;
                paint.setTextSize(size);
            }
        }
        return size;
    }
}
