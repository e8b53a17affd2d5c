package helper;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import obj.CApplication;
import utils.Logger;

/**
 * Keeps the traces of errors and crashes in a file of the app, and hands them to the log once the
 * app has started.
 */
public class CrashReporter {
    private static File crashFile;

    public static void init() {
        crashFile = new File(CApplication.context.getFilesDir(), "crash.log");
    }

    /**
     * Synchronized with start, so a trace is not appended while the file is being read and
     * deleted.
     */
    public static synchronized void report(Throwable throwable) {
        // Before init, or given a null throwable, this does nothing.
        if (crashFile == null || throwable == null) return;
        // Opened with true to append, so traces add up until start() logs them and deletes the
        // file.
        try (FileWriter writer = new FileWriter(crashFile, true)) {
            writer.write(Log.getStackTraceString(throwable));
            writer.write("\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Logs the traces kept since the last start and clears them. */
    public static synchronized void start() {
        if (crashFile == null || !crashFile.exists()) return;
        try {
            Logger.logMessages(CrashReporter.class, new String(Files.readAllBytes(crashFile.toPath()), "UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The file is deleted whether or not the read succeeded.
        crashFile.delete();
    }
}
