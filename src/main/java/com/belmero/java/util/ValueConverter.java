/*
 * Converts loosely typed values into a target type. Most strict toX methods return the value
 * unchanged when it already has the target type and otherwise parse its toString() text. They turn
 * null, blank text or a parse failure into a ConvertException without a message. The overloads
 * that take a default wrap a strict method and return the default on any exception. toDateInRange
 * adds bound checks whose messages come from checkRange.
 */
package com.belmero.java.util;

import com.belmero.java.exception.ConvertException;

import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class ValueConverter {

    public static Boolean toBoolean(Object value, Boolean defaultVal) {
        try {
            return toBoolean(value);
        } catch (Exception ex) {
            return defaultVal;
        }
    }

    public static Double toDouble(Object value, Double defaultVal) {
        try {
            return toDouble(value);
        } catch (Exception ex) {
            return defaultVal;
        }
    }

    public static Float toFloat(Object value, Float defaultVal) {
        // Null is handled here; the other default overloads reach their default through the
        // exception the strict method throws.
        if (value == null)
            return defaultVal;
        try {
            return toFloat(value);
        } catch (Exception ex) {
            return defaultVal;
        }
    }

    public static Long toLong(Object value, Long defaultVal) {
        try {
            return toLong(value);
        } catch (Exception ex) {
            return defaultVal;
        }
    }

    /**
     * Only null is rejected; blank text passes through unchanged.
     */
    public static String toText(Object value) {
        if (value == null)
            throw new ConvertException();
        return value.toString();
    }

    /**
     * At least one bound is required. A date equal to a bound counts as in range, since only after
     * and before mark excess.
     */
    public static Date toDateInRange(Object value, Date min, Date max) {
        if (min == null && max == null)
            throw new ConvertException();
        Date dateAfterConvert = toDate(value);
        // 时间超出最大值
        boolean maxExcess = max != null && dateAfterConvert.after(max);
        // 时间超出最小值
        boolean minExcess = min != null && dateAfterConvert.before(min);
        // 时间是否相同
        boolean theSame = min != null && max != null && min.compareTo(max) == 0;
        checkRange(min, max, maxExcess, minExcess, theSame);
        return dateAfterConvert;
    }

    /**
     * Picks the message. With only max, it is 'must not be greater than'; with only min, 'must not
     * be less than'; with both, 'not in the min~max range', or 'must be min' when the bounds are
     * equal. Example: min equal to max and a later date give maxExcess and theSame true, so the
     * 'must be' message is used.
     */
    private static void checkRange(Object min, Object max, boolean maxExcess, boolean minExcess, boolean theSame) {
        //是否超出范围
        boolean beyondRange = maxExcess || minExcess;

        // 最大值限制
        if (min == null && maxExcess)
            throw new ConvertException(String.format("不能大于%s", max));
        // 最小值限制
        if (max == null && minExcess)
            throw new ConvertException(String.format("不能小于%s", min));

        if (!beyondRange)
            return;

        if (!theSame && min != max)
            throw new ConvertException(String.format("不在%s~%s范围", min, max));

        throw new ConvertException(String.format("必须是%s", min));
    }


    public static String toNonEmptyText(Object value) {
        String text = toText(value);
        if (text.trim().isEmpty())
            throw new ConvertException();
        return text;
    }

    public static UUID toUuid(Object value) {
        if (value == null)
            throw new ConvertException();
        if (value instanceof UUID)
            return (UUID) value;
        String result = toNonEmptyText(value);
        // Only the 36-char hyphenated form passes this length check before UUID.fromString.
        if (result.length() != 36)
            throw new ConvertException();
        try {
            return UUID.fromString(result);
        } catch (Exception ex) {
            throw new ConvertException();
        }
    }

    public static Integer toInteger(Object value) {
        try {
            if (value == null)
                throw new ConvertException();
            if (value instanceof Integer)
                return (Integer) value;
            // Other numeric types go through their text: Long 5 becomes "5" and parses, but Double
            // 5.0 becomes "5.0" and fails.
            return Integer.parseInt(toNonEmptyText(value));
        } catch (Exception ex) {
            // The original cause is not attached; only a bare ConvertException leaves.
            throw new ConvertException();
        }
    }

    public static Long toLong(Object value) {
        try {
            if (value == null)
                throw new ConvertException();
            if (value instanceof Long)
                return (Long) value;
            return Long.parseLong(toNonEmptyText(value));
        } catch (Exception ex) {
            throw new ConvertException();
        }
    }

    public static Short toShort(Object value) {
        try {
            if (value == null)
                throw new ConvertException();
            if (value instanceof Short)
                return (Short) value;
            return Short.parseShort(toNonEmptyText(value));
        } catch (Exception ex) {
            throw new ConvertException();
        }
    }
    public static Byte toByte(Object value) {
        try {
            if (value == null)
                throw new ConvertException();
            if (value instanceof Byte)
                return (Byte) value;
            return Byte.parseByte(toNonEmptyText(value));
        } catch (Exception ex) {
            throw new ConvertException();
        }
    }

    public static Float toFloat(Object value) {
        try {
            if (value == null)
                throw new ConvertException();
            if (value instanceof Float)
                return (Float) value;
            return Float.parseFloat(toNonEmptyText(value));
        } catch (Exception ex) {
            throw new ConvertException();
        }
    }

    public static Double toDouble(Object value) {
        try {
            if (value == null)
                throw new ConvertException();
            if (value instanceof Double)
                return (Double) value;
            return Double.parseDouble(toNonEmptyText(value));
        } catch (Exception ex) {
            throw new ConvertException();
        }
    }

    public static BigDecimal toBigDecimal(Object value) {
        try {
            if (value == null)
                throw new ConvertException();
            if (value instanceof BigDecimal)
                return (BigDecimal) value;
            // Parsed from the value's text, so every digit of the input is kept.
            return new BigDecimal(toNonEmptyText(value).trim());
        } catch (Exception ex) {
            throw new ConvertException();
        }
    }

    public static Boolean toBoolean(Object value) {
        if (value == null)
            throw new ConvertException();
        if (value instanceof Boolean)
            return (Boolean) value;
        // Accepts true/false or 1/0 in any letter case; anything else, such as yes, throws.
        switch (value.toString().toLowerCase()) {
            case "true":
            case "1":
                return true;

            case "false":
            case "0":
                return false;
        }
        throw new ConvertException();
    }

    public static Date toDate(Object value) {
        try {
            if (value == null)
                throw new ConvertException();
            if (value instanceof Date)
                return (Date) value;
            String result = toNonEmptyText(value);
            Date date;
            // Text under 11 chars is read as yyyy-MM-dd and longer text as yyyy-MM-dd HH:mm:ss,
            // without the normalisation done by parseLenient.
            if (result.length() < 11)
                date = DateUtil.parseWithPattern("yyyy-MM-dd", result);
            else
                date = DateUtil.parseWithPattern("yyyy-MM-dd HH:mm:ss", result);
            // parseWithPattern reports failure as null, which becomes a ConvertException here.
            if (date == null)
                throw new ConvertException();
            return date;
        } catch (Exception ex) {
            throw new ConvertException();
        }
    }
}
