/*
 * Every helper builds on Calendar.getInstance, so results follow the device's default time zone
 * and locale. The week helpers share mondayOffset to count weeks from the Monday on or before 1
 * January, and getWeekRange clips its dates with getMonthRange. Clipping compares yyyyMMdd strings
 * with compareTo, which orders them the same way as the dates they name.
 */
package mobi.ixvaren.app.pedometer.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers on java.util.Date. Day ranges are "yyyyMMdd" strings; weeks start on Monday, week 0
 * being the one that holds 1 January, and a week's range is clipped to its year.
 */
public final class DateUtils {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static Date now() {
        return new Date();
    }

    public static Date yesterday() {
        return addDays(now(), -1);
    }

    public static Date toDate(long millis) {
        return new Date(millis);
    }

    /**
     * Returns null when the text does not match the pattern.
     */
    public static Date parseDate(String text, String pattern) {
        try {
            // A new SimpleDateFormat per call avoids sharing one, since that class is not
            // thread-safe; parse reads from the start of the text and may ignore trailing
            // characters.
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String format(Date date, String pattern) {
        return FormatUtils.formatDateWithPattern(date, pattern);
    }

    public static Date startOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static Date endOfDay(Date date) {
        // Next midnight minus one millisecond, so the end is 23:59:59.999 even on a day that is 23
        // or 25 hours long.
        return new Date(addDays(startOfDay(date), 1).getTime() - 1);
    }

    public static Date addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    /**
     * Whole calendar days from the day of the first time to the day of the second.
     */
    public static int daysBetween(long from, long to) {
        // Rounding absorbs daylight-saving days: a 23-hour gap gives 23/24 = 0.958, which rounds
        // to 1. The result is negative when to falls on an earlier day than from.
        return (int) Math.round((startOfDay(toDate(to)).getTime() - startOfDay(toDate(from)).getTime()) / (double) DAY_MILLIS);
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * First and last day of a month, month 0 being January.
     */
    public static String[] getMonthRange(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // clear() drops the current time's hour, minute and millisecond fields, so the formatted
        // day depends only on year, month and day.
        cal.clear();
        cal.set(year, month, 1);
        String first = format(cal.getTime(), "yyyyMMdd");
        // getActualMaximum gives the month's real length, for example 29 for February in a leap
        // year.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new String[]{first, format(cal.getTime(), "yyyyMMdd")};
    }

    public static String[] getMonthRange(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return getMonthRange(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
    }

    public static String[] getWeekRange(int year, int week) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, Calendar.JANUARY, 1);
        // If 1 January is a Wednesday, the offset is 2: week 0 starts on the Monday two days
        // earlier in the previous year, and week 1 starts 7 - 2 = 5 days after 1 January.
        cal.add(Calendar.DAY_OF_MONTH, week * 7 - mondayOffset(cal));
        Date start = cal.getTime();
        cal.add(Calendar.DAY_OF_MONTH, 6);
        Date end = cal.getTime();
        String[] year0 = getMonthRange(year, Calendar.JANUARY);
        String[] year11 = getMonthRange(year, Calendar.DECEMBER);
        String from = format(start, "yyyyMMdd");
        String to = format(end, "yyyyMMdd");
        // Week 0 and the last week can spill into the neighbouring years, so their ends are
        // clipped to 1 January and 31 December.
        return new String[]{from.compareTo(year0[0]) < 0 ? year0[0] : from, to.compareTo(year11[1]) > 0 ? year11[1] : to};
    }

    public static int getWeekCount(int year) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, Calendar.DECEMBER, 31);
        // Weeks are numbered from 0, so the week holding 31 December plus one is the count.
        return getWeekOfYear(cal.getTime()) + 1;
    }

    public static int getWeekOfYear(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The day is read before the calendar is moved to 1 January, because that move overwrites
        // it.
        int dayOfYear = cal.get(Calendar.DAY_OF_YEAR) - 1;
        cal.set(Calendar.DAY_OF_YEAR, 1);
        // With 1 January on a Wednesday (offset 2), 6 January has dayOfYear 5: (5 + 2) / 7 = 1,
        // and that day is the Monday that opens week 1.
        return (dayOfYear + mondayOffset(cal)) / 7;
    }

    /**
     * Days from the Monday of the week to the calendar's day.
     */
    private static int mondayOffset(Calendar cal) {
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so Monday gives (2 + 5) % 7 = 0 and
        // Sunday gives (1 + 5) % 7 = 6.
        return (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }
}
