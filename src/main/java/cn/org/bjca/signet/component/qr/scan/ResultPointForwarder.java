/*
 * Passes each candidate point that ZXing reports while decoding to the scan overlay, which stores
 * it and draws it on its next frame.
 */
package cn.org.bjca.signet.component.qr.scan;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * 可疑点转发
 */
public final class ResultPointForwarder
        implements ResultPointCallback {

    private final ScanOverlayView overlay;

    public ResultPointForwarder(ScanOverlayView overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void foundPossibleResultPoint(ResultPoint resultpoint) {
        overlay.addPossiblePoint(resultpoint);
    }
}
