package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import bind.obj.BindAttrs;
import data.ValidRule;
import obj.CustomAttrs;
import orm.AttrsHost;

/**
 * Gives a library view its attributes when it is built, and applies its design sizes once it is
 * first measured.
 */
public class ViewAttrsHelper {

    /**
     * Reads the XML attributes (attrs may be null) into the roles the view takes: custom
     * attributes, bind attributes and, for an input with its own rule, the validation rule.
     */
    public static void setup(Context context, AttributeSet attrs, View view) {
        // The three checks are independent, so a view taking several roles gets each of them.
        if (view instanceof AttrsHost.CustomAttrsHolder) {
            // create() hands the attributes to the view through setCustomAttrs
            CustomAttrs.create(context, attrs, (AttrsHost.CustomAttrsHolder) view);
        }
        if (view instanceof AttrsHost.BindAttrsHolder) {
            ((AttrsHost.BindAttrsHolder) view).setBindAttrs(BindAttrs.parseAttributes(context, attrs, view));
        }
        if (view instanceof AttrsHost.MappingValueSetter) {
            ((AttrsHost.MappingValueSetter) view).setValid(ValidRule.fromAttributes(context, attrs, view));
        }
    }

    /**
     * Called after each measure with the view's pending flag: the first time, applies the custom
     * attributes (the view now has its size and layout params) and returns false; afterwards
     * returns the flag unchanged.
     */
    public static boolean applyIfNeeded(CustomAttrs customAttrs, boolean pending) {
        // If the custom attributes are still null, the flag stays true and a later measure applies
        // them once they are set.
        if (pending && customAttrs != null) {
            customAttrs.applyAttrs();
            // False ends the work: later calls return false without applying again.
            return false;
        }
        return pending;
    }
}
