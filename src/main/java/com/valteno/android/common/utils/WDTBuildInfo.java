/*
 * Holds fixed build constants and runtime flags; timeBombExpired reports expiry only while DEMO is
 * true, by comparing the current time with BOMB_DATE.
 */
package com.valteno.android.common.utils;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Container for build specific data such as build number, build time, production server URLs.
 *
 */
public final class WDTBuildInfo {

    public static final String BUILD_TIME   = "April 23 2014, 12:00 PM CST";
    public static final String BUILD_NUMBER = "548";

    public static final Date   BOMB_DATE    =  new GregorianCalendar(2014, 04, 23).getTime();

    /**
     * These flags are not final, so other code can change them at runtime.
     */
    public static boolean DEMO              = false;

    public static boolean PRODUCTION_URLS   = true;
    public static boolean LICENSING_ACTIVE  = true;

    public static boolean timeBombExpired() {
        boolean bombExpired = false;

        if (DEMO) {
            Date todayDate  = new GregorianCalendar().getTime();
            // after() is strict, so a time exactly equal to BOMB_DATE is not yet expired.
            bombExpired     = todayDate.after(BOMB_DATE);
        }

        return bombExpired;
    }

}
