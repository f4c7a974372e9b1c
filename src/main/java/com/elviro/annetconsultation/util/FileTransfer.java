/*
 * Moves files between the device and the OSS bucket "annetinfo1", builds object keys for each kind
 * of attachment, and saves bitmaps locally. Every upload ends in uploadFile, which uses the shared
 * client from OssClientProvider. uploadCompressed and uploadImageIfNeeded first pass image files
 * through Luban compression, and fall back to the original file if compression fails.
 * updateHeadImage uploads a head image and, on success, starts two independent updates: one writes
 * the key into the Tencent IM self profile, whose success then triggers updateUserInfo against the
 * app server, and the other posts a DoctorInfo to the hospital endpoint. All network work is
 * asynchronous and reports back only through callbacks.
 */
package com.elviro.annetconsultation.util;

import android.graphics.Bitmap;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.util2.AudioUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import me.shaohui.advancedluban.OnCompressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

public class FileTransfer {
    public static void fetchFile(String imageKey, String dir, String fileName, OSSCompletedCallback<GetObjectRequest, GetObjectResult> resultCallback) {
        // When any of the three arguments is blank, nothing is requested and the callback is never
        // called.
        if (!CommonUtil.isBlank(imageKey) && !CommonUtil.isBlank(dir) && !CommonUtil.isBlank(fileName)) {
            // The key is used as the object name in the fixed bucket; the object is read into the
            // SDK result, and this method writes nothing to dir/fileName itself.
            GetObjectRequest fileDownloadRequest = new GetObjectRequest("annetinfo1", imageKey);
            OSSAsyncTask<GetObjectResult> result = OssClientProvider.getOssClient().asyncGetObject(fileDownloadRequest, resultCallback);
            // dir and fileName serve only for this existence check against a local copy.
            File file = new File(dir, fileName);
            if (file.exists()) {
                // The download was already started above, so an existing local file cancels the
                // running task rather than preventing it.
                result.cancel();
            }
        }
    }

    public static String chatItemPath(String fileName) {
        // Keys are plain concatenation with no separator checks, e.g. "a.png" gives
        // "internetHospital/chatItem/a.png".
        return "internetHospital/chatItem/" + fileName;
    }

    public static String consultationAttachmentPath(String teamId, String fileName, String format) {
        // format is appended straight after fileName, so it must carry its own dot: ("t1", "a",
        // ".pdf") gives "annetConsultation/consultationAttachment/t1/a.pdf".
        return "annetConsultation/consultationAttachment/" + teamId + "/" + fileName + format;
    }

    public static String headImagePath(String userId, String fileName) {
        return "internetHospital/headimage/" + userId + "/" + fileName;
    }

    public static String medicalRecordAttachmentPath(String teamId, String fileName, String format) {
        return "annetConsultation/medicalRecordAttachment/" + teamId + "/" + fileName + format;
    }

    public static String photoAttachmentPath(String teamId, String fileName) {
        return "annetConsultation/photoAttachment/" + teamId + "/" + fileName;
    }

    public static String remoteRoundAttachmentPath(String teamId, String fileName, String format) {
        return "annetConsultation/remoteRoundAttachment/" + teamId + "/" + fileName + format;
    }

    public static String transConsultationAttachmentPath(String teamId, String fileName, String format) {
        return "annetConsultation/transConsultationAttachment/" + teamId + "/" + fileName + format;
    }

    public static String userLogPath(String userId, String timeStr) {
        // userId and timeStr are joined with nothing between them, e.g. ("u7", "_1200") gives
        // "annetConsultation/userLog/u7_1200.txt".
        return "annetConsultation/userLog/" + userId + timeStr + ".txt";
    }

    /**
     * 保存Bitmap图片
     */
    public static void saveBitmap(Bitmap bmp, String path) {
        File file = new File(path);
        // An existing file is never overwritten, even if the bitmap differs.
        if (file.exists()) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value 90 here. A null bmp throws
            // NullPointerException, which the IOException handler does not catch.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            LogUtils.logWithTag(FileTransfer.class, "已经保存：" + path);
        } catch (IOException e) {
            LogUtils.logWithTag(FileTransfer.class, "保存出错：" + path);
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    // The stream may already be closed by the try block; closing a
                    // FileOutputStream a second time has no effect.
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static void updateHeadImage(String imageObjectKey, String imageFilePath, UserBaseInfoBean userBaseInfoBean) {
        com.alibaba.sdk.android.oss.OSS ossClient = OssClientProvider.getOssClient();
        // Uploads the local file at imageFilePath under imageObjectKey; the key itself, not a URL,
        // is what is later stored in both profiles.
        final PutObjectRequest imageUploadRequest = new PutObjectRequest("annetinfo1", imageObjectKey, imageFilePath);
//        将进度回调设置到上传请求中
        imageUploadRequest.setProgressCallback((request, currentSize, totalSize) -> {
        });
//        上传文件并设置结果回调（异步处理）
        ossClient.asyncPutObject(imageUploadRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            /**
             * 上传头像图片失败回调
             * @param request 上传请求
             * @param clientException 本地异常（例如网络异常）如果是null则说明不是本地异常
             * @param serviceException 服务异常。如果是null则说明不是服务异常
             */
            @Override
            public void onFailure(PutObjectRequest request, com.alibaba.sdk.android.oss.ClientException clientException, com.alibaba.sdk.android.oss.ServiceException serviceException) {
                // The same message is shown whether the failure is local or from the service, and
                // again if the hospital update fails later.
                ToastUtils.showToast("头像设置失败，请稍后重试");
                // 请求异常，客户端异常，如网络异常等
                if (clientException != null) {
                    clientException.printStackTrace();
                }
                // 服务异常
                if (serviceException != null) {
                    // 错误码
                    String errorCode = serviceException.getErrorCode();
                    LogUtils.logWithTag(FileTransfer.class, "ErrorCode" + "\n" + errorCode);
                    // 请求ID
                    String requestId = serviceException.getRequestId();
                    LogUtils.logWithTag(FileTransfer.class, "RequestId" + "\n" + requestId);
                    // 主机ID
                    String hostId = serviceException.getHostId();
                    LogUtils.logWithTag(FileTransfer.class, "HostId" + "\n" + hostId);
                    // 原始消息
                    final String rawMessage = serviceException.getRawMessage();
                    LogUtils.logWithTag(FileTransfer.class, "RawMessage" + "\n" + rawMessage);
                }
            }

            /**
             * 上传头像文件成功
             */
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                HashMap<String, Object> profile = new HashMap<>();
                // The IM profile field receives the raw object key.
                profile.put("Tag_Profile_IM_Image", imageObjectKey);
                // This call and the hospital post below run in parallel, and neither waits on the
                // other's outcome.
                TIMFriendshipManager.getInstance().modifySelfProfile(profile, new TIMCallBack() {//修改个人资料
                    @Override
                    public void onError(int code, String desc) {
                        LogUtils.logWithTag(FileTransfer.class, "错误码 = " + code + "描述 = " + desc);
                    }
                    @Override
                    public void onSuccess() {
                        // 更新服务器中的用户头像信息
                        updateUserInfo(userBaseInfoBean);
                    }
                });
                DoctorInfo userSession = UserSession.getInstance().getInfo();
                // A fresh DoctorInfo carries just the org code, doctor id and new head image, so
                // only these fields go into the request body.
                DoctorInfo doctor = new DoctorInfo();
                doctor.setOrgCode(userSession.getOrgCode());
                doctor.setDoctorId(userSession.getDoctorId());
                doctor.setHeadImage(imageObjectKey);
                VolleyRequestManager.getInstance()
                        .postJsonWithBody("https://hospital.example/doctor/updateInfo", response -> {
                            // The cached session takes the new key on any successful response; the
                            // response body is not inspected.
                            userSession.setHeadImage(imageObjectKey);
                            LogUtils.logMessage("更新互联网医院头像成功");
                        }, error -> {
                            LogUtils.logMessage("更新互联网医院头像失败：" + error);
                            ToastUtils.showToast("头像设置失败，请稍后重试");
                        }, doctor);
            }
        });
    }

    private static void updateUserInfo(UserBaseInfoBean userBaseInfoBean) {
        // Only fields marked with @Expose are serialized, so unannotated fields of the bean are
        // left out of the request.
        String userInfoJson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create()
                .toJson(userBaseInfoBean);
        if (!CommonUtil.isBlank(userInfoJson)) {
            String url = ServerUrls.getAppUrl() + "/users/modifyUserInfo";
            VolleyRequestManager.getInstance().postJsonWithFormBody(url, response -> {
                LogUtils.logMessage(response.toString());
                Type type = new TypeToken<ResponseMessage<Object>>() {
                }.getType();
                ResponseMessage message = JsonUtils.fromJson(response, type);
                // Success needs both code "OK" and message "success"; any other combination counts
                // as a failure and skips the IM refresh.
                if ("OK".equals(message.getCode()) && "success".equals(message.getMessage())) {
                    TencentImHelper.updateSelfIMInfo();
                    LogUtils.logWithTag(FileTransfer.class, "更新用户头像信息成功！！！");
                } else {
                    LogUtils.logWithTag(FileTransfer.class, "更新用户头像信息失败！！！");
                }
            }, error -> LogUtils.handleVolleyErrorFor(FileTransfer.class, error), userInfoJson);
        }
    }

    public static void uploadCompressed(String ossObjectKey,
                                        String localFilePath,
                                        com.alibaba.sdk.android.oss.callback.OSSProgressCallback<PutObjectRequest> progressCallback,
                                        OSSCompletedCallback<PutObjectRequest, PutObjectResult> resultCallback) {
        // Blank key or path makes the call a no-op, and neither callback is ever invoked.
        if (!CommonUtil.isBlank(ossObjectKey) && !CommonUtil.isBlank(localFilePath)) {
            if (AudioUtils.isImage(localFilePath)) {
                OnCompressListener compressionListener = new OnCompressListener() {
                    @Override
                    public void onStart() {
                        LogUtils.logMessage("图片压缩开始" + localFilePath);
                    }

                    @Override
                    public void onSuccess(File compressedFile) {
                        String compressedFilePath = compressedFile.getAbsolutePath();
                        // The compressed copy is uploaded under the same object key as the
                        // original would have been.
                        uploadFile(ossObjectKey, compressedFilePath, progressCallback, resultCallback);
                        // Logged after the upload has only been started, since uploadFile returns
                        // at once.
                        LogUtils.logMessage("图片压缩成功" + compressedFilePath);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Compression failure falls back to uploading the uncompressed original,
                        // so the caller still gets a result callback.
                        uploadFile(ossObjectKey, localFilePath, progressCallback, resultCallback);
                    }
                };
                me.shaohui.advancedluban.Luban compressor = me.shaohui.advancedluban.Luban.compress(CCPApplication.getInstance().getApplicationContext(), new File(localFilePath));
                // THIRD_GEAR sets Luban's compression level; compression runs asynchronously and
                // reports back through the listener.
                compressor.putGear(me.shaohui.advancedluban.Luban.THIRD_GEAR);
                compressor.launch(compressionListener);
            } else {
                // Non-image files go up unchanged.
                uploadFile(ossObjectKey, localFilePath, progressCallback, resultCallback);
            }
        }
    }

    public static void uploadImageIfNeeded(String ossObjectKey,
                                           String localFilePath,
                                           boolean needCompress,
                                           com.alibaba.sdk.android.oss.callback.OSSProgressCallback<PutObjectRequest> progressCallback,
                                           OSSCompletedCallback<PutObjectRequest, PutObjectResult> resultCallback) {
        if (!CommonUtil.isBlank(ossObjectKey) && !CommonUtil.isBlank(localFilePath)) {
            // Unlike uploadCompressed, images are compressed only when needCompress is true;
            // otherwise they are uploaded as they are.
            if (AudioUtils.isImage(localFilePath) && needCompress) {
                OnCompressListener compressionListener = new OnCompressListener() {
                    @Override
                    public void onStart() {
                        LogUtils.logMessage("图片压缩开始" + localFilePath);
                    }

                    @Override
                    public void onSuccess(File compressedFile) {
                        String compressedFilePath = compressedFile.getAbsolutePath();
                        uploadFile(ossObjectKey, compressedFilePath, progressCallback, resultCallback);
                        LogUtils.logMessage("图片压缩成功" + compressedFilePath);
                    }

                    @Override
                    public void onError(Throwable e) {
                        uploadFile(ossObjectKey, localFilePath, progressCallback, resultCallback);
                    }
                };
                me.shaohui.advancedluban.Luban compressor = me.shaohui.advancedluban.Luban.compress(CCPApplication.getInstance().getApplicationContext(), new File(localFilePath));
                compressor.putGear(me.shaohui.advancedluban.Luban.THIRD_GEAR);
                compressor.launch(compressionListener);
            } else {
                uploadFile(ossObjectKey, localFilePath, progressCallback, resultCallback);
            }
        }
    }

    private static void uploadFile(String ossObjectKey,
                                   String localFilePath,
                                   com.alibaba.sdk.android.oss.callback.OSSProgressCallback<PutObjectRequest> progressCallback,
                                   OSSCompletedCallback<PutObjectRequest, PutObjectResult> resultCallback) {
        com.alibaba.sdk.android.oss.OSS ossClient = OssClientProvider.getOssClient();
        // All uploads target the fixed bucket "annetinfo1"; the progress callback may be null when
        // the caller does not track progress.
        PutObjectRequest ossUploadRequest = new PutObjectRequest("annetinfo1", ossObjectKey, localFilePath);
        ossUploadRequest.setProgressCallback(progressCallback);
        ossClient.asyncPutObject(ossUploadRequest, resultCallback);
    }
}
