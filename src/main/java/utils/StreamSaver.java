/*
 * Copies an input stream into a file at a path, creating missing parent folders, and builds
 * content Uris for files through the app's FileProvider.
 */
package utils;

import android.app.Activity;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves streams to files, and gives other apps (the camera, the cropper) a content Uri of a file.
 */
public class StreamSaver {

    public static boolean saveStream(InputStream in, String path) {
        File file = new File(path);
        // A bare file name has no parent, so no folder is created for it.
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        // FileOutputStream replaces any existing file; the stream in is read to its end but left
        // open for the caller to close.
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Logger.logException(StreamSaver.class, e);
            return false;
        }
    }

    public static Uri getUriForFile(Activity activity, File file) {
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }

    public static Uri getUriForPath(Activity activity, String path) {
        return getUriForFile(activity, new File(path));
    }
}
