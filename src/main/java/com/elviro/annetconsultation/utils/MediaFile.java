package com.elviro.annetconsultation.utils;

import com.elviro.annetconsultation.util2.AudioUtils;

import java.util.Locale;

/**
 * A file's kind by its name's ending, and a recording's length; images and lengths as
 * {@link AudioUtils} tells them.
 */
public class MediaFile {

    private static final String[] AUDIO_SUFFIXES = {".mp3", ".amr", ".aac", ".m4a", ".wav", ".ogg", ".3gpp"};

    public static boolean isImageFileType(String path) {
        return AudioUtils.isImage(path);
    }

    public static boolean isAudioFileType(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        for (String suffix : AUDIO_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /** 录音时长（秒）；读不出时为 "0" */
    public static String getVoiceTime(String path) {
        return AudioUtils.getDuration(path);
    }
}
