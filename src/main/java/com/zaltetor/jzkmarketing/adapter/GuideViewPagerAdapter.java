/*
 * Feeds a ViewPager from a fixed list of prebuilt views; each page object is the View itself,
 * which is added to the container when shown and removed when released.
 */
package com.zaltetor.jzkmarketing.adapter;

import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class GuideViewPagerAdapter extends PagerAdapter {
    private ArrayList<View> views;

    public GuideViewPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    /**
     * 获得当前界面数
     */
    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager shows nothing instead of failing.
        if (views == null) {
            return 0;
        }
        return views.size();
    }

    /**
     * 初始化position位置的界面
     */

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position), 0);
        return views.get(position);
    }

    /**
     * 判断是否由对象生成界面
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works by identity because instantiateItem returns the same View it added.
        return (view == object);
    }


    /**
     * 销毁position位置的界面
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

}
