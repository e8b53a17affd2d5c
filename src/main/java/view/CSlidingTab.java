/*
 * Shows a horizontally scrolling row of tabs and draws a selection indicator, an optional
 * underline and dividers beneath them. The tabs come from a CViewPager's pages or are added by
 * hand. The constructor scales the pixel sizes read from XML against a screen width. setViewPager
 * then registers PageChangeForwarder, and populateTabs builds the tab views. As the pager scrolls,
 * the forwarder records currentPosition and positionOffset, moves the strip through scrollToTab
 * (which also restyles the selected tab) and invalidates, so onDraw slides the indicator between
 * tabs. Without a pager, a tab click switches the visible view in tabViews instead.
 */
package view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrolor.clibrary.R;

import config.DimenConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import obj.CustomAttrs;

public class CSlidingTab extends CHorizontalScrollView {


    /**
     * Implemented by a pager adapter to get icon tabs. populateTabs then asks it for a drawable
     * resource id for each page instead of a title.
     */
    public interface TabIconProvider {
        public int getPageIconResId(int position);
    }

    // @formatter:off
    private static final int[] textAttrs = new int[] {
            android.R.attr.textSize,
            android.R.attr.textColor
    };
    // @formatter:on


    private final PageChangeForwarder pageChangeForwarder = new PageChangeForwarder();

    /**
     * Holds every tab view. A child's index equals its tab position, which scrollToTab,
     * updateTabStyles and onDraw all rely on.
     */
    private LinearLayout tabsContainer;
    /**
     * Content views switched by tab clicks when no pager is set. Clicking tab i shows index i, so
     * the list must line up with the tabs.
     */
    List<View> tabViews = new ArrayList<View>();
    private CViewPager viewPager;

    /**
     * Index of the tab the indicator starts from. It is set by the pager callbacks, by tab clicks
     * and by state restore.
     */
    public int currentPosition = 0;
    /**
     * Fraction, 0 to 1, of the way from currentPosition to the next tab, as reported by
     * onPageScrolled. onDraw blends the indicator's edges by it.
     */
    private float positionOffset = 0f;

    private Paint indicatorPaint;
    private Paint dividerPaint;

    private int indicatorColor = 0;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private boolean shouldExpand = true;
    private boolean textAllCaps = true;

    /**
     * The defaults below are in the same design units as the XML values and are scaled with them
     * in the constructor. After that they are pixel sizes.
     */
    private int scrollOffset = 52;
    private int indicatorHeight = 8;
    private int underlineHeight = 0;
    private int dividerPadding = 12;
    private int tabPaddingLeftRight = 0;
    private int dividerWidth = 0;
    private int tabOffset = 0;

    private int textSize = 12;
    private int choiceTextSize=0;
    private int textColor = 0xFF666666;
    private int choiceTextColor = 0xFF666666;
    /**
     * Background colors for the selected tab and the other tabs. White counts as unset, and
     * updateTabStyles uses them only when both differ from white.
     */
    private int tabChoicedColor=Color.WHITE;
    private int tabColor=Color.WHITE;
    private Typeface typeface = null;
    /**
     * Style passed with typeface. The constructor sets it to BOLD only when ctextBold is true, and
     * to NORMAL otherwise.
     */
    private int textBold = Typeface.BOLD;

    private LinearLayout.LayoutParams defaultTabLayoutParams;
    /**
     * The expanded params have weight 1, so tabs split the row evenly. addTabView chooses between
     * the two sets for each tab as it is added.
     */
    private LinearLayout.LayoutParams expandedTabLayoutParams;

    /**
     * Last scroll x requested by scrollToTab, kept so that repeated requests for the same value
     * skip scrollTo.
     */
    private int lastScrollX = 0;


    /**
     * Drawable resource id for tab backgrounds. The default 0xffffffff is -1 as an int, so it
     * fails the > 0 test in updateTabStyles and no resource is set unless the attribute gives one.
     */
    private int tabBackground = 0xffffffff;
    private Locale locale;

    private OnTabClickListener tabClickListener;
    public ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Number of tabs that the styling, scrolling and drawing loops cover. When it is 0,
     * scrollToTab and onDraw return at once.
     */
    private int tabCount;

    public interface OnTabClickListener {
        /**
         * 当tab被点击时回调
         *
         * @param v      tab的view
         * @param position 当前position
         */
        void onTabClick(View v, int position);
    }

    /**
     * This listener receives each pager callback after the strip has handled it.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    public CSlidingTab(Context context) {
        this(context, null);
    }

    public CSlidingTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CSlidingTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill viewport lets tabsContainer stretch to this view's width so weighted tabs can share
        // it. Drawing must be enabled because the indicator is painted in onDraw.
        setFillViewport(true);
        setWillNotDraw(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(tabsContainer);


        // Supplies the screen width that the dimension attributes below are scaled against.
        customAttrs = CustomAttrs.create(context, attrs, this);


        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CSlidingTab);

        int screenWidth = customAttrs.screenWidth;
        // A zero width would make every scaled value below divide by zero, so the base width is
        // used instead.
        if (screenWidth == 0)
            screenWidth = DimenConfig.baseWidth;


        // Each dimension attribute is an integer in design units, scaled as round(value /
        // screenWidth * DimenConfig.scale). For example, with screenWidth 750 and scale 1080, the
        // default 52 becomes round(74.88) = 75 px.
        scrollOffset = Math.round((a.getInteger(R.styleable.CSlidingTab_cscrollOffset, scrollOffset) * 1.0f / screenWidth) * DimenConfig.scale);
        indicatorHeight = Math.round((a.getInteger(R.styleable.CSlidingTab_cindicatorHeight, indicatorHeight) * 1.0f / screenWidth) * DimenConfig.scale);
        underlineHeight = Math.round((a.getInteger(R.styleable.CSlidingTab_cunderlineHeight, underlineHeight) * 1.0f / screenWidth) * DimenConfig.scale);
        dividerPadding = Math.round((a.getInteger(R.styleable.CSlidingTab_cdividerPadding, dividerPadding) * 1.0f / screenWidth) * DimenConfig.scale);
        tabPaddingLeftRight = Math.round((a.getInteger(R.styleable.CSlidingTab_ctabPaddingLeftRight, tabPaddingLeftRight) * 1.0f / screenWidth) * DimenConfig.scale);
        dividerWidth = Math.round((a.getInteger(R.styleable.CSlidingTab_cdividerWidth, dividerWidth) *1.0f/ screenWidth)*  DimenConfig.scale);

        indicatorColor = a.getColor(R.styleable.CSlidingTab_cindicatorColor, indicatorColor);
        underlineColor = a.getColor(R.styleable.CSlidingTab_cunderlineColor, underlineColor);
        textColor = a.getColor(R.styleable.CSlidingTab_ctextColor, textColor);
        choiceTextColor = a.getColor(R.styleable.CSlidingTab_cchoiceTextColor, choiceTextColor);
        tabChoicedColor=a.getColor(R.styleable.CSlidingTab_ctabChoicedColor, tabChoicedColor);
        tabColor=a.getColor(R.styleable.CSlidingTab_ctabColor, tabColor);
        dividerColor = a.getColor(R.styleable.CSlidingTab_cdividerColor, dividerColor);

        tabBackground = a.getResourceId(R.styleable.CSlidingTab_ctabBackground, tabBackground);

        shouldExpand = a.getBoolean(R.styleable.CSlidingTab_cshouldExpand, shouldExpand);
        textAllCaps = a.getBoolean(R.styleable.CSlidingTab_ctextAllCaps, textAllCaps);
        tabOffset = Math.round((a.getInteger(R.styleable.CSlidingTab_st_tabOffset, 0) *1.0f/ screenWidth)*  DimenConfig.scale);
        textBold = a.getBoolean(R.styleable.CSlidingTab_ctextBold, false) ? Typeface.BOLD : Typeface.NORMAL;
        textSize = Math.round((a.getInteger(R.styleable.CSlidingTab_st_textSize, textSize) *1.0f/ screenWidth)*  DimenConfig.scale);
        choiceTextSize=Math.round((a.getInteger(R.styleable.CSlidingTab_cchoiceTextSize,choiceTextSize) *1.0f/ screenWidth)*  DimenConfig.scale);
        // A missing or zero selected-text size falls back to the normal size, so the selected tab
        // is never given size 0.
        if(choiceTextSize<=0)
            choiceTextSize=textSize;
        a.recycle();

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        // No setter changes dividerWidth, so the stroke width set here stays for the life of the
        // view.
        dividerPaint.setStrokeWidth(dividerWidth);

        defaultTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        expandedTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);

        if (locale == null) {
            locale = getResources().getConfiguration().locale;
        }
    }

    /**
     * Builds a centered single-line text tab. Its size, color and typeface are applied later by
     * updateTabStyles, not here.
     */
    private CTextView createTabTextView(String title) {
        final CTextView view;
        view = new CTextView(getContext());
        view.setText(title);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine();
        return view;
    }

    /**
     * Inserts tabView at index position of tabsContainer and wires its click. The tab click
     * listener is told first. Then the pager switches page with animation, or, when there is no
     * pager, the strip selects the tab itself.
     */
    private void addTabView(final int position, final View tabView) {

        tabView.setFocusable(true);
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tabClickListener != null)
                    tabClickListener.onTabClick(tabView, position);
                if (viewPager != null)
                    viewPager.setCurrentItem(position, true);
                else {
                    // Hides every content view and shows the one at the clicked index, so tabViews
                    // must hold at least position + 1 views.
                    if (null != tabViews && !tabViews.isEmpty()) {
                        for (View v : tabViews)
                            v.setVisibility(View.GONE);
                        tabViews.get(position).setVisibility(View.VISIBLE);
                    }
                    // The strip updates itself here because no pager callbacks arrive in this
                    // mode.
                    currentPosition = position;
                    scrollToTab(position, 0);
                    invalidate();
                }
            }
        });

        // Padding and layout params are fixed when the tab is added. Later changes to them reach
        // only tabs added afterwards.
        tabView.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);
        LinearLayout.LayoutParams layoutParams = shouldExpand ? expandedTabLayoutParams : defaultTabLayoutParams;
        tabsContainer.addView(tabView, position, layoutParams);
        // Without a pager the tabs added here are all there are; populateTabs counts them otherwise.
        if (viewPager == null)
            tabCount = tabsContainer.getChildCount();
    }

    private void addIconTab(int position, int resId) {
        ImageButton tab = new ImageButton(getContext());
        tab.setImageResource(resId);
        addTabView(position, tab);
    }

    /**
     * Rebuilds every tab from the pager's adapter. It needs viewPager and its adapter to be set.
     * When the adapter is not a TabIconProvider, each page title must be non-null for toString.
     */
    public void populateTabs() {
        tabsContainer.removeAllViews();
        tabCount = viewPager.getAdapter().getCount();


        for (int i = 0; i < tabCount; i++) {
            if (viewPager.getAdapter() instanceof TabIconProvider) {
                addIconTab(i, ((TabIconProvider) viewPager.getAdapter()).getPageIconResId(i));
            } else {
                addTextTab(i, viewPager.getAdapter().getPageTitle(i).toString());
            }
        }

        // Styles the tabs at once. Scrolling waits for layout, below.
        updateSelection();

        // Child positions are known only after layout, so the scroll to the pager's current page
        // runs on the next global layout. The listener removes itself first, so this happens once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // removeGlobalOnLayoutListener is the name used before API 16. The renamed method
                // is used from JELLY_BEAN on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                currentPosition = viewPager.getCurrentItem();
                scrollToTab(currentPosition, 0);
            }
        });

    }

    /**
     * Styles each of the first tabCount children. The selected one gets choiceTextSize and
     * choiceTextColor, the others textSize and textColor, and the sizes are applied in pixels.
     */
    public void updateTabStyles(int selectedPosition) {
        for (int i = 0; i < tabCount; i++) {
            boolean selected = (selectedPosition == i) ? true : false;
            View v = tabsContainer.getChildAt(i);
            if (tabBackground > 0)
                v.setBackgroundResource(tabBackground);
            // These colors override the background resource set just above, and only when both
            // were changed from white.
            if (tabChoicedColor != Color.WHITE && tabColor != Color.WHITE) {
                v.setBackgroundColor(selected ? tabChoicedColor : tabColor);
            }
            // Text styling runs only for text tabs. Icon tabs get just their background.
            if (v instanceof TextView) {
                CTextView tab = (CTextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX,selected ? choiceTextSize : textSize );
                tab.setTypeface(typeface, textBold);
                tab.setTextColor(selected ? choiceTextColor : textColor);
                if (textAllCaps) {
                    tab.setAllCaps(true);
                }
            }
        }
    }

    /**
     * Marks the tab at position as selected and scrolls so that its left edge, plus positionOffset
     * pixels, sits scrollOffset pixels from the strip's left edge. For example, a tab with left
     * 300 and scrollOffset 75 gives scrollX 225.
     */
    public void scrollToTab(int position, int positionOffset) {
        if (tabCount == 0) {
            return;
        }

        int newScrollX = tabsContainer.getChildAt(position).getLeft() + positionOffset;
        updateTabStyles(position);

        // The first tab at rest is not shifted, so the strip rests at its own start there instead
        // of at minus scrollOffset.
        if (position > 0 || positionOffset > 0) {
            newScrollX -= scrollOffset;
        }

        // Repeated page-scroll callbacks often give the same target, and those calls skip
        // scrollTo.
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    /**
     * Public entry for adding a tab by hand when no pager is used. position must not exceed the
     * current child count, or addView rejects the index.
     */
    public void addTextTab(int position, String title) {
        CTextView tab = createTabTextView(title);
        addTabView(position, tab);

    }

    /**
     * Reapplies tab styles with currentPosition as the selected tab. The setters and the first
     * measure use it.
     */
    public void updateSelection() {
        updateTabStyles(currentPosition);
    }


    public int getDividerColor() {
        return dividerColor;
    }

    public int getDividerPadding() {
        return dividerPadding;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public int getIndicatorHeight() {
        return indicatorHeight;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public boolean getShouldExpand() {
        return shouldExpand;
    }

    public int getTabBackground() {
        return tabBackground;
    }

    public int getTabChoicedTextSize(){
        return choiceTextSize;
    }

    public int getTabCount() {
        return tabCount;
    }

    public int getTabPaddingLeftRight() {
        return tabPaddingLeftRight;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getUnderlineColor() {
        return underlineColor;
    }

    public int getUnderlineHeight() {
        return underlineHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn in the layout editor or when there are no tabs, because the code below
        // reads tab children by index.
        if (isInEditMode() || tabCount == 0) {
            return;
        }

        final int height = getHeight();

        if (indicatorHeight > 0) {
            indicatorPaint.setColor(indicatorColor);
            View currentTab = tabsContainer.getChildAt(currentPosition);
            float lineLeft = currentTab.getLeft();
            float lineRight = currentTab.getRight();

            // During a swipe, the indicator's edges are blended linearly toward the next tab. For
            // example, a current tab spanning 0 to 200, a next tab spanning 200 to 400 and an
            // offset of 0.25 give an indicator from 50 to 250.
            if (positionOffset > 0f && currentPosition < tabCount - 1) {
                View nextTab = tabsContainer.getChildAt(currentPosition + 1);
                final float nextTabLeft = nextTab.getLeft();
                final float nextTabRight = nextTab.getRight();

                lineLeft = (positionOffset * nextTabLeft + (1f - positionOffset) * lineLeft);
                lineRight = (positionOffset * nextTabRight + (1f - positionOffset) * lineRight);
            }
            float offsetLeft = 0f;
            // A non-zero tabOffset narrows the bar to the text width plus tabOffset on each side,
            // using the current tab's width even mid-swipe. For example, a 200 px tab with 80 px
            // of text and tabOffset 10 gives offsetLeft 50, so the bar is 100 px wide.
            if (tabOffset != 0 && currentTab instanceof TextView) {
                TextView textTab = (TextView) currentTab;
                float textWidth = textTab.getPaint().measureText(textTab.getText().toString());
                float width = currentTab.getWidth();
                offsetLeft = (width - textWidth) / 2 - tabOffset;
            }

            // The bar sits on the bottom edge, indicatorHeight tall, and is shifted right by this
            // view's left padding.
            canvas.drawRect(lineLeft + offsetLeft + getPaddingLeft(), height - indicatorHeight, lineRight - offsetLeft + getPaddingLeft(), height, indicatorPaint);
        }

        if (underlineHeight > 0) {
            indicatorPaint.setColor(underlineColor);
            // The underline spans the whole tab row. It is drawn after the indicator, so it covers
            // the indicator where the two overlap.
            canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, indicatorPaint);
        }

        if (dividerWidth > 0) {
            dividerPaint.setColor(dividerColor);
            // Draws one divider at the right edge of each tab except the last, inset vertically by
            // dividerPadding at both ends.
            for (int i = 0; i < tabCount - 1; i++) {
                View tab = tabsContainer.getChildAt(i);
                canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
            }
        }
    }

    /**
     * True until the first measure, which applies tab styles once so that strips inflated from XML
     * are styled before they are drawn.
     */
    private boolean pendingUpdate = true;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (this.pendingUpdate) {
            updateSelection();
            pendingUpdate = false;
        }


    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the SavedState built by onSaveInstanceState. Only the selected index comes back,
        // and requestLayout lays the strip out again with it.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPosition = savedState.position;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.position = currentPosition;
        return savedState;
    }

    /**
     * Pager listener registered by setViewPager. It keeps the strip in step with the pager and
     * then passes each callback on to pageChangeListener.
     */
    private class PageChangeForwarder implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            // When a swipe settles, the strip snaps to the pager's current page with no offset.
            // This clears the offset left over from onPageScrolled.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToTab(viewPager.getCurrentItem(), 0);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Stores the page and fraction for onDraw. For example, a 200 px tab at offset 0.75
            // scrolls to the next tab's left edge minus 50 px.
            currentPosition = position;
            CSlidingTab.this.positionOffset = positionOffset;

            // At half way or more, the next tab is styled as selected and becomes the scroll
            // anchor; the pixel offset then counts back from it by the rest of the current tab's
            // width, so the strip keeps moving smoothly.
            if (positionOffset < 0.5)
                scrollToTab(position, (int) (tabsContainer.getChildAt(position).getWidth() * positionOffset));
            else
                scrollToTab(position + 1, (int) (tabsContainer.getChildAt(position).getWidth() * (positionOffset - 1)));

            invalidate();

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only forwards the callback. Selection styling already follows from the scroll
            // callbacks through scrollToTab.
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

    }

    /**
     * Stored only. It takes effect the next time updateTabStyles runs.
     */
    public void setTabBackground(int resId) {
        this.tabBackground = resId;
    }

    public void setTabChoicedTextSize(int textSizePx){
        this.choiceTextSize=textSizePx;
        updateSelection();
    }

    /**
     * The value is used as pixel padding in addTabView, so it reaches only tabs added after this
     * call. The restyle here does not touch padding.
     */
    public void setTabPaddingLeftRight(int paddingDp) {
        this.tabPaddingLeftRight = paddingDp;
        updateSelection();
    }

    /**
     * Stored only and applied on the next restyle. Only a true value is ever pushed to the tabs.
     */
    public void setAllCaps(boolean textAllCaps) {
        this.textAllCaps = textAllCaps;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        this.dividerColor = getResources().getColor(resId);
        invalidate();
    }

    /**
     * Used directly as the divider's pixel inset in onDraw.
     */
    public void setDividerPadding(int dividerPaddingDp) {
        this.dividerPadding = dividerPaddingDp;
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        this.indicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    /**
     * Used by the next scrollToTab call. invalidate alone does not rescroll the strip.
     */
    public void setScrollOffset(int scrollOffsetPx) {
        this.scrollOffset = scrollOffsetPx;
        invalidate();
    }

    /**
     * addTabView chooses layout params for each tab, so only tabs added later use the new setting.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        requestLayout();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateSelection();
    }

    public void setTextColorResource(int resId) {
        this.textColor = getResources().getColor(resId);
        updateSelection();
    }

    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateSelection();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        this.underlineColor = getResources().getColor(resId);
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    /**
     * The field is assigned before the adapter check, so a pager with no adapter is still stored
     * and then IllegalStateException is thrown. The forwarder is registered before the tabs are
     * built.
     */
    public void setViewPager(CViewPager pager) {
        this.viewPager = pager;

        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        pager.addOnPageChangeListener(pageChangeForwarder);
        populateTabs();


    }




    /**
     * Saves the selected tab index together with the superclass state.
     */
    static class SavedState extends BaseSavedState {
        int position;


        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads position after the superclass fields, in the same order that writeToParcel writes
         * them.
         */
        private SavedState(Parcel in) {
            super(in);
            position = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(position);
        }
    }


}
