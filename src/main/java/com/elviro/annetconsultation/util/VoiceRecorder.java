/*
 * Wraps one MediaRecorder that writes AAC in an MPEG-4 container to a fixed file. start creates
 * the parent directory, begins recording and notes the wall-clock start time. stop, getDuration
 * and cancel all end recording through stop, which releases the recorder and nulls it, so later
 * calls return the last duration without touching a recorder. A non-null recorder means a
 * recording is in progress.
 */
package com.elviro.annetconsultation.util;

import android.media.MediaRecorder;

import com.elviro.annetconsultation.util2.LogUtils;

import java.io.File;

/**
 * Records the microphone into one file (AAC). {@link #stop()} and {@link #getDuration()} end the
 * recording and give its length in milliseconds; {@link #cancel()} ends it and deletes the file.
 */
public class VoiceRecorder {

    /**
     * Fixed for the life of the object, so each start writes over the same path.
     */
    private final File file;
    private MediaRecorder recorder;
    private long startTime;
    /**
     * Kept after stop, so repeated stop or getDuration calls return the same value until cancel
     * sets it to 0.
     */
    private long duration;

    public VoiceRecorder(File file) {
        this.file = file;
    }

    public void start() {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try {
            recorder = new MediaRecorder();
            // MediaRecorder needs this order: source, output format, encoder, output file, then
            // prepare and start. Another order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            // The start time is taken only after start succeeds.
            startTime = System.currentTimeMillis();
        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
            // On any failure the recorder is released and nulled, so stop returns whatever
            // duration holds and getAmplitude returns 0.
            release();
        }
    }

    /** 结束录音，返回时长（毫秒）。 */
    public long stop() {
        if (recorder != null) {
            // Example: a start at 10000 ms and a stop at 12500 ms give 2500.
            duration = System.currentTimeMillis() - startTime;
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when nothing was recorded; the file is then empty.
                duration = 0;
            }
            release();
        }
        return duration;
    }

    /** 结束录音（如仍在录），返回时长（毫秒）。 */
    public long getDuration() {
        return stop();
    }

    /** 结束录音并删除文件。 */
    public void cancel() {
        // Stops first, so the recorder is finished with the file before it is deleted.
        stop();
        duration = 0;
        if (file.exists()) {
            file.delete();
        }
    }

    /** 自上次读取以来的最大振幅 0..32767；未在录音时为 0。 */
    public double getAmplitude() {
        if (recorder == null) {
            return 0;
        }
        try {
            // The int from MediaRecorder is widened to double; an IllegalStateException or other
            // runtime error reads as 0.
            return recorder.getMaxAmplitude();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public double getMaxAmplitude() {
        return getAmplitude();
    }

    public String getFileName() {
        return file.getName();
    }

    public String getFilePath() {
        return file.getAbsolutePath();
    }

    private void release() {
        if (recorder != null) {
            // The field is nulled after release, so later calls see no active recording.
            recorder.release();
            recorder = null;
        }
    }
}
