/*
 * Static helpers around the shared OSS client. They cover saving a bitmap locally, uploading a
 * head image and then pushing its object key to the IM profile, the doctor record and the user web
 * service, and generic uploads with optional Luban image compression. They also cover a download
 * that is cancelled when the local file already exists, and builders for object keys under fixed
 * prefixes. Every transfer goes through ALiYunOSSClient.getOssClient and, apart from the overload
 * that takes a bucket name, ALiYunOSSClient.bucketName. Results arrive asynchronously through the
 * OSS callbacks the callers pass in.
 */
package com.elviro.annetconsultation.tools;

import android.graphics.Bitmap;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.tencent.IMUserInfoHelper;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.MediaFile;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

/**
 * 文    名: ALiYunTools
 */
public class ALiYunTools {

    /**
     * Writes the bitmap to picPath as a PNG and logs the outcome; IO errors are logged and
     * swallowed, so the caller gets no failure signal.
     */
    public static void saveBitmap(Bitmap bitmap, String picPath) {
        File file = new File(picPath);
        // An existing file is kept as is, so a different bitmap saved to the same path is silently
        // not written.
        if (file.exists()) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);

            // PNG is lossless, so Android ignores the quality value 90 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            LogUtil.info(ALiYunTools.class, "已经保存：" + picPath);
        } catch (IOException e) {
            LogUtil.info(ALiYunTools.class, "保存出错：" + picPath);
            e.printStackTrace();
        }

    }

    /**
     * Uploads the local file at path under the object key picPath. On success it starts two
     * independent follow-ups: the IM profile update, which on success triggers
     * updateUserInfoOnWebService, and a POST to the doctor record. Either can fail without
     * affecting the other.
     */
    public static void upLoadAliYun(final String picPath, String path, final UserBaseInfoBean mUserBalanceBean) {
        OSS oss = ALiYunOSSClient.getOssClient();
        PutObjectRequest request = new PutObjectRequest(ALiYunOSSClient.bucketName, picPath, path);
        // The progress callback is empty, so no upload progress is reported.
        request.setProgressCallback((request1, currentSize, totalSize) -> {
        });
        OSSCompletedCallback ossCompletedCallback = new OSSCompletedCallback() {
            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                HashMap<String, Object> profileMap = new HashMap<>();
                // The IM profile image is set to the object key itself, not to a full URL.
                profileMap.put("Tag_Profile_IM_Image", picPath);
                TIMFriendshipManager.getInstance().modifySelfProfile(profileMap, new TIMCallBack() {//修改个人资料
                    @Override
                    public void onError(int code, String msg) {
                        LogUtil.info(ALiYunTools.class, "错误码 = " + code + "描述 = " + msg);
                    }

                    @Override
                    public void onSuccess() {//修改资料成功
                        updateUserInfoOnWebService(mUserBalanceBean);
                    }
                });

                // Reads the cached doctor info; the request body carries only the org code, doctor
                // id and new head image key.
                DoctorInfo doctorInfo = CacheUser.getNetHospitalUserInfo().getInfo();
                DoctorInfo requestBody = new DoctorInfo();
                requestBody.setOrgCode(doctorInfo.getOrgCode());
                requestBody.setDoctorId(doctorInfo.getDoctorId());
                requestBody.setHeadImage(picPath);

                VolleyHelper.getInstance().getRequestByPOST("https://hospital.consult.example/doctor/updateInfo", response -> {
                    // The cached DoctorInfo gets the new key only after the server accepts the
                    // update, so a failed POST leaves the cache unchanged.
                    doctorInfo.setHeadImage(picPath);
                    LogUtil.info("更新互联网医院头像成功");
                }, error -> {
                    LogUtil.info("更新互联网医院头像失败：" + error);
                    ToastUtil.showMessage("头像设置失败，请稍后重试");
                }, requestBody);
            }

            @Override
            public void onFailure(OSSRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // The same toast is shown for local and service failures; the details below are
                // only logged.
                ToastUtil.showMessage("头像设置失败，请稍后重试");

                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                // A service exception means the server returned an error response; its code,
                // request id, host id and raw message are logged for tracing.
                if (serviceException != null) {

                    // 服务异常
                    String ErrorCode = serviceException.getErrorCode();
                    LogUtil.info(ALiYunTools.class, "ErrorCode\n" + ErrorCode);
                    String RequestId = serviceException.getRequestId();
                    LogUtil.info(ALiYunTools.class, "RequestId\n" + RequestId);
                    String HostId = serviceException.getHostId();
                    LogUtil.info(ALiYunTools.class, "HostId\n" + HostId);
                    String RawMessage = serviceException.getRawMessage();
                    LogUtil.info(ALiYunTools.class, "RawMessage\n" + RawMessage);
                }
            }
        };
        // Returns immediately; everything above runs later in the OSS callbacks.
        oss.asyncPutObject(request, ossCompletedCallback);
    }

    /**
     * 更新用户头像信息
     *
     * @param mUserBalanceBean
     */
    private static void updateUserInfoOnWebService(UserBaseInfoBean mUserBalanceBean) {
        // 生成Json串
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        // With excludeFieldsWithoutExposeAnnotation, only fields marked @Expose on the bean are
        // sent.
        String strJson = gson.toJson(mUserBalanceBean);
        // An empty JSON string skips the request entirely.
        if (!StringUtil.StringisEmpty(strJson)) {
            String url = GlobalParams.getLastVersionUrl() + "/users/modifyUserInfo";
            VolleyHelper.getInstance().getRequestByPOST(url, response -> {
                LogUtil.info(response.toString());
                Type type = new TypeToken<ResponseMessage<Object>>() {}.getType();
                ResponseMessage<Object> object = JsonUtil.GsonFromJson(response, type);
                // Success needs both code "OK" and message "success"; any other combination is
                // only logged as a failure, and the IM info is not refreshed.
                if ("OK".equals(object.getCode()) && "success".equals(object.getMessage())) {
                    // 用户头像信息写入完成以后，更新自身的IM信息
                    IMUserInfoHelper.updateSelfIMInfo();
                    LogUtil.info(ALiYunTools.class, "更新用户头像信息成功！！！");
                } else {
                    LogUtil.info(ALiYunTools.class, "更新用户头像信息失败！！！");
                }
            }, error -> {
                LogUtil.info(ALiYunTools.class, error);
            }, strJson);
        }
    }

    /**
     * 根据文件后缀名/路径节省空间来上传对应文件
     *
     * @param objectKey        objectKey
     * @param filePath         文件路径
     * @param progressCallback 带有进度回调
     * @param completedCallback 带有完成之后回调
     */
    public static void uploadAliyunWithCallback(String objectKey, String filePath, OSSProgressCallback<PutObjectRequest> progressCallback, OSSCompletedCallback completedCallback) {
        // A blank key or path returns silently, so neither callback is ever called.
        if (StringUtil.StringisEmpty(objectKey) || StringUtil.StringisEmpty(filePath)) {
            return;
        }

        // Images are compressed asynchronously with Luban at THIRD_GEAR, and the compressed file
        // is uploaded instead. For example, a photo is re-encoded in the cache before upload,
        // while a PDF goes straight to uploadFile.
        if (MediaFile.isImageFileType(filePath)) {//如果是图片类型，那么压缩一下再上传
            Luban.compress(CCPApplication.getInstance().getApplicationContext(), new File(filePath))
                    .putGear(Luban.THIRD_GEAR)
                    .launch(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            LogUtil.info("图片压缩开始" + filePath);
                        }

                        @Override
                        public void onSuccess(File compressedFile) {
                            String absolutePath = compressedFile.getAbsolutePath();
                            uploadFile(objectKey, absolutePath, progressCallback, completedCallback);
                            LogUtil.info("图片压缩成功" + absolutePath);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // If compression fails, the original file is uploaded, so an image
                            // upload is still attempted either way.
                            uploadFile(objectKey, filePath, progressCallback, completedCallback);
                        }
                    });
        } else {
            uploadFile(objectKey, filePath, progressCallback, completedCallback);
        }
    }

    /**
     * 根据文件后缀名/路径节省空间来上传对应文件
     *
     * @param objectKey        objectKey
     * @param filePath         文件路径
     * @param isCompress       是否压缩图片
     * @param progressCallback 带有进度回调
     * @param completedCallback 带有完成之后回调
     */
    public static void uploadAliyunWithCallback(String objectKey, String filePath, boolean isCompress, OSSProgressCallback<PutObjectRequest> progressCallback, OSSCompletedCallback completedCallback) {
        // Same flow as the overload above, except that isCompress false uploads images
        // uncompressed.
        if (StringUtil.StringisEmpty(objectKey) || StringUtil.StringisEmpty(filePath)) {
            return;
        }

        // Compression happens only when both conditions hold; a non-image with isCompress true
        // still goes straight to upload.
        if (MediaFile.isImageFileType(filePath) && isCompress) {//如果是图片类型，那么压缩一下再上传
            Luban.compress(CCPApplication.getInstance().getApplicationContext(), new File(filePath))
                    .putGear(Luban.THIRD_GEAR)
                    .launch(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            LogUtil.info("图片压缩开始" + filePath);
                        }

                        @Override
                        public void onSuccess(File compressedFile) {
                            String absolutePath = compressedFile.getAbsolutePath();
                            uploadFile(objectKey, absolutePath, progressCallback, completedCallback);
                            LogUtil.info("图片压缩成功" + absolutePath);
                        }

                        @Override
                        public void onError(Throwable e) {
                            uploadFile(objectKey, filePath, progressCallback, completedCallback);
                        }
                    });
        } else {
            uploadFile(objectKey, filePath, progressCallback, completedCallback);
        }
    }

    /**
     * 直接上传文件
     * @param objectKey objectKey
     * @param filePath 文件路径
     * @param progressCallback 带有进度回调
     * @param completedCallback 带有完成之后回调
     *
     */
    private static void uploadFile(String objectKey, String filePath, OSSProgressCallback<PutObjectRequest> progressCallback, OSSCompletedCallback completedCallback) {
        // Always targets the default bucket and never compresses; both public overloads funnel
        // into this after their checks.
        OSS oss = ALiYunOSSClient.getOssClient();
        PutObjectRequest request = new PutObjectRequest(ALiYunOSSClient.bucketName, objectKey, filePath);
        request.setProgressCallback(progressCallback);
        oss.asyncPutObject(request, completedCallback);
    }


    /**
     * 把当前路径的文件上传到阿里云
     *
     * @param aliYunPath 需要存放在阿里云的地址
     * @param path       当前要传的文件路径
     * @param callback   上传完成之后的回调
     */
    public static void uploadAliyunWithCallback(String bucketName, String aliYunPath, String path, OSSProgressCallback<PutObjectRequest> progressCallback, OSSCompletedCallback callback) {
        // Differs from the other overloads by taking a String bucket as its first argument and by
        // never compressing. A call passing a boolean third argument resolves to the compress
        // overload instead.
        if (StringUtil.StringisEmpty(aliYunPath) || StringUtil.StringisEmpty(path)) {
            return;
        }
        OSS oss = ALiYunOSSClient.getOssClient();
        PutObjectRequest request = new PutObjectRequest(bucketName, aliYunPath, path);
        request.setProgressCallback(progressCallback);
        oss.asyncPutObject(request, callback);
    }

    /**
     * 下载阿里云的文件
     *
     * @param aliyunPath           阿里云的路径
     * @param localPath            本地路径
     * @param name                 最后要存放在本地的文件名
     * @param ossCompletedCallback 完成的回调
     */
    public static void downLoadAliYunFile(String aliyunPath, String localPath, String name, OSSCompletedCallback ossCompletedCallback) {
        // Any blank argument returns silently without contacting OSS or calling the callback.
        if (StringUtil.StringisEmpty(aliyunPath) || StringUtil.StringisEmpty(localPath) || StringUtil.StringisEmpty(name)) {
            return;
        }
        OSS oss = ALiYunOSSClient.getOssClient();
        GetObjectRequest get = new GetObjectRequest(ALiYunOSSClient.bucketName, aliyunPath);
        String filePath = localPath + name;
        // The downloaded object is delivered only through the callback; this method itself writes
        // nothing to disk.
        OSSAsyncTask<GetObjectResult> ossAsyncTask = oss.asyncGetObject(get, ossCompletedCallback);
        // File(localPath, name) joins the two with a separator, so "/dl" and "a.pdf" resolve to
        // "/dl/a.pdf".
        File targetFile = new File(localPath, name);
        // The request is already started before this check, so an existing file leads to a cancel
        // of the running task rather than no request at all.
        if (targetFile.exists()) {
            ossAsyncTask.cancel();
        }
    }

    /**
     * 获取头像地址
     * @param userId
     * @param fileName
     * @return objectKey
     */
    public static String getHeadImageObjectKey(String userId, String fileName) {
        // Example: userId "42" and fileName "a.png" give "internetHospital/headimage/42/a.png";
        // fileName must carry its own extension.
        return "internetHospital/headimage/" + userId + "/" + fileName;
    }

    /**
     * 获取认证地址
     * @param userId
     * @param fileName
     * @return objectKey
     */
    public static String getCertificationObjectKey(String userId, String fileName) {
        // Same layout as the head image key but under the annetConsultation/certification prefix.
        return "annetConsultation/certification/" + userId + "/" + fileName;
    }

    /**
     * 获取会诊（讨论单）附件地址
     * @param currentDate
     * @param fileName
     * @param suffixName
     * @return objectKey
     */
    public static String getConsultationAttachmentObjectKey(String currentDate, String fileName, String suffixName) {
        // suffixName is appended directly, so it must include the dot; for example, fileName
        // "report" and suffixName ".pdf" end the key in "/report.pdf".
        return "annetConsultation/consultationAttachment/" + currentDate + "/" + fileName + suffixName;
    }

    /**
     * 获取转诊附件地址
     * @param currentDate
     * @param fileName
     * @param suffixName
     * @return objectKey
     */
    public static String getTransConsultationAttachmentObjectKey(String currentDate, String fileName, String suffixName) {
        // Same date/file/suffix layout as the consultation attachment key, under
        // transConsultationAttachment.
        return "annetConsultation/transConsultationAttachment/" + currentDate + "/" + fileName + suffixName;
    }

    /**
     * 获取病历地址
     * @param currentDate
     * @param fileName
     * @param suffixName
     * @return objectKey
     */
    public static String getMedicalRecordAttachmentObjectKey(String currentDate, String fileName, String suffixName) {
        // Same date/file/suffix layout, under medicalRecordAttachment.
        return "annetConsultation/medicalRecordAttachment/" + currentDate + "/" + fileName + suffixName;
    }

    /**
     * 获取远程查房附件地址
     * @param currentDate
     * @param fileName
     * @param suffixName
     * @return objectKey
     */
    public static String getRemoteRoundAttachmentObjectKey(String currentDate, String fileName, String suffixName) {
        // Same date/file/suffix layout, under remoteRoundAttachment.
        return "annetConsultation/remoteRoundAttachment/" + currentDate + "/" + fileName + suffixName;
    }

    /**
     * 获取LOG地址
     * @param userId
     * @param fileName
     * @return objectKey
     */
    public static String getUserLogObjectKey(String userId, String fileName) {
        // No separator is placed between userId and fileName; for example, "7" and "log" give
        // "annetConsultation/userLog/7log.txt".
        return "annetConsultation/userLog/" + userId + fileName + ".txt";
    }

    /**
     * 获取拍照上传地址
     * @param currentDate
     * @param fileName
     * @return objectKey
     */
    public static String getPhotoAttachmentObjectKey(String currentDate, String fileName) {
        // Unlike the attachment keys, there is no suffix parameter, so fileName must already
        // contain its extension.
        return "annetConsultation/photoAttachment/" + currentDate + "/" + fileName;
    }

    /**
     * 获取图文聊天Item地址
     * @param fileName
     * @return objectKey
     */
    public static String getChatItem(String fileName) {
        // The key has no user or date segment, so equal file names map to the same object.
        return "internetHospital/chatItem/" + fileName;
    }
}
