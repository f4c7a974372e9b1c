package com.elviro.annetconsultation.tools;

import com.elviro.annetconsultation.util.ImageUtils;

/**
 * The older names of {@link ImageUtils}' photo rotation: the angle a photo's EXIF data gives, and
 * a copy turned upright.
 */
public class ImageTools {

    public static int readPictureDegree(String path) {
        return ImageUtils.readExifRotation(path);
    }

    /** 按角度旋转后另存，返回新文件的路径 */
    public static String rotateToDegrees(String path, int degree) {
        return ImageUtils.rotateAndSaveImage(path, degree);
    }
}
