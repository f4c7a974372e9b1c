/*
 * Records microphone audio to an AAC .m4a file in a per-appointment folder on external storage,
 * then uploads it and registers it with the server. startRecording and stopRecording share the
 * static recorder, file path and timestamps, so they must be called in that order and only one
 * recording can run at a time. stopRecording finishes the file and calls uploadRecording, which
 * sends it through FileUploadHelper. When the upload succeeds, it posts the file URL, times and
 * duration together with the appointment id.
 */
package com.elviro.annetconsultation.util2;

import android.media.MediaRecorder;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import com.elviro.annetconsultation.bean.nurse.ServerRecord;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.FileUploadHelper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * description：语音录制工具类
 */

public class MediaRecorderUtils {

    /**
     * Non-null only while a recording is being set up or is running; a successful stop and each
     * failure path set it back to null.
     */
    private static MediaRecorder recorder;
    //本地文件目录
    private static String recordDir;
    //本地录音文件名
    private static String outputFile;
    //开始录音时间
    private static Long startTime;
    //结束录音时间
    private static Long endTime;

    /**
     * 开始录音
     */
    public static void startRecording(String appointRecId) {
        // An existing recorder is reused. Calling this again during a recording makes
        // setAudioSource throw IllegalStateException, which the outer catch only logs, so the
        // first recording keeps running and the stored paths stay unchanged.
        if (recorder == null) {
            recorder = new MediaRecorder();
        }
        try {
            //设置录音的声音来源
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            //设置录制的声音输出格式
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            //设置声音编码格式
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            //设置录音文件目录
            recordDir = Environment.getExternalStorageDirectory() + "/medapp_records/" + appointRecId + "/";
            File file = new File(recordDir);
            if (!file.exists()) {
                Log.i("MediaRecorderUtils","创建文件目录："+file.mkdirs());
            }
            //设置录音文件名
            String fileName = DateFormat.format("yyyyMMdd_HHmmss",
                    Calendar.getInstance(Locale.CHINA))
                    + ".m4a";
            // File names change once per second, so two recordings started within the same second
            // for the same appointment get the same path.
            outputFile = recordDir + fileName;

            // MediaRecorder needs the output file set after the output format and before prepare.
            recorder.setOutputFile(outputFile);
            try {
                recorder.prepare();
                recorder.start();
            } catch (IOException | RuntimeException e) {
                // On failure the recorder is reset, released and dropped, so the next call starts
                // with a new instance. Rethrowing sends the error to the outer catches and skips
                // setting startTime.
                recorder.reset();
                recorder.release();
                recorder = null;
                throw e;
            }

            startTime = System.currentTimeMillis();
            LogUtils.logMessage("开始录音" + recordDir);
        } catch (IllegalStateException e) {
            LogUtils.logMessage("IllegalStateException" + e);
        } catch (IOException e) {
            LogUtils.logMessage("IOException" + e);
        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
        }
    }

    /**
     * 录音结束
     */
    public static void stopRecording(String appointRecId) {
        // Without an active recorder this returns at once, so a second stop does nothing.
        if (null == recorder) {
            return;
        }
        try {
            // stop throws RuntimeException when no valid audio was captured, for example when it
            // is called right after start.
            recorder.stop();
            recorder.release();
            endTime = System.currentTimeMillis();
            LogUtils.logMessage("录音结束：" + outputFile);
            // Cleared before the upload begins, so a new recording may start while the upload
            // runs.
            recorder = null;

            //上传录音文件
            uploadRecording(appointRecId);
        } catch (RuntimeException e) {
            // Also reached if uploadRecording throws; recorder is already null then, so only the
            // local file is deleted.
            if (recorder != null) {
                recorder.reset();
                recorder.release();
                recorder = null;
            }
            // The failed recording's file is deleted, and the error is logged only when that file
            // existed.
            File file = new File(outputFile);
            if (file.exists()) {
                Log.i("MediaRecorderUtils","删除文件："+file.delete());
                LogUtils.error(e.toString());
            }
        }
    }

    /**
     * 上传录音文件
     */
    private static void uploadRecording(String appointRecId) {
        //录音存放地址
        final String remotePath = "internetHospital/nurse/" + UUID.randomUUID() + "_" + outputFile.replace(recordDir, "");
        // Times are copied into finals because the static fields may be overwritten by the next
        // recording before the upload callback runs.
        final Long recStartTime = startTime;
        final Long recEndTime = endTime;
        // The remote path holds a random prefix and the file name, for example
        // "internetHospital/nurse/<uuid>_yyyyMMdd_HHmmss.m4a", so appointRecId is not part of it.
        FileUploadHelper.uploadCompressed(remotePath, outputFile, (request, currentSize, totalSize) -> {
        }, new OSSCompletedCallback() {
            // An upload failure is only logged; there is no retry and no server record is created.
            @Override
            public void onFailure(OSSRequest request, ClientException clientError, ServiceException serviceError) {
                LogUtils.logMessage("上传录音失败!");
            }

            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                LogUtils.logMessage("上传阿里云OSS录音文件成功!");
                //OSS文件路径
                String soundUrl = "https://files.example/" + remotePath;

                // The body holds the appointment id and a one-element recordingList. reportTime is
                // the time the upload succeeded, not the time recording ended.
                Map<String, Object> body = new HashMap<>();
                body.put("appointRecId", appointRecId);
                // Duration is in whole seconds, truncated. 65,900 ms gives "65". The
                // timestamps are captured when the upload is started, right after recording stopped.
                body.put("recordingList", Collections.singletonList(ServerRecord.builder()
                        .reportTime(DateUtils.formatDateTime(System.currentTimeMillis()))
                        .soundUrl(soundUrl)
                        .duration(String.valueOf((recEndTime - recStartTime) / 1000L))
                        .startTime(DateUtils.formatDateTime(recStartTime))
                        .endTime(DateUtils.formatDateTime(recEndTime))
                        .build()
                ));

                String url = "https://api.example/v2/appointNurse/addSoundRecording";

                // The server's answer is only logged, whether it succeeds or fails.
                VolleyRequestManager.getInstance().postJsonWithBody(url, response -> {
                    LogUtils.logMessage("记录网约录音文件成功!");
                    LogUtils.logMessage(response.toString());
                }, error -> {
                    LogUtils.logMessage("记录网约录音文件失败!");
                    LogUtils.logMessage(error.toString());
                }, body);
            }
        });
    }
}
