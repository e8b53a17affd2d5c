/*
 * Checks the app's custom views under Robolectric. The first test confirms that each container and
 * input takes the design attributes (minimum height, text size, corners, fill and stroke) and
 * moves values in and out through the form's layout binder. The second confirms that the sliding
 * tab strip follows a view pager and its page transformers. The third confirms that the text
 * switcher cycles on a timer and pauses while detached. Every view in the first test is built from
 * the same attrs set, so one loop can assert the same values for all of them. Time moves by idling
 * the main looper, and frames draws the window by hand where an animation needs drawing to
 * advance.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zaltetor.jzkmarketing.R;

import config.DimenConfig;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /**
     * Built per test instance, so each test starts with a fresh activity and window.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Design sizes and colours every view takes, hidden (gone) when "shown" is false, bound to column. */
    private AttributeSetBuilder attrs(String column) {
        // cminHeight and ctextSize are fractions of the design screen, scaled by heightScale and
        // widthScale, as the later assertions compute. hideMode 8 is the value of View.GONE, which
        // is the state the binding is expected to produce.
        AttributeSetBuilder builder = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cminHeight, "0.1").addAttribute(R.attr.ctextSize, "0.05").addAttribute(R.attr.ccornerPx, "6px")
                .addAttribute(R.attr.solidColor, "#ff0000").addAttribute(R.attr.strokeColor, "#00ff00")
                .addAttribute(R.attr.strokeWidth, "3px")
                .addAttribute(R.attr.bind_visible, "shown").addAttribute(R.attr.hideMode, "8");
        // The same column is both filled into the view and posted back out, so one key covers both
        // directions.
        if (column != null) builder.addAttribute(R.attr.bind_dataColumn, column).addAttribute(R.attr.bind_post, column);
        return builder;
    }

    private View make(Class<? extends View> type, String column) throws Exception {
        // Uses the (Context, AttributeSet) constructor reflectively, so a single call can build
        // every view class in the list.
        return type.getConstructor(Context.class, AttributeSet.class).newInstance(activity, attrs(column).build());
    }

    @Test
    public void containersAndInputsTakeDesignSizesAndBoundValues() throws Exception {
        CLinearLayout form = new CLinearLayout(activity);
        Class<?>[] types = {CLinearLayout.class, CRelativeLayout.class, CFrameLayout.class, CCoordinatorLayout.class,
                CAppBarLayout.class, CCollapsingToolbarLayout.class, CDrawerLayout.class, CToolBar.class, CGridView.class,
                CListView.class, CTableLayout.class, CHorizontalScrollView.class, CHorizontalSmoothRefreshLayout.class,
                CTextureView.class, CView.class, CSeekBar.class};
        for (Class<?> type : types) form.addView(make(type.asSubclass(View.class), null));
        // CViewGroup needs an onLayout, so an empty subclass stands in for it and still takes the
        // shared attributes.
        form.addView(new CViewGroup(activity, attrs(null).build()) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
            }
        });
        CCheckbox agree = (CCheckbox) make(CCheckbox.class, "agree");
        CSwitch notify = (CSwitch) make(CSwitch.class, "notify");
        CRadioButton single = (CRadioButton) make(CRadioButton.class, "single");
        // Turning off indeterminate mode lets the bar keep the numeric progress values that the
        // test sets and reads back.
        CProgressBar progress = new CProgressBar(activity, attrs("progress").addAttribute(android.R.attr.indeterminateOnly, "false").build());
        progress.setProgress(10);
        CRadioGroup grade = (CRadioGroup) make(CRadioGroup.class, "grade");
        // The group's value is matched against its buttons' texts: "B" checks the second button,
        // and checking the first makes the group post "A".
        for (String text : new String[]{"A", "B"}) {
            CRadioButton button = new CRadioButton(activity);
            button.setText(text);
            grade.addView(button);
        }
        for (View input : new View[]{agree, notify, single, progress, grade}) form.addView(input);

        // Each child is measured at exactly 200 by 200 before its minimum height is read.
        int spec = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        for (int i = 0; i < form.getChildCount(); i++) {
            View view = form.getChildAt(i);
            view.measure(spec, spec);
            String name = view.getClass().getName();
            // The expected minimum height is ceil(0.1 * heightScale); for example, a scale of 1000
            // would give 100.
            assertEquals(name, (int) Math.ceil(0.1f * DimenConfig.heightScale), view.getMinimumHeight());
            // The texture view is checked only for its minimum height; the background checks below
            // skip it.
            if (view instanceof CTextureView) continue;
            GradientDrawable shape = (GradientDrawable) view.getBackground();
            assertEquals(name, 0xffff0000, shape.getColor().getDefaultColor());
            assertEquals(name, 3, shadowOf(shape).getStrokeWidth());
            assertEquals(name, 0xff00ff00, shadowOf(shape).getStrokeColor());
            // A 6px corner is applied to every corner, so the first radius is enough to check.
            assertEquals(name, 6f, shape.getCornerRadii()[0], 0f);
        }

        // The text size follows the same pattern as the height, but uses the width scale:
        // ceil(0.05 * widthScale).
        assertEquals(Math.ceil(0.05f * DimenConfig.widthScale), agree.getTextSize(), 0f);

        form.getLayoutBinder().fill(new JSONObject().put("shown", false).put("agree", "true").put("notify", true)
                .put("single", "true").put("grade", "B").put("progress", "25"));
        shadowOf(Looper.getMainLooper()).idle();
        // "shown" is false, so every bound child takes hideMode 8 and becomes GONE.
        for (int i = 0; i < form.getChildCount(); i++) assertEquals(View.GONE, form.getChildAt(i).getVisibility());
        // The string "true" and the boolean true must both check a box.
        assertTrue(agree.isChecked() && notify.isChecked() && single.isChecked());
        assertEquals(25, progress.getProgress());
        assertTrue(((CRadioButton) grade.getChildAt(1)).isChecked());

        agree.setChecked(false);
        progress.setMappingValue("40.5");
        grade.check(grade.getChildAt(0).getId());
        JSONObject post = form.getBindAttrs().buildPostExtraJson();
        assertEquals("false", post.getString("agree"));
        // The progress bar keeps only whole numbers, so "40.5" is posted as "40".
        assertEquals("40", post.getString("progress"));
        assertEquals("A", post.getString("grade"));
        assertEquals("true", post.getString("notify"));

        // a key that one button has and another, unkeyed, lacks
        ((CRadioButton) grade.getChildAt(1)).setMappingKey("b");
        // The group finds the button that carries this key; the first button has no key and is not
        // matched.
        grade.setMappingKey("b");
        assertTrue(((CRadioButton) grade.getChildAt(1)).isChecked());
    }

    /** Runs the screen for ms, drawing a frame every 16 ms as a device does (Robolectric draws none). */
    private void frames(int ms) {
        // Robolectric draws no frames by itself, so the window is drawn onto a 320x470 bitmap once
        // per 16 ms tick to let animations that advance on each draw move forward.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void slidingTabFollowsThePagerAndSelectsItsPage() {
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        CSlidingTab tabs = new CSlidingTab(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cchoiceTextColor, "#ff0000").build());
        CViewPager pager = new CViewPager(activity);
        screen.addView(tabs, new LinearLayout.LayoutParams(-1, 60));
        screen.addView(pager, new LinearLayout.LayoutParams(-1, 300));
        activity.setContentView(screen);
        final String[] titles = {"全部", "店铺", "消费者"};
        final View[] pages = new View[3];
        // Each page view is kept in pages so that the transformers' scale can be read back
        // afterwards.
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return titles.length; }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            public CharSequence getPageTitle(int position) { return titles[position]; }
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position] = new View(activity));
                return pages[position];
            }
            public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
        });
        tabs.setViewPager(pager);
        shadowOf(Looper.getMainLooper()).idle();
        // setViewPager builds the strip as the tabs' first child, with one text tab per page
        // title.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        assertEquals("消费者", ((TextView) strip.getChildAt(2)).getText().toString());

        strip.getChildAt(2).performClick();
        // A second of frames lets the pager's smooth scroll to page 2 finish before the current
        // item is checked.
        frames(1000);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, tabs.currentPosition);
        assertEquals(0xffff0000, ((TextView) strip.getChildAt(2)).getCurrentTextColor());

        pager.setPageTransformer(false, new CViewPager.DepthPageTransformer());
        // A jump without smooth scrolling updates the tab's current position right away.
        pager.setCurrentItem(1, false);
        assertEquals(1, tabs.currentPosition);
        // With page 1 current, page 2 is one step to the right, where the depth transformer
        // shrinks it to 0.75.
        assertEquals(0.75f, pages[2].getScaleX(), 0.01f);
        pager.setPageTransformer(false, new CViewPager.ZoomOutPageTransformer());
        pager.setCurrentItem(2, false);
        assertEquals(0.9f, pages[1].getScaleX(), 0.01f);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
        // A pager that can scroll accepts the down event; the locked one, built with scroll set to
        // false, neither intercepts nor handles it.
        assertTrue(pager.onTouchEvent(down));
        CViewPager locked = new CViewPager(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.scroll, "false").build());
        assertFalse(locked.onInterceptTouchEvent(down) || locked.onTouchEvent(down));

        // a swipe past half way moves the strip on by as much as the page moved
        ViewPager.OnPageChangeListener swipe = ReflectionHelpers.getField(tabs, "pageChangeForwarder");
        swipe.onPageScrolled(0, 0.4f, 0);
        int before = ReflectionHelpers.getField(tabs, "lastScrollX");
        swipe.onPageScrolled(0, 0.6f, 0);
        int after = ReflectionHelpers.getField(tabs, "lastScrollX");
        // The offset moves from 0.4 to 0.6, a difference of 0.2, so the strip should scroll 0.2 of
        // the first tab's width, within one pixel.
        assertEquals(0.2f * strip.getChildAt(0).getWidth(), after - before, 1f);

        // tabs added without a pager
        CSlidingTab plain = new CSlidingTab(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cchoiceTextColor, "#ff0000").build());
        plain.addTextTab(0, "甲");
        plain.addTextTab(1, "乙");
        TextView second = (TextView) ((ViewGroup) plain.getChildAt(0)).getChildAt(1);
        // Clicking still highlights a tab when no pager is attached.
        second.performClick();
        assertEquals(0xffff0000, second.getCurrentTextColor());
    }

    /** The text set last: Robolectric's ViewAnimator shadow leaves every text in the switcher's second child. */
    private static String shown(CTextSwitcher switcher) {
        return ((TextView) switcher.getChildAt(0)).getText() + "" + ((TextView) switcher.getChildAt(1)).getText();
    }

    @Test
    public void textSwitcherCyclesItsTexts() {
        CTextSwitcher switcher = new CTextSwitcher(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.duration, "2").build());
        switcher.setStringList(Arrays.asList("一", "二"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("一", shown(switcher));
        // The duration is 2 seconds: after 1900 ms the first text is still shown, and the next 100
        // ms brings up the second.
        shadowOf(Looper.getMainLooper()).idleFor(1900, TimeUnit.MILLISECONDS);
        assertEquals("一", shown(switcher));
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals("二", shown(switcher));
        // With only two texts, another 2 seconds wraps the cycle back to the first.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("一", shown(switcher));

        // off the screen the cycle stops; back on it, it goes on with the next text
        activity.setContentView(switcher);
        ((ViewGroup) switcher.getParent()).removeView(switcher);
        // Detaching removes the pending message 0, so no further switch is scheduled.
        assertFalse(switcher.handler.hasMessages(0));
        activity.setContentView(switcher);
        shadowOf(Looper.getMainLooper()).idle();
        // Attaching the view again resumes the cycle, and idling at once shows the next text in
        // order.
        assertEquals("二", shown(switcher));
    }
}
