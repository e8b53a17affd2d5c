/*
 * Converts design fractions into pixels through DimenConfig's scales, keeps the focused input
 * visible above the soft keyboard, and moves values between views and CustomAttrs: readAttrs
 * copies paddings and margins from a view, while applyAttrs writes sizes and then builds the
 * background in applyBackground.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import config.DimenConfig;
import obj.CApplication;
import obj.CustomAttrs;

/**
 * View helpers: inflating, screen sizes, design-size conversion and applying CustomAttrs.
 */
public class ViewUtil {

    public static View inflate(int layoutId, ViewGroup parent) {
        // With a parent, the inflater attaches the layout to it and returns the parent, not the
        // new view; without one it uses the application context and returns the inflated root.
        Context context = parent != null ? parent.getContext() : CApplication.context;
        return LayoutInflater.from(context).inflate(layoutId, parent);
    }

    public static int getScreenWidth(View view) {
        return view.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(View view) {
        return view.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        Resources resources = CApplication.context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimension, which gives a height of
        // 0.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * px for a fraction of the screen width.
     */
    public static int scaleWidth(float fraction) {
        // Rounds to the nearest pixel: with widthScale 1080, 0.1f gives 108.
        return Math.round(fraction * DimenConfig.widthScale);
    }

    /**
     * px for a fraction of the screen height.
     */
    public static int scaleHeight(float fraction) {
        return Math.round(fraction * DimenConfig.heightScale);
    }

    /**
     * px for a fraction of the screen width, rounded up.
     */
    public static int toPx(float fraction) {
        // Rounds up, unlike scaleWidth: with widthScale 1080, 0.001f gives 1.08, so 2 here but 1
        // from scaleWidth.
        return (int) Math.ceil(fraction * DimenConfig.widthScale);
    }

    public static int dpToPx(Context context, float dp) {
        // applyDimension multiplies by the display density: 10 dp at density 2.625 is 26.25,
        // rounded to 26.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * A number attribute written as text; none gives 0.
     */
    public static float parseFloat(String value) {
        // Surrounding spaces are trimmed; text that is not a number, blanks only included, throws
        // NumberFormatException.
        return TextUtils.isEmpty(value) ? 0f : Float.parseFloat(value.trim());
    }

    /**
     * A mapping attribute; none gives "".
     */
    public static String parseMapping(String mapping) {
        return mapping == null ? "" : mapping.trim();
    }

    /**
     * Keeps the focused input above the soft keyboard by scrolling the root view up while the
     * keyboard covers it.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener createLayoutListener(final Activity activity, final View root) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                // Stays 0 when nothing has focus or the input fits, which scrolls the root back
                // down.
                int scroll = 0;
                View focus = activity.getCurrentFocus();
                if (focus != null) {
                    int[] location = new int[2];
                    focus.getLocationInWindow(location);
                    // The window location already moves up by the current scroll, so adding
                    // getScrollY gives the unscrolled bottom; with bottom 1500 and a visible
                    // bottom of 1200 the scroll is 300, and the next pass computes the same 300.
                    int bottom = location[1] + focus.getHeight() + root.getScrollY();
                    if (bottom > visible.bottom) {
                        scroll = bottom - visible.bottom;
                    }
                }
                // Only a changed offset is applied, so repeated layout passes with the same frame
                // do nothing.
                if (root.getScrollY() != scroll) {
                    root.scrollTo(0, scroll);
                }
            }
        };
    }

    /**
     * Reads the view's current margins and paddings into the attributes.
     */
    public static void readAttrs(CustomAttrs attrs, View view) {
        attrs.setPaddingLeft(view.getPaddingLeft());
        attrs.setPaddingTop(view.getPaddingTop());
        attrs.setPaddingRight(view.getPaddingRight());
        attrs.setPaddingBottom(view.getPaddingBottom());
        // Layout params without margins, or none at all, leave the margin attributes as they were.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            attrs.setMarginLeft(params.leftMargin);
            attrs.setMarginTop(params.topMargin);
            attrs.setMarginRight(params.rightMargin);
            attrs.setMarginBottom(params.bottomMargin);
        }
    }

    /**
     * Applies the design-scaled values to the view: text size, minimum and maximum sizes, square
     * shape, background shape (solid and stroke colour, corners) and pressed background. A value
     * of 0 (or Integer.MAX_VALUE for colours) is "not set" and leaves the view as it is. Margins
     * and paddings come from the framework's own attributes, which the view already has.
     */
    public static void applyAttrs(View view, CustomAttrs attrs) {
        if (view == null || attrs == null) {
            return;
        }
        int textSize = attrs.getTextSizePx();
        // The size is already in pixels, so it is set in px to avoid another density scaling;
        // other views ignore it.
        if (textSize > 0 && view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        int minWidth = attrs.getMinWidthPx();
        if (minWidth > 0) {
            view.setMinimumWidth(minWidth);
        }
        int minHeight = attrs.getMinHeightPx();
        if (minHeight > 0) {
            view.setMinimumHeight(minHeight);
        }
        // The unscaled max width wins when set; otherwise the scaled one is used.
        int maxWidth = attrs.getUnscaledMaxWidthPx() > 0 ? attrs.getUnscaledMaxWidthPx() : attrs.getMaxWidthPx();
        if (maxWidth > 0 && view instanceof TextView) {
            ((TextView) view).setMaxWidth(maxWidth);
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            boolean changed = false;
            // Other views are capped through their layout width, and only when already measured
            // wider than the limit; before the first measure the measured width is 0 and nothing
            // changes.
            if (maxWidth > 0 && !(view instanceof TextView) && view.getMeasuredWidth() > maxWidth) {
                params.width = maxWidth;
                changed = true;
            }
            int height = attrs.getFixedHeightPx();
            if (height > 0 && params.height != height) {
                params.height = height;
                changed = true;
            }
            // Square mode copies the measured width into the height, so it takes effect only after
            // a measure pass.
            if (attrs.isSquareMode() && view.getMeasuredWidth() > 0 && params.height != view.getMeasuredWidth()) {
                params.height = view.getMeasuredWidth();
                changed = true;
            }
            // The params are written back once, after all changes, so the view requests a single
            // new layout.
            if (changed) {
                view.setLayoutParams(params);
            }
        }
        // a TextureView throws on any background
        if (!(view instanceof TextureView)) {
            applyBackground(view, attrs);
        }
    }

    private static void applyBackground(View view, CustomAttrs attrs) {
        // A corner in px wins; otherwise the corner fraction is scaled and rounded up like toPx.
        float corner = attrs.getCornerPx() > 0 ? attrs.getCornerPx() : (float) Math.ceil(attrs.getCorner() * DimenConfig.widthScale);
        boolean solidSet = attrs.getSolidColor() != Integer.MAX_VALUE;
        boolean strokeSet = attrs.getStrokeColor() != Integer.MAX_VALUE;
        Drawable background = view.getBackground();
        // A new shape is built only when a colour is set or a plain colour background needs
        // corners; any other drawable is kept when no colour is set.
        if (solidSet || strokeSet || (corner > 0 && background instanceof ColorDrawable)) {
            GradientDrawable shape = new GradientDrawable();
            if (solidSet) {
                shape.setColor(attrs.getSolidColor());
            } else if (background instanceof ColorDrawable) {
                // Without a solid colour the old plain colour is carried into the shape so
                // rounding keeps it.
                shape.setColor(((ColorDrawable) background).getColor());
            }
            if (strokeSet) {
                shape.setStroke(attrs.getStrokeWidth(), attrs.getStrokeColor());
            }
            if (corner > 0) {
                // direction bits: 1 top left, 2 top right, 4 bottom right, 8 bottom left
                int direction = attrs.getCornerDirection();
                // Radii come in x,y pairs per corner in that bit order; direction 3 rounds only
                // the two top corners, and direction 0 leaves every corner square.
                float[] radii = new float[8];
                for (int i = 0; i < 4; i++) {
                    if ((direction & (1 << i)) != 0) {
                        radii[i * 2] = radii[i * 2 + 1] = corner;
                    }
                }
                shape.setCornerRadii(radii);
            }
            background = shape;
            view.setBackground(background);
        }
        Drawable pressed = attrs.getClickBackground();
        // An existing state list is not wrapped again, so calling applyAttrs twice does not nest
        // the pressed state.
        if (pressed != null && !(background instanceof StateListDrawable)) {
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed}, pressed);
            // The empty state set matches every state, so it must come after the pressed entry;
            // with no background a transparent colour fills that slot.
            states.addState(new int[]{}, background != null ? background : new ColorDrawable(0));
            view.setBackground(states);
        }
    }
}
