/*
 * Keeps the older file helper names as one-line forwards to FileUtils. They cover the storage
 * check, file names and extensions, directory creation, byte writes and the image download count
 * file.
 */
package com.elviro.annetconsultation.tools;

import com.elviro.annetconsultation.util.FileUtils;

/**
 * 旧版调用处的文件工具名称，各方法交给 {@link FileUtils} 中做同一件事的方法。
 */
public class FileTools {

    public static boolean isHadSDCard() {
        return FileUtils.isExternalStorageMounted();
    }

    public static boolean isFileExists(String path) {
        return FileUtils.fileExists(path);
    }

    public static boolean deleteFile(String path) {
        return FileUtils.deleteRecursively(path);
    }

    public static String getALYFileName(String url) {
        return FileUtils.getFileName(url);
    }

    public static String getFileSuffix(String fileName) {
        return FileUtils.getFileExtension(fileName);
    }

    /** 影像缓存目录 parent/dir/name，不存在时创建 */
    public static String pacsImagePath(String parent, String dir, String name) {
        // The three-argument form goes to getOrCreateSubDir and the two-argument form below goes
        // to getOrCreateDir, so the number of names passed sets the depth.
        return FileUtils.getOrCreateSubDir(parent, dir, name);
    }

    /** 目录 parent/dir，不存在时创建 */
    public static String pacsImagePath(String parent, String dir) {
        return FileUtils.getOrCreateDir(parent, dir);
    }

    /**
     * With a directory argument the bytes go through saveFileToExternal; the overload below hands
     * fileName alone to saveBytes.
     */
    public static boolean writeBytes(String path, String fileName, byte[] data) {
        return FileUtils.saveFileToExternal(path, fileName, data);
    }

    public static boolean writeBytes(String fileName, byte[] data) {
        return FileUtils.saveBytes(fileName, data);
    }

    /** 影像下载计数文件：读出 [小图数, 原图数] */
    public static int[] ReadRecordFile(String path) {
        return FileUtils.readStoredCounts(path);
    }

    /**
     * Takes the two counts in the same order that ReadRecordFile returns them: small-image count
     * first, then the full count.
     */
    public static void WriteRecordFile(String path, int smallCount, int count) {
        FileUtils.writeStoredCounts(path, smallCount, count);
    }

    public static void ChangeRecordFile(String path, boolean addCount) {
        // addCount picks the direction of the change; which count is changed is decided inside
        // adjustStoredCount.
        FileUtils.adjustStoredCount(path, addCount);
    }
}
