package env;

import config.DimenConfig;

/**
 * Design size and screen width for views that scale design numbers themselves. The design height
 * keeps the screen's aspect ratio, so a design number scales alike in both directions.
 */
public class DisplayConfig {
    public static int designWidth = DimenConfig.defaultScreenWidth;
    /**
     * Computed in float. For example, a 1080×1920 screen gives 750 × 1920 / 1080 ≈ 1333.3.
     */
    public static float designHeight = (float) designWidth * DimenConfig.heightScale / DimenConfig.widthScale;
    public static int screenWidth = DimenConfig.widthScale;
}
