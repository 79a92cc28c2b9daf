package com.quadador.magellanactive.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers. Everything works in the device's default time zone; intervals are in seconds.
 */
public class DateFormatter {

    /**
     * Formats with the pattern in the default zone and locale. A null date gives null.
     */
    public static String dateToString(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Parses with the pattern in the default zone. Null text or text that does not parse gives null.
     */
    public static Date stringToDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The instant the given number of seconds later (earlier when negative).
     */
    public static Date dateByAddingInterval(Date date, long seconds) {
        return new Date(date.getTime() + seconds * 1000L);
    }

    /**
     * 00:00:00.000 of the date's day.
     */
    public static Date clock00(Date date) {
        return atTime(date, 0, 0, 0);
    }

    /**
     * 23:59:59.000 of the date's day: the last whole second of that day, so a record at the next
     * day's 00:00:00 is not counted in both days.
     */
    public static Date clock24(Date date) {
        return atTime(date, 23, 59, 59);
    }

    private static Date atTime(Date date, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Calendar days from start's day to end's day: 0 on the same day, 1 from any time yesterday,
     * negative when end's day comes first. Days of 23 or 25 hours count as one.
     */
    public static int daysBetween(Date start, Date end) {
        return (int) (dayNumber(end) - dayNumber(start));
    }

    /**
     * Days since 1970-01-01 of the date's local calendar day, which no zone offset or DST shift
     * can move.
     */
    private static long dayNumber(Date date) {
        Calendar local = Calendar.getInstance();
        local.setTime(date);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis() / (24 * 3600 * 1000L);
    }

    public static boolean isSameDay(Date date1, Date date2) {
        return daysBetween(date1, date2) == 0;
    }

    /**
     * Minutes since the day's midnight by the clock, e.g. 02:30 gives 150.
     */
    public static int totalMinutes(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    /**
     * A duration as "HH:mm:ss", e.g. 3725 gives "01:02:05". Hours go past 24 rather than wrap.
     */
    public static String secondsToStringHHmmss(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
