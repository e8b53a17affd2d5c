/*
 * Converts a value to a type named by a string, accepting several spellings per type, such as
 * Int32, Guid or DateTime, and delegating to the inherited to* converters. Unknown names and any
 * conversion failure raise ConvertException.
 */
package utils;

import com.belmero.java.exception.ConvertException;

import org.json.JSONArray;
import org.json.JSONObject;

public class TypeConverter extends com.belmero.java.util.ValueConverter {

    // Converts value to the type given by its name; any failure becomes a ConvertException.
    public static Object convert(Object value, String typeName) {
        try {
            // Matching is case sensitive and per spelling: "Boolean" and "bool" match but
            // "boolean" falls to default; a null typeName throws here and becomes
            // ConvertException.
            switch (typeName) {
                case "String":
                case "string":
                    return toText(value);
                case "Int":
                case "Int32":
                case "int":
                case "Integer":
                    return toInteger(value);
                case "Long":
                case "Int64":
                case "long":
                    return toLong(value);
                case "Short":
                case "Int16":
                case "short":
                    return toShort(value);
                case "uuid":
                case "guid":
                case "UUID":
                case "Guid":
                    return toUuid(value);
                case "decimal":
                case "Decimal":
                case "BigDecimal":
                    return toBigDecimal(value);
                case "float":
                case "Float":
                case "Single":
                    return toFloat(value);
                case "Double":
                case "double":
                    return toDouble(value);
                case "Boolean":
                case "bool":
                    return toBoolean(value);
                case "byte":
                case "Byte":
                    return toByte(value);
                case "date":
                case "DateTime":
                case "Date":
                    // The literal "now" yields the current date-time instead of parsing; a null
                    // value throws and becomes ConvertException.
                    if (value.toString().equals("now"))
                        return DateUtil.currentDateTime();
                    else
                        return toDate(value);
                case "JSONObject":
                    // JSON types are parsed from the value's text form, so malformed text becomes
                    // ConvertException.
                    String obj = toText(value);
                    return new JSONObject(obj);
                case "JSONArray":
                    String arr = toText(value);
                    return new JSONArray(arr);
                default:
                    throw new ConvertException();
            }
        } catch (Exception ex) {
            // This also rewraps the default branch's exception; the caught exception is not passed
            // on, so callers see no cause.
            throw new ConvertException();
        }
    }
}
