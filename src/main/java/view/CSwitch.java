/*
 * Switch that carries bind and custom attributes and exposes its checked state as a string mapping
 * value. The constructors pass the XML attributes to ViewAttrsHelper.setup, and each measure runs
 * the pending flag through applyIfNeeded.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import bind.obj.BindAttrs;

import orm.AttrsHost;

import obj.CustomAttrs;

import utils.TypeConverter;

/**
 * switch控件
 */
public class CSwitch extends Switch implements AttrsHost.BindAttrsHolder, AttrsHost.CustomAttrsHolder, AttrsHost.MappingValue {

    private BindAttrs bindAttrs;
    private CustomAttrs customAttrs;
    private boolean attrsPending = true;

    public CSwitch(Context context) {
        super(context);
        ViewAttrsHelper.setup(context, null, this);
    }

    public CSwitch(Context context, AttributeSet attrs) {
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
    public String getMappingValue() {
        // Gives "true" or "false" from the checked state, the form that setMappingValue reads
        // back.
        return isChecked() + "";
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        attrsPending = ViewAttrsHelper.applyIfNeeded(this.customAttrs, attrsPending);
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public void setCustomAttrs(CustomAttrs customAttrs) {
        this.customAttrs = customAttrs;
        this.customAttrs.applyAttrs();
    }

    @Override
    public void setMappingValue(String mappingValue) {
        // Text that TypeConverter cannot read as a boolean leaves the switch unchecked, because
        // false is the fallback.
        this.setChecked(TypeConverter.toBoolean(mappingValue, false));
    }


}
