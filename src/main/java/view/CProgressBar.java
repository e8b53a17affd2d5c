/*
 * Progress bar that takes part in the AttrsHost attribute and binding scheme. Both constructors
 * call ViewAttrsHelper.setup(). setCustomAttrs() applies custom attributes at once, and
 * onMeasure() hands them with attrsPending to ViewAttrsHelper.applyIfNeeded(). The mapped value is
 * the progress as text.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import bind.obj.BindAttrs;

import data.ValidRule;

import obj.CustomAttrs;

import orm.AttrsHost;

/**
 * 扩展{@code android.widget.ProgressBar}
 */
public class CProgressBar extends ProgressBar implements AttrsHost.BindAttrsHolder, AttrsHost.CustomAttrsHolder, AttrsHost.MappingValueSetter
{
    {
        // Instance initializer: attrsPending starts true, and onMeasure() then updates it through
        // ViewAttrsHelper.
        attrsPending = true;
    }

    /**
     * 自定义属性
     */
    private CustomAttrs customAttrs;
    /**
     * 数据绑定属性
     */
    private BindAttrs bindAttrs;
    /**
     * 自定义属性是否尚待应用
     */
    private boolean attrsPending;
    /**
     * 校验规则
     */
    private ValidRule validator;

    public CProgressBar(Context context)
    {
        super(context);
        ViewAttrsHelper.setup(context, null, this);
    }

    public CProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        ViewAttrsHelper.setup(context, attrs, this);
    }

    @Override
    public BindAttrs getBindAttrs()
    {
        return bindAttrs;
    }

    @Override
    public CustomAttrs getCustomAttrs()
    {
        return customAttrs;
    }

    @Override
    public String getMappingValue()
    {
        // Example: progress 42 gives "42".
        return "" + getProgress();
    }

    @Override
    public ValidRule getValid()
    {
        return validator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The custom attributes are applied on the first measure pass.
        this.attrsPending = ViewAttrsHelper.applyIfNeeded(customAttrs, attrsPending);
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs)
    {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public void setCustomAttrs(CustomAttrs customAttrs)
    {
        this.customAttrs = customAttrs;
        // applyAttrs() runs at once, so a null argument throws here.
        this.customAttrs.applyAttrs();
    }

    @Override
    public void setMappingValue(String value)
    {
        // The value is parsed as a float and truncated toward zero, so "37.9" sets 37. Non-numeric
        // text throws NumberFormatException, and null throws NullPointerException.
        setProgress((int) Float.parseFloat(value));
    }

    @Override
    public void setValid(ValidRule validator)
    {
        this.validator = validator;
    }
}
