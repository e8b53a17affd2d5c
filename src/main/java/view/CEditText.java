/*
 * EditText that keeps bind and custom attributes and a ValidRule for the AttrsHost interfaces;
 * setup and measure follow the same ViewAttrsHelper steps as CButton, and its mapping value reads
 * and writes the text.
 */
package view;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

import bind.obj.BindAttrs;

import data.ValidRule;

import orm.AttrsHost;

import obj.CustomAttrs;

/**
 * EditText carrying bind and custom attributes and its validation rule; its mapping value is its
 * text.
 */
public class CEditText extends EditText implements AttrsHost.BindAttrsHolder, AttrsHost.CustomAttrsHolder, AttrsHost.MappingValueSetter {

    private BindAttrs bindAttrs;
    private CustomAttrs customAttrs;
    private ValidRule validator;
    /**
     * Starts true and is replaced by applyIfNeeded's result on every measure pass.
     */
    private boolean attrsPending = true;

    public CEditText(Context context) {
        super(context);
        ViewAttrsHelper.setup(context, null, this);
    }

    public CEditText(Context context, AttributeSet attrs) {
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
        // Reads the current text on each call, so a value set with setMappingValue comes back
        // unchanged until the user edits it.
        return getText().toString();
    }

    @Override
    public ValidRule getValid() {
        return validator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        attrsPending = ViewAttrsHelper.applyIfNeeded(customAttrs, attrsPending);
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
    public void setMappingValue(String value) {
        setText(value);
    }

    /**
     * Shows the password in clear text or hides it again, keeping the cursor at the end.
     */
    public void setPassWordVisible(boolean visible) {
        setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        // length() is the current text length, so the cursor lands after the last character; with
        // "abc" it goes to 3.
        setSelection(length());
    }

    @Override
    public void setValid(ValidRule validator) {
        // Null until set; getValid returns whatever was last given.
        this.validator = validator;
    }
}
