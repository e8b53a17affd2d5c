/*
 * Converts between org.json values and plain objects. objectToJsonObject walks an object's public
 * fields by reflection and passes list, map and nested entity fields to listToJsonArray,
 * mapToJsonArray and itself, so nested structures are built recursively. jsonArrayToList goes the
 * other way only as far as splitting an array into its JSONObject elements. The array helpers turn
 * any exception into a null result, while objectToJsonObject keeps whatever fields it had added
 * before a failure.
 */
package utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import obj.CBaseEntity;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * If any element is not a JSON object, getJSONObject throws and the whole call returns null
     * rather than a partial list.
     */
    public static List<JSONObject> jsonArrayToList(JSONArray jArray) {
        try {
            List<JSONObject> result = new ArrayList<>();
            int length = jArray.length();
            for (int index = 0; index < length; index++) {
                result.add(jArray.getJSONObject(index));
            }
            return result;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Strings are put as they are; each other element goes through objectToJsonObject, so null
     * elements become null entries; any failure returns null for the whole array.
     */
    public static <T> JSONArray listToJsonArray(List<T> objArray, boolean initEmptyProperty) {
        try {
            JSONArray jArray = new JSONArray();
            int length = objArray.size();
            for (int index = 0; index < length; index++) {
                Object item = objArray.get(index);
                jArray.put(index, item instanceof String ? item : objectToJsonObject(item, initEmptyProperty));
            }
            return jArray;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Map keys are dropped: only the values are written, in the order the key set yields them,
     * each converted as an object.
     */
    public static JSONArray mapToJsonArray(Map<Object, Object> objMap, boolean initEmptyProperty) {
        try {
            JSONArray jArray = new JSONArray();
            Object[] keys = objMap.keySet().toArray();
            int length = keys.length;
            for (int index = 0; index < length; index++) {
                jArray.put(index, objectToJsonObject(objMap.get(keys[index]), initEmptyProperty));
            }
            return jArray;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns null for a null object; otherwise it returns a JSONObject, which is empty when the
     * object has no public fields.
     */
    public static JSONObject objectToJsonObject(Object obj, boolean initEmptyProperty) {
        if (obj == null) {
            return null;
        }
        JSONObject jObject = new JSONObject();
        try {
            // getFields returns only public fields, inherited ones included; non-public fields
            // never reach the JSON.
            Field[] fields = obj.getClass().getFields();
            for (Field field : fields) {
                Object value = field.get(obj);
                String key = field.getName();
                Class fieldClass = field.getType();
                // The checks below use the declared field type, not the runtime value, so a field
                // declared as Object that holds a String is skipped, as is any type outside these
                // lists.
                if (value != null) {
                    if (String.class.isAssignableFrom(fieldClass) ||
                            UUID.class.isAssignableFrom(fieldClass) ||
                            int.class.isAssignableFrom(fieldClass) ||
                            Integer.class.isAssignableFrom(fieldClass) ||
                            boolean.class.isAssignableFrom(fieldClass) ||
                            Boolean.class.isAssignableFrom(fieldClass) ||
                            Date.class.isAssignableFrom(fieldClass) ||
                            long.class.isAssignableFrom(fieldClass) ||
                            Long.class.isAssignableFrom(fieldClass) ||
                            float.class.isAssignableFrom(fieldClass) ||
                            Float.class.isAssignableFrom(fieldClass) ||
                            double.class.isAssignableFrom(fieldClass) ||
                            Double.class.isAssignableFrom(fieldClass)) {
                        // A date goes out as its milliseconds, the number JsonMapper reads back.
                        jObject.put(field.getName(), value instanceof Date ? ((Date) value).getTime() : value);
                    } else if (List.class.isAssignableFrom(fieldClass)) {
                        jObject.put(key, listToJsonArray((List) value, initEmptyProperty));
                    } else if (Map.class.isAssignableFrom(fieldClass)) {
                        jObject.put(key, mapToJsonArray((Map<Object, Object>) value, initEmptyProperty));
                    } else if (CBaseEntity.class.isAssignableFrom(fieldClass)) {
                        jObject.put(key, objectToJsonObject(value, initEmptyProperty));
                    }
                } else if (initEmptyProperty) {
                    jObject.put(key, "");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jObject;
    }
}
