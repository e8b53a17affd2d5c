/*
 * Collects the file paths of JPEG and PNG images from the device's external media store and groups
 * them by the name of the folder that holds each file. groupImagesByFolder calls getImagePaths
 * once, then uses getParentFolderName to key each path into a table of PhotoDirectory objects,
 * adding a new one the first time a folder name is seen.
 */
package utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import entities.PhotoDirectory;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class ImageScanner {

    /**
     * Returns the second-to-last segment of a slash-split path, so "/storage/DCIM/Camera/a.jpg"
     * yields "Camera"; folders with the same name under different parents share one key.
     */
    private static String getParentFolderName(String path) {
        String[] splitItems = path.split("/");
        if (splitItems != null) {
            return splitItems[splitItems.length - 2];
        }
        return null;
    }

    public static ArrayList<String> getImagePaths(Context context) {
        // The intent only carries the media store's external images URI; getData hands that URI
        // back for the query.
        Uri imageUri = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).getData();
        ArrayList<String> imagePaths = new ArrayList<>();
        String[] queryColumn = {MediaStore.Images.Media.DATA};
        ContentResolver cr = context.getContentResolver();
        // Rows come newest modification first, so the paths added to each folder keep that order.
        Cursor cursor = cr.query(imageUri, queryColumn, "mime_type=? or mime_type=?", new String[]{"image/jpeg", "image/png"}, "date_modified desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // A row without a DATA value is skipped.
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                if (path == null)
                    continue;
                File file = new File(path);
                imagePaths.add(file.getAbsolutePath());
            }
            cursor.close();
        }
        return imagePaths;
    }

    public static List<PhotoDirectory> groupImagesByFolder(Context context) {
        List<PhotoDirectory> directoryList = new ArrayList<PhotoDirectory>();
        Hashtable<String, PhotoDirectory> directoriesByName = new Hashtable<String, PhotoDirectory>();
        List<String> paths = getImagePaths(context);

        if (paths != null) {
            for (int i = 0; i < paths.size(); i++) {
                String folderName = getParentFolderName(paths.get(i));
                PhotoDirectory directory;
                if (directoriesByName.containsKey(folderName)) {
                    directory = directoriesByName.get(folderName);
                } else {
                    directory = new PhotoDirectory();
                    directory.setDirectory(folderName);
                    directoriesByName.put(folderName, directory);
                }
                directory.getPhotoes().add(paths.get(i));
            }
        }

        // Hashtable key order is unspecified, so the returned folders do not follow the
        // newest-first order of the paths.
        Iterator<String> itr = directoriesByName.keySet().iterator();
        while (itr.hasNext()) {
            String folderName = itr.next();
            directoryList.add(directoriesByName.get(folderName));
        }
        return directoryList;
    }
}
