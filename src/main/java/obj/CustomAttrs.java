/*
 * Collects one view's layout settings from its XML attributes and hands them to ViewUtil, which
 * applies them to that view. The settings are the design screen size, margins, paddings, sizes,
 * corners, colors and binding mapping strings. Sizes given as ints are divided by the design
 * screen width or height and kept as fractions. The getters ending in Px multiply a stored value
 * by DimenConfig.widthScale or heightScale and round up. The constructor registers the object with
 * its holder view, create fills it from the attribute set, and applyAttrs or refresh push it back
 * onto the view.
 */
package obj;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.galrolor.clibrary.R;

import config.DimenConfig;
import orm.AttrsHost;
import utils.ViewUtil;
import utils.Logger;

public class CustomAttrs {
    private float borderWidth;
    private float borderHeight;
    private float solidWidth;
    private int strokeWidth;
    private float borderRadius;
    private float heightDp;
    private float strokeWidthDp;
    private float fixedWidth;
    private float fixedHeight;
    private float borderSize;
    private float radiusPx;
    private float radiusDp;
    private float elevation;
    private float alpha;
    private float offsetX;
    private float offsetY;
    private float maxWidth;
    private float minWidth;
    private float minHeight;
    private float maxHeight;
    private float widthPx;
    private float heightPx;
    private float textSize;
    private float scaleX;
    private float shadowSize;
    private float corner;
    private float radiusX;
    private float radiusTL;
    private float radiusTR;
    private int marginLeft;
    private int marginRight;
    private int marginTop;
    private int marginBottom;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private int gravity;
    private float cornerPx;
    private int cornerRadius;
    private int cornerRadiusPx;
    private int widthDp;
    private int backgroundColor;
    private Drawable clickBackground;
    private View view;
    private int cornerDirection;
    private int hideMode;
    private float textSizeDp;
    private int maxWidthPx;
    /**
     * Design screen size read from XML, where 0 means unset; getScreenWidth replaces a zero width
     * with DimenConfig.defaultScreenWidth the first time it is asked.
     */
    public int screenWidth = 0;
    public int screenHeight = 0;
    private boolean squareMode = false;
    /**
     * Integer.MAX_VALUE is also the default create passes when reading strokeColor and solidColor,
     * so both colors hold the same value whether the attribute is absent or create returned early.
     */
    private int strokeColor = Integer.MAX_VALUE;
    private int solidColor = Integer.MAX_VALUE;

    /**
     * Mapping strings start empty and, once set, hold ViewUtil.parseMapping of the raw attribute
     * text.
     */
    private String entityMapping = "";
    private String getMapping = "";
    private String setMapping = "";
    private String selectMapping = "";
    private String visibleMapping = "";

    private CustomAttrs() {
    }

    /**
     * The holder must be a View, since it is cast to one and kept as the target of applyAttrs and
     * refresh; it is handed this object through setCustomAttrs before any attribute is read.
     */
    public CustomAttrs(AttrsHost.CustomAttrsHolder holder) {
        this();
        view = (View) holder;
        holder.setCustomAttrs(this);
    }

    /**
     * Always returns an object. In the layout editor or with no attribute set it keeps the field
     * defaults, and on any exception it logs the error and returns what was filled in so far.
     */
    public static CustomAttrs create(Context context, AttributeSet attrs, AttrsHost.CustomAttrsHolder holder) {
        CustomAttrs attributes = new CustomAttrs(holder);
        try {
            // attributes.view was set by the constructor from the holder, so the edit-mode check
            // is made on the holder view itself.
            if (attributes.view.isInEditMode() || attrs == null)
                return attributes;
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomAttrs);
            attributes.screenWidth = a.getInt(R.styleable.CustomAttrs_cdesignScreenWidth, 0);
            attributes.screenHeight = a.getInt(R.styleable.CustomAttrs_cdesignScreenHeight, 0);
            // margins and paddings: the general value first, then horizontal/vertical, then each side
            TypedArray a1 = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_margin});
            // Each framework attribute is read through its own one-entry TypedArray at index 0 and
            // recycled at once. A value of 0 counts as absent, so an explicit zero margin falls
            // through to the narrower attributes.
            int margin = a1.getDimensionPixelOffset(0, 0);
            a1.recycle();
            if (margin == 0) {
                // Example: layout_marginHorizontal=8dp sets left and right and skips
                // layout_marginLeft/Right. Top and bottom still come from layout_marginVertical
                // or, if that is 0, from layout_marginTop/Bottom.
                a1 = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_marginHorizontal});
                margin = a1.getDimensionPixelOffset(0, 0);
                attributes.setMarginLeft(margin);
                attributes.setMarginRight(margin);
                a1.recycle();
                if (margin == 0) {
                    a1 = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_marginLeft});
                    attributes.setMarginLeft(a1.getDimensionPixelOffset(0, 0));
                    a1.recycle();
                    a1 = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_marginRight});
                    attributes.setMarginRight(a1.getDimensionPixelOffset(0, 0));
                    a1.recycle();
                }
                a1 = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_marginVertical});
                margin = a1.getDimensionPixelOffset(0, 0);
                attributes.setMarginTop(margin);
                attributes.setMarginBottom(margin);
                a1.recycle();
                if (margin == 0) {
                    a1 = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_marginTop});
                    attributes.setMarginTop(a1.getDimensionPixelOffset(0, 0));
                    a1.recycle();
                    a1 = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_marginBottom});
                    attributes.setMarginBottom(a1.getDimensionPixelOffset(0, 0));
                    a1.recycle();
                }
            } else {
                // A non-zero layout_margin sets all four sides and skips the horizontal, vertical
                // and per-side attributes entirely.
                attributes.setMarginLeft(margin);
                attributes.setMarginRight(margin);
                attributes.setMarginTop(margin);
                attributes.setMarginBottom(margin);
            }
            // Paddings follow the same general, horizontal/vertical, per-side chain as margins,
            // reusing the margin variable for the value read.
            a1 = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.padding});
            margin = a1.getDimensionPixelOffset(0, 0);
            a1.recycle();
            if (margin == 0) {
                a1 = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.paddingHorizontal});
                margin = a1.getDimensionPixelOffset(0, 0);
                attributes.setPaddingLeft(margin);
                attributes.setPaddingRight(margin);
                a1.recycle();
                if (margin == 0) {
                    a1 = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.paddingLeft});
                    attributes.setPaddingLeft(a1.getDimensionPixelOffset(0, 0));
                    a1.recycle();
                    a1 = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.paddingRight});
                    attributes.setPaddingRight(a1.getDimensionPixelOffset(0, 0));
                    a1.recycle();
                }
                a1 = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.paddingVertical});
                margin = a1.getDimensionPixelOffset(0, 0);
                attributes.setPaddingTop(margin);
                attributes.setPaddingBottom(margin);
                a1.recycle();
                if (margin == 0) {
                    a1 = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.paddingTop});
                    attributes.setPaddingTop(a1.getDimensionPixelOffset(0, 0));
                    a1.recycle();
                    a1 = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.paddingBottom});
                    attributes.setPaddingBottom(a1.getDimensionPixelOffset(0, 0));
                    a1.recycle();
                }
            } else {
                attributes.setPaddingLeft(margin);
                attributes.setPaddingRight(margin);
                attributes.setPaddingTop(margin);
                attributes.setPaddingBottom(margin);
            }
            // Size strings go through ViewUtil.parseFloat and are stored as parsed, without the
            // division by the design width that the int setters apply.
            attributes.setMinWidth(a.getString(R.styleable.CustomAttrs_cminWidth));
            attributes.setMaxWidth(a.getString(R.styleable.CustomAttrs_cmaxWidth));
            // Read as a plain int and kept unscaled; getUnscaledMaxWidthPx returns it as is,
            // separately from the maxWidth value that getMaxWidthPx scales.
            attributes.setMaxWidthPx(a.getInt(R.styleable.CustomAttrs_cmaxWidthPx, 0));
            attributes.setMinHeight(a.getString(R.styleable.CustomAttrs_cminHeight));
            attributes.setCorner(a.getString(R.styleable.CustomAttrs_ccorner));
            attributes.setCornerPx(a.getDimension(R.styleable.CustomAttrs_ccornerPx, 0f));
            attributes.setCornerDirection(a.getInt(R.styleable.CustomAttrs_ccornerDirection, 0xf));
            attributes.setSquareMode(a.getBoolean(R.styleable.CustomAttrs_ctoSquare, false));
            attributes.setClickBackground(a.getDrawable(R.styleable.CustomAttrs_onClickBackground));
            attributes.setTextSize(a.getString(R.styleable.CustomAttrs_ctextSize));
            attributes.setEntityMapping(a.getString(R.styleable.CustomAttrs_entityMapping));
            attributes.setGetMapping(a.getString(R.styleable.CustomAttrs_getMapping));
            attributes.setSetMapping(a.getString(R.styleable.CustomAttrs_setMapping));
            attributes.setSelectMapping(a.getString(R.styleable.CustomAttrs_selectMapping));
            attributes.setVisibleMapping(a.getString(R.styleable.CustomAttrs_visibleMapping));
            attributes.setHideMode(a.getInt(R.styleable.CustomAttrs_hideMode, -1));
            attributes.setStrokeColor(a.getColor(R.styleable.CustomAttrs_strokeColor, Integer.MAX_VALUE));
            attributes.setSolidColor(a.getColor(R.styleable.CustomAttrs_solidColor, Integer.MAX_VALUE));
            // When the attribute is absent, getDimensionPixelSize returns the default of 2 as it
            // stands, in raw pixels.
            attributes.setStrokeWidth(a.getDimensionPixelSize(R.styleable.CustomAttrs_strokeWidth, 2));
            a.recycle();
        } catch (Exception e) {
            // Fields set before the failing call keep their values; the ones after it keep their
            // defaults.
            Logger.logException(CustomAttrs.class, e);
        }
        return attributes;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    /**
     * Offsets are divided by the design height, and getOffsetXPx and getOffsetYPx multiply by
     * heightScale, so both offsets follow the vertical scale.
     */
    public void setOffsetX(int offsetX) {
        this.offsetX = scaleHeight(offsetX);
    }

    public int getMarginRight() {
        return marginRight;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = scaleHeight(offsetY);
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setCornerDirection(int direction) {
        this.cornerDirection = direction;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setSolidColor(int color) {
        this.solidColor = color;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    // size as a fraction of the design screen width
    public float scaleWidth(int size) {
        // Example: with a design width of 720, scaleWidth(36) is 0.05, and a Px getter then
        // returns ceil(0.05 * widthScale), which is 54 for a widthScale of 1080.
        return (float) size / this.getScreenWidth();
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    // size as a fraction of the design screen height; without a design height the design keeps
    // the screen's aspect ratio
    public float scaleHeight(int size) {
        // Example: screenWidth 720 with heightScale 1920 and widthScale 1080 gives a design height
        // of 1280, so scaleHeight(64) is 0.05.
        float designHeight = this.screenHeight != 0 ? this.screenHeight
                : (float) this.getScreenWidth() * DimenConfig.heightScale / DimenConfig.widthScale;
        return size / designHeight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getMinWidthPx() {
        // Math.ceil rounds up, so a small positive fraction never becomes 0 px; for example 0.0004
        // * 1080 = 0.432 gives 1.
        return (int) Math.ceil(minWidth * DimenConfig.widthScale);
    }

    public float getMaxWidth() {
        return maxWidth;
    }

    public int getUnscaledMaxWidthPx() {
        return maxWidthPx;
    }

    public int getScaleXPx() {
        return (int) Math.ceil(scaleX * DimenConfig.heightScale);
    }

    /**
     * Reads heightPx, the fraction stored by setHeightPx, and converts it with widthScale.
     */
    public int getStrokeWidthPx() {
        return (int) Math.ceil(heightPx * DimenConfig.widthScale);
    }

    /**
     * Reads widthPx, the fraction stored by setWidthPx, and converts it with widthScale.
     */
    public int getCornerRadiusPx() {
        return (int) Math.ceil(widthPx * DimenConfig.widthScale);
    }

    /**
     * Reads fixedWidth, which setFixedWidth divides by the design height, and converts it with
     * heightScale.
     */
    public int getBorderRadiusPx() {
        return (int) Math.ceil(fixedWidth * DimenConfig.heightScale);
    }

    public int getFixedHeightPx() {
        return (int) Math.ceil(fixedHeight * DimenConfig.heightScale);
    }

    public int getBorderSizePx() {
        return (int) Math.ceil(borderSize * DimenConfig.widthScale);
    }

    public int getShadowSizeRaw() {
        return (int) Math.ceil(shadowSize * DimenConfig.widthScale);
    }

    public int getRadiusPxValue() {
        return (int) Math.ceil(radiusPx * DimenConfig.widthScale);
    }

    public int getRadiusXPx() {
        return (int) Math.ceil(radiusX * DimenConfig.widthScale);
    }

    public int getTextSizeDpPx() {
        return (int) Math.ceil(textSizeDp * DimenConfig.widthScale);
    }

    public int getRadiusDpPx() {
        return (int) Math.ceil(radiusDp * DimenConfig.heightScale);
    }

    public int getElevationPx() {
        return (int) Math.ceil(elevation * DimenConfig.widthScale);
    }

    public int getAlphaPx() {
        return (int) Math.ceil(alpha * DimenConfig.widthScale);
    }

    /**
     * Writes the default into screenWidth on the first call made without a design width, so later
     * reads of the public field see the same number.
     */
    public int getScreenWidth() {
        if (screenWidth == 0)
            screenWidth = DimenConfig.defaultScreenWidth;
        return screenWidth;
    }

    public void setCornerPx(float cornerPx) {
        this.cornerPx = cornerPx;
    }

    public void setWidthDp(int widthDp) {
        this.widthDp = widthDp;
    }

    public void setClickBackground(Drawable clickBackground) {
        this.clickBackground = clickBackground;
    }

    public void setTextSize(String textSize) {
        this.textSize = ViewUtil.parseFloat(textSize);
    }

    public void setSquareMode(boolean squareMode) {
        this.squareMode = squareMode;
    }

    public int getOffsetXPx() {
        return (int) Math.ceil(offsetX * DimenConfig.heightScale);
    }

    public int getOffsetYPx() {
        return (int) Math.ceil(offsetY * DimenConfig.heightScale);
    }

    public float getMinWidth() {
        return minWidth;
    }

    public float getMaxHeight() {
        return maxHeight;
    }

    /**
     * Returns the fraction stored by setHeightPx, not a pixel count; getStrokeWidthPx turns that
     * fraction into pixels.
     */
    public float getHeightPx() {
        return heightPx;
    }

    /**
     * Returns the fraction stored by setWidthPx; getCornerRadiusPx turns it into pixels.
     */
    public float getWidthPx() {
        return widthPx;
    }

    public float getFixedWidth() {
        return fixedWidth;
    }

    public float getFixedHeight() {
        return fixedHeight;
    }

    public float getElevation() {
        return elevation;
    }

    public float getAlpha() {
        return alpha;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getCorner() {
        return corner;
    }

    public int getCornerDirection() {
        return cornerDirection;
    }

    public Drawable getClickBackground() {
        return clickBackground;
    }

    public int getStrokeColor() {
        return this.strokeColor;
    }

    public int getSolidColor() {
        return this.solidColor;
    }

    /**
     * widthDp is kept raw and divided by the design width only here, so a later change to
     * screenWidth changes the result; ViewUtil.toPx then converts the fraction.
     */
    public int getWidthSpec() {
        return ViewUtil.toPx(scaleWidth(widthDp));
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setMaxWidth(String maxWidth) {
        this.maxWidth = ViewUtil.parseFloat(maxWidth);
    }

    public float getCornerPx() {
        return cornerPx;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setMinHeight(String minHeight) {
        this.minHeight = ViewUtil.parseFloat(minHeight);
    }

    /**
     * Nothing reaches the view until this runs; ViewUtil.applyAttrs receives both the held view
     * and this object.
     */
    public void applyAttrs() {
        ViewUtil.applyAttrs(view, this);
    }

    public void setCornerRadiusPx(int cornerRadiusPx) {
        this.cornerRadiusPx = cornerRadiusPx;
    }

    public void setBorderWidth(String borderWidth) {
        this.borderWidth = ViewUtil.parseFloat(borderWidth);
    }

    public void refresh() {
        // ViewUtil.readAttrs runs with this object and the view before applyAttrs, so the apply
        // step sees whatever that read changed.
        ViewUtil.readAttrs(this, view);
        applyAttrs();
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setBorderHeight(String borderHeight) {
        this.borderHeight = ViewUtil.parseFloat(borderHeight);
    }

    public int getTextSizePx() {
        return (int) Math.ceil(textSize * DimenConfig.widthScale);
    }

    public void setHideMode(int hideMode) {
        this.hideMode = hideMode;
    }

    public void setBorderRadius(String borderRadius) {
        this.borderRadius = ViewUtil.parseFloat(borderRadius);
    }

    /**
     * Scales the maxWidth fraction, unlike getUnscaledMaxWidthPx, which returns the raw
     * cmaxWidthPx int.
     */
    public int getMaxWidthPx() {
        return (int) Math.ceil(maxWidth * DimenConfig.widthScale);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setHeightDp(String heightDp) {
        this.heightDp = ViewUtil.parseFloat(heightDp);
    }

    public int getMinHeightPx() {
        return (int) Math.ceil(minHeight * DimenConfig.heightScale);
    }

    /**
     * The int overload divides by the design width, while setTextSize(String) stores the parsed
     * number directly; getTextSizePx reads either through widthScale.
     */
    public void setTextSize(int textSize) {
        this.textSize = scaleWidth(textSize);
    }

    public void setStrokeWidthDp(String strokeWidthDp) {
        this.strokeWidthDp = ViewUtil.parseFloat(strokeWidthDp);
    }

    public int getBorderWidthPx() {
        return (int) Math.ceil(borderWidth * DimenConfig.widthScale);
    }

    /**
     * Same split as text size: the int form is divided by the design width, and
     * setMinWidth(String) stores the parsed number as is.
     */
    public void setMinWidth(int minWidth) {
        this.minWidth = scaleWidth(minWidth);
    }

    public void setSolidWidth(String solidWidth) {
        this.solidWidth = ViewUtil.parseFloat(solidWidth);
    }

    public int getBorderHeightPx() {
        return (int) Math.ceil(borderHeight * DimenConfig.heightScale);
    }

    public void setEntityMapping(String entityMapping) {
        this.entityMapping = ViewUtil.parseMapping(entityMapping);
    }

    public int getBorderRadiusDp() {
        return (int) Math.ceil(borderRadius * DimenConfig.widthScale);
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void setGetMapping(String getMapping) {
        this.getMapping = ViewUtil.parseMapping(getMapping);
    }

    public int getHeightDpPx() {
        return (int) Math.ceil(heightDp * DimenConfig.heightScale);
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public void setSetMapping(String setMapping) {
        this.setMapping = ViewUtil.parseMapping(setMapping);
    }

    public int getStrokeWidthPxValue() {
        return (int) Math.ceil(strokeWidthDp * DimenConfig.widthScale);
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public void setSelectMapping(String selectMapping) {
        this.selectMapping = ViewUtil.parseMapping(selectMapping);
    }

    public int getSolidWidthPx() {
        return (int) Math.ceil(solidWidth * DimenConfig.heightScale);
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public void setVisibleMapping(String visibleMapping) {
        this.visibleMapping = ViewUtil.parseMapping(visibleMapping);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public int getStrokeWidth() {
        return this.strokeWidth;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    /**
     * Returns cornerRadiusPx exactly as set, unscaled; getCornerRadiusPx reads the separate
     * widthPx fraction.
     */
    public int getCornerRadiusValue() {
        return cornerRadiusPx;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public int getHideMode() {
        return this.hideMode;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = scaleWidth(maxWidth);
    }

    public void setMinWidth(String minWidth) {
        this.minWidth = ViewUtil.parseFloat(minWidth);
    }

    public boolean isSquareMode() {
        return squareMode;
    }

    public void setMaxWidthPx(int maxWidthPx) {
        this.maxWidthPx = maxWidthPx;
    }

    public void setMaxHeight(String maxHeight) {
        this.maxHeight = ViewUtil.parseFloat(maxHeight);
    }

    public void setHeightPx(int heightPx) {
        this.heightPx = scaleWidth(heightPx);
    }

    public void setCorner(String corner) {
        this.corner = ViewUtil.parseFloat(corner);
    }

    public int getGravity() {
        return this.gravity;
    }

    public void setWidthPx(int widthPx) {
        this.widthPx = scaleWidth(widthPx);
    }

    public int getRadiusTLPx() {
        return (int) Math.ceil(radiusTL * DimenConfig.widthScale);
    }

    /**
     * fixedWidth is divided by the design height, like fixedHeight, and both are converted back
     * with heightScale.
     */
    public void setFixedWidth(int fixedWidth) {
        this.fixedWidth = scaleHeight(fixedWidth);
    }

    public int getRadiusTRPx() {
        return (int) Math.ceil(radiusTR * DimenConfig.heightScale);
    }

    public void setFixedHeight(int fixedHeight) {
        this.fixedHeight = scaleHeight(fixedHeight);
    }

    /**
     * Elevation and alpha are divided by the design width. getElevationPx and getAlphaPx multiply
     * them by widthScale, while getElevation and getAlpha return the fraction.
     */
    public void setElevation(int elevation) {
        this.elevation = scaleWidth(elevation);
    }

    public void setAlpha(int alpha) {
        this.alpha = scaleWidth(alpha);
    }

}
