package com.braneren.toolkit;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Collection of static methods managing dates and times and returning them in different formats.
 *
 */
@SuppressLint("SimpleDateFormat")
public class DateToolkit {
    /* Format */
    public static final String DATE_FORMAT     = "yyyy-MM-dd";
    /**
     * 24-hour clock pattern, and the only pattern getTimeFromString accepts.
     */
    public static final String TIME_FORMAT     = "HH:mm";
    public static final String FILE_FORMAT     = "yyyy-MM-dd_HHmm";
    /**
     * Expands to "yyyy-MM-dd HH:mm": date and time joined by one space.
     */
    public static final String DATETIME_FORMAT = DATE_FORMAT + " " + TIME_FORMAT;
    public static final String CHART_FORMAT    = "MM.dd";
    
    /* Time */
    /**
     * Returns current time in HH:MM format.
     * @return Current time String
     */
    public static String getCurrentTimeString() {
        Calendar Today = Calendar.getInstance();
        return getTimeStringFromDate(Today);
    }

    /**
     * Returns current date in YYYY-MM-DD format.
     * @return Current date String
     */
    public static String getCurrentDate() {
        Calendar Today = Calendar.getInstance();
        return getDateStringFromCalendar(Today);
    }

    /**
     * Returns full date YYYY-MM-DD format from calendar.
     * @param date - Date to get string format from
     * @return date String
     */
    public static String getDateStringFromCalendar(Calendar date) {
        // A new SimpleDateFormat on each call, since instances keep mutable state and are not
        // thread-safe; the other helpers here do the same.
        SimpleDateFormat Formatter = new SimpleDateFormat(DATE_FORMAT);
        return Formatter.format(date.getTime());
    }

    /**
     * Returns current date in YYYY-MM-DD HH:MM format.
     * @return Current date String
     */
    public static String getCurrentDatetime() {
        return getDateStringFromDateFormat(new Date(), DATETIME_FORMAT);
    }

    /**
     * Returns date some time in the past in YYYY-MM-DD HH:MM format.
     * @param daysAgo - how many days ago
     * @param monthsAgo - how many months ago
     * @return Past date String
     */
    public static String getPastDatetime(int daysAgo, int monthsAgo) {
        // Days and months are negated, so getPastDatetime(3, 1) equals getFutureDatetime(-3, -1).
        return DateToolkit.getFutureDatetime(-daysAgo, -monthsAgo);
    }

    /**
     * Returns date some time in the future in YYYY-MM-DD HH:MM format.
     * @param weeks - how many weeks in the future
     * @return Future date String
     */
    public static String getFutureDatetime(int weeks) {
        // Whole weeks only: 2 weeks become 14 days and no months.
        return DateToolkit.getFutureDatetime(weeks * 7, 0);
    }

    /**
     * Returns date some time in the future in YYYY-MM-DD HH:MM format.
     * @param days - how many days in the future (if 0 - current time)
     * @param months - how many months in the future (if 0 - current time)
     * @return Future date String
     */
    public static String getFutureDatetime(int days, int months) {
        Calendar Today = Calendar.getInstance();
        // Days are added before months, and the order changes the result. Adding a month clamps to
        // that month's length, so from 30 January, +1 day then +1 month ends on the last day of
        // February, while +1 month then +1 day ends on 1 March.
        Today.add(Calendar.DAY_OF_MONTH, days);
        Today.add(Calendar.MONTH, months);
        return getDateStringFromDateFormat(Today.getTime(), DATETIME_FORMAT);
    }

    /**
     * Returns current date and time in YYYY-MM-DD_HHMM format.
     * @return Current date String
     */
    public static String getCurrentFileDatetime() {
        return getDateStringFromDateFormat(new Date(), FILE_FORMAT);
    }

    /**
     * Returns short date in YYYY-MM-DD format.
     * @param theDate - date to get string format from
     * @return theDate String
     */
    public static String getDateStringFromDate(Date theDate) {
        return getDateStringFromDateFormat(theDate, DATE_FORMAT);
    }

    /**
     * Returns time in HH:MM format.
     * @param theDate - date to get string format from
     * @return Time String
     */
    public static String getTimeStringFromDate(Calendar theDate) {
        // Built by hand rather than through TIME_FORMAT; %02d pads, so 9:05 gives "09:05", and
        // HOUR_OF_DAY keeps the 0-23 range.
        return String.format(Toolkit.getLocaleUS(), "%02d:%02d", theDate.get(Calendar.HOUR_OF_DAY), theDate.get(Calendar.MINUTE));
    }

    /**
     * Returns date string in the given format.
     * @param theDate - date to get string format from
     * @param format - date format to get string from
     * @return Formatted date String
     */
    public static String getDateStringFromDateFormat(Date theDate, String format) {
        SimpleDateFormat simpleDate = new SimpleDateFormat(format);
        return simpleDate.format(theDate);
    }

    /**
     * Returns date in user's default format (default language)
     * @param theDate - date to get string format from
     * @param context - activity context
     * @return Formatted date String
     */
    public static String getFormattedDate(String theDate, Context context) {
        return getFormattedDate(theDate, context, true);
    }

    /**
     * Returns date in user's default format (default language)
     * @param theDate - date to get string format from
     * @param context - activity context
     * @param longFormat - some dates need shorter format
     * @return Formatted date String
     */
    public static String getFormattedDate(String theDate, Context context, boolean longFormat) {
        try {
            // getDateFromString never throws. Unparsable input yields the current date, and that
            // date is formatted. Only a failure in the settings lookup or the formatting reaches
            // the catch, and then theDate is returned unchanged.
            Date Date = getDateFromString(theDate);
            DateFormat dateFormat = getUserDateFormat(context, longFormat);
            theDate = dateFormat.format(Date);
        } catch (Exception e) {
            // Nothing to print, cannot format this date
        }
        return theDate;
    }

    /**
     * Returns date in user's default format (default language)
     * @param theDate - date to get string format from
     * @param context - activity context
     * @param longFormat - some dates need shorter format
     * @return Formatted date String
     */
    public static String getFormattedDate(Date theDate, Context context, boolean longFormat) {
        String shortDate = "";
        try {
            DateFormat dateFormat = DateToolkit.getUserDateFormat(context, longFormat);
            // On failure an empty string is returned, unlike the String overload, which returns
            // its input.
            shortDate = dateFormat.format(theDate);
        } catch (Exception e) {
            // Nothing to print, cannot format this date
        }
        return shortDate;
    }

    /**
     * Gets format user selected in date settings.
     * @param context
     * @return selected format
     */
    private static DateFormat getUserDateFormat(Context context, boolean longFormat) {
		final ContentResolver contentResolver = context.getContentResolver();

		// A pattern set in the system settings takes precedence, and longFormat is then ignored.
		// Only when no pattern is set does longFormat choose between the system long and short
		// formats. A stored pattern that SimpleDateFormat rejects throws IllegalArgumentException,
		// which both callers catch.
		String format = Settings.System.getString(contentResolver, Settings.System.DATE_FORMAT);
		return Toolkit.valueIsEmpty(format)
			? (longFormat)
				? android.text.format.DateFormat.getLongDateFormat(context)
				: android.text.format.DateFormat.getDateFormat(context)
			: new SimpleDateFormat(format);
	}

    /**
     * Returns time in user's default format (default language)
     * @param theTime - time to get string format from
     * @param context - activity context
     * @return Formatted time String
     */
    public static String getFormattedTime(String theTime, Context context) {
        try {
            // getTimeFromString does not throw either. Bad input becomes the current moment, so
            // the current time is shown in place of theTime.
            Date Time = getTimeFromString(theTime);
            theTime = getFormattedTime(Time, context);
        } catch (Exception e) {
            // Nothing to print, cannot format this date
        }
        return theTime;
    }

    /**
     * Returns time in user's default format (default language)
     * @param theTime - time to get string format from
     * @param context - activity context
     * @return Formatted time String
     */
    public static String getFormattedTime(Date theTime, Context context) {
        // Follows the device's 12/24-hour setting, not TIME_FORMAT.
        DateFormat dateFormat = DateToolkit.getUserTimeFormat(context);
        return dateFormat.format(theTime);
    }

    /**
     * Gets format user selected in time settings.
     * @param context
     * @return selected format
     */
    public static DateFormat getUserTimeFormat(Context context) {
        return android.text.format.DateFormat.getTimeFormat(context);
    }

    /**
     * Returns the date object from date in YYYY-MM-DD format.
     * @param theDate - date to get string format from
     * @return Date object
     */
    public static Date getDateFromString(String theDate) {
        return getDateFromStringWithFormat(theDate, DATE_FORMAT);
    }

    /**
     * Returns the date object from date in HH:MM format.
     * @param theTime - time to get string format from
     * @return Date object
     */
    public static Date getTimeFromString(String theTime) {
        // Only hour and minute are parsed, so the Date falls on the epoch day in the default time
        // zone. getTimeCalendarFromString moves it onto today.
        return getDateFromStringWithFormat(theTime, TIME_FORMAT);
    }

    /**
     * Returns calendar with the given HH:MM time set on today's date.
     * @param time - time to get string format from
     * @return time Calendar
     */
    public static Calendar getTimeCalendarFromString(String time) {
        Date dateFromString = DateToolkit.getTimeFromString(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateFromString);
        Calendar today = Calendar.getInstance();
        // The three-argument set changes only year, month and day. It keeps the parsed hour and
        // minute, with seconds and milliseconds at zero. If parsing failed, the current time of
        // day is kept instead.
        calendar.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
        return calendar;
    }

    /**
     * Returns calendar from date in YYYY-MM-DD format.
     * @param date - date to get string format from
     * @return date Calendar
     */
    public static Calendar getDateCalendarFromString(String date) {
        Date dateFromString = DateToolkit.getDateFromStringWithFormat(date, DATE_FORMAT);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateFromString);
        return calendar;
    }

    /**
     * Returns date from date in specific format.
     * @param theDate - date to get string format from
     * @param withFormat - selected format
     * @return Date object
     */
    private static Date getDateFromStringWithFormat(String theDate, String withFormat) {
        Date Date;
        try {
            SimpleDateFormat Formatter = new SimpleDateFormat(withFormat);
            // parse needs only a leading match, so any text after the pattern is ignored. Null or
            // unparsable input falls back to the current moment, so this never returns null.
            Date = Formatter.parse(theDate);
        } catch (Exception e) {
            Date = new Date();
        }
        return Date;
    }

    /**
     * Returns the date object from date in YYYY-MM-DD HH:MM format.
     * @param theDatetime - date to get string format from
     * @return Date object
     */
    public static Date getDatetimeFromString(String theDatetime) {
        return getDateFromStringWithFormat(theDatetime, DATETIME_FORMAT);
    }

    /**
     * Converts date to date YYYY-MM-DD HH:MM format.
     * @param theDate - date to get string format from
     * @return Datetime String
     */
    public static String convertDateToDatetime(String theDate) {
        Date DatetimeParsed = getDateFromStringWithFormat(theDate, DATETIME_FORMAT);
        return getDateStringFromDateFormat(DatetimeParsed, DATETIME_FORMAT);
    }

    /**
     * Return difference between given dates.
     * @param date1
     * @param date2
     * @return number of days
     */
    public static long getDaysBetweenDates(String date1, String date2) {
        Date theDate1 = getDateFromString(date1);
        Date theDate2 = getDateFromString(date2);
        long difference = theDate2.getTime() - theDate1.getTime();
        // Both dates fall at midnight, so the difference is rounded to whole days: a day of 23 or 25
        // hours at a clock change still counts as one. The result is negative when date2 is before
        // date1.
        return Math.round(difference / (1000d * 60 * 60 * 24));
    }

    /**
     * Return days until the specified date
     * @param date
     * @return number of days
     */
    public static long getDaysUntil(String date) {
        Date theDate1 = new Date();
        Date theDate2 = getDateFromString(date);
        long difference = theDate2.getTime() - theDate1.getTime();
        // Measured from now, not from midnight, and rounded up. At 18:00, tomorrow's date is 6
        // hours away, or 0.25 day, which gives 1. Today's date is -0.75 day, which rounds up to 0.
        return (long) Math.ceil(difference / (1000.0f * 60.0f * 60.0f * 24.0f));
    }

    /**
     * Compares the given dates
     * @param date1
     * @param date2
     * @return comparison result
     */
    public static int compareDates(String date1, String date2) {
        Date theDate1 = getDateFromString(date1);
        Date theDate2 = getDateFromString(date2);
        // Negative, zero or positive, as with Date.compareTo; an unparsable string compares as the
        // current moment.
        return theDate1.compareTo(theDate2);
    }

    /**
     * Returns name of the months from the current locale
     */
    public static String[] getMonthLabels() {
        String label = "MMMM";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // "LLLL" is the stand-alone month name, which in languages such as Polish differs from
            // the "MMMM" form used inside a full date.
            label = "LLLL";
        }
        SimpleDateFormat format = new SimpleDateFormat(label, Toolkit.getLocale());
        // Index 0 holds January, matching Calendar.MONTH numbering.
        String[] labels = new String[12];
        Calendar cal = Calendar.getInstance();
        // On the 29th to 31st a short month would roll over into the next one.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < labels.length; i++) {
            cal.set(Calendar.MONTH, i);
            labels[i] = format.format(cal.getTime());
        }
        return labels;
    }
}
