/*
 * A GridView that holds bind and custom attribute objects for the attribute host interfaces and
 * applies the custom ones after measuring. Its height is measured with an AT_MOST spec of
 * near-unlimited size, so every row is laid out rather than only those that fit the parent's
 * height.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import bind.obj.BindAttrs;

import orm.AttrsHost;

import obj.CustomAttrs;

public class CGridView extends GridView implements AttrsHost.BindAttrsHolder, AttrsHost.CustomAttrsHolder {
	private CustomAttrs customAttrs;
	private BindAttrs bindAttrs;
	private boolean attrsPending = true;

	public CGridView(Context context) {
		super(context);
		ViewAttrsHelper.setup(context, null, this);
	}

	public CGridView(Context context, AttributeSet attrs) {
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
		// Integer.MAX_VALUE >> 2 is 536870911, which fits in the size bits of a measure spec. The
		// parent's height spec is ignored.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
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
