/*
 * Captures the class of T from the generic superclass, so it must be created as an anonymous
 * subclass such as new TypeToken<Foo>(){}.
 */
package obj;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
    Class entityClass;

    public TypeToken() {
        Type type = getClass().getGenericSuperclass();
        // A plain new TypeToken<Foo>() has Object as its superclass, not a ParameterizedType, so
        // entityClass stays null; a parameterized argument such as List<Foo> fails the cast to
        // Class.
        if (type instanceof ParameterizedType) {
            ParameterizedType paramType = (ParameterizedType) type;
            entityClass = (Class) paramType.getActualTypeArguments()[0];
        }
    }

    public Class getEntityClass() {
        return entityClass;
    }
}
