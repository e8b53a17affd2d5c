/*
 * A LinearLayout that holds bind and custom attribute objects, collects the ValidRule entries
 * passed to accept, and reads a convertViewId resource id from its XML attributes. Construction
 * runs ViewAttrsHelper.setup and then the attribute lookup. getLayoutBinder builds one
 * LayoutBinder around this layout on first use and returns that same instance on later calls.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import bind.binder.LayoutBinder;
import bind.obj.BindAttrs;

import orm.AttrsHost;

import com.galrolor.clibrary.R;

import data.ValidRule;

import java.util.ArrayList;
import java.util.List;

import obj.CustomAttrs;

public class CLinearLayout extends LinearLayout implements AttrsHost.BindAttrsHolder, AttrsHost.CustomAttrsHolder, AttrsHost.ValidArrAware {
	private CustomAttrs customAttrs;
	private BindAttrs bindAttrs;
	/**
	 * Public and mutable. accept appends to it, and getValidArr returns this same list rather than
	 * a copy.
	 */
	public List<ValidRule> validArr = new ArrayList<>(15);
	private boolean attrsPending = true;
	/**
	 * Stays -1 when the attribute is absent or when running in the layout editor.
	 */
	private int convertViewId = -1;
	private LayoutBinder layoutBinder;

	public CLinearLayout(Context context) {
		super(context);
		init(context, null);
	}

	public CLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public void init(Context context, AttributeSet attrs) {
		ViewAttrsHelper.setup(context, attrs, this);
		// In the layout editor the method stops after setup, so the styled attribute lookup is
		// skipped.
		if (isInEditMode()) {
			return;
		}
		// The id is read from the CRecyclerView styleable, and the TypedArray is recycled right
		// after that single read.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CRecyclerView);
		convertViewId = typedArray.getResourceId(R.styleable.CRecyclerView_convertViewId, -1);
		typedArray.recycle();
	}

	@Override
	public void accept(ValidRule rule) {
		validArr.add(rule);
	}

	@Override
	public BindAttrs getBindAttrs() {
		return bindAttrs;
	}

	public int getConvertViewId() {
		return convertViewId;
	}

	@Override
	public CustomAttrs getCustomAttrs() {
		return customAttrs;
	}

	public LayoutBinder getLayoutBinder() {
		if (layoutBinder == null) {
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
