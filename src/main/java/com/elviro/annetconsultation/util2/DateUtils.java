/*
 * Formats timestamps and rewrites date strings from one pattern to another. Every call uses
 * Locale.CHINA and creates its own SimpleDateFormat. parse is the shared reader: it tries
 * INPUT_PATTERNS in order and accepts the first one that matches the whole trimmed string, and
 * formatDate and formatTime build on it. formatMessageTime picks a shorter or longer form
 * depending on how far back the time lies. formatDuration turns a length in milliseconds into a
 * clock-style string.
 */
package com.elviro.annetconsultation.util2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 日期、时间的格式化。
 */
public class DateUtils {
    public static final String DATE = "yyyy-MM-dd";
    public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /** 可识别的时间字符串格式，依次尝试 */
    private static final String[] INPUT_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "yyyyMMddHHmmss",
            "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd", "yyyyMMdd"};

    private static final Random RANDOM = new Random();

    public static String format(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // A null date gives "" instead of throwing.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String format(long millis, String pattern) {
        return format(new Date(millis), pattern);
    }

    /** 日期，如 2024-03-05，日志文件按它命名 */
    public static String formatDate(long millis) {
        return format(millis, DATE);
    }

    /** 日期和时间，如 2024-03-05 08:30:00 */
    public static String formatDateTime(long millis) {
        return format(millis, DATE_TIME);
    }

    public static String formatDateTime(Long millis) {
        // The null check stops the unboxing in the next call from throwing.
        return millis == null ? "" : formatDateTime(millis.longValue());
    }

    public static String formatTime(long millis) {
        return formatDateTime(millis);
    }

    /**
     * 把任一可识别格式的时间字符串改写为 pattern 格式；无法识别时原样返回。
     */
    public static String formatDate(String date, String pattern) {
        Date parsed = parse(date);
        // A null or unrecognised input is returned as it came, so a null input stays null.
        return parsed == null ? date : format(parsed, pattern);
    }

    /**
     * 按 fromPattern 解析后按 toPattern 输出；解析不了时原样返回。
     */
    public static String reformat(String date, String fromPattern, String toPattern) {
        if (date == null) {
            return "";
        }
        try {
            // This parser stays lenient, unlike parse, and does not require the whole string to
            // match.
            Date parsed = new SimpleDateFormat(fromPattern, Locale.CHINA).parse(date);
            return parsed == null ? date : format(parsed, toPattern);
        } catch (ParseException e) {
            return date;
        }
    }

    /** 预约时间，如 2024-03-05 08:30 */
    public static String formatAppointmentTime(Long millis) {
        return millis == null ? "" : format(millis, "yyyy-MM-dd HH:mm");
    }

    public static String formatTime(String date, String pattern) {
        return formatDate(date, pattern);
    }

    /**
     * 解析时间字符串；为空或无法识别时返回 null。
     */
    public static Date parse(String date) {
        if (date == null || date.trim().isEmpty()) {
            return null;
        }
        String value = date.trim();
        for (String pattern : INPUT_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // over into the next year.
            format.setLenient(false);
            try {
                Date parsed = format.parse(value);
                // format.parse may stop before the end of the text, so the re-formatted length
                // must equal the input length. For "2024-03-05 08:30:00.123", the patterns that
                // match a prefix format back to 19, 16 or 10 characters instead of 23, so the
                // result is null.
                if (parsed != null && format.format(parsed).length() == value.length()) {
                    return parsed;
                }
            } catch (ParseException ignored) {
                // 换下一种格式
            }
        }
        return null;
    }

    /**
     * 会话消息时间：今天显示 HH:mm，昨天显示 "昨天 HH:mm"，今年显示 MM-dd HH:mm，更早显示 yyyy-MM-dd HH:mm。
     */
    public static String formatMessageTime(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        // A time in any other year uses the full form, so 31 December seen on 1 January is not
        // shown as yesterday.
        if (now.get(Calendar.YEAR) != time.get(Calendar.YEAR)) {
            return format(millis, "yyyy-MM-dd HH:mm");
        }
        // This is the difference in day of year within one year. A future time gives a negative
        // count and falls through to the MM-dd form.
        int days = now.get(Calendar.DAY_OF_YEAR) - time.get(Calendar.DAY_OF_YEAR);
        if (days == 0) {
            return format(millis, "HH:mm");
        }
        if (days == 1) {
            return "昨天 " + format(millis, "HH:mm");
        }
        return format(millis, "MM-dd HH:mm");
    }

    public static String formatHistoricalTime(long millis) {
        return formatMessageTime(millis);
    }

    /** 时长，如 05:09；满一小时为 1:05:09 */
    public static String formatDuration(long millis) {
        // Negative lengths are clamped to zero. Example: 3909000 ms is 3909 s, which is 1 h 5 min
        // 9 s and gives "1:05:09"; 309000 ms gives "05:09".
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.CHINA, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.CHINA, "%02d:%02d", minutes, secs);
    }

    /** base 加上 [min, max] 内的随机数 */
    public static int randomInt(int base, int min, int max) {
        // The result lies in [base + min, base + max]. If max is below min, nextInt gets a
        // non-positive bound and throws.
        return base + min + RANDOM.nextInt(max - min + 1);
    }
}
