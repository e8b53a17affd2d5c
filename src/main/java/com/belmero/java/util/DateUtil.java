/*
 * Formats and parses java.util.Date values with SimpleDateFormat, building a new formatter on each
 * call so no instance is shared between threads. The lenient parser turns compact digits, dots,
 * slashes and Chinese year/month/day marks into the yyyy-MM-dd HH:mm:ss shape before parsing. The
 * parse methods return null on a ParseException. The now helpers format the current time and parse
 * it back.
 */
package com.belmero.java.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * Both patterns are public and non-final, and dateTimePattern is built once at class
     * initialisation, so reassigning datePattern later leaves dateTimePattern unchanged.
     */
    public static String datePattern = "yyyy-MM-dd";

    public static String dateTimePattern = datePattern + " HH:mm:ss";

    /**
     * Takes seconds. Under an hour gives mm:ss, so 125 gives 02:05. Otherwise it gives HH:mm:ss:
     * 3725 gives minute 62, then hour 1, minute 2 and sec 5, so 01:02:05. 100 hours or more clamp
     * to 99:59:59.
     */
    public static String formatDuration(int duration) {
        if (duration <= 0)
            return "00:00";
        StringBuilder result = new StringBuilder();
        int minute = duration / 60;
        if (minute < 60) {
            int sec = duration % 60;
            result.append(twoDigits(minute)).append(":").append(twoDigits(sec));
        } else {
            int hour = minute / 60;
            if (hour > 99)
                return "99:59:59";
            minute = minute % 60;
            int sec = duration - hour * 3600 - minute * 60;
            result.append(twoDigits(hour)).append(":").append(twoDigits(minute)).append(":").append(twoDigits(sec));
        }
        return result.toString();
    }

    public static String formatDate(String pattern, Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    public static Date now() {
        return truncatedNow(dateTimePattern);
    }

    /**
     * Values of up to ten digits are read as seconds and scaled to milliseconds; larger values are
     * taken as milliseconds already.
     */
    public static Date fromUnixTime(long ts) {
        // 校验是否是10位
        long maxTenDigitValue = 9999999999L;
        if (ts <= maxTenDigitValue)
            ts = ts * 1000;
        return new Date(ts);
    }


    public static Date parseDate(String source) {
        return parseLenient(dateTimePattern, source);
    }


    public static Date parseLenient(String pattern, String source) {
        try {
            source = source.trim();
            int len = source.length();
            // 10:yyyyMMddHH 12:yyyyMMddHHmm 14:yyyyMMddHHmmss
            if ((len == 8 || len == 10 || len == 12 || len == 14) &&
                    ValueConverter.toLong(source, 0L) > 0) {
                // The switch falls through and inserts from right to left, so earlier offsets stay
                // valid. A 12-digit value gets ':' at 10, ' ' at 8 and '-' at 6 and 4, giving
                // yyyy-MM-dd HH:mm.
                StringBuilder sb = new StringBuilder(source);
                switch (len) {
                    case 14:
                        sb.insert(12, ":");
                    case 12:
                        sb.insert(10, ":");
                    case 10:
                        sb.insert(8, " ");
                    case 8:
                        sb.insert(6, "-");
                        sb.insert(4, "-");
                }
                source = sb.toString();
                len = source.length();
            }
            if (len > 19) {
                source = source.substring(0, 19);
            }
            // Pads by length to a full date-time: 10 chars get ' 00:00:00', 13 chars get ':00:00'
            // and 16 chars get ':00'.
            if (len <= 11) {
                source += " 00:00:00";
            } else if (len <= 14) {
                source += ":00:00";
            } else if (len <= 17) {
                source += ":00";
            }
            // Only one separator family is rewritten, and this happens after padding. Example:
            // yyyy年MM月dd日 has 11 chars, so it gets ' 00:00:00'; then 年 and 月 become '-' and 日 is
            // dropped, giving yyyy-MM-dd 00:00:00.
            if (source.indexOf(".") > 0) {
                source = source.replace(".", "-");
            } else if (source.indexOf("/") > 0) {
                source = source.replace("/", "-");
            } else {
                if (source.indexOf("年") > 0) {
                    source = source.replace("年", "-");
                }
                if (source.indexOf("月") > 0) {
                    source = source.replace("月", "-");
                }
                if (source.indexOf("日") > 0) {
                    source = source.replace("日", "");
                }
            }
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            return sdf.parse(source);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Pads 0 to 9 with a leading zero; negatives and values of 10 or more come back as plain
     * digits.
     */
    public static String twoDigits(int num) {
        StringBuilder result = new StringBuilder();
        if (num >= 0 && num < 10)
            result.append("0").append(Integer.toString(num));
        else
            result.append("").append(num);
        return result.toString();
    }

    public static String formatDateSafe(String pattern, Date date) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            return sdf.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static Date currentDateTime() {
        return truncatedNowQuiet(dateTimePattern);
    }

    /**
     * Formatting the current time and parsing it back truncates it to the pattern, so
     * dateTimePattern drops milliseconds.
     */
    public static Date truncatedNow(String pattern) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            String date = formatNow(pattern);
            return sdf.parse(date);
        } catch (ParseException ex) {
            return null;
        }
    }

    public static Date parseWithPattern(String pattern, String source) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            return sdf.parse(source);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Exactly 19 chars are parsed strictly with dateTimePattern; other lengths, or a
     * ParseException, fall back to the normalising parseDate.
     */
    public static Date parseFlexible(String source) {
        try {
            if (source.length() == 19)
                return new SimpleDateFormat(dateTimePattern).parse(source);
            else
                return parseDate(source);
        } catch (ParseException ee) {
            return parseDate(source);
        }
    }

    public static Date truncatedNowQuiet(String pattern) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            String date = formatNow(pattern);
            return sdf.parse(date);
        } catch (ParseException ex) {

            return null;
        }
    }

    public static String formatNow(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date());
    }
}
