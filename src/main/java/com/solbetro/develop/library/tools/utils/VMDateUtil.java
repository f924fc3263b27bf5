/*
 * Formats millisecond timestamps as text with SimpleDateFormat, building a new formatter on each
 * call and using the device's default time zone.
 */
package com.solbetro.develop.library.tools.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 描述：日期工具，时间均为毫秒时间戳，按设备时区显示
 */
public class VMDateUtil {

    /**
     * 当前时间，无分隔符，可用于文件名，如 20240131093005
     */
    public static String getDateTimeNoSpacing() {
        // Locale.US keeps the digits ASCII, so the result is usable in a file name.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /**
     * 不带年份的日期时间，如 01-31 09:30
     */
    public static String long2DateTimeNoYear(long time) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /**
     * 列表时间：今天显示 HH:mm，今年显示 MM-dd，更早显示 yyyy-MM-dd
     */
    public static String parseTime(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern = "yyyy-MM-dd";
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            // Day-of-year is compared only after the years match, so the same date last year never
            // reads as today. E.g. a time from earlier today shows 09:30, and one from March this
            // year shows 03-05.
            pattern = now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM-dd";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(then.getTime());
    }
}
