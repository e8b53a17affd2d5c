/*
 * Radio group that records the text of the checked button whenever the selection changes, together
 * with its mapping key when that button is a CRadioButton. It can also select a child by text or
 * by key. It installs its own change listener on the RadioGroup superclass and keeps any listener
 * given to setOnCheckedChangeListener() in a field, calling it after its own bookkeeping. Clearing
 * the selection leaves both recorded values as they were.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import bind.obj.BindAttrs;

import obj.CustomAttrs;

import orm.AttrsHost;

public class CRadioGroup extends RadioGroup implements AttrsHost.BindAttrsHolder, AttrsHost.CustomAttrsHolder, AttrsHost.MappingAware
{
    {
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
     * 保存自定义的事件监听
     */
    private OnCheckedChangeListener checkedChangeListener;
    /**
     * 当前选择项绑定的key
     */
    private String mappingKey;
    /**
     * 获取当前选择项的标签对应文字
     */
    private String mappingValue;
    /**
     * 自定义属性是否尚待应用
     */
    private boolean attrsPending;

    public CRadioGroup(Context context)
    {
        super(context);
        initAttributes(context, null);
    }

    public CRadioGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs)
    {
        ViewAttrsHelper.setup(context, attrs, this);
        // The superclass setter is called directly because this class overrides
        // setOnCheckedChangeListener() to only store the listener.
        super.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // When the selection is cleared the id is View.NO_ID, and findViewById() returns
                // null for it.
                RadioButton rbt = group.findViewById(group.getCheckedRadioButtonId());
                //清除选择时无选中项
                if (rbt != null)
                {
                    mappingValue = rbt.getText().toString();
                    if (CRadioButton.class.isAssignableFrom(rbt.getClass()))
                    {
                        // A plain RadioButton leaves mappingKey unchanged, so it keeps the key of
                        // an earlier CRadioButton selection.
                        mappingKey = ((CRadioButton) rbt).getMappingKey();
                    }
                }
                if (checkedChangeListener != null)
                {
                    // The user's listener runs after mappingValue and mappingKey are updated, so
                    // it can read them.
                    checkedChangeListener.onCheckedChanged(group, checkedId);
                }
            }
        });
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
        return this.mappingValue;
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
        this.customAttrs.applyAttrs();
    }

    @Override
    public void setMappingKey(String mappingKey)
    {
        // Every child must be a RadioButton, or the cast throws ClassCastException. A null key, or
        // one that matches no CRadioButton, unchecks every CRadioButton. Checking a child makes
        // RadioGroup report the change, which updates mappingValue and mappingKey through the
        // internal listener.
        int radioCount = getChildCount();
        for (int i = 0; i < radioCount; i++)
        {
            RadioButton rbt = (RadioButton) getChildAt(i);
            //只针对可设置key的CRadioButton
            if (CRadioButton.class.isAssignableFrom(rbt.getClass()))
            {
                // A CRadioButton whose key was never set is unchecked; plain RadioButtons are left
                // unchanged.
                if (mappingKey != null && mappingKey.equals(((CRadioButton) rbt).getMappingKey()))
                {
                    rbt.setChecked(true);
                } else
                {
                    rbt.setChecked(false);
                }
            }
        }
    }

    @Override
    public void setMappingValue(String mappingValue)
    {
        int radioCount = getChildCount();
        for (int i = 0; i < radioCount; i++)
        {
            RadioButton rbt = (RadioButton) getChildAt(i);
            // Each child's text is compared with the value, and every child, including a plain
            // RadioButton, is checked or unchecked by that result. A null value matches no child
            // and unchecks all of them.
            if (rbt.getText().equals(mappingValue))
            {
                rbt.setChecked(true);
            } else
            {
                rbt.setChecked(false);
            }
        }
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
    {
        // The listener is stored instead of being passed to RadioGroup, so the internal listener
        // from initAttributes() stays installed. Passing null clears the stored listener.
        checkedChangeListener = listener;
    }
}
