package com.elviro.annetconsultation.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Count files hold "total@stored@done", for example "12@5@0"; done is 1 only when the first two
 * numbers match.
 */
public class FileUtils {

    /**
     * Moves the stored count by one and clamps it to the range 0..total, e.g. 12@12 plus one stays
     * 12. A missing or unreadable file is left untouched.
     */
    public static void adjustStoredCount(String countFilePath, boolean addCount) {
        int[] counts = FileUtils.readStoredCounts(countFilePath);//总图像个数，存储个数，是否存储完毕
        if (counts == null || counts.length < 3) {
            return;
        }
        if (addCount) {
            counts[1]++;
        } else {
            counts[1]--;
        }
        if (counts[1] > counts[0]) {
            counts[1] = counts[0];
        } else if (counts[1] < 0) {
            counts[1] = 0;
        }
        // Rewriting recomputes the done flag from the clamped values, so reaching the total marks
        // the file done.
        FileUtils.writeStoredCounts(countFilePath, counts[0], counts[1]);
    }

    /**
     * Returns {total, stored, done}, or null for an empty path, a missing file, a non-number field
     * or more than three fields. "12@5" yields {12,5,0}.
     */
    public static int[] readStoredCounts(String countFilePath) {
        if (countFilePath.isEmpty()) {
            return null;
        }
        File countFile = new File(countFilePath);
        if (!countFile.exists()) {
            return null;
        }
        try {
            FileInputStream fis = new FileInputStream(countFile);
            byte[] data = new byte[fis.available()];
            fis.read(data);
            fis.close();
            String storeCountData = new String(data);
            int dataLength = storeCountData.length();
            String tempData = "";
            int[] countArray = new int[]{0, 0, 0};
            int tempIndex = 0;
            char tempChar;
            for (int i = 0; i < dataLength; i++) {
                tempChar = storeCountData.charAt(i);
                if (tempChar == '@') {
                    countArray[tempIndex] = Integer.valueOf(tempData).intValue();
                    tempData = "";
                    tempIndex++;
                } else if (i == dataLength - 1) {
                    tempData += tempChar;
                    countArray[tempIndex] = Integer.valueOf(tempData).intValue();
                    tempData = "";
                } else {
                    tempData += tempChar;
                }
            }
            return countArray;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Overwrites the whole file; the third field is derived, e.g. (12, 12) writes "12@12@1".
     */
    public static void writeStoredCounts(String countFilePath, int image_small_count, int image_count) {
        if (CommonUtil.isBlank(countFilePath)) {
            LogUtils.logMessage("文件路径不能为空！");
            return;
        }
        FileOutputStream fos;
        try {
            File countFile = new File(countFilePath);
            if (!countFile.exists()) {
                countFile.createNewFile();
            }
            String dataCount = String.valueOf(image_small_count) + "@" +
                    String.valueOf(image_count) + "@" +
                    String.valueOf(image_small_count == image_count ? 1 : 0);
            fos = new FileOutputStream(countFile);
            try {
                fos.write(dataCount.getBytes());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
        }
    }

    /**
     * Returns true even when individual deletes fail; false only when an exception escapes.
     * Subdirectories are emptied before their parent is deleted.
     */
    public static boolean deleteRecursively(String path) {
        try {
            File file = new File(path);
            if (!file.isDirectory()) {
                file.delete();
            } else if (file.isDirectory()) {
                String[] files = file.list();
                File temp;
                for (String s : files) {
                    temp = new File(path + File.separator + s);
                    if (!temp.isDirectory()) {
                        temp.delete();
                    } else if (temp.isDirectory()) {
                        deleteRecursively(path + File.separator + s);
                    }
                }
                file.delete();
            }
            return true;
        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
            return false;
        }
    }

    /**
     * Splits on '/' only. "a/b/c.jpg" gives "c.jpg". Trailing empty parts are dropped, so "a/b/"
     * gives "b", and "/" gives "".
     */
    public static String getFileName(String fullPath) {
        String[] paths = fullPath.split("\\/");
        return paths.length == 0 ? "" : paths[paths.length - 1];
    }

    /**
     * @param filename 文件名“img.jpge"
     * @return ".jpge"
     */
    public static String getFileExtension(String filename) {
        try {
            // With no dot, lastIndexOf is -1 and the whole name is kept, so "img" becomes ".img".
            filename = filename.substring(filename.lastIndexOf(".") + 1);
        } catch (Exception e) {
            return "";
        }
        return "." + filename;
    }

    /**
     * Writes into the transform directory under fileName and returns that path, or "" when the
     * conversion reports false.
     */
    public static String convertToIcom(String icomPath, String fileName) {
        File f = new File(AppPaths.getTransformDir(), fileName);
        DcmtkJni j = new DcmtkJni();
        return j.TransformIcom(icomPath, f.getPath()) ? f.getPath() : "";
    }

    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getOrCreateDir(String parent, String dirName) {
        File file = new File(parent + File.separator + dirName);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.toString();
    }

    /**
     * Builds root/userId/diagnosisId/fileName; the path is returned even if mkdirs fails.
     */
    public static String getOrCreateSubDir(String userId, String diagnosisId, String fileName) {
        File file = new File(AppPaths.getRootDir().toString() + File.separator + userId
                + File.separator + diagnosisId + File.separator + fileName + File.separator);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.toString();
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return;
        }
        if (CommonUtil.isBlank(path)) {
            return;
        }
        File file = new File(path);
        // Deleted first so the new image never mixes with the old file; a failed delete is logged
        // and writing continues.
        if (file.exists()) {
            LogUtils.logWithTag(FileUtils.class, file.delete() ? "saveBitmap：成功删除已存在照片" : "saveBitmap：删除已存在照片失败");
        }
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value 90 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The existence check uses File(path, file), but the write uses path + file directly, so path
     * must end with a separator for both to name the same file.
     */
    public static boolean saveFileToExternal(String path, String file, byte[] data) {
        String filename = path + file;
        if (!isExternalStorageMounted()) {
            ToastUtils.showToast(CommonUtil.getString(R.string.media_ejected));
            return false;
        }
        try {
            File f = new File(path, file);
            if (!f.exists()) {
                if (!f.getParentFile().exists()) {
                    f.getParentFile().mkdirs();
                }
                f.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(filename);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return false;
        }
    }

    /**
     * Parent directories are created as needed; an existing file is overwritten.
     */
    public static boolean saveBytes(String filename, byte[] data) {
        if (!isExternalStorageMounted()) {
            ToastUtils.showToast(CommonUtil.getString(R.string.media_ejected));
            return false;
        }
        try {
            File f = new File(filename);
            if (!f.exists()) {
                if (!f.getParentFile().exists()) {
                    f.getParentFile().mkdirs();
                }
                f.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(filename);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return false;
        }
    }

    // ---- 调用方使用的其他名称 ----

    /** 影像缓存目录 根目录/医院/患者/检查，不存在时创建 */
    public static String getPacsDir(String orgCode, String patientSno, String examId) {
        return getOrCreateSubDir(orgCode, patientSno, examId);
    }

    /** 检查目录下的序列目录，不存在时创建 */
    public static String getSeriesDir(String pacsDir, String seriesFile) {
        return getOrCreateDir(pacsDir, seriesFile);
    }

    public static String getFileSuffix(String filename) {
        return getFileExtension(filename);
    }

    public static boolean exists(String filePath) {
        return fileExists(filePath);
    }

    public static boolean delete(String path) {
        return deleteRecursively(path);
    }

    /** 建好文件所在的目录 */
    public static void ensureFileDir(String filePath) {
        File dir = new File(filePath).getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }
}
