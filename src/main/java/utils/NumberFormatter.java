/*
 * Formats doubles with DecimalFormat patterns in the default locale; "#0.##" turns 3.456 into
 * "3.46" and 2.0 into "2".
 */
package utils;

import java.text.DecimalFormat;

public class NumberFormatter {

    public static String formatUpToTwoDecimals(double value) {
        return formatWithPattern(value, "#0.##");
    }

    public static String formatWithPattern(double value, String pattern) {
        return new DecimalFormat(pattern).format(value);
    }
}
