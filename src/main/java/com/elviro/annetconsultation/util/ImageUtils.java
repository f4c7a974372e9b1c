package com.elviro.annetconsultation.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.elviro.annetconsultation.util2.AppPaths;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding limits target 1080 by 1920. The 1080 cap applies to landscape and square images, the
 * 1920 cap to portrait.
 */
public class ImageUtils {
    /**
     * 根据图像真实宽度和高度，确定照片解码的选项
     *
     * @param filePath 文件名
     */
    private static Bitmap decodeSampledBitmap(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass only reads dimensions; no pixels are allocated.
        BitmapFactory.decodeFile(filePath, options);    //获取照片原始宽度和高度
        options.inJustDecodeBounds = false;             //正式解码文件
        final float width = options.outWidth;
        final float height = options.outHeight;
        int inSampleSize = 1;
        if (width >= height && width > 1080) {
            // 4000x3000 gives 4000/1080 = 3; the decoder rounds a sample size down to a power of
            // two, so it decodes at 2.
            inSampleSize = (int) (width / 1080);
        } else if (width < height && height > 1920) {
            inSampleSize = (int) (height / 1920);
        }
        if (inSampleSize <= 0)
            inSampleSize = 1;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 从 Jpeg文件 中读取 Exif信息
     * <p>Orientation:  照片的方向</p>
     *
     * @param filePath 文件路径
     * @return 角度
     */
    public static int readExifRotation(String filePath) {
        // Returns 0 on read errors and for any orientation other than the three plain rotations,
        // including mirrored ones.
        int rotationInDegrees = 0;
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationInDegrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationInDegrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationInDegrees = 270;
                    break;
                default:
                    rotationInDegrees = 0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotationInDegrees;
    }

    /**
     * 按照指定角度旋转Bitmap,保存为Jpeg图片
     *
     * @param sourcePath 图片文件路径
     * @param angle      角度
     * @return 新建文件路径
     */
    public static String rotateAndSaveImage(String sourcePath, float angle) {
        if (StringUtils.isBlank(sourcePath)) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.setRotate(angle);
        try {
            Bitmap bitmap = ImageUtils.decodeSampledBitmap(sourcePath);
            // Rotates with filtering on; decoding is downsampled first to limit memory.
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // Named by milliseconds, so two saves within the same millisecond overwrite each
            // other.
            String fileName = System.currentTimeMillis() + ".jpg";
            return ImageUtils.saveJpeg(newBitmap, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存Bitmap为Jpeg图片
     *
     * @param bitmap   位图
     * @param fileName 文件名
     * @return 文件路径
     */
    public static String saveJpeg(Bitmap bitmap, String fileName) {
        // imageDir is joined to fileName by plain concatenation, so it must end with a separator.
        String filePath = AppPaths.imageDir;
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        FileOutputStream stream = null;
        filePath += fileName;
        try {
            stream = new FileOutputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        try {
            if (bitmap.compress(format, 90, stream)) {
                stream.close();
                return filePath;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
