/*
 * Runs a looper thread used only for barcode decoding and hands other threads a handler for it.
 * The constructor builds the reader hints, run creates the DecodeHandler on this thread, and
 * getHandler waits on a latch until that handler exists. start must therefore be called before
 * getHandler, or the caller waits forever.
 */
package decode;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import com.mobile.security.sdk.scan.qrcode.capture.CaptureActivity;

import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

public final class DecodeThread extends Thread {

    private final CaptureActivity captureActivity;
    private final HashMap<DecodeHintType, Object> hints;
    private Handler handler;
    private final CountDownLatch handlerInitLatch;

    public DecodeThread(CaptureActivity activity,
                        Vector<BarcodeFormat> decodeFormats, String characterSet,
                        ResultPointCallback resultPointCallback) {
        this.captureActivity = activity;
        handlerInitLatch = new CountDownLatch(1);
        hints = new HashMap<>(3);
        // A null or empty format list falls back to the 1D, QR code and Data Matrix formats.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<>();
            decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // Stored even when resultPointCallback is null, since HashMap accepts null values.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK,
                resultPointCallback);
    }

    public final Handler getHandler() {
        try {
            // If the wait is interrupted, handler may still be null when it is returned.
            handlerInitLatch.await();
        } catch (InterruptedException ie) {
            // interrupted: return the handler as it is
        }
        return handler;
    }

    @Override
    public final void run() {
        Looper.prepare();
        handler = new DecodeHandler(captureActivity, hints);
        // Counting down before loop() lets waiting getHandler callers continue as soon as the
        // handler exists, since loop() does not return until the looper quits.
        handlerInitLatch.countDown();
        Looper.loop();
    }

}
