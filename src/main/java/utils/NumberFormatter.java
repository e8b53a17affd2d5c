package utils;

import java.text.DecimalFormat;

public class NumberFormatter {

    public static String format3(double value) {
        return format2(value, "#0.##");
    }

    public static String format2(double value, String pattern) {
        return new DecimalFormat(pattern).format(value);
    }
}
