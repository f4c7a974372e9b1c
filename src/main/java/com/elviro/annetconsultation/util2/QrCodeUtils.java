/*
 * Renders text as a QR code bitmap with ZXing. createQrCode supplies UTF-8, error correction level
 * M, a margin of 1 and black on white, then delegates to createQrCodeWithOptions. That method
 * encodes the text into a bit matrix and copies it pixel by pixel into an ARGB_8888 bitmap.
 */
package com.elviro.annetconsultation.util2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeUtils {

    /**
     * 生成二维码图片
     *
     * @param sn     二维码内容
     * @param width  宽
     * @param height 高
     */
    @Nullable
    public static Bitmap createQrCode(String sn, int width, int height) {
        return createQrCodeWithOptions(sn, width, height, "UTF-8", "M", "1", Color.BLACK, Color.WHITE);
    }

    @Nullable
    public static Bitmap createQrCodeWithOptions(String content, int width, int height, @Nullable String stringCharacterSet, @Nullable String stringErrorCorrection, @Nullable String stringMargin, @ColorInt int colorBlack, @ColorInt int colorWhite) {
        // Blank content or a negative size returns null before any encoding. An encoding failure
        // also returns null, so callers must handle a missing image.
        if (CommonUtil.isBlank(content)) {
            return null;
        }
        if (width < 0 || height < 0) {
            return null;
        }
        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            // Blank options are left out of the hints, so ZXing applies its own default for that
            // setting.
            if (!CommonUtil.isBlank(stringCharacterSet)) {
                hints.put(EncodeHintType.CHARACTER_SET, stringCharacterSet);
            }
            if (!CommonUtil.isBlank(stringErrorCorrection)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, stringErrorCorrection);
            }
            if (!CommonUtil.isBlank(stringMargin)) {
                hints.put(EncodeHintType.MARGIN, stringMargin);
            }
            QRCodeWriter writer = new QRCodeWriter();

            // The matrix is at least the requested size, and only its top-left region of width by
            // height is read below.
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are stored row by row: for width 200, the module at x 3, y 2 goes to index 2
            // * 200 + 3 = 403.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = colorBlack;
                    } else {
                        pixels[y * width + x] = colorWhite;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals width because the array has no padding between rows.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
