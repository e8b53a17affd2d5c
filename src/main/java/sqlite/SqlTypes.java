package sqlite;

/**
 * SQL 类型
 */
public class SqlTypes {

    /**
     * Fills the "%s" of a type such as " VARCHAR(%s) " or " DECIMAL(%s,%s) " with length and point;
     * a type without "%s", such as " DATE ", comes back as it is.
     */
    public static String toSqlType(String type, int length, int point) {
        // String.format ignores unused arguments, so types with a single "%s" drop point.
        return String.format(type, length, point);
    }
}
