/*
 * Sets a field declared directly on clz by reflection, bypassing access checks; any failure is
 * printed to standard output and swallowed.
 */
package com.belmero.java.util;

import java.lang.reflect.Field;

public class FieldSetter {
    public static void setField(Class<?> clz, Object obj, String fieldName, Object objVal) {
        try {
            Field field = clz.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(obj, objVal);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }
}
