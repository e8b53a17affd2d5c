/*
 * Loads, crops, masks, scales and saves Android bitmaps. File decoding runs in two passes, reading
 * only the dimensions first to choose a sample size, and downloadBitmap chains a stream save, that
 * sampled decode and a PNG write. The masking methods paint an opaque shape on a transparent
 * canvas, then draw the source with SRC_IN so only pixels under the shape survive. The scaling
 * helpers may hand back the input bitmap itself rather than a copy.
 */
package utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import io.CFile;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class BitmapUtil {

    // valuePart scaled by correctTotal / totalParts
    public static int proportionalValue(int totalParts, int valuePart, int correctTotal) {
        // Float math, then truncation: (4000, 3000, 1000) gives (int)(3000 * 0.25) = 750.
        return (int)(valuePart * (correctTotal * 1f / (totalParts * 1f)));
    }

    /**
     * Returns totalParts * correctValue / valuePart, so (3000, 4000, 1000) gives 750;
     * decodeSampledFile uses it for the width of a portrait image.
     */
    public static int inverseProportionalValue(int totalParts, int valuePart, int correctValue) {
        return (int)(totalParts * (correctValue * 1f / (valuePart * 1f)));
    }

    /**
     * Null when the uri cannot be opened or decoding throws; BitmapFactory also returns null for
     * data it cannot decode.
     */
    public static Bitmap loadBitmapFromUri(Context context, Uri uri) {
        Bitmap bitmap = null;
        try {
            ContentResolver cr = context.getContentResolver();
            InputStream input = cr.openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Draws a centered circle of diameter size * widthFactor inside a square of the shorter side,
     * because a corner radius of size rounds that smaller rect fully when widthFactor is at most
     * 1. For 400×300 at 0.8: size 300, correctSize 240, m 30, n 270. Source pixels come from the
     * same coordinates measured from tmp's top-left corner.
     */
    public static Bitmap cropRoundedSquare(Bitmap tmp, float widthFactor, Bitmap.Config config) {
        Bitmap output;
        Canvas canvas;
        Paint paint;
        int size = Math.min(tmp.getWidth(), tmp.getHeight());
        output = Bitmap.createBitmap(size, size, config);
        canvas = new Canvas(output);
        paint = new Paint();
        int correctSize = (int) (size * widthFactor);
        int m = size / 2 - correctSize / 2;
        int n = correctSize + m;
        final Rect dstRect = new Rect(m, m, n, n);
        final RectF rectF = new RectF(dstRect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, size, size, paint);
        // SRC_IN keeps source pixels only where the mask drawn above is opaque, so the mask must
        // be drawn before this mode is set.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(tmp, dstRect, dstRect, paint);
        return output;
    }

    /**
     * Same square geometry without a mask, but the source rect shifts by half the longer side's
     * excess to center the crop: 400×300 at factor 1 gives marginCorrector 50, dx 50, dy 0 and
     * source (50, 0, 350, 300).
     */
    public static Bitmap cropCenterSquare(Bitmap tmp, float widthFactor, Bitmap.Config config) {
        Bitmap output;
        Canvas canvas;
        Paint paint;
        int size = Math.min(tmp.getWidth(), tmp.getHeight());
        int marginCorrector = (Math.max(tmp.getWidth(), tmp.getHeight())- size) / 2;
        output = Bitmap.createBitmap(size, size, config);
        canvas = new Canvas(output);
        paint = new Paint();
        int correctSize = (int) (size * widthFactor);
        int m = size / 2 - correctSize / 2;
        int n = correctSize + m;
        final Rect dstRect = new Rect(m, m, n, n);
        int dx = tmp.getWidth() > size ? marginCorrector : 0, dy = marginCorrector - dx;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawBitmap(tmp, new Rect(m + dx, m + dy, n + dx, n + dy), dstRect, paint);
        return output;
    }

    /**
     * Keeps the full size; only the corner radius, half the height times widthFactor, depends on
     * the factor, so a square at 1 becomes a circle and 200×100 at 1 becomes a pill.
     */
    public static Bitmap cropCircle(Bitmap bitmap, float widthFactor, Bitmap.Config config) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        final Rect dstRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(dstRect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, .5f * bitmap.getHeight() * widthFactor, .5f * bitmap.getHeight() * widthFactor, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, dstRect, dstRect, paint);
        return output;
    }

    /**
     * Scales both axes by w / width to keep the ratio: 800×600 to 400 gives 0.5 and 400×300.
     */
    public static Bitmap scaleToWidth(Bitmap bitmap, int w) {
        Matrix matrix = new Matrix();
        float scale = (float) w / bitmap.getWidth();
        matrix.postScale(scale, scale);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    public static Bitmap scaleToHeight(Bitmap bitmap, int h) {
        Matrix matrix = new Matrix();
        float scale = (float) h / bitmap.getHeight();
        matrix.postScale(scale, scale);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * Fits the longer side to s: a landscape image scales by width, a portrait or square one by
     * height.
     */
    public static Bitmap scaleToShortSide(Bitmap bitmap, int s) {
        if(bitmap.getWidth() > bitmap.getHeight()) {
            return scaleToWidth(bitmap, s);
        } else {
            return scaleToHeight(bitmap, s);
        }
    }

    /**
     * Returns the input when its longer side is at most s; otherwise 1200×900 with s 600 becomes
     * 600×450.
     */
    public static Bitmap limitMaxSide(Bitmap bitmap, int s) {
        if(Math.max(bitmap.getWidth(), bitmap.getHeight()) <= s) {
            return bitmap;
        }
        return scaleToShortSide(bitmap, s);
    }

    // Corner bits of roundedCorners: 8 top-left, 4 top-right, 2 bottom-left, 1 bottom-right.
    // A set bit keeps that corner round; a cleared bit makes it square.
    public static Bitmap roundCorners(Bitmap bitmap, int roundPx, int roundedCorners) {
        // The black round rect is the mask; each corner whose bit is cleared is squared by filling
        // a roundPx square over it before SRC_IN paints the image in. With roundedCorners 12 only
        // the top corners stay round. Any exception returns the input bitmap.
        try {
            int W = bitmap.getWidth();
            int H = bitmap.getHeight();
            Bitmap output = Bitmap.createBitmap(W, H,  Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            canvas.drawARGB(0, 0, 0, 0);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            RectF rect = new RectF(0.0f, 0.0f, W, H);
            canvas.drawRoundRect(rect, roundPx, roundPx, paint);
            if ((8 & roundedCorners) == 0) {
                drawTopLeftCorner(canvas, paint, roundPx, W, H);
            }
            if ((4 & roundedCorners) == 0) {
                drawTopRightCorner(canvas, paint, roundPx, W, H);
            }
            if ((2 & roundedCorners) == 0) {
                drawBottomLeftCorner(canvas, paint, roundPx, W, H);
            }
            if ((1 & roundedCorners) == 0) {
                drawBottomRightCorner(canvas, paint, roundPx, W, H);
            }
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            Rect src = new Rect(0, 0, W, H);
            Rect dst = new Rect(0, 0, W, H);
            canvas.drawBitmap(bitmap, src, dst, paint);
            return output;
        } catch (Exception ex) {
            return bitmap;
        }
    }

    /**
     * Each corner helper fills the roundPx square at one corner, covering the curve the round rect
     * cut there.
     */
    private static void drawTopLeftCorner(Canvas canvas, Paint paint, int roundPx, int W, int H) {
        canvas.drawRect(new Rect(0, 0, roundPx, roundPx), paint);
    }

    private static void drawTopRightCorner(Canvas canvas, Paint paint, int roundPx, int W, int H) {
        canvas.drawRect(new Rect(W - roundPx, 0, W, roundPx), paint);
    }

    private static void drawBottomLeftCorner(Canvas canvas, Paint paint, int roundPx, int W, int H) {
        canvas.drawRect(new Rect(0, H - roundPx, roundPx, H), paint);
    }

    private static void drawBottomRightCorner(Canvas canvas, Paint paint, int roundPx, int W, int H) {
        canvas.drawRect(new Rect(W - roundPx, H - roundPx, W, H), paint);
    }

    /**
     * Keeps the unscaled top-left region, clamped to the source: 500×300 asked for 400×400 yields
     * 400×300.
     */
    public static Bitmap cropToSize(Bitmap tmp, int w, int h, Bitmap.Config config) {
        Bitmap output;
        Canvas canvas;
        Paint paint;
        int m = Math.min(tmp.getWidth(), w);
        int n = Math.min(tmp.getHeight(), h);
        output = Bitmap.createBitmap(m, n, config);
        canvas = new Canvas(output);
        paint = new Paint();
        final Rect dstRect = new Rect(0, 0, m, n);
        paint.setAntiAlias(true);
        canvas.drawBitmap(tmp, dstRect, dstRect, paint);
        return output;
    }

    public static Bitmap decodeBitmap(String path, int maxSideLength) {
        return decodeSampledFile(path, maxSideLength);
    }

    /**
     * A maxSideLength of zero or less, or bounds reported as -1, means a full-size decode.
     * Otherwise 4000×3000 with 1000 requests 1000×750, both ratios are 4 and inSampleSize becomes
     * 4; a portrait 3000×4000 requests 750×1000. Any exception returns null.
     */
    public static Bitmap decodeSampledFile(String path, int maxSideLength) {
        Bitmap sampledBitmap = null;
        try {
            if(maxSideLength <= 0) {
                return BitmapFactory.decodeFile(path);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth == -1 || options.outHeight == -1) {
                sampledBitmap = BitmapFactory.decodeFile(path);
            } else {
                int reqSizeX, reqSizeY;
                if(options.outWidth < options.outHeight) {
                    reqSizeY = maxSideLength;
                    reqSizeX = BitmapUtil.inverseProportionalValue(options.outWidth, options.outHeight, maxSideLength);
                } else {
                    reqSizeX = maxSideLength;
                    reqSizeY = BitmapUtil.proportionalValue(options.outWidth, options.outHeight, maxSideLength);
                }
                int inSampleSizeX = (int)Math.ceil((float) options.outWidth / reqSizeX);
                int inSampleSizeY = (int)Math.ceil((float) options.outHeight / reqSizeY);
                // Sampling applies only when both ratios exceed 1, using the larger; BitmapFactory
                // rounds it down to a power of two, so a ratio of 3 samples by 2 and the result
                // may exceed maxSideLength.
                if(inSampleSizeX > 1 && inSampleSizeY > 1) {
                    if(inSampleSizeX > inSampleSizeY) {
                        options.inSampleSize = inSampleSizeX;
                    } else {
                        options.inSampleSize = inSampleSizeY;
                    }
                }
                options.inJustDecodeBounds = false;
                sampledBitmap = BitmapFactory.decodeFile(path, options);
            }
        } catch (Exception ex){
            sampledBitmap = null;
            System.gc();
        }
        return sampledBitmap;
    }

    /**
     * Only a 5-second read timeout is set. A failed stream save returns null after marking the
     * temp file with deleteOnExit.
     */
    public static Bitmap downloadBitmap(String src, String tmpLocalPath, CFile destFile, int maxPixelsPerSide) {
        Bitmap bitmap = null;
        try {
            URLConnection connection = new URL(src).openConnection();
            connection.setDoInput(true);
            connection.setReadTimeout(5000); //5 sec
            connection.connect();
            InputStream is = connection.getInputStream();
            boolean success = StreamSaver.saveStream(is, tmpLocalPath);
            is.close();
            if(!success) {
                new CFile(tmpLocalPath).deleteOnExit();
                return null;
            }
            // A null decode makes saveBitmap throw on the null bitmap, which lands in the catch
            // below.
            bitmap = decodeSampledFile(tmpLocalPath, maxPixelsPerSide);
            saveBitmapAsPng(bitmap, destFile);
        } catch (Exception ex) {
            // Both files are marked with deleteOnExit, and a decoded bitmap is recycled and
            // dropped.
            Logger.logMessages(BitmapUtil.class, "load image error:" + src);
            new CFile(tmpLocalPath).deleteOnExit();
            destFile.deleteOnExit();
            if(bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
                bitmap = null;
            }
            System.gc();
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Creates the file and its directories if missing and compresses at quality 100, which PNG
     * ignores. Returns false on FileNotFoundException or IOException; other exceptions propagate
     * to the caller.
     */
    public static boolean saveBitmap(Bitmap b, Bitmap.CompressFormat format, CFile file) {
        try {
            if (!file.exists()) {
                file.createNewFileAndDirectory();
            }
            FileOutputStream out = new FileOutputStream(file);
            b.compress(format, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean saveBitmapAsPng(Bitmap b, CFile file) {
        return saveBitmap(b, Bitmap.CompressFormat.PNG, file);
    }
}
