/*
 * Converts between text and Date using caller-supplied SimpleDateFormat patterns, building a new
 * formatter on each call.
 */
package mx.melrelin.multitrack.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Dates {

    /**
     * Uses the default locale; a parse failure prints the stack trace and returns null, so callers
     * must check for null.
     */
    public static Date parseStringToDate(String sourceDateFormat, String date) {
        DateFormat originalFormat = new SimpleDateFormat(sourceDateFormat);
        Date newDate = null;
        try {
            newDate = originalFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return newDate;
    }

    /**
     * Like the overload above, but month and day names are parsed in the given locale.
     */
    public static Date parseStringToDate(String sourceDateFormat, String date, Locale location) {
        DateFormat originalFormat = new SimpleDateFormat(sourceDateFormat, location);
        Date newDate = null;
        try {
            newDate = originalFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return newDate;
    }

    /**
     * Formats in the default locale.
     */
    public static String parseDateToString(String targetDateFormat, Date date) {
        DateFormat targetFormat = new SimpleDateFormat(targetDateFormat);

        return targetFormat.format(date);
    }
}
