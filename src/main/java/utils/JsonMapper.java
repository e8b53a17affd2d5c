/*
 * Maps JSON onto objects by reflection over public fields: instantiateFromJson builds an instance
 * through the no-argument constructor and fills lowercase-named fields from same-named keys,
 * recursing through listFromJsonArray, mapFromJson and fromJson for list, map and entity fields.
 * The construct methods instead hand each JSONObject to a type's own JSONObject constructor.
 * Failures mostly become null objects, shortened lists or unset fields rather than exceptions.
 * copyFields merges one object's non-null public fields into another.
 */
package utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import obj.CArrayList;
import obj.CBaseEntity;
import obj.CHashMap;

import com.belmero.java.api.Keyed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapper {

    public static Object copyFields(Object orig, Object clone) {
        return copyFields(orig, clone, true);
    }

    // Copies the non-null public fields of clone into orig. With newInstance set, a copy of orig
    // is made first and returned if copying fails.
    private static Object copyFields(Object orig, Object clone, boolean newInstance) {
        Object retObj = null;
        try {
            if(newInstance) {
                // If orig's class lacks an accessible no-argument constructor this throws while
                // retObj is still null, so the public overload returns null.
                Class cls = Class.forName(orig.getClass().getName());
                retObj = cls.newInstance();
                retObj = copyFields(retObj, orig, false);
                // A failed snapshot returns orig with nothing merged.
                if(retObj == null) {
                    return orig;
                }
            }
            for (Field field : orig.getClass().getFields()) {
                field.setAccessible(true);
                String name = field.getName();
                // clone must expose a public field for each of orig's field names; otherwise
                // getField throws mid-loop, fields already set stay set, and the snapshot is
                // returned.
                Object compObj = clone.getClass().getField(name).get(clone);
                if(compObj != null) {
                    field.set(orig, compObj);
                }
            }
            return orig;
        } catch (Exception e) {
            Logger.logMessages(JsonMapper.class, e.getMessage());
            if(newInstance) {
                return retObj;
            } else {
                return null;
            }
        }
    }

    /**
     * Returns null if the class cannot be loaded or instantiated; keys absent from the JSON leave
     * field defaults in place.
     */
    public static Object instantiateFromJson(String className, JSONObject jsonObject) {
        try {
            Class cls = Class.forName(className);
            Object obj = cls.newInstance();
            for (Field field : obj.getClass().getFields()) {
                field.setAccessible(true);
                String name = field.getName();
                // Fields whose names start with a character that is not lowercase are skipped.
                if(Character.isLowerCase(name.toCharArray()[0])) {
                    if (jsonObject.has(name)) {
                        Class typ = field.getType();
                        // Lowercasing the simple name lets boxed types share cases with
                        // primitives: Integer becomes "integer", and Boolean shares "boolean" with
                        // boolean.
                        switch (typ.getSimpleName().toLowerCase()) {
                            case "byte":
                                // A non-numeric byte throws out of the switch, so the whole object
                                // comes back null.
                                field.set(obj, Byte.parseByte(jsonObject.optString(name)));
                                break;
                            case "int":
                            case "integer":
                                // optInt, optLong, optBoolean and optDouble fall back to 0, false
                                // or NaN when the value cannot be coerced.
                                field.set(obj, jsonObject.optInt(name));
                                break;
                            case "long":
                                field.set(obj, jsonObject.optLong(name));
                                break;
                            case "string":
                                field.set(obj, jsonObject.optString(name));
                                break;
                            case "boolean":
                                field.set(obj, jsonObject.optBoolean(name));
                                break;
                            case "float":
                                field.set(obj, TypeConverter.toFloat(jsonObject.getString(name)));
                                break;
                            case "double":
                                field.set(obj, jsonObject.optDouble(name));
                                break;
                            case "uuid":
                                // A null, empty or malformed id leaves only this field unset.
                                try {
                                    field.set(obj, UUID.fromString(jsonObject.optString(name)));
                                } catch (IllegalArgumentException ignored) {
                                }
                                break;
                            case "date":
                                field.set(obj, DateUtil.fromUnixTime(jsonObject.optLong(name)));
                                break;
                            case "jsonarray":
                                field.set(obj, jsonObject.optJSONArray(name));
                                break;
                            default:
                                try {
                                    // Everything under default runs only for non-null values, and
                                    // any failure here leaves just this field unset; types that
                                    // are neither List, Map nor CBaseEntity stay unset too.
                                    if (!jsonObject.isNull(name)) {
                                        if (List.class.isAssignableFrom(typ)) {
                                            // The element class comes from the generic type text:
                                            // "java.util.List<pkg.Item>" splits to "pkg.Item>" and
                                            // loses its last character; nested generics fail
                                            // Class.forName and leave the field unset.
                                            String[] str = field.getGenericType().toString().split("<");
                                            String listCls = str[1].substring(0, str[1].length() - 1);
                                            Class listType = Class.forName(listCls);
                                            if (String.class.isAssignableFrom(listType)) {
                                                List<String> ls = new ArrayList<>();
                                                for (int i = 0; i < jsonObject.getJSONArray(name).length(); i++) {
                                                    ls.add((String) jsonObject.getJSONArray(name).get(i));
                                                }
                                                field.set(obj, ls);
                                            } else {
                                                field.set(obj, listFromJsonArray(jsonObject.getJSONArray(name), listType));
                                            }
                                        } else if (Map.class.isAssignableFrom(typ)) {
                                            // value type is taken from the generic signature, e.g. Map<K, pkg.Type>
                                            String[] str = field.getGenericType().toString().split(",");
                                            // The JSON value must be an array, not an object; its
                                            // items are keyed by mapFromJson.
                                            String mapCls = str[1].trim();
                                            mapCls = mapCls.substring(0, mapCls.length() - 1);
                                            Class mapType = Class.forName(mapCls);
                                            field.set(obj, mapFromJson(jsonObject.getJSONArray(name), mapType));
                                        } else if (CBaseEntity.class.isAssignableFrom(typ)) {
                                            field.set(obj, JsonMapper.fromJson(jsonObject.getJSONObject(name), field.getType()));
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                        }
                    }
                }
            }
            return obj;
        } catch (Exception ex) {
            Logger.logException(JsonMapper.class, ex);
            return null;
        }
    }


    public static <T> T fromJson(JSONObject jsonObject, Class<T> as) {
        // Unchecked cast of the reflective result; null when mapping failed.
        return (T)instantiateFromJson(as.getName(), jsonObject);
    }

    public static <T> CArrayList<T> listFromJsonString(String json, Class<T> as) {
        return loadList(null, as, json);
    }

    /**
     * A non-null list is returned as is without parsing json; malformed json gives an empty list.
     */
    public static <T> CArrayList<T> loadList(CArrayList<T> list, Class<T> as, String json) {
        if(list != null) {
            return list;
        }
        list = new CArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            list = JsonMapper.listFromJsonArray(jsonArray, as);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Stops at the first element that is not a JSON object, keeping those before it; elements that
     * fail mapping enter as null because fromJson returns null rather than throwing.
     */
    public static <T> CArrayList<T> listFromJsonArray(JSONArray jsonArray, Class<T> as) {
        CArrayList<T> list = new CArrayList<>();
        try {
            int length = jsonArray.length();
            for(int i = 0; i < length; i ++) {
                T obj = fromJson(jsonArray.getJSONObject(i), as);
                list.add(obj);
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    /**
     * setAccessible lets a private JSONObject constructor be used; null if none exists or it
     * throws.
     */
    public static <T> T constructFromJson(JSONObject jsonObject, Class<T> as) {
        try {
            Constructor<T> cons = as.getDeclaredConstructor(JSONObject.class);
            cons.setAccessible(true);
            return cons.newInstance(jsonObject);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Null for a null class; otherwise elements that are not objects reach the constructor as
     * null, and the first exception ends the list early.
     */
    public static <T> CArrayList<T> constructListFromJson(JSONArray jsonArray, Class<T> as) {
        if(as == null)
            return null;
        CArrayList<T> list = new CArrayList<T>();
        try {
            Constructor<T> cons = as.getDeclaredConstructor(JSONObject.class);
            cons.setAccessible(true);
            int length = jsonArray.length();
            for(int i = 0; i < length; i ++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                list.add(cons.newInstance(jsonObject));
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    /**
     * Builds a map keyed by each item's getKey(); types that are not Keyed yield an empty map. An
     * item that fails to map comes back null, so the getKey call throws and the loop stops,
     * keeping earlier entries.
     */
    public static <T> CHashMap<String, T> mapFromJson(JSONArray jsonArray, Class<T> as) {
        int size = jsonArray.length();
        CHashMap<String, T> map = new CHashMap<>(size);
        if(!Keyed.class.isAssignableFrom(as)) {
            return map;
        }
        for(int i = 0; i < size; i++) {
            try {
                T item = fromJson(jsonArray.getJSONObject(i), as);
                map.put(((Keyed) item).getKey(), item);
            } catch (Exception ex) {
                ex.printStackTrace();
                break;
            }
        }
        return map;
    }
}
