/*
 * Decodes camera preview frames on the decoding thread and sends each outcome to the capture
 * activity's handler. A frame message has its luminance bytes rotated a quarter turn, wrapped by
 * CameraManager into a FrameLuminanceSource and binarized. It is then decoded by the
 * MultiFormatReader, which is set up with the hints from DecodeThread. A found barcode is sent
 * back together with a bitmap of the frame, a miss sends a separate reply, and one more message
 * kind quits the thread's looper.
 */
package decode;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import com.mobile.security.sdk.scan.qrcode.capture.CameraManager;
import com.mobile.security.sdk.scan.qrcode.capture.CaptureActivity;
import com.mobile.security.sdk.scan.qrcode.capture.FrameLuminanceSource;

import java.util.HashMap;

import com.elviro.hospital.szykyy.R;

public final class DecodeHandler extends Handler {

    private static final String TAG = DecodeHandler.class.getSimpleName();

    private final CaptureActivity captureActivity;
    private final MultiFormatReader reader;

    /**
     * DecodeThread creates this inside run() after Looper.prepare, so it is bound to that thread's
     * looper and handleMessage runs there.
     */
    DecodeHandler(CaptureActivity activity, HashMap<DecodeHintType, Object> hints) {
        reader = new MultiFormatReader();
        reader.setHints(hints);
        captureActivity = activity;
    }

    @Override
    public final void handleMessage(Message message) {

        switch (message.what) {
            // A frame message carries the bytes in obj, and the frame's width and height in arg1
            // and arg2.
            case R.dimen.abc_action_bar_default_height_material:

                try{

                byte[] data = (byte[]) message.obj;
                int width = message.arg1;
                int height = message.arg2;
                long start = System.currentTimeMillis();

                // rotate the frame by 90 degrees clockwise
                byte[] rotatedData = new byte[data.length];
                {
                    // Source pixel (x, y1) at index x + y1*width lands at row x, column
                    // height-1-y1 of an image height pixels wide. For example, with width 4 and
                    // height 3, pixel (1, 0) at index 1 moves to 1*3 + 3 - 0 - 1 = 5. Only the
                    // first width*height bytes are remapped, and any longer tail of rotatedData
                    // stays zero.
                    for (int y1 = 0; y1 < height; y1++) {

                        for (int x = 0; x < width; x++)

                            rotatedData[x * height + height - y1 - 1] = data[x + y1 * width];
                    }
                    data = rotatedData;
                }
                FrameLuminanceSource source;
                // Height and width are passed in swapped order because the rotated image is height
                // pixels wide and width pixels tall. A failure becomes a plain Exception, which
                // the outer catch prints, and no reply is sent for that frame.
                try {
                    // 将旋转后的图像数组传入解码管理器中进行解码
                    source = CameraManager.get().buildLuminanceSource(data, height, width);

                } catch (Exception ede) {
                    throw new Exception();
                }

                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                Result rawResult = null;
                try {
                    rawResult = reader.decodeWithState(bitmap);
                } catch (ReaderException ex) {
                    // no barcode found in this frame
                } finally {
                    // Resetting in finally clears the reader's state after every attempt, found or
                    // not, before the next frame arrives.
                    reader.reset();
                }
                if (rawResult != null) {
                    long end = System.currentTimeMillis();
                    Log.d(TAG,
                            "Found barcode (" + (end - start) + " ms):\n"
                                    + rawResult.toString());
                    // The reply carries the decoded Result in obj, and a bitmap of the luminance
                    // source under the key barcode_bitmap.
                    Message message1 = Message.obtain(captureActivity.getHandler(), R.dimen.abc_action_bar_default_padding_start_material,
                            rawResult);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("barcode_bitmap",
                            source.toBitmap());
                    message1.setData(bundle);
                    message1.sendToTarget();
                } else {
                    // A frame with no barcode still gets a reply, so the activity hears back about
                    // every frame that reaches this point.
                    Message message2 = Message.obtain(captureActivity.getHandler(),
                            R.dimen.abc_action_bar_default_padding_end_material);
                    message2.sendToTarget();
                }
                } catch (Exception ea) {
                    ea.printStackTrace();
                }
                break;
            // Quitting this thread's looper makes Looper.loop in DecodeThread.run return, which
            // ends the thread.
            case R.dimen.abc_action_bar_overflow_padding_start_material:
                Looper.myLooper().quit();
                break;
        }
    }

}
