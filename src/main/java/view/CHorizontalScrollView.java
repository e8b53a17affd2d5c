/*
 * A HorizontalScrollView that holds bind and custom attribute objects and passes each scroll
 * change to a listener that can be replaced. The constructors hand the context and attributes to
 * ViewAttrsHelper.setup. setCustomAttrs stores custom attributes and applies them at once, and
 * onMeasure calls ViewAttrsHelper.applyIfNeeded after every measure pass, keeping the flag it
 * returns.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import bind.obj.BindAttrs;

import orm.AttrsHost;

import obj.CustomAttrs;

public class CHorizontalScrollView extends HorizontalScrollView implements AttrsHost.BindAttrsHolder, AttrsHost.CustomAttrsHolder {
	protected CustomAttrs customAttrs;
	protected BindAttrs bindAttrs;
	/**
	 * Starts true and is replaced on each measure by the value applyIfNeeded returns.
	 */
	private boolean attrsPending = true;

	/**
	 * The default does nothing, so onScrollChanged can call the listener without a null check.
	 * Setting null later would make the next scroll throw.
	 */
	private OnScrollChangedListener scrollListener = new OnScrollChangedListener() {
		@Override
		public void onScrolled(int left, int top, int oldLeft, int oldTop) {
		}
	};

	public CHorizontalScrollView(Context context) {
		super(context);
		ViewAttrsHelper.setup(context, null, this);
	}

	public CHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewAttrsHelper.setup(context, attrs, this);
	}

	public CHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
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
		attrsPending = ViewAttrsHelper.applyIfNeeded(customAttrs, attrsPending);
	}

	/**
	 * 滑动变化事件监听
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Runs after the superclass has handled the scroll, and passes on the new and previous
		// scroll offsets unchanged.
		scrollListener.onScrolled(l, t, oldl, oldt);
	}

	/**
	 * 设置滚动接口
	 */
	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		scrollListener = listener;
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

	/**
	 * 滚动的回调接口
	 */
	public interface OnScrollChangedListener {
		/**
		 * 回调方法，返回滚动后的位置及原位置
		 *
		 * @param left
		 *            　左距离
		 * @param top
		 *            　上距离
		 * @param oldLeft
		 *            　原始左距离
		 * @param oldTop
		 *            　原始上距离
		 */
		void onScrolled(int left, int top, int oldLeft, int oldTop);
	}
}
