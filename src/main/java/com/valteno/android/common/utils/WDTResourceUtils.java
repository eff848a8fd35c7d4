package com.valteno.android.common.utils;

import android.content.res.Resources;

import com.valteno.android.common.application.WDTBaseApplication;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Looks up the application's resources by id or by name, and reads the root arrays of plist assets.
 */
public final class WDTResourceUtils {

    private static Resources getResources() {
        return WDTBaseApplication.getInstance().getResources();
    }

    public static String getStringById(int inResId) {
        return getResources().getString(inResId);
    }

    /**
     * @return The string named inName, or null when there is none (or inName is null).
     */
    public static String getStringByName(String inName) {
        int resId = getResourceIdByName(inName, "string");
        return (resId != 0 ? getStringById(resId) : null);
    }

    /**
     * @param inType The resource type, e.g. "drawable" or "string".
     * @return The id of the resource, or 0 when there is none.
     */
    public static int getResourceIdByName(String inName, String inType) {
        if (inName == null) {
            return 0;
        }
        String packageName = WDTBaseApplication.getInstance().getPackageName();
        return getResources().getIdentifier(inName, inType, packageName);
    }

    public static int getDrawableId(String inName) {
        return getResourceIdByName(inName, "drawable");
    }

    /**
     * @return An Integer for type "integer", a String for type "string"; null when there is none.
     */
    public static Object getResourceByName(String inName, String inType) {
        Object value = null;
        int resId = getResourceIdByName(inName, inType);
        if (resId != 0) {
            if (inType.equals("integer")) {
                value = Integer.valueOf(getResources().getInteger(resId));
            } else if (inType.equals("string")) {
                value = getResources().getString(resId);
            }
        }
        return value;
    }

    /**
     * @return The root array of assets/common/plist/[inName].plist, or null when it is missing.
     */
    public static ArrayList<Object> getArrayFromPList(String inName) {
        return readRootArray(WDTFileUtils.loadPropertyList(inName + ".plist"));
    }

    /**
     * @return The root array of assets/package/plist/[inName].plist, or null when it is missing.
     */
    public static ArrayList<Object> getArrayFromPackageSpecificPList(String inName) {
        return readRootArray(WDTFileUtils.loadPackageSpecificPropertyList(inName + ".plist"));
    }

    private static ArrayList<Object> readRootArray(InputStream inStream) {
        ArrayList<Object> array = null;
        if (inStream != null) {
            array = new XMLPropertyListParser(inStream).getRootArray();
        }
        return array;
    }
}
