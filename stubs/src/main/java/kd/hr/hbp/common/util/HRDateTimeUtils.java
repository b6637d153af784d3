// Stand-in for the platform: date helpers; the system's max date is 2999-12-31.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HRDateTimeUtils {
    public static Date parseDate(String text) throws ParseException {
        return parseDate(text, "yyyy-MM-dd");
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    public static String format(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String format(Object date, String pattern) {
        return format((Date) date, pattern);
    }

    public static Date getSysMaxDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2999, Calendar.DECEMBER, 31);
        return c.getTime();
    }

    public static Date getFirstDayOfCurrentMonth() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        return truncate(c.getTime());
    }

    public static Date addDay(Date date, long days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, (int) days);
        return c.getTime();
    }

    /** True when a's day is after b's day. */
    public static boolean dayAfter(Date a, Date b) {
        return truncate(a).after(truncate(b));
    }

    public static boolean dayEquals(Date a, Date b) {
        return truncate(a).equals(truncate(b));
    }

    private static Date truncate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static boolean dayBefore(Date a, Date b) {
        return truncate(a).before(truncate(b));
    }

    public static int getYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR);
    }

    /** Whole units ("yyyy" years, "MM" months, else days) from one date to another. */
    public static long dateDiff(String unit, Date from, Date to) {
        java.time.LocalDate a = from.toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate();
        java.time.LocalDate b = to.toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate();
        return "yyyy".equals(unit) ? java.time.temporal.ChronoUnit.YEARS.between(a, b)
                : "MM".equals(unit) ? java.time.temporal.ChronoUnit.MONTHS.between(a, b) : java.time.temporal.ChronoUnit.DAYS.between(a, b);
    }

    public static Date getNowDate() {
        return new Date();
    }
}
