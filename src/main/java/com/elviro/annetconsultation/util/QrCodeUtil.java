package com.elviro.annetconsultation.util;

import android.graphics.Bitmap;

import com.elviro.annetconsultation.util2.QrCodeUtils;
import com.google.zxing.WriterException;

/**
 * A square QR code; {@link QrCodeUtils} draws it.
 */
public class QrCodeUtil {

    /** 生成边长为 size 像素的二维码 */
    public static Bitmap createQrCode(String content, int size) throws WriterException {
        return QrCodeUtils.createQrCode(content, size, size);
    }
}
