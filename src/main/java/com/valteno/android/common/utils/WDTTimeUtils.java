package com.valteno.android.common.utils;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers for parsing UTC strings and formatting times for display.
 */
public final class WDTTimeUtils {

    /**
     * Determine the time in milliseconds from a UTC string
     * Note:  Parsing uses the US locale
     * @param inUTCString       UTC string format
     * @param inFormat          specific format of the UTC string
     * @return  millis value representing the UTC string, or 0 if it can't be parsed
     */
    public static long getMillisFromUTCString(String inUTCString, String inFormat) {

        // Stays 0 on a parse failure, which matches the epoch itself. A malformed pattern throws
        // IllegalArgumentException, which is not caught.
        long millisTime = 0;

        try {
            // A new instance is made per call, since SimpleDateFormat is not thread-safe.
            SimpleDateFormat sdf = new SimpleDateFormat(inFormat, Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date time = sdf.parse(inUTCString);
            millisTime = time.getTime();

        } catch (ParseException e) {}

        return millisTime;
    }

    /**
     * Format a milliseconds time in the default time zone
     * @param inUTCTimeMilliseconds     milliseconds time since the start of the UTC time
     * @param inFormat                  strftime-style format for the output
     * @return  formatted time string
     */
    public static String getUTCLocalizedTime(long inUTCTimeMilliseconds, String inFormat) {

        Time time = new Time();
        // Time() uses the device default zone, so the output is local time.
        time.set(inUTCTimeMilliseconds);

        String formattedTime = time.format(inFormat);

        // Upper-case the meridiem and drop leading zeros

        int length = formattedTime.length();

        // For example, "09/05 07:30pm" becomes "9/5 07:30PM". Only a zero in the first character
        // is dropped.
        if (formattedTime.endsWith("am")) {
            formattedTime = formattedTime.substring(0, length - 2) + "AM";
        }
        if (formattedTime.endsWith("pm")) {
            formattedTime = formattedTime.substring(0, length - 2) + "PM";
        }
        if (formattedTime.startsWith("0")) {
            formattedTime = formattedTime.substring(1);
        }
        formattedTime = formattedTime.replaceAll("/0", "/");

        return formattedTime;
    }
}
