/*
 * Writes diagnostics under a class-name or explicit tag. logException prints to standard output
 * unless the app runs in release mode; the other methods send each message as a separate
 * error-level Log entry unless logging is disabled.
 */
package utils;

import android.util.Log;

import obj.CApplication;

public class Logger {

    public static void logException(Class classType, Exception exception) {
        if (CApplication.getDebugMode() != CApplication.DebugMode.Release) {
            System.out.println(classType.getName());
            exception.printStackTrace();
        }
    }

    public static void logThrowable(Class classType, Throwable tr) {
        logMessages(classType, Log.getStackTraceString(tr));
    }

    public static void logMessages(Class classType, String... messages) {
        logTagMessages(classType.getName(), messages);
    }

    public static void logTagMessages(String tag, String... messages) {
        if (!CApplication.isLogDisabled()) {
            for (String item : messages) {
                Log.e(tag, item);
            }
        }
    }
}
