/*
 * Produces the date and time texts the app sends and shows. It gives yyyyMMdd and HHmmss texts for
 * now or for a year either side, parses such texts back, and turns a date plus a time into a
 * relative day label. Every format and parse call makes its own SimpleDateFormat with
 * Locale.CHINA, so no formatter is shared between threads.
 */
package cn.rentetix.client.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server takes them (yyyyMMdd, HHmmss) and as the screens show them.
 */
public class DateUtils {

    public static final String minuteDateTimeFormat = "yyyy-MM-dd HH:mm";

    public static String getCurrentDate() {
        return formatDate(new Date());
    }

    public static String getCurrentTime() {
        return formatTime(new Date());
    }

    public static String getBusDate() {
        return getCurrentDate();
    }

    public static String getBusTime() {
        return getCurrentTime();
    }

    /** The start of a query range: this day a year ago. */
    public static String getBeginDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar clamps a day that does not exist: on 29 February the result is 28 February of
        // the year before.
        calendar.add(Calendar.YEAR, -1);
        return formatDate(calendar.getTime());
    }

    /** The end of a query range of days to come: this day a year ahead. */
    public static String getEndDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, 1);
        return formatDate(calendar.getTime());
    }

    public static String formatDate(Date date) {
        return formatDate(date, "yyyyMMdd");
    }

    public static String formatTime(Date date) {
        return formatDate(date, "HHmmss");
    }

    public static String formatDate(Date date, String pattern) {
        // A new SimpleDateFormat is made per call because that class is not thread-safe, and a
        // shared one could garble output when two threads format at once.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** The text parsed with the pattern, or null when it does not fit. */
    public static Date parseDate(String text, String pattern) {
        try {
            // The format is lenient by default, so a field out of range, such as month 13, rolls
            // over into the next year instead of failing; only text that does not match the
            // pattern gives null.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** 今天, 明天 or 昨天 for a day near today, else the month and day. */
    public static String getRelativeDay(String date, String time) {
        Date day = parseDateTime(date, time);
        if (day == null) {
            return "";
        }
        Calendar today = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(day);
        // Only days in the same calendar year get a difference; any other year gives
        // Integer.MAX_VALUE, so 1 January seen on 31 December shows as "1月1日", not 明天.
        int days = then.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                ? then.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) : Integer.MAX_VALUE;
        if (days == 0) {
            return "今天";
        } else if (days == 1) {
            return "明天";
        } else if (days == -1) {
            return "昨天";
        }
        return formatDate(day, "M月d日");
    }

    public static Date parseDateTime(String date, String time) {
        // The two texts are joined before parsing: "20240305" and "143000" become
        // "20240305143000". A null part joins as "null", which fails to parse, so the result is
        // null.
        return parseDate(date + time, "yyyyMMddHHmmss");
    }
}
