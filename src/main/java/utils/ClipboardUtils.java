/*
 * Static helpers for the clipboard, the network state, opening an activity and running background
 * work. copyText, navigateTo and runAsync go through CApplication's shared fields. The two network
 * checks use the context passed in.
 */
package utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import obj.CApplication;

/**
 * Clipboard, connectivity, navigation from outside a screen, and background work.
 */
public class ClipboardUtils {

    public static void copyText(String text) {
        ClipboardManager manager = (ClipboardManager) CApplication.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has a null label and replaces whatever the clipboard held before.
        manager.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Only the active network is checked, so a Wi-Fi link that is connected but not the active
        // network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Opens the activity as the only one of a new task, closing the others. */
    public static void navigateTo(Class<?> activityClass) {
        Intent intent = new Intent(CApplication.appContext, activityClass);
        // NEW_TASK is needed because the application context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        CApplication.appContext.startActivity(intent);
    }

    public static void runAsync(Runnable runnable) {
        CApplication.executor.execute(runnable);
    }
}
