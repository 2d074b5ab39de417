package brimedex.tech.thryll_organiser.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Date helpers. Dates are epoch milliseconds in the device's time zone; a "date" without time is
 * the midnight that starts the day.
 */
public class DateUtils {

    private static String format(String pattern, long ms) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }

    /** "Sat, 12 Mar 2022" */
    public static String FormatDate(long ms) {
        return format("EEE, d MMM yyyy", ms);
    }

    /** "Saturday, 12 March 2022" */
    public static String FormatWithFullDay(long ms) {
        return format("EEEE, d MMMM yyyy", ms);
    }

    /** "Mar 12". Also the per-day key of the sales chart, so it must carry no time. */
    public static String FormatDateToMonthDay(long ms) {
        return format("MMM d", ms);
    }

    /** "12/03/22" */
    public static String FormatDateToShorthand(long ms) {
        return format("dd/MM/yy", ms);
    }

    /** "3:05 PM" */
    public static String FormatDateToTime(long ms) {
        return format("h:mm a", ms);
    }

    /** "12 Mar 2022, 3:05 PM" */
    public static String FormatDateToDateTime(Date date) {
        return format("d MMM yyyy, h:mm a", date.getTime());
    }

    /** Current time to the second; used as a picture's modified stamp (Glide signature). */
    public static String getCurrentDateFormatted(Context context) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Midnight of the given day; month starts at 1. */
    public static long getDateMs(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    /** The day of date at hourOfDay:minute. */
    public static Date MergeDateTime(long date, int hourOfDay, int minute) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getDateWithoutTime(date));
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        return c.getTime();
    }

    /** The day of date at the time of day of time. */
    public static Date MergeDateTime(long date, long time) {
        Calendar t = Calendar.getInstance();
        t.setTimeInMillis(time);
        return MergeDateTime(date, t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE));
    }

    public static long AddDaysTo(long date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    public static long SubstractDaysFrom(long date, int days) {
        return AddDaysTo(date, -days);
    }

    public static long getDateWithoutTime(long date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Whole calendar days from date until today (0 on the same day). */
    public static int getDateAgeInDays(long date) {
        long diff = getDateWithoutTime(System.currentTimeMillis()) - getDateWithoutTime(date);
        return (int) Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
    }
}
