/*
 * Frame layout that keeps bind and custom attributes, collects the ValidRules handed to accept
 * into one list, and creates a LayoutBinder for itself on first request; setup and measure go
 * through ViewAttrsHelper like CButton.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import bind.binder.LayoutBinder;
import bind.obj.BindAttrs;

import orm.AttrsHost;

import data.ValidRule;

import java.util.ArrayList;
import java.util.List;

import obj.CustomAttrs;

/**
 * Frame layout that carries bind and custom attributes and collects validation rules.
 */
public class CFrameLayout extends FrameLayout implements AttrsHost.BindAttrsHolder, AttrsHost.CustomAttrsHolder, AttrsHost.ValidArrAware {
	private CustomAttrs customAttrs;
	private BindAttrs bindAttrs;
	/**
	 * 15 is only an initial capacity; accept appends without checking duplicates, and getValidArr
	 * returns this same list.
	 */
	public List<ValidRule> validArr = new ArrayList<>(15);
	private boolean attrsPending = true;
	private LayoutBinder layoutBinder;

	public CFrameLayout(Context context) {
		super(context);
		ViewAttrsHelper.setup(context, null, this);
	}

	public CFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewAttrsHelper.setup(context, attrs, this);
	}

	@Override
	public void accept(ValidRule rule) {
		validArr.add(rule);
	}

	@Override
	public BindAttrs getBindAttrs() {
		return bindAttrs;
	}

	@Override
	public CustomAttrs getCustomAttrs() {
		return customAttrs;
	}

	public LayoutBinder getLayoutBinder() {
		if (layoutBinder == null) {
			// Made on the first call and reused afterwards.
			layoutBinder = new LayoutBinder<>(this);
		}
		return layoutBinder;
	}

	@Override
	public List<ValidRule> getValidArr() {
		return validArr;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The flag returned by applyIfNeeded is kept for the next measure pass.
		attrsPending = ViewAttrsHelper.applyIfNeeded(customAttrs, attrsPending);
	}

	@Override
	public void setBindAttrs(BindAttrs bindAttrs) {
		this.bindAttrs = bindAttrs;
	}

	@Override
	public void setCustomAttrs(CustomAttrs customAttrs) {
		this.customAttrs = customAttrs;
		// The new attributes are applied as soon as they are set.
		this.customAttrs.applyAttrs();
	}
}
