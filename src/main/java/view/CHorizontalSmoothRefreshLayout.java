/*
 * A HorizontalSmoothRefreshLayout that holds bind and custom attribute objects. The constructors
 * pass the context and attributes to ViewAttrsHelper.setup. Custom attributes are applied once
 * when they are set, and again through ViewAttrsHelper.applyIfNeeded after each measure, with the
 * pending flag updated from its return value.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;

import bind.obj.BindAttrs;

import me.dkzwm.widget.srl.HorizontalSmoothRefreshLayout;

import obj.CustomAttrs;

import orm.AttrsHost;

/**
 * Horizontal refresh layout that carries bind and custom attributes.
 */
public class CHorizontalSmoothRefreshLayout extends HorizontalSmoothRefreshLayout implements AttrsHost.BindAttrsHolder,
        AttrsHost.CustomAttrsHolder {
	private CustomAttrs customAttrs;
	private BindAttrs bindAttrs;
	/**
	 * Protected, so subclasses can read or reset whether custom attributes still wait to be
	 * applied.
	 */
	protected boolean attrsPending = true;

	public CHorizontalSmoothRefreshLayout(Context context) {
		super(context);
		ViewAttrsHelper.setup(context, null, this);
	}

	public CHorizontalSmoothRefreshLayout(Context context, AttributeSet attrs) {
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
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		attrsPending = ViewAttrsHelper.applyIfNeeded(customAttrs, attrsPending);
	}

	@Override
	public void setBindAttrs(BindAttrs bindAttrs) {
		this.bindAttrs = bindAttrs;
	}

	@Override
	public void setCustomAttrs(CustomAttrs customAttrs) {
		// The argument must not be null, because applyAttrs is called on it right away.
		this.customAttrs = customAttrs;
		this.customAttrs.applyAttrs();
	}
}
