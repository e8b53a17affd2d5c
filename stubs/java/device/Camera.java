// Stand-in for the phone's camera app (the activity that answers MediaStore.ACTION_IMAGE_CAPTURE):
// each shot is a plain picture, written as JPEG where the intent's EXTRA_OUTPUT points, or into the
// album as the camera app keeps it (a DCIM/Camera row of the media store).
package device;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

public final class Camera {
    private static int shots;

    private Camera() {
    }

    /** Takes the photo the intent asks for; the caller then returns RESULT_OK to the app. */
    public static void shoot(Context context, Intent intent) throws IOException {
        // Without EXTRA_OUTPUT, this stub sends no small bitmap back in the "data" extra, which
        // Android's capture contract provides.
        try (OutputStream out = context.getContentResolver().openOutputStream((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            shoot(out);
        }
    }

    /** Takes a photo into the album: a new image of the media store under DCIM/Camera, named name. */
    public static void shootIntoAlbum(Context context, String name) throws IOException {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
        ContentResolver media = context.getContentResolver();
        try (OutputStream out = media.openOutputStream(media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row))) {
            shoot(out);
        }
    }

    /** Writes one picture, 320 x 200, of a colour that changes with every shot. */
    private static void shoot(OutputStream out) throws IOException {
        Bitmap picture = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.HSVToColor(new float[]{(shots++ * 67) % 360, 0.5f, 0.9f}));
        if (!picture.compress(Bitmap.CompressFormat.JPEG, 90, out)) throw new IOException("picture not written");
    }
}
