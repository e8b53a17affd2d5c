package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotations read at run time from screens: views to find, click handlers and validation rules.
 */
public interface ViewAnnotation {

    /**
     * A field that receives the view with this id; click also routes its clicks to the screen.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface FindAnnotation {
        int id();

        boolean click() default false;
    }

    /**
     * A method called when one of the views with these ids is clicked.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    @interface ClickAnnotation {
        /**
         * An array, so one method can handle clicks from several views.
         */
        int[] id();
    }

    /**
     * A validation rule for the input view held by a public field (see data.ValidRule). Ids of -1
     * and lengths of -1 mean "not set".
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface ValidAnnotation {
        Type type() default Type.String;

        boolean empty() default true;

        int name() default -1;

        int minViewId() default -1;

        int maxViewId() default -1;

        int equalViewId() default -1;

        String min() default "";

        String max() default "";

        String format() default "";

        int hintId() default -1;

        /**
         * A long, unlike the int ids; -1 means no length bound is set.
         */
        long minLength() default -1;

        long maxLength() default -1;

        String[] regular() default {};

        enum Type {
            /**
             * keyOf matches on value, so each value must stay distinct or only the first match is
             * ever returned.
             */
            String(0), Value(1), Date(2);

            public final int value;

            Type(int value) {
                this.value = value;
            }

            /**
             * The type with this value; String for an unknown one.
             */
            public static Type keyOf(int value) {
                // A linear search over the three constants; keyOf(2) is Date.
                for (Type type : values()) {
                    if (type.value == value) {
                        return type;
                    }
                }
                // An unknown value, a negative one included, gives String rather than null, so
                // keyOf(5) is String and callers need no null check.
                return String;
            }
        }
    }
}
