/*
 * Classifies media files by file-name suffix, and reads an audio or video file's duration in whole
 * seconds through MediaMetadataRetriever. Only the name is checked, never the file content.
 */
package com.elviro.annetconsultation.util2;

import android.media.MediaMetadataRetriever;

import java.util.Locale;

/**
 * 媒体文件的类型判断与时长。
 */
public class AudioUtils {
    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};
    private static final String[] VIDEO_SUFFIXES = {".mp4", ".3gp", ".avi", ".mov", ".mkv", ".wmv", ".flv"};

    private static boolean endsWithAny(String path, String[] suffixes) {
        if (path == null) {
            return false;
        }
        // Lower-cased with Locale.ROOT, so "SCAN.JPG" matches ".jpg" whatever the device language.
        String lower = path.toLowerCase(Locale.ROOT);
        for (String suffix : suffixes) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImage(String path) {
        return endsWithAny(path, IMAGE_SUFFIXES);
    }

    public static boolean isVideoFile(String path) {
        return endsWithAny(path, VIDEO_SUFFIXES);
    }

    /**
     * 音频时长（秒，四舍五入）；读不出时为 "0"。
     */
    public static String getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long value = millis == null ? 0 : Long.parseLong(millis);
            // Rounds half up: 2500 ms gives "3" and 1499 ms gives "1". Missing duration metadata
            // counts as 0 and gives "0".
            return String.valueOf(Math.round(value / 1000.0));
        } catch (Exception e) {
            return "0";
        } finally {
            try {
                // release runs on success and on failure alike, and its own exceptions are
                // swallowed.
                retriever.release();
            } catch (Exception ignored) {
                // 已释放
            }
        }
    }
}
