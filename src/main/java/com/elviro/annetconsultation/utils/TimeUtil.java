/*
 * Older names for time formatting. Each method forwards to DateUtils except date2TimeStamp, which
 * parses with its own SimpleDateFormat.
 */
package com.elviro.annetconsultation.utils;

import com.elviro.annetconsultation.util2.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The older names of {@link DateUtils}' time texts.
 */
public class TimeUtil {

    /** 会话消息时间（毫秒）：今天 HH:mm，昨天 "昨天 HH:mm"，今年 MM-dd HH:mm，更早带年份 */
    public static String getChatTime(long millis) {
        return DateUtils.formatMessageTime(millis);
    }

    /** 同上，时间以秒计 */
    public static String getChatTimeStr(long seconds) {
        // Seconds are multiplied in long arithmetic before DateUtils sees them, so 90 s becomes
        // 90000 ms.
        return DateUtils.formatMessageTime(seconds * 1000);
    }

    /** yyyy-MM-dd HH:mm */
    public static String getMinTime(long millis) {
        return DateUtils.format(millis, "yyyy-MM-dd HH:mm");
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String getSecTime(long millis) {
        return DateUtils.formatDateTime(millis);
    }

    /** yyyy-MM-dd */
    public static String getDayTime(long millis) {
        return DateUtils.formatDate(millis);
    }

    /** 按 pattern 解析的时刻（毫秒）；无法解析时为 0 */
    public static long date2TimeStamp(String date, String pattern) {
        try {
            // A new formatter on each call means no formatter state is shared between calls.
            // parse(String) reads from the start of the text and ignores anything after a match.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** 把时间字符串改写为 pattern 格式；无法识别时原样返回 */
    public static String dateFormat(String date, String pattern) {
        return DateUtils.formatDate(date, pattern);
    }
}
