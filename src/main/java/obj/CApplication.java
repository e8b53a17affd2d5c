package obj;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Application base of the library: holds the application context for static use, the shared
 * executor and global options, and routes server states to overridable hooks.
 */
public class CApplication extends Application {
    public enum DebugMode { Debug, Release }

    public static Context context;
    public static Context appContext;
    public static Context instance;
    /**
     * A cached pool: it makes threads as needed, reuses idle ones, and ends those idle for 60
     * seconds.
     */
    public static ExecutorService executor = Executors.newCachedThreadPool();
    /** Class whose static methods bind expressions starting with "@" call. */
    public static String funcClassName;
    public static String projectName;
    /**
     * Release by default, so isLogDisabled is true until setDebugMode(Debug) is called.
     */
    private static DebugMode debugMode = DebugMode.Release;

    @Override
    public void onCreate() {
        super.onCreate();
        // All three are null until onCreate runs, so code that runs earlier must not use them.
        context = appContext = instance = this;
    }

    public static DebugMode getDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(DebugMode mode) {
        debugMode = mode;
    }

    public static boolean isLogDisabled() {
        return debugMode == DebugMode.Release;
    }

    public static boolean isTestMode() {
        return debugMode == DebugMode.Debug;
    }

    /** A server state 100 or 300: the session is no longer valid. */
    public void handleInvalidState() {
        // logout() returns false here; its result is not used.
        logout();
    }

    /** A server state 500: the reply carries a new configuration. */
    public void handleStateMessage(String message) {
        onConfigLoaded(message);
    }

    public boolean logout() {
        // This does nothing by default; subclasses override it.
        return false;
    }

    public void onConfigLoaded(String appConfig) {
    }

    /** Called when the user denies a permission the app needs; subclasses may react. */
    public void onPermissionDenied() {
    }

    /** Closes every task of the app, with its activities. */
    public void exit() {
        // Finishes each task of the app and removes it from the recent tasks list.
        for (ActivityManager.AppTask task : ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getAppTasks()) {
            task.finishAndRemoveTask();
        }
    }
}
