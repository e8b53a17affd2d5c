package utils;

import annotations.Annotation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Field order follows getDeclaredFields or getFields, which Java does not specify.
 */
public class ReflectUtils {

    /**
     * Finds the fields of target that carry annotationClass.
     *
     * @param declaredOnly true: the fields target declares itself, of any access; false: its public
     *                     fields, inherited ones included
     * @return field name -> Annotation of that field's annotation values (member name -> value)
     */
    public static Annotation findAnnotations(Class<? extends java.lang.annotation.Annotation> annotationClass,
                                             Class<?> target, boolean declaredOnly) {
        Annotation result = new Annotation();
        for (Field field : declaredOnly ? target.getDeclaredFields() : target.getFields()) {
            java.lang.annotation.Annotation annotation = field.getAnnotation(annotationClass);
            if (annotation == null) continue;
            Annotation values = new Annotation();
            // Each declared method of an annotation type is one of its members, so invoking it
            // reads that member's value, default values included.
            for (Method method : annotationClass.getDeclaredMethods()) {
                try {
                    values.put(method.getName(), method.invoke(annotation));
                } catch (ReflectiveOperationException e) {
                    // Wrapped as unchecked so callers need not handle reflection exceptions.
                    throw new IllegalStateException(e);
                }
            }
            result.put(field.getName(), values);
        }
        return result;
    }
}
