package qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureViewTest {

    @Test
    public void aPreviewFrameWithAQrCodeIsDecoded() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] decoded = new String[1];
        CaptureView view = new CaptureView(activity) {
            @Override
            protected void handleDecode(Result rawResult, Bitmap barcode) {
                decoded[0] = rawResult.getText();
            }
        };
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(240, 240);
        camera.setParameters(parameters);

        // an NV21 frame: the luminance plane, then the chroma plane at its neutral value
        byte[] frame = new byte[240 * 240 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        view.onPreviewFrame(Arrays.copyOf(frame, frame.length), camera);
        assertNull(decoded[0]);

        BitMatrix qr = new QRCodeWriter().encode("https://api.service.example/invite?agentid=1001", BarcodeFormat.QR_CODE, 240, 240);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) frame[y * 240 + x] = (byte) (qr.get(x, y) ? 0 : 255);
        }
        view.onPreviewFrame(frame, camera);
        assertEquals("https://api.service.example/invite?agentid=1001", decoded[0]);
    }
}
