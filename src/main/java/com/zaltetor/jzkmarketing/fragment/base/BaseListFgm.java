/*
 * Abstract base for list screens. After the base view setup it finds the XListView, enables
 * pull-to-refresh but not pull-to-load-more, and reads the entity class from the subclass's
 * generic type argument.
 */
package com.zaltetor.jzkmarketing.fragment.base;

import android.os.Bundle;

import com.zaltetor.jzkmarketing.R;
import com.zaltetor.jzkmarketing.base.BaseFragment;

import java.lang.reflect.ParameterizedType;

import org.json.JSONException;

import uicontrols.xlist.XListView;

public abstract class BaseListFgm<T> extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected XListView listView;

	/**
	 * 获取视图中的组件
	 *
	 * @throws JSONException
	 */
	@Override
	protected void initViews() throws JSONException {
		super.initViews();
		listView = (XListView) findView(R.id.lv_app);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		// This needs a subclass declared as class X extends BaseListFgm<Foo>. Otherwise the
		// generic superclass is not a ParameterizedType and the cast throws.
		entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
				.getActualTypeArguments()[0];
	}

	private Class<T> entityClass;
}
