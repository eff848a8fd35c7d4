package com.valteno.android.common.utils;

import android.text.format.Time;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class WDTDateUtils {

    // Static //
    public static int MILLIS_PER_SECOND   = 1000;
    /**
     * Each constant builds on the one above, so keep this order: a static read before its
     * initializer runs sees 0. MILLIS_PER_DAY is 86,400,000, which fits in an int.
     */
    public static int MILLIS_PER_MINUTE   = 60 * MILLIS_PER_SECOND;
    public static int MILLIS_PER_HOUR     = 60 * MILLIS_PER_MINUTE;
    public static int MILLIS_PER_DAY      = 24 * MILLIS_PER_HOUR;


    /**
     * Returns the current time in milliseconds.
     */
    public static long currentTime(){
        return System.currentTimeMillis();
    }

    /**
     * 1 is Sunday through 6 is Friday. Anything else after the mod, including 0, 7 and negative
     * values, falls to the default of Saturday.
     */
    public static String getDayOfWeekNameFromInteger(
            int inDayOfWeek, boolean inAbbreviated) {
        String result = inAbbreviated ? "Sat" :"Saturday";

        // Folds larger values back into range, so 8 becomes 1 (Sunday) and 7 becomes 0. Java's %
        // keeps the sign, so -1 stays -1.
        inDayOfWeek = inDayOfWeek % 7;
        switch (inDayOfWeek) {
            case 1:
                result = inAbbreviated ? "Sun" : "Sunday";
                break;
            case 2:
                result = inAbbreviated ? "Mon" : "Monday";
                break;
            case 3:
                result = inAbbreviated ? "Tue" : "Tuesday";
                break;
            case 4:
                result = inAbbreviated ? "Wed" : "Wednesday";
                break;
            case 5:
                result = inAbbreviated ? "Thu" : "Thursday";
                break;
            case 6:
                result = inAbbreviated ? "Fri" : "Friday";
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Matches full or three-letter English names in any case and returns 1 for Sunday through 7
     * for Saturday. Returns 0 if nothing matches. A null name throws.
     */
    public static int getDayNoOfWeekFromDayName(String inDayName) {
        int result = 0;

        // A fixed locale keeps lowercasing independent of the device language. Under Turkish
        // rules, "FRIDAY" would become "frıday" and never match.
        inDayName = inDayName.toLowerCase(Locale.US);


        if (inDayName.equals("sunday") || inDayName.equals("sun")) {
            result= 1;
        }

        if (inDayName.equals("monday") || inDayName.equals("mon")) {
            result= 2;
        }


        if (inDayName.equals("tuesday") || inDayName.equals("tue")) {
            result= 3;
        }


        if (inDayName.equals("wednesday") || inDayName.equals("wed")) {
            result= 4;
        }


        if (inDayName.equals("thursday") || inDayName.equals("thu")) {
            result= 5;
        }


        if (inDayName.equals("friday") || inDayName.equals("fri")) {
            result= 6;
        }


        if (inDayName.equals("saturday") || inDayName.equals("sat")) {
            result= 7;
        }

        return result;
    }


    /**
     * Returns a new {@link Date} given the starting date, the offset type and value.
     * For example, if the dates needed to be offset by a number of days then the calendarField
     * parameter would be Calendar.DATE.
     * @param inDate The base date to offset.
     * @param inCalendarField The {@link Calendar} constant to insert into Calendar.add().
     * @param inDelta The value to offset the inputted date.
     * @return A {@link Date} offset from the inputted base date.
     */
    public static Date offsetFromDate(Date inDate, int inCalendarField, int inDelta){
        // The calendar uses the default time zone, so day and hour offsets follow local calendar
        // rules, including DST shifts.
        Calendar calendarDate = Calendar.getInstance();
        calendarDate.setTime(inDate);
        calendarDate.add(inCalendarField, inDelta);
        return calendarDate.getTime();
    }



    /**
     * Returns a new {@link Date} offset from the current time by the given offset type and value.
     * For example, if the dates needed to be offset by a number of days then the calendarField
     * parameter would be Calendar.DATE.
     * @param inCalendarField The {@link Calendar} constant to insert into Calendar.add().
     * @param inDelta The value to offset the current time.
     * @return A {@link Date} offset from the current time.
     */
    public static Date offsetFromNow(int inCalendarField, int inDelta){
        return offsetFromDate(new Date(), inCalendarField, inDelta);
    }


    /**
     * Returns the number of days between two dates.  Note that a day would be counted after
     * 24 hours have passed between the two dates.
     */
    public static int daysBetween(long inStartDate, long inEndDate){
        // The absolute value makes argument order irrelevant.
        Long interval = Math.abs(inEndDate - inStartDate);
        // Long division already truncates before floor. For example, 47 hours is 169,200,000 ms,
        // and 169,200,000 / 86,400,000 gives 1.
        Double numDays = Math.floor(interval / MILLIS_PER_DAY);
        return numDays.intValue();
    }

    public static Date parseDateFromFormat(String inDateString, int inOffset, String inFormat) {
        // Locale.US keeps month and day names English. The zone is the device default. On failure
        // this returns null instead of throwing, and parsing begins at inOffset.
        SimpleDateFormat dateFormat = new SimpleDateFormat(inFormat, Locale.US);
        ParsePosition fromPosition = new ParsePosition(inOffset);
        return dateFormat.parse(inDateString, fromPosition);
    }

    public static Date parseDateFromFormat(String inDateString, int inOffset,
            String inFormat, TimeZone inTimeZone) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(inFormat, Locale.US);
        dateFormat.setTimeZone(inTimeZone);

        ParsePosition fromPosition = new ParsePosition(inOffset);
        return dateFormat.parse(inDateString, fromPosition);
    }

    /**
     * Returns 0 when parsing fails, which cannot be told apart from the epoch instant itself.
     */
    public static long getMillisFromUTCString(String inUTCString, String inFormat) {
        long millisTime = 0;//first zero, then millis from string
        try {
            SimpleDateFormat format = new SimpleDateFormat(inFormat, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            millisTime = format.parse(inUTCString).getTime();
        }
        catch (ParseException e){

        }
        return millisTime;
    }

    /**
     * Overwrites the pattern of the caller's formatter, and the change remains afterwards. The
     * formatter's own time zone is used, not UTC.
     */
    public static long getMillisFromUTCString(SimpleDateFormat outFormat, String inUTCString,
            String inPattern) {
        long millisTime = 0;//first zero, then millis from string
        try {
            outFormat.applyPattern(inPattern);
            millisTime = outFormat.parse(inUTCString).getTime();
        }
        catch (ParseException e){

        }
        return millisTime;
    }

    /**
     * Returns a String with the time represented by the millis integer given in the format.
     * Note that if %Z is given in the format then the one feature that won't be supported is
     * daylight saving time.
     * @param inMillis - UTC time in ms.
     * @param inFormat - Time format.
     */
    public static String getLocalizedTime(long inMillis, String inFormat) {
        // Swaps %Z for a placeholder before Time.format, then replaces it with a SimpleDateFormat
        // zone name below.
        String formatString = new String(inFormat);
        boolean wantsTimeZone = inFormat.contains("%Z");
        if (wantsTimeZone) {
            formatString = formatString.replace("%Z", "*Z*");
        }
        Time time = new Time();
        time.set(inMillis);
        String formattedTime = time.format(formatString);
        // Only lowercase markers preceded by a space are uppercased.
        if (formatString.contains("%p") && formattedTime.contains(" am")) {
            formattedTime = formattedTime.replace(" am"," AM");
        }
        if (formatString.contains("%p") && formattedTime.contains(" pm")) {
            formattedTime = formattedTime.replace(" pm", " PM");
        }
        // Drops one leading zero only, so "09:05" becomes "9:05".
        if (formattedTime.startsWith("0")) {
            formattedTime = formattedTime.substring(1);
        }

        if (wantsTimeZone) {
            final SimpleDateFormat simpleFormatter =
                    new SimpleDateFormat("zzz", Locale.US);
            // The abbreviation is taken for the current moment, not inMillis. This is why DST is
            // not handled for other times.
            String tzString = simpleFormatter.format(new Date());
            formattedTime = formattedTime.replace("*Z*", tzString);
        }

        // Strips zero padding after slashes, so "3/05/09" becomes "3/5/9".
        return formattedTime.replaceAll("/0", "/");
    }

    public static String getUTCTime(long inMillis, String inFormat) {
        SimpleDateFormat outFormat = new SimpleDateFormat(inFormat, Locale.US);
        outFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(inMillis);
        return outFormat.format(date);
    }
}
