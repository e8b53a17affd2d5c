/*
 * Shows the camera preview on this surface, runs a ZXing decode on each preview frame and calls
 * handleDecode with the result and a thumbnail of the frame. The camera opens only while the
 * surface exists and the view is resumed. surfaceCreated and resume each set their flag and try
 * openCamera; surfaceDestroyed and pause clear theirs and close it. release closes the camera
 * without touching either flag, so a later surface or resume event opens it again.
 */
package qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import utils.Logger;

/**
 * Camera preview (android.hardware.Camera) that decodes every preview frame with ZXing and passes
 * each decoded frame to {@link #handleDecode(Result, Bitmap)}. The camera runs while the view's
 * surface exists and the view is resumed; pause and release close it.
 */
public class CaptureView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;

    /**
     * resumed starts true, so the camera opens as soon as the surface is created, without a first
     * call to resume.
     */
    private boolean surfaceReady, resumed = true;

    private final MultiFormatReader reader = new MultiFormatReader();

    public CaptureView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    /**
     * Called on the main thread with the decoded result and the frame it came from.
     */
    protected void handleDecode(Result rawResult, Bitmap barcode) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The whole frame is used as the crop, from (0,0) at the preview's full width and height.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            // A frame with no code is skipped silently, and the finally block still resets the
            // reader for the next frame.
            return;
        } finally {
            reader.reset();
        }
        Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        handleDecode(result, barcode);
    }

    public void resume() {
        resumed = true;
        openCamera();
    }

    public void pause() {
        resumed = false;
        closeCamera();
    }

    public void release() {
        closeCamera();
    }

    private void openCamera() {
        if (camera != null || !surfaceReady || !resumed) {
            return;
        }
        try {
            camera = Camera.open();
            // Rotates only the on-screen preview by 90 degrees; the frame bytes passed to
            // onPreviewFrame are not rotated.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Logger.logException(getClass(), e);
            // A partly set-up camera is released here, so the next openCamera starts again from
            // camera == null.
            closeCamera();
        }
    }

    private void closeCamera() {
        if (camera == null) {
            return;
        }
        // The callback is cleared before stopping and releasing, so onPreviewFrame is not handed
        // frames from a released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        closeCamera();
    }
}
