/*
 * Records microphone audio to an AAC .m4a file under the app's files directory with one shared
 * static recorder, then uploads the finished file to Aliyun OSS and, on success, posts a record
 * with its URL, start and end times and duration against an appointment id. startRecord must run
 * before stopRecord, and the static recorder, paths and times they share allow one recording at a
 * time. A failure to start releases the recorder, a failure to stop deletes the partial file and
 * skips the upload, and upload results are only logged.
 */
package com.elviro.annetconsultation.utils;

import android.media.MediaRecorder;
import android.text.format.DateFormat;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.nurse.ServerRecord;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.tools.ALiYunTools;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 描述: 录音上传工具类
 */
public class MediaRecorderUtils {

    /**
     * Null when idle; stopRecord does nothing while it is null.
     */
    private static MediaRecorder mMediaRecorder;
    /**
     * Directory of the current recording, ending in "/"; each startRecord overwrites it and
     * filePathName.
     */
    private static String filePath;
    private static String filePathName;

    /**
     * Boxed times set by startRecord and stopRecord and unboxed in uploadRecord, which runs only
     * after both have been set.
     */
    private static Long startTime;
    private static Long endTime;

    /**
     * 开始录音
     *
     * @param recordTag 录音文件所在目录名
     */
    public static void startRecord(String recordTag) {
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }
        try {
            // MediaRecorder needs this order of source, format, encoder, output file, prepare,
            // then start; changing it throws IllegalStateException.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            filePath = CCPApplication.getInstance().getFilesDir() + "/clinic_app" + "/" + recordTag + "/";
            File dir = new File(filePath);
            if (!dir.exists()) {
                boolean mkdirs = dir.mkdirs();
                Log.i("MediaRecorderUtils", "创建文件目录：" + mkdirs);
            }
            // Names have one-second resolution, so two recordings in the same folder within one
            // second get the same path.
            String recordName = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".m4a";
            filePathName = filePath + recordName;
            mMediaRecorder.setOutputFile(filePathName);
            mMediaRecorder.prepare();
            mMediaRecorder.start();   // Recording is now started
            // Set only after start() succeeds; a failure to start leaves the previous value in
            // place.
            startTime = System.currentTimeMillis();
            LogUtil.info("开始录音" + filePath);
        } catch (IllegalStateException e) {
            LogUtil.info("IllegalStateException" + e);
            releaseRecorder();
        } catch (IOException e) {
            LogUtil.info("IOException" + e);
            releaseRecorder();
        } catch (Exception e) {
            LogUtil.info(e);
            releaseRecorder();
        }
    }

    private static void releaseRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * 结束录音
     *
     * @param id 预约记录ID
     */
    public static void stopRecord(String id) {
        if (mMediaRecorder == null) {
            return;
        }
        try {
            // stop() throws RuntimeException when no valid audio was captured, for example when it
            // is called right after start.
            mMediaRecorder.stop();
            mMediaRecorder.release();
            endTime = System.currentTimeMillis();
            LogUtil.info("录音结束：" + filePathName);
            // Cleared before the upload begins, so a new recording can start while the upload
            // callbacks are still pending.
            mMediaRecorder = null;
            uploadRecord(id);
        } catch (RuntimeException e) {
            // stop() threw before release() ran, so the recorder is still set here and gets reset
            // and released.
            if (mMediaRecorder != null) {
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            // The partial file is removed and no upload happens for this recording.
            File file = new File(filePathName);
            if (file.exists()) {
                boolean delete = file.delete();
                Log.i("MediaRecorderUtils", "删除文件：" + delete);
                LogUtil.e(e.toString());
            }
        }
    }

    /**
     * 上传录音
     */
    private static void uploadRecord(final String id) {
        // Leaves only the file name, so the object key is
        // "internetHospital/nurse/<uuid>_<yyyyMMdd_HHmmss>.m4a".
        String objectPath = filePathName.replace(filePath, "");
        // The random UUID keeps keys unique even when two recordings share a file name.
        final String objectKey = "internetHospital/nurse" + "/" + UUID.randomUUID() + "_" + objectPath;
        // Copied into finals because the callbacks run later, when another recording may already
        // have changed the static fields.
        final long recStart = startTime;
        final long recEnd = endTime;
        // Progress updates are ignored; only completion and failure are handled.
        ALiYunTools.uploadAliyunWithCallback(objectKey, filePathName, (request, currentSize, totalSize) -> {
        }, new OSSCompletedCallback() {
            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                LogUtil.info("上传阿里云OSS录音文件成功!");

                String url = "https://oss-bucket.example/" + objectKey;

                String netUrl = "https://hospital.example/v2/appointNurse/addSoundRecording";
                Map<String, Object> params = new HashMap<>();
                params.put("appointRecId", id);
                // Duration is in whole seconds, truncated, e.g. 65400 ms gives "65". The times are
                // captured when the upload begins.
                ServerRecord serverRecord = ServerRecord.builder().reportTime(TimeUtil.getSecTime(System.currentTimeMillis()))
                                                        .soundUrl(url).duration(String.valueOf((recEnd - recStart) / 1000))
                                                        .startTime(TimeUtil.getSecTime(recStart)).endTime(TimeUtil.getSecTime(recEnd))
                                                        .build();
                // The server receives a list holding exactly this one record.
                params.put("recordingList", Collections.singletonList(serverRecord));
                // The server response and any error are only logged, and the local recording is
                // kept on either path.
                VolleyHelper.getInstance()
                            .getRequestByPOST(netUrl, response -> {
                                LogUtil.info("记录网约录音文件成功!");
                                LogUtil.info(response.toString());
                            }, error -> {
                                LogUtil.info("记录网约录音文件失败!");
                                LogUtil.info(error.toString());
                            }, params);

            }

            @Override
            public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
                // On OSS failure no server record is posted and the local file stays on disk.
                LogUtil.info("上传录音失败!");
            }
        });
    }
}
