/*
 * A CheckBox that holds binding and custom attributes like the other views here, and also takes
 * part in key/value mapping through AttrsHost.MappingAware. Its mapping value is its checked
 * state, read as a string from isChecked and written back through TypeConverter.toBoolean. The
 * mapping key is only stored and handed back; nothing else in this class reads it.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import bind.obj.BindAttrs;

import orm.AttrsHost;

import obj.CustomAttrs;

import utils.TypeConverter;

@SuppressWarnings("unused")
public class CCheckbox extends CheckBox implements AttrsHost.BindAttrsHolder,AttrsHost.CustomAttrsHolder ,AttrsHost.MappingAware{
    private BindAttrs bindAttrs;
    private CustomAttrs customAttrs;

    private boolean attrsPending=true;

    /**
     * Null until setMappingKey is called, then returned exactly as given.
     */
    private String mappingKey;

    public CCheckbox(Context context) {
        super(context);
        ViewAttrsHelper.setup(context,null,this);
    }

    public CCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewAttrsHelper.setup(context, attrs, this);
    }

    @Override
    public BindAttrs getBindAttrs() {
        return bindAttrs;
    }

    @Override
    public CustomAttrs getCustomAttrs() {
        return customAttrs;
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The flag is fed back into itself, so once applyIfNeeded returns false, later passes hand
        // false in.
        attrsPending= ViewAttrsHelper.applyIfNeeded(customAttrs,attrsPending);
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs=bindAttrs;
    }

    @Override
    public void setCustomAttrs(CustomAttrs customAttrs) {
        this.customAttrs=customAttrs;
        // applyAttrs runs every time the attributes are replaced, and a null argument throws.
        this.customAttrs.applyAttrs();
    }

    public String getMappingKey() {
        return mappingKey;
    }

    @Override
    public String getMappingValue() {
        // Concatenating with an empty string turns the boolean into the text "true" or "false".
        return isChecked()+"";
    }

    @Override
    public void setMappingKey(String key) {
        mappingKey=key;
    }

    @Override
    public void setMappingValue(String value) {
        // false is passed as the second argument to toBoolean; setChecked notifies any registered
        // OnCheckedChangeListener when the state actually changes.
        setChecked(TypeConverter.toBoolean(value, false));
    }
}
