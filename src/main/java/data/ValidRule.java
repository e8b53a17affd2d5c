/*
 * Builds validation rules for input views and checks a view's value against them. Rules come from
 * XML attributes (fromAttributes), from public fields carrying ValidAnnotation (scanAnnotations),
 * or from the rules held by views in a layout tree (validateChildren). The last two pass each
 * enabled rule to a ValidArrAware visitor. validate reads the rule's own view and runs its checks
 * in a fixed order: emptiness, length, regular expression, equality with another view, then a
 * numeric or date range. It throws ValueValidException at the first failure. Related min, max and
 * equal views are looked up under a parent view on first use and then cached on the rule.
 */
package data;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import annotations.ViewAnnotation.ValidAnnotation;
import annotations.ViewAnnotation.ValidAnnotation.Type;

import orm.AttrsHost.MappingValue;
import orm.AttrsHost.MappingValueSetter;
import orm.AttrsHost.ValidArrAware;

import com.galrolor.clibrary.R;

import com.belmero.java.exception.ValueValidException;

import java.lang.reflect.Field;
import java.util.Date;

import obj.CApplication;

import utils.DateUtil;
import utils.IdCardUtils;
import utils.Logger;
import utils.NumberFormatter;
import utils.TypeConverter;

/**
 * Validation settings for one input view, built from XML attributes or from a field annotation;
 * validate() reads them and throws ValueValidException on the first check that fails.
 */
public class ValidRule {

    /**
     * When false, validate returns at once without any check. XML rules default to false;
     * annotated fields are always switched on.
     */
    public boolean enable = false;
    public Type type = Type.String;
    /**
     * True lets an empty value through the emptiness check; false rejects a null or empty value.
     */
    public boolean empty = true;
    public String name= "";
    /**
     * A non-empty hint replaces every generated message, whichever check fails.
     */
    public String hint = "";
    /**
     * Length bounds count only when greater than zero, so the -1 default means no bound.
     */
    public long minLength = -1;
    public long maxLength = -1;
    /**
     * The value passes if any one pattern accepts it. A null array, or an empty first element,
     * skips the regex check.
     */
    public String[] regular;
    public String format;
    /**
     * Bounds as text. Value rules parse them as doubles. Date rules parse them with format, or
     * treat the literal "now" as the current time; null means no bound.
     */
    public String min;
    public String max;
    public int minViewId;
    public int maxViewId;
    public int equalViewId;
    public int viewId;
    public MappingValue view;
    /**
     * Cached results of the lookups in getMinView, getMaxView and getEqualView. Only a non-null
     * result stays cached.
     */
    private MappingValue minView;
    private MappingValue maxView;
    private MappingValue equalView;

    public ValidRule(){}

    public ValidRule(MappingValue view){
        this.view = view;
    }

    /**
     * 根据配置
     * @param context
     * @param attrs
     */
    public static ValidRule fromAttributes(Context context, AttributeSet attrs, View view) {

        // No rule is built for the layout editor preview, so callers must accept null here.
        if(view.isInEditMode()) {
            return null;
        }

        // The view itself must implement MappingValue, or this cast throws ClassCastException.
        ValidRule rule = new ValidRule((MappingValue) view);

        rule.viewId = view.getId();

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ValidAttrs);

        rule.enable = a.getBoolean(R.styleable.ValidAttrs_valid_enable, false);
        rule.empty = a.getBoolean(R.styleable.ValidAttrs_valid_empty, true);
        rule.type = Type.keyOf(a.getInt(R.styleable.ValidAttrs_valid_type,
                    Type.String.value));

        //name
        int nameId = a.getResourceId(R.styleable.ValidAttrs_valid_name, -1);
        // -1 is the default when the attribute is absent, so the name stays empty.
        if(nameId > -1) {
            rule.name = context.getString(nameId);
        }

        // View.NO_ID marks an absent link; findViewById returns null for it, and the related check
        // is then skipped.
        rule.minViewId = a.getResourceId(R.styleable.ValidAttrs_valid_minViewId, View.NO_ID);
        rule.maxViewId = a.getResourceId(R.styleable.ValidAttrs_valid_maxViewId, View.NO_ID);
        rule.equalViewId = a.getResourceId(R.styleable.ValidAttrs_valid_equalViewId, View.NO_ID);

        // getString gives null for an absent attribute, which later means no bound.
        rule.min = a.getString(R.styleable.ValidAttrs_valid_min);
        rule.max = a.getString(R.styleable.ValidAttrs_valid_max);

        rule.format = a.getString(R.styleable.ValidAttrs_valid_format);

        //hint
        int hintId = a.getResourceId(R.styleable.ValidAttrs_valid_hint, -1);
        if(hintId > -1) {
            rule.hint = context.getString(hintId);
        }

        rule.minLength = a.getInteger(R.styleable.ValidAttrs_valid_minLength, -1);
        rule.maxLength = a.getInteger(R.styleable.ValidAttrs_valid_maxLength, -1);

        int regularId = a.getResourceId(R.styleable.ValidAttrs_valid_regular, -1);
        if(regularId > -1) {
            // XML can supply only one pattern, so it is wrapped in a one-element array.
            rule.regular = new String[]{context.getString(regularId)};
        }
        // Recycling returns the TypedArray to the system; no reads may follow this line.
        a.recycle();
        return rule;
    }

    public static void validate(View view, ValidRule rule) {

        if(!rule.enable) return ;

        String name = rule.name;
        // The value comes from rule.view. The view argument serves only as the root for finding
        // related views.
        String value = rule.view.getMappingValue();

        // With empty left true, an empty value still reaches the length checks. For example,
        // minLength 6 and "" fail the minimum-length check.
        if(!rule.empty && TextUtils.isEmpty(value)) {
            throw new ValueValidException(TextUtils.isEmpty(rule.hint) ?
                    CApplication.appContext.getString(R.string.str_valid_empty, name) : rule.hint);
        }

        /** 判断长度 */
        //长度相等
        if(rule.minLength == rule.maxLength && rule.minLength > 0 && rule.minLength != value.length()) {
            // Equal positive bounds demand an exact length: with minLength = maxLength = 18, a
            // value of 17 or 19 characters fails here.
            throw new ValueValidException(TextUtils.isEmpty(rule.hint) ?
                    CApplication.appContext.getString(R.string.str_valid_length_must, name, rule.minLength+"") : rule.hint);
        //最短
        }else if(rule.minLength > 0 && rule.minLength > value.length()) {
            // Too short. The message names both bounds when a maximum is also set. For example,
            // min 6, max 12 and "abc" gives the between message.
            if(rule.maxLength > 0) {
                throw new ValueValidException(TextUtils.isEmpty(rule.hint) ?
                        CApplication.appContext.getString(R.string.str_valid_length_between, name, rule.minLength + "", rule.maxLength + "") : rule.hint);

            }else {
                throw new ValueValidException(TextUtils.isEmpty(rule.hint) ?
                        CApplication.appContext.getString(R.string.str_valid_length_min, name, rule.minLength + "") : rule.hint);
            }
        //最长
        }else if(rule.maxLength > 0 && rule.maxLength < value.length()) {
            // Too long: the same choice as above between the range message and the max-only
            // message.
            if(rule.minLength > 0) {
                throw new ValueValidException(TextUtils.isEmpty(rule.hint) ?
                        CApplication.appContext.getString(R.string.str_valid_length_between, name, rule.minLength + "", rule.maxLength + "") : rule.hint);

            }else {
                throw new ValueValidException(TextUtils.isEmpty(rule.hint) ?
                        CApplication.appContext.getString(R.string.str_valid_length_max, name, rule.maxLength + "") : rule.hint);
            }
        }


        /** 正则表达式 */
        if(rule.regular != null && !rule.regular[0].equals("")) {

            // Patterns are combined with OR. The loop keeps going after a match, but match can no
            // longer become false.
            boolean match = false;
            for (String regexp : rule.regular) {
                switch (regexp) {
                    // This one pattern text, matched character for character, routes the value to
                    // IdCardUtils.isValidIdCard instead of a regex match. Any change to the string
                    // sends it to the default branch.
                    case "(^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))" +
                                "(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|" +
                                "(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)" +
                                "\\d{2}$)":
                        match = match || IdCardUtils.isValidIdCard(value);
                        break;
                    default:
                        match = match || value.matches(regexp);
                        break;
                }
            }
            if (!match) {
                throw new ValueValidException(TextUtils.isEmpty(rule.hint) ?
                        CApplication.appContext.getString(R.string.str_valid_regular, name) : rule.hint);
            }
        }

        /** 判断相等 */
        MappingValue equalView = rule.getEqualView(view);
        // The other view's value must equal this value exactly, as text.
        if(equalView != null && !equalView.getMappingValue().equals(value)) {
            String equalName = "";
            // The other field's display name comes from that view's own rule when it implements
            // MappingValueSetter; otherwise it is empty in the message.
            if(MappingValueSetter.class.isAssignableFrom(equalView.getClass())) {
                equalName = ((MappingValueSetter)equalView).getValid().name;
            }
            throw new ValueValidException(TextUtils.isEmpty(rule.hint) ?
                        CApplication.appContext.getString(R.string.str_valid_equal, rule.name, equalName) : rule.hint
            );
        }

        /** 判断数值、日期等类型 */
        MappingValue minView = rule.getMinView(view);
        MappingValue maxView = rule.getMaxView(view);
        // Type checks run last, and only after every text check has passed.
        switch (rule.type) {
            case Value:
                // Double.MAX_VALUE means no lower bound here, and -Double.MAX_VALUE no upper bound.
                final double min =
                        TypeConverter.toDouble(minView!=null?minView.getMappingValue(): rule.min, Double.MAX_VALUE);
                final double max =
                        TypeConverter.toDouble(maxView!=null?maxView.getMappingValue(): rule.max, -Double.MAX_VALUE);

                // Both bounds resolve to the same number, so the value must equal it. With min =
                // max = "5", only a value parsed to 5.0 passes. Without bounds, min and max hold
                // opposite sentinels and are never equal.
                if(min == max) {

                    // An unparsable value falls back to -Double.MIN_VALUE, a tiny negative number.
                    // It fails a lower bound of 0 but passes a lower bound of -1.
                    final double compared = TypeConverter.toDouble(value, -Double.MIN_VALUE);
                    if(compared != min) {
                        throw  new ValueValidException(TextUtils.isEmpty(rule.hint) ?
                                    CApplication.appContext.getString(R.string.str_valid_must, name, NumberFormatter.formatUpToTwoDecimals(min)) : rule.hint
                        );
                    }

                }else if(min < Double.MAX_VALUE && TypeConverter.toDouble(value, -Double.MIN_VALUE) < min) {
                    // max still holding its sentinel means only a lower bound exists, so the
                    // min-only message is used.
                    if(max == -Double.MAX_VALUE) {
                        throw  new ValueValidException(TextUtils.isEmpty(rule.hint) ?
                                    CApplication.appContext.getString(R.string.str_valid_min, name, NumberFormatter.formatUpToTwoDecimals(min)) : rule.hint

                        );
                    }else {
                        throw  new ValueValidException(TextUtils.isEmpty(rule.hint) ?
                                CApplication.appContext.getString(R.string.str_valid_between, name, NumberFormatter.formatUpToTwoDecimals(min), NumberFormatter.formatUpToTwoDecimals(max)) : rule.hint
                        );
                    }
                }else if(max > -Double.MAX_VALUE && TypeConverter.toDouble(value, Double.MAX_VALUE) > max) {
                    // On this branch an unparsable value falls back to Double.MAX_VALUE, so it
                    // fails any upper bound that is set.
                    if(min == Double.MAX_VALUE) {
                        throw  new ValueValidException(TextUtils.isEmpty(rule.hint) ?
                                    CApplication.appContext.getString(R.string.str_valid_max, name, NumberFormatter.formatUpToTwoDecimals(max)) : rule.hint

                        );
                    }else {
                        throw  new ValueValidException(TextUtils.isEmpty(rule.hint) ?
                                CApplication.appContext.getString(R.string.str_valid_between, name, NumberFormatter.formatUpToTwoDecimals(min), NumberFormatter.formatUpToTwoDecimals(max)) : rule.hint
                        );
                    }
                }
                break;
            case Date:

                String format = rule.format;

                // A linked view takes priority over the literal bound. "now" is taken at the
                // moment validate runs, not when the rule was built.
                final Date minDate = minView != null ? DateUtil.parseWithPattern(format, minView.getMappingValue()) :
                        rule.min != null && rule.min.equals("now") ? DateUtil.now() :
                                DateUtil.parseWithPattern(format, rule.min);
                final Date maxDate = maxView != null ? DateUtil.parseWithPattern(format, maxView.getMappingValue()) :
                        rule.max != null && rule.max.equals("now") ? DateUtil.now() :
                                DateUtil.parseWithPattern(format, rule.max);

                // The value must parse with the same format as the bounds, or the date message is
                // thrown before any range check.
                final Date compared = DateUtil.parseWithPattern(format, value);
                if(compared == null) {
                    throw  new ValueValidException(TextUtils.isEmpty(rule.hint) ?
                                CApplication.appContext.getString(R.string.str_valid_date, name) : rule.hint
                    );
                }

                // before and after are strict, so a date equal to a bound passes.
                if(minDate != null && compared.before(minDate)) {
                    if(maxDate == null) {
                        throw  new ValueValidException(TextUtils.isEmpty(rule.hint) ?
                                    CApplication.appContext.getString(R.string.str_valid_min, name, DateUtil.formatDate(format, minDate)) : rule.hint

                        );
                    }else {
                        throw  new ValueValidException(TextUtils.isEmpty(rule.hint) ?
                                CApplication.appContext.getString(R.string.str_valid_between, name, DateUtil.formatDate(format, minDate), DateUtil.formatDate(format, maxDate)) : rule.hint

                        );
                    }
                }else if(maxDate != null && compared.after(maxDate)) {
                    if(minDate == null) {
                        throw  new ValueValidException(TextUtils.isEmpty(rule.hint) ?
                                    CApplication.appContext.getString(R.string.str_valid_max, name, DateUtil.formatDate(format, maxDate)) : rule.hint

                        );
                    }else {
                        throw  new ValueValidException(TextUtils.isEmpty(rule.hint) ?
                                CApplication.appContext.getString(R.string.str_valid_between, name, DateUtil.formatDate(format, minDate), DateUtil.formatDate(format, maxDate)) : rule.hint

                        );
                    }
                }
                break;
            // String rules get no checks beyond the shared ones above.
            case String:
                break;
        }
    }

    /**
     * Walks the whole view tree depth first and passes each enabled rule to visitor, skipping gone
     * views. A ViewGroup is only searched, never validated itself, even if it also implements MappingValue.
     */
    public static void validateChildren(ViewGroup group, ValidArrAware visitor) {

        final int childCount = group.getChildCount();
        Class clazz;
        for (int i = 0; i < childCount; i++) {

            View view = group.getChildAt(i);
            clazz = view.getClass();
            // Only GONE views are skipped; INVISIBLE views are still validated.
            if(view.getVisibility() == View.GONE) continue;
            if(ViewGroup.class.isAssignableFrom(clazz)) {
                validateChildren((ViewGroup) view, visitor);
            }else if(MappingValue.class.isAssignableFrom(clazz) && MappingValueSetter.class.isAssignableFrom(clazz)) {

                // Leaf views must implement both MappingValue and MappingValueSetter. getValid
                // supplies the rule the view holds, and disabled rules are not passed on.
                MappingValueSetter mappingValueSetter = (MappingValueSetter) view;
                if(mappingValueSetter.getValid().enable) {
                    visitor.accept(mappingValueSetter.getValid());
                }
            }
        }
    }

    /**
     * Goes through the public fields of object, inherited ones included. For each field with
     * ValidAnnotation whose value implements MappingValueSetter, it builds an enabled rule from
     * the annotation's elements and hands it to visitor. A failure on one field is logged, and the
     * loop moves on to the next field.
     */
    public static void scanAnnotations(Object object, ValidArrAware visitor) {

        //把所有字段找出来
        Field [] fields = object.getClass().getFields();

        Class clazz;
        Class [] parameterTypes = new Class[0];
        Object [] initArgs = new Object[0];

        for(Field field : fields) {
            try {
                // Lets field.get read the value regardless of access checks on the field or its
                // class.
                field.setAccessible(true);
                Object fieldObject = field.get(object);

                // A null field value makes getClass throw; the catch below logs it and moves to
                // the next field.
                if(field.isAnnotationPresent(ValidAnnotation.class) && MappingValueSetter.class.isAssignableFrom(fieldObject.getClass())) {

                    ValidAnnotation  validAnnotation = field.getAnnotation(ValidAnnotation.class);
                    // Annotation elements are read by calling the annotation instance's methods by
                    // name, with no arguments, so element names must match these strings.
                    clazz = validAnnotation.getClass();

                    // The field value is cast to MappingValue here and to View on the next line,
                    // so it must be both.
                    ValidRule rule = new ValidRule((MappingValue)fieldObject);
                    rule.viewId = ((View)fieldObject).getId();
                    rule.type = (Type) clazz.getDeclaredMethod("type", parameterTypes).invoke(validAnnotation, initArgs);
                    rule.empty = (Boolean) clazz.getDeclaredMethod("empty", parameterTypes).invoke(validAnnotation, initArgs);

                    //name
                    int nameId = (int) clazz.getDeclaredMethod("name", parameterTypes).invoke(validAnnotation, initArgs);
                    // -1 marks no string resource, and the name then stays empty. The same applies
                    // to hintId below.
                    if(nameId > -1) {
                        rule.name = CApplication.appContext.getString(nameId);
                    }

                    rule.minViewId = (int) clazz.getDeclaredMethod("minViewId", parameterTypes).invoke(validAnnotation, initArgs);
                    rule.maxViewId = (int) clazz.getDeclaredMethod("maxViewId", parameterTypes).invoke(validAnnotation, initArgs);
                    rule.equalViewId = (int) clazz.getDeclaredMethod("equalViewId", parameterTypes).invoke(validAnnotation, initArgs);

                    rule.min = (String) clazz.getDeclaredMethod("min", parameterTypes).invoke(validAnnotation, initArgs);
                    rule.max = (String) clazz.getDeclaredMethod("max", parameterTypes).invoke(validAnnotation, initArgs);

                    rule.format = (String) clazz.getDeclaredMethod("format", parameterTypes).invoke(validAnnotation, initArgs);

                    //hint
                    int hintId = (int) clazz.getDeclaredMethod("hintId", parameterTypes).invoke(validAnnotation, initArgs);
                    if(hintId > -1) {
                        rule.hint = CApplication.appContext.getString(hintId);
                    }

                    rule.minLength = (long) clazz.getDeclaredMethod("minLength", parameterTypes).invoke(validAnnotation, initArgs);
                    rule.maxLength = (long) clazz.getDeclaredMethod("maxLength", parameterTypes).invoke(validAnnotation, initArgs);
                    rule.regular = (String[]) clazz.getDeclaredMethod("regular", parameterTypes).invoke(validAnnotation, initArgs);

                    // Annotated fields are always enabled, unlike XML rules, whose valid_enable
                    // defaults to false.
                    rule.enable = true;

                    visitor.accept(rule);
                }
            } catch (Exception e) {
                // Any reflection or cast failure skips only the current field, and no rule is
                // produced for it.
                Logger.logException(ValidRule.class, e);
            }
        }

    }

    /**
     * Looks up minViewId under parent on first use and caches a non-null result. The found view
     * must implement MappingValue or the cast throws. NO_ID yields null, so no linked bound
     * applies.
     */
    public MappingValue getMinView(View parent) {

        if (this.minView != null) return this.minView;
        this.minView = (MappingValue) parent.findViewById(minViewId);
        return this.minView;
    }

    /**
     * Same lazy lookup and caching as getMinView, using maxViewId.
     */
    public MappingValue getMaxView(View parent) {
        if (this.maxView != null) return this.maxView;
        this.maxView = (MappingValue) parent.findViewById(maxViewId);
        return this.maxView;
    }

    /**
     * Same lazy lookup and caching, using equalViewId. A null result skips the equality check in
     * validate.
     */
    public MappingValue getEqualView(View parent) {

        if (this.equalView != null) return this.equalView;
        this.equalView = (MappingValue) parent.findViewById(equalViewId);
        return this.equalView;
    }

}
