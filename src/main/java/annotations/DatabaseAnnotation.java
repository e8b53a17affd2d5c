package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库注解
 */
public class DatabaseAnnotation {

    /**
     * Marks a public field as a column of its class's table. type is the SQL type; when maxLength
     * is above 0, its "%s" are filled with maxLength and point (see SqlTypes). defValue becomes the
     * column's DEFAULT.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface IDatabaseAnnotation {
        /**
         * This has no default, so every use of the annotation must name an SQL type.
         */
        String type();

        int maxLength() default 0;

        int point() default 0;

        String defValue() default "";
    }
}
