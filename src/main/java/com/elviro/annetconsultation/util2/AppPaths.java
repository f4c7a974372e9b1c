/*
 * Builds the app's file-storage paths under one root folder and creates those folders. init takes
 * the root from the application's external files directory, or, when that is null, from a "MedApp"
 * folder in external storage, then fills the public path strings and makes each listed folder. The
 * File getters go through dir, which runs init first if rootDir is still null and creates the
 * requested sub-folder on every call. Callers therefore get an existing directory without calling
 * init themselves.
 */
package com.elviro.annetconsultation.util2;

import android.os.Environment;

import com.elviro.annetconsultation.CCPApplication;

import java.io.File;

/**
 * 应用的文件目录，init时在应用的外部文件目录下建好
 */
public class AppPaths {

    /**
     * Set only by init and null until then; dir checks this field to decide whether to initialise.
     */
    public static String rootDir;
    public static String imageDir;
    public static String voiceDir;
    public static String voiceDirPath;
    public static String videoDir;
    public static String photoDir;
    public static String chatDir;
    public static String recordDir;
    public static String consultationDir;
    public static String downloadDir;
    public static String DOWNLOAD_DIR;
    public static String pdfDir;
    public static String PDF_DIR;
    public static String captureDir;
    public static String uDiskPath;
    public static String imageCachePath;
    public static String fileCachePath;

    public static void init() {
        File external = CCPApplication.getInstance().getExternalFilesDir(null);
        File root = external != null ? external : new File(Environment.getExternalStorageDirectory(), "MedApp");
        rootDir = root.getAbsolutePath();
        imageDir = rootDir + "/image";
        // Some fields are aliases holding the same string: voiceDir and voiceDirPath, downloadDir
        // and DOWNLOAD_DIR, pdfDir and PDF_DIR.
        voiceDir = voiceDirPath = rootDir + "/voice";
        videoDir = rootDir + "/video";
        photoDir = rootDir + "/photo";
        chatDir = rootDir + "/chat";
        recordDir = rootDir + "/record";
        consultationDir = rootDir + "/consultation";
        downloadDir = DOWNLOAD_DIR = rootDir + "/download";
        pdfDir = PDF_DIR = rootDir + "/pdf";
        // This path ends with a slash, unlike the others.
        captureDir = rootDir + "/capture/";
        uDiskPath = rootDir + "/udisk";
        imageCachePath = rootDir + "/cache/image";
        fileCachePath = rootDir + "/cache/file";
        for (String dir : new String[]{imageDir, voiceDir, videoDir, photoDir, chatDir, recordDir, consultationDir,
                downloadDir, pdfDir, captureDir, uDiskPath, imageCachePath, fileCachePath}) {
            // The result of mkdirs is ignored, so a folder that cannot be created is not reported
            // here.
            new File(dir).mkdirs();
        }
    }

    /**
     * Folders such as temp, transform, push, data and record/temp are not made by init; each
     * appears only when its getter first runs.
     */
    private static File dir(String path) {
        if (rootDir == null) {
            init();
        }
        File file = new File(rootDir, path);
        file.mkdirs();
        return file;
    }

    public static File getRootDir() {
        return dir("");
    }

    public static File getImageDir() {
        return dir("image");
    }

    public static File getVoiceDir() {
        return dir("voice");
    }

    public static File getAudioDir() {
        return dir("voice");
    }

    public static File getVideoDir() {
        return dir("video");
    }

    public static File recordDir() {
        return dir("record");
    }

    public static File getRecordDir() {
        return dir("record");
    }

    public static File getRecordTempDir() {
        return dir("record/temp");
    }

    public static File getTempDir() {
        return dir("temp");
    }

    public static File getTransformDir() {
        return dir("transform");
    }

    public static File getPushDir() {
        return dir("push");
    }

    public static File getDataDir() {
        return dir("data");
    }

    public static File getCacheDir() {
        return dir("cache");
    }

    public static File getCacheDirectory() {
        return dir("cache");
    }
}
