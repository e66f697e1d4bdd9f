/*
 * Formats and compares day strings in "yyyy-MM-dd" form, all parsed by parseDay. Text that fails
 * to parse makes a method return "", false or an empty list instead of throwing.
 */
package com.fenlenor.tjej.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日期工具，日期格式 yyyy-MM-dd，时间格式 yyyy-MM-dd HH:mm:ss
 */
public class DateUtil {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one: SUNDAY is 1, so Sunday maps to 日 and Saturday (7)
     * maps to 六.
     */
    private static final String[] WEEKS = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * The parser is lenient and parse(String) ignores trailing text, so "2022-06-25 08:30" yields
     * 25 June at midnight; a failed parse gives null.
     */
    private static Date parseDay(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 日期 去掉秒："2022-06-25 08:30:00" → "2022-06-25 08:30"
     */
    public static String DeleteSeconds(String dateTime) {
        // Only strings longer than 16 characters are cut; null and shorter strings such as
        // "2022-06-25" come back unchanged.
        if (dateTime != null && dateTime.length() > 16) {
            return dateTime.substring(0, 16);
        }
        return dateTime;
    }

    /**
     * 年月："2022-06-25" → "2022年06月"
     */
    public static String YEAR_MONTH(String date) {
        Date d = parseDay(date);
        return d == null ? "" : new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(d);
    }

    /**
     * 日："2022-06-05" → "5"
     */
    public static String DAY_OF_MONTH(String date) {
        Date d = parseDay(date);
        return d == null ? "" : new SimpleDateFormat("d", Locale.CHINA).format(d);
    }

    /**
     * 星期：prefix 加 日、一 … 六 之一，如 getWeek("2022-06-25", "周") → "周六"
     */
    public static String getWeek(String date, String prefix) {
        Date d = parseDay(date);
        if (d == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        return prefix + WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static boolean isToday(String date) {
        Date d = parseDay(date);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Compares the formatted days instead of the Date values, so the current time of day has
        // no effect.
        return d != null && format.format(d).equals(format.format(new Date()));
    }

    /**
     * start 到 end 之间的每一天（yyyy-MM-dd），含 start；includeEnd 为 true 时含 end
     */
    public static List<String> getDates(String start, String end, boolean includeEnd) {
        List<String> dates = new ArrayList<>();
        Date s = parseDay(start);
        Date e = parseDay(end);
        if (s == null || e == null) {
            return dates;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(s);
        // Both dates are at midnight, so start 06-25 and end 06-27 give the 25th and 26th, plus
        // the 27th when includeEnd is true; a start after the end gives an empty list.
        while (calendar.getTime().before(e) || (includeEnd && calendar.getTime().equals(e))) {
            dates.add(format.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }
}
