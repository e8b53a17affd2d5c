package utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import base.BaseToast;

public class ToastUtils {

    public static void showSuccess(String message) {
        showToast(message, Toast.LENGTH_SHORT, BaseToast.Type.Success);
    }

    /**
     * A failure, such as calling from a thread without a Looper, shows the toast from the main
     * thread instead, and the calling thread goes on.
     */
    private static void showToast(String message, int duration, BaseToast.Type type) {
        try {
            BaseToast.makeToast(message, duration, type).show();
        } catch (Exception e) {
            new Handler(Looper.getMainLooper()).post(() -> BaseToast.makeToast(message, duration, type).show());
        }
    }

    public static void showWarning(String message) {
        showToast(message, Toast.LENGTH_SHORT, BaseToast.Type.Warning);
    }

    public static void showError(String message) {
        showToast(message, Toast.LENGTH_SHORT, BaseToast.Type.Error);
    }
}
