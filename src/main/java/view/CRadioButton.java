/*
 * Radio button in the same attribute and binding scheme. Its mapped value is its checked state as
 * "true" or "false". It also carries a separate mapping key, which CRadioGroup matches when it
 * selects a child by key and reads when the selection changes.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import bind.obj.BindAttrs;

import obj.CustomAttrs;

import orm.AttrsHost;

import utils.TypeConverter;

public class CRadioButton extends RadioButton implements AttrsHost.BindAttrsHolder, AttrsHost.CustomAttrsHolder, AttrsHost.MappingAware
{
    {
        // attrsPending has no initializer of its own, so the true set here stays until onMeasure()
        // replaces it with the result of ViewAttrsHelper.applyIfNeeded().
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
     * 字符串映射值
     */
    private String mappingKey;
    /**
     * 自定义属性是否尚待应用
     */
    private boolean attrsPending;

    public CRadioButton(Context context)
    {
        super(context);
        ViewAttrsHelper.setup(context, null, this);
    }

    public CRadioButton(Context context, AttributeSet attrs)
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

    public String getMappingKey()
    {
        return mappingKey;
    }

    @Override
    public String getMappingValue()
    {
        // Example: a checked button gives "true", an unchecked one "false".
        return "" + this.isChecked();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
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

    /**
     * 设置该标签绑定的key
     */
    @Override
    public void setMappingKey(String key)
    {
        this.mappingKey = key;
    }

    /**
     * 父容器调用
     */
    @Override
    public void setMappingValue(String mappingValue)
    {
        // The string goes through TypeConverter.toBoolean() with false as the fallback argument,
        // and the result sets the checked state.
        setChecked(TypeConverter.toBoolean(mappingValue, false));
    }
}
