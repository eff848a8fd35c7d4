package com.valteno.android.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

/**
 * Provides static device property queries.
 */
public final class WDTDeviceUtils {
    /**
     * Null until initialize runs, so every getter that reads it throws before then. It holds a
     * snapshot from that call.
     */
    private static DisplayMetrics sMetrics;

    private static boolean sExternalStorageAvailable;
    private static boolean sExternalStorageWriteable;

    /**
     * Uses the window manager to read the display metrics and checks the storage state. Must be
     * insured that this call has been made before any reading has been done from this class.
     */
    public static void initialize(WindowManager inManager) {
        // Reset first so a repeated initialize reflects only the current storage state.
        sExternalStorageAvailable = false;
        sExternalStorageWriteable = false;
        initDeviceMetrics(inManager);
        initStorageState();
    }

    public static int getScreenPixelWidth() {
        return sMetrics.widthPixels;
    }

    public static int getScreenPixelHeight() {
        return sMetrics.heightPixels;
    }

    public static boolean getExternalStorageAvailable() {
        return sExternalStorageAvailable;
    }

    public static boolean getExternalStorageWritable() {
        return sExternalStorageWriteable;
    }

    public static int getScreenDensityDpi() {
        return sMetrics.densityDpi;
    }

    public static float getScreenDensity() {
        return sMetrics.density;
    }

    public static float getFontScale() {
        // Returns scaledDensity, which already includes density, rather than the bare user font
        // scale.
        return sMetrics.scaledDensity;
    }

    /**
     * Returns the pixel value for the scaledPixels parameter based on the size of the current font.
     */
    public static float scaledPixelsToPixels(float inScaledPixels) {
        return inScaledPixels * sMetrics.scaledDensity;
    }

    public static float devicePixelsToPixels(float inDevicePixels) {
        // Uses the cached metrics, unlike convertDpToPixel, which reads the context's current
        // metrics.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, inDevicePixels, sMetrics);
    }

    private static void initDeviceMetrics(WindowManager inManager) {
        // Get the new device screen metrics
        sMetrics = new DisplayMetrics();
        Display display = inManager.getDefaultDisplay();
        display.getMetrics(sMetrics);
    }

    public static float convertDpToPixel(float inDp, Context inContext) {
        Resources resources = inContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline. At 480 dpi, 10 dp gives 30 px. The float divisor keeps 240 dpi
        // at 1.5 instead of truncating to 1.
        return inDp * (metrics.densityDpi / 160f);
    }

    public static float convertPixelsToDp(float inPixels, Context inContext) {
        Resources resources = inContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return inPixels / (metrics.densityDpi / 160f);
    }

    /**
     * Read once per initialize, and not tracked afterwards.
     */
    private static void initStorageState() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            sExternalStorageWriteable = true;
            sExternalStorageAvailable = true;
        }
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            sExternalStorageAvailable = true;
            sExternalStorageWriteable = false;
        }
        else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            sExternalStorageWriteable = false;
            sExternalStorageAvailable = false;
        }
    }
}
