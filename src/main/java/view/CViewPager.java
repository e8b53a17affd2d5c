/*
 * A ViewPager that can have swiping turned off through a layout attribute, supports the
 * custom-attribute helper and hands itself to a matching adapter. Touch handling returns false
 * when scrolling is disabled, so drags pass to other views. Two page transformers are nested here:
 * one fades and shrinks the incoming page behind the current one, and one shrinks pages slightly
 * during a swipe.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import orm.AttrsHost;

import com.galrolor.clibrary.R;

import obj.CFragmentPagerAdapter;
import obj.CustomAttrs;

public class CViewPager extends ViewPager implements AttrsHost.CustomAttrsHolder {
    private CustomAttrs customAttrs;
    private boolean attrsPending = true;
    /**
     * Defaults to true; the layout attribute can turn it off, and then neither touch method
     * consumes events.
     */
    private boolean scrollEnabled = true;

    public CViewPager(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public CViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        ViewAttrsHelper.setup(context, attrs, this);
        // Runs after setup, so the custom attributes built in loadAttrs replace anything set
        // during setup.
        loadAttrs(context, attrs);
    }

    private void loadAttrs(Context context, AttributeSet attrs) {
        // customAttrs is created here after setup.
        customAttrs = CustomAttrs.create(context, attrs, this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CViewPager);
        // A missing attribute, or a null AttributeSet from the single-argument constructor, leaves
        // scrolling enabled.
        scrollEnabled = a.getBoolean(R.styleable.CViewPager_scroll, true);
        // The TypedArray must be recycled once read, because the framework pools these arrays.
        a.recycle();
    }

    @Override
    public CustomAttrs getCustomAttrs() {
        return customAttrs;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits, so when scrolling is off the superclass never sees the event and cannot
        // start a drag.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        attrsPending = ViewAttrsHelper.applyIfNeeded(customAttrs, attrsPending);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Lets that adapter type keep a reference to this pager; other adapters are set without
        // it.
        if (adapter instanceof CFragmentPagerAdapter) {
            ((CFragmentPagerAdapter) adapter).setPager(this);
        }
    }

    @Override
    public void setCustomAttrs(CustomAttrs customAttrs) {
        this.customAttrs = customAttrs;
        this.customAttrs.applyAttrs();
    }

    /**
     * A transformer in which pages to the left slide normally, and the page entering from the
     * right stays in place, fading in and shrinking.
     */
    public static class DepthPageTransformer implements PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(View page, float position) {
            int pageWidth = page.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                page.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                page.setAlpha(1);
                // Resets values set while the page was on the right, since the same page view is
                // reused as positions change.
                page.setTranslationX(0);
                page.setScaleX(1);
                page.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                page.setAlpha(1 - position);

                // Counteract the default slide transition
                page.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                page.setScaleX(scaleFactor);
                // Example: at position 0.5, alpha is 0.5, translation is minus half the page
                // width, and scale is 0.75 + 0.25 × 0.5 = 0.875.
                page.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                page.setAlpha(0);
            }
        }
    }

    /**
     * A transformer that shrinks pages during a swipe and hides pages beyond one page away.
     */
    static public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.9f;
        private static final float MIN_ALPHA = 1.0f;

        @Override
        public void transformPage(@NonNull View page, float position) {
            int pageWidth = page.getWidth();
            int pageHeight = page.getHeight();

            // The negated test is also true for NaN, so a NaN position hides the page as well.
            if (position < -1 || !(position <= 1)) {
                page.setAlpha(0);
            } else { // [-1,1]
                // Modify the default slide transition to shrink the page as well

                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Example: a 500×1000 page at scale 0.9 gives a vertical margin of 50 and a
                // horizontal margin of 25, so the translation is 25 − 25 = 0.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    page.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    // Mirror of the left-side shift, so both sides move toward the centre by the
                    // same amount.
                    page.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);

                // With MIN_ALPHA at 1.0 the second term is multiplied by zero, so alpha is 1 for
                // every page in [-1,1].
                page.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            }
        }
    }
}
