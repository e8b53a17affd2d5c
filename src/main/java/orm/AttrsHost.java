package orm;

import java.util.List;

import bind.obj.BindAttrs;
import data.ValidRule;
import obj.CustomAttrs;

/**
 * The roles a view can take in the library: it carries bind attributes, design-size attributes, a
 * mapping value for forms, and validation rules.
 */
public interface AttrsHost {
    /**
     * Lets code store and read a view's BindAttrs through this type alone, whatever the view class
     * is.
     */
    interface BindAttrsHolder {
        BindAttrs getBindAttrs();

        void setBindAttrs(BindAttrs bindAttrs);
    }

    /**
     * The same pair, for design-size attributes.
     */
    interface CustomAttrsHolder {
        CustomAttrs getCustomAttrs();

        void setCustomAttrs(CustomAttrs customAttrs);
    }

    /** A view whose value a form reads and fills. */
    interface MappingValue {
        String getMappingValue();

        void setMappingValue(String value);
    }

    /** A checkable view whose value is the mapping key when it is checked. */
    interface MappingAware extends MappingValue {
        void setMappingKey(String mappingKey);
    }

    /** A form value with its own validation rule. */
    interface MappingValueSetter extends MappingValue {
        ValidRule getValid();

        void setValid(ValidRule valid);
    }

    /** A container that collects the validation rules of its form. */
    interface ValidArrAware {
        List<ValidRule> getValidArr();

        void accept(ValidRule rule);
    }
}
