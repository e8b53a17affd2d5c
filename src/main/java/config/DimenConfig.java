package config;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Design and screen sizes for design-scaled attributes. The screen values are read from the
 * display's metrics when the class is first used.
 */
public class DimenConfig {
    /**
     * Width of the design that sizes are written for, when a view names none.
     */
    public static int defaultScreenWidth = 750;
    /**
     * Copies 750 when the class loads; a later change to defaultScreenWidth does not reach it.
     */
    public static int baseWidth = defaultScreenWidth;
    /**
     * Screen width in px.
     */
    public static int scale;
    /**
     * Screen width and height in px: a design fraction times these gives px.
     */
    public static int widthScale;
    public static int heightScale;

    static {
        // Read once, in the static block, from the whole display's metrics, so a later rotation
        // leaves these values as they were.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        scale = widthScale = metrics.widthPixels;
        heightScale = metrics.heightPixels;
    }
}
