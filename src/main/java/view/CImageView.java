package view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import bind.obj.BindAttrs;

import io.CFile;

import obj.CApplication;
import obj.CustomAttrs;

import orm.AttrsHost;

import uk.co.senab.photoview.PhotoViewAttacher;

import utils.BitmapUtil;
import utils.Logger;

/**
 * ImageView carrying bind and custom attributes. It loads an image from a URL or a file off the
 * UI thread into a small memory cache; its mapping value is that URL or path. Zoom and tap
 * handling come from a PhotoViewAttacher, made on first use.
 */
public class CImageView extends ImageView implements AttrsHost.BindAttrsHolder, AttrsHost.CustomAttrsHolder, AttrsHost.MappingValue {

    /**
     * Hooks of one load; all run on the UI thread.
     */
    public static class LoadImageCallback {
        public void onLoadStart() {
        }

        public void onLoadFailed() {
        }

        public void onLoadSuccess(View view, Bitmap bitmap) {
        }

        public void onLoadComplete(View view, Bitmap bitmap) {
        }
    }

    /**
     * Largest side of a loaded bitmap in px; bigger images are sampled down.
     */
    private static final int MAX_SIDE = 2048;
    /**
     * Sized in KB: an eighth of the heap the VM may use. For example, a 256 MB limit gives 32768
     * KB. sizeOf must count in the same unit.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Integer division: a bitmap under 1 KB counts as 0.
            return bitmap.getByteCount() / 1024;
        }
    };
    /**
     * Raised by cancelLoad(); a load started under an older value is dropped.
     */
    private static volatile int loadGeneration;

    private BindAttrs bindAttrs;
    private CustomAttrs customAttrs;
    private boolean attrsPending = true;
    private PhotoViewAttacher attacher;
    /**
     * A no-op default, so the callback is never null.
     */
    private LoadImageCallback loadImageCallback = new LoadImageCallback();
    private String imageUrl;

    public CImageView(Context context) {
        super(context);
        ViewAttrsHelper.setup(context, null, this);
    }

    public CImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewAttrsHelper.setup(context, attrs, this);
    }

    public static void clearCache() {
        cache.evictAll();
    }

    /**
     * Drops the loads that have not finished yet.
     */
    public static void cancelLoad() {
        // Static, so this drops pending loads of every CImageView. Images already shown stay.
        loadGeneration++;
    }

    @Override
    public BindAttrs getBindAttrs() {
        return bindAttrs;
    }

    @Override
    public CustomAttrs getCustomAttrs() {
        return customAttrs;
    }

    @Override
    public String getMappingValue() {
        return imageUrl;
    }

    public PhotoViewAttacher getPhotoViewAttacher() {
        if (attacher == null) {
            attacher = new PhotoViewAttacher(this);
        }
        return attacher;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        attrsPending = ViewAttrsHelper.applyIfNeeded(customAttrs, attrsPending);
    }

    /**
     * Releases the zoom handling and the image.
     */
    public void release() {
        if (attacher != null) {
            attacher.cleanup();
            attacher = null;
        }
        // Cleared first, so a load still running for the old URL is dropped when it finishes.
        imageUrl = null;
        setImageDrawable(null);
    }

    /**
     * Saves the image shown into the public Pictures folder as name.jpg; true on success.
     */
    public boolean savePhoto(String name) {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, name + ".jpg");
        try {
            // The mkdirs result is ignored; a missing folder makes FileOutputStream throw, and
            // false is returned.
            dir.mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                // JPEG at quality 90 of 100. A failed compress returns false, and finally still
                // closes the stream.
                if (!((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    return false;
                }
            } finally {
                out.close();
            }
            // Lets the media store index the new file so gallery apps list it.
            MediaScannerConnection.scanFile(getContext(), new String[]{file.getPath()}, null, null);
            return true;
        } catch (Exception e) {
            Logger.logException(CImageView.class, e);
            return false;
        }
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public void setCustomAttrs(CustomAttrs customAttrs) {
        this.customAttrs = customAttrs;
        this.customAttrs.applyAttrs();
    }

    /**
     * Shows the image at an http(s) URL or a file path; the bitmap is read off the UI thread
     * unless it is cached. The callback hears the start, then the failure or the success.
     */
    public void setImageUrl(final String url) {
        // Set before anything else, so an earlier load finishing later sees the mismatch and is
        // dropped.
        imageUrl = url;
        if (TextUtils.isEmpty(url)) {
            // Null or empty clears the image and calls no callback.
            setImageDrawable(null);
            return;
        }
        // Captured now, so a callback set later does not receive this load.
        final LoadImageCallback callback = loadImageCallback;
        callback.onLoadStart();
        // A cache hit is shown at once on the calling thread, with no generation check.
        Bitmap cached = cache.get(url);
        if (cached != null) {
            showLoaded(cached, callback);
            return;
        }
        // Checked before decoding and again before showing.
        final int generation = loadGeneration;
        CApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (generation != loadGeneration) {
                    return;
                }
                Bitmap bitmap = null;
                try {
                    bitmap = decode(url);
                } catch (Exception e) {
                    Logger.logException(CImageView.class, e);
                }
                if (bitmap != null) {
                    // Cached even if the view has moved on, so a later request for this URL is a
                    // hit.
                    cache.put(url, bitmap);
                }
                final Bitmap loaded = bitmap;
                // Back on the UI thread, where imageUrl may have changed meanwhile.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != loadGeneration || !url.equals(imageUrl)) {
                            return;
                        }
                        // A failed load calls only onLoadFailed; onLoadComplete follows success
                        // alone.
                        if (loaded == null) {
                            callback.onLoadFailed();
                        } else {
                            showLoaded(loaded, callback);
                        }
                    }
                });
            }
        });
    }

    private void showLoaded(Bitmap bitmap, LoadImageCallback callback) {
        setImageBitmap(bitmap);
        callback.onLoadSuccess(this, bitmap);
        callback.onLoadComplete(this, bitmap);
    }

    public void setLoadImageCallback(LoadImageCallback callback) {
        // Null restores the no-op callback.
        this.loadImageCallback = callback == null ? new LoadImageCallback() : callback;
    }

    @Override
    public void setMappingValue(String value) {
        setImageUrl(value);
    }

    public void setOnViewLongClickListener(View.OnLongClickListener listener) {
        getPhotoViewAttacher().setOnLongClickListener(listener);
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        getPhotoViewAttacher().setOnViewTapListener(listener);
    }

    /**
     * Reads the image, from a file or downloaded into the cache folder, sampled down to MAX_SIDE.
     */
    private static Bitmap decode(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return BitmapUtil.decodeSampledFile(url, MAX_SIDE);
        }
        File dir = CApplication.appContext.getCacheDir();
        // Named by the URL's hash code, so the same URL always maps to the same cache files.
        String name = "image_" + Integer.toHexString(url.hashCode());
        return BitmapUtil.downloadBitmap(url, new File(dir, name + ".tmp").getPath(), new CFile(dir, name + ".png"),
                MAX_SIDE);
    }
}
