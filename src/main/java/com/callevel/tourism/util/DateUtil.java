/*
 * Parses server timestamps with a strict regular expression and a non-lenient SimpleDateFormat,
 * then reformats them in the offset the string itself carries. parse is the shared core:
 * formatTime and formatDate go through the private format helper, and ToastUtil.isExpired calls
 * parse directly. Every call creates its own formatters, so no mutable formatter is shared between
 * calls.
 */
package com.callevel.tourism.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 服务器时间的显示格式化。服务器发 ISO-8601 带偏移的时间，例如 "2017-08-01T09:00:00.000+08:00"
 * (毫秒可省，偏移也可以是 Z)。显示用字符串自带的偏移(即活动当地时间)，与设备时区无关。
 */
public class DateUtil {

    /**
     * Group 1 is the date-time without fraction or offset; group 2 is the offset, written as Z,
     * ±hh:mm or ±hhmm. The fraction is matched but discarded.
     */
    private static final Pattern SERVER_TIME = Pattern.compile(
            "(\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2})(?:\\.\\d+)?(Z|[+-]\\d{2}:?\\d{2})");

    /**
     * 活动开始/结束时间，如 "2017.08.01 09:00"。null 返回 ""，无法解析的原样返回。
     */
    public static String formatTime(String time) {
        return format(time, "yyyy.MM.dd HH:mm");
    }

    /**
     * 日期，如 "2017-08-01"。null 返回 ""，无法解析的原样返回。
     */
    public static String formatDate(String time) {
        return format(time, "yyyy-MM-dd");
    }

    /**
     * 解析服务器时间，时区为字符串自带的偏移；null 或格式不符时返回 null。
     * ToastUtil.isExpired 也用它。
     */
    static Calendar parse(String time) {
        if (time == null) {
            return null;
        }
        Matcher matcher = SERVER_TIME.matcher(time);
        // matches() needs the whole string to fit, so any trailing text makes the value
        // unparsable.
        if (!matcher.matches()) {
            return null;
        }
        String offset = matcher.group(2);
        // Example: +08:00 gives the zone GMT+08:00, while Z is mapped to plain GMT.
        TimeZone zone = TimeZone.getTimeZone("Z".equals(offset) ? "GMT" : "GMT" + offset);
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // Strict mode rejects out-of-range fields such as month 13 instead of rolling them over;
        // the ParseException then yields null.
        parser.setLenient(false);
        parser.setTimeZone(zone);
        try {
            Calendar calendar = Calendar.getInstance(zone);
            calendar.setTime(parser.parse(matcher.group(1)));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(String time, String pattern) {
        Calendar calendar = parse(time);
        if (calendar == null) {
            return time == null ? "" : time;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
        // Formatting in the parsed zone keeps the wall-clock time: 2017-08-01T09:00:00+08:00
        // prints as 2017.08.01 09:00 on every device.
        formatter.setTimeZone(calendar.getTimeZone());
        return formatter.format(calendar.getTime());
    }
}
