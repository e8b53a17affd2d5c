/*
 * Inherits every date helper of its parent unchanged, making them reachable under this package.
 */
package utils;

public class DateUtil extends com.belmero.java.util.DateUtil {
}
