/*
 * Sets a view VISIBLE, or GONE so it also gives up its layout space.
 */
package utils;

import android.view.View;

/**
 * Shows and hides views.
 */
public class ViewVisibilityUtil {

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }
}
