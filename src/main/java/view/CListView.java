/*
 * A ListView that holds bind and custom attribute objects. The constructors pass the context and
 * attributes to ViewAttrsHelper.setup, and setCustomAttrs stores custom attributes and applies
 * them immediately. onMeasure calls ViewAttrsHelper.applyIfNeeded after the normal measure and
 * keeps the returned flag in attrsPending.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import bind.obj.BindAttrs;

import orm.AttrsHost;

import obj.CustomAttrs;

public class CListView extends ListView implements AttrsHost.BindAttrsHolder,
        AttrsHost.CustomAttrsHolder {
	private CustomAttrs customAttrs;
	private BindAttrs bindAttrs;
	private boolean attrsPending = true;

	public CListView(Context context) {
		super(context);
		ViewAttrsHelper.setup(context, null, this);
	}

	public CListView(Context context, AttributeSet attrs) {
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
		// The pending flag starts true and is overwritten with the helper's result on every
		// measure pass.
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

}
