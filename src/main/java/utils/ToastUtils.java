package utils;

import android.os.Looper;
import android.widget.Toast;

import base.BaseToast;

public class ToastUtils {

    public static void showSuccess(String message) {
        showToast(message, Toast.LENGTH_SHORT, BaseToast.Type.Success);
    }

    /**
     * A failure, such as calling from a thread without a Looper, retries after preparing one.
     * Looper.loop blocks that thread, and prepare throws if the thread already has a Looper.
     */
    private static void showToast(String message, int duration, BaseToast.Type type) {
        try {
            BaseToast.makeToast(message, duration, type).show();
        } catch (Exception e) {
            Looper.prepare();
            BaseToast.makeToast(message, duration, type).show();
            Looper.loop();
        }
    }

    public static void showWarning(String message) {
        showToast(message, Toast.LENGTH_SHORT, BaseToast.Type.Warning);
    }

    public static void showError(String message) {
        showToast(message, Toast.LENGTH_SHORT, BaseToast.Type.Error);
    }
}
