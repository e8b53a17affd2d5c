package utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Colours and asset text of the app's resources.
 */
public class ColorUtils {

    public static int getColor(Context context, int colorRes) {
        // This Resources.getColor overload needs API 23 and resolves theme-dependent colours
        // through the given theme.
        return context.getResources().getColor(colorRes, context.getTheme());
    }

    /** The text of an asset file in UTF-8, or null when it cannot be read. */
    public static String readAsset(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.logException(ColorUtils.class, e);
            return null;
        }
    }
}
