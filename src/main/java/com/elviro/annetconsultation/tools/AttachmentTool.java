/*
 * Manages consultation and medical-record attachments. It downloads them from Alibaba Cloud OSS
 * into per-consultation or per-record folders, uploads local files, lists files already on disk,
 * filters attachment lists by type and attribute codes, and posts add and delete requests with
 * Volley. A download run starts in downLoadAttachMent, which stores the list, the folder kind and
 * the callback in fields. The shared ossCompletedCallback later reads those same fields to find
 * each finished entry, write its bytes, update the counters and notify DownloadCallBack. Type
 * codes are strings that getAttachmentType maps as "1" voice, "2" image and "3" video.
 */
package com.elviro.annetconsultation.tools;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.RemoteRoundAttachment;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.utils.FileAccessor;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.MediaFile;
import com.elviro.annetconsultation.utils.StringUtil;
import com.google.gson.annotations.Expose;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AttachmentTool {


    /**
     * Selects which base folder and id a download or local scan uses. CONSULTATION_TYPE uses the
     * consultation id under DOWNLOAD_ATTACHMENT, and MEDICALRECORD_TYPE uses the record id under
     * DOWNLOAD_RECORD_ATTACHMENT; any other value makes those methods stop.
     */
    public final static int CONSULTATION_TYPE = 0;
    public final static int MEDICALRECORD_TYPE = 1;

    // 附件类型
    public final static int VOICE_ATTACHMENTS = 0;
    public final static int IMAGE_ATTACHMENTS = 1;
    public final static int VIDEO_ATTACHMENTS = 2;

    private final static String TAG = AttachmentTool.class.getSimpleName();

    /**
     * Holds the entry currently being started in the download loop; the callbacks look entries up
     * by URL instead.
     */
    private Attachment mAttachment;
    /**
     * The download callback searches this list by object key. A later downLoadAttachMent call
     * replaces it, so callbacks still pending from an earlier run resolve against the new list.
     */
    private List<Attachment> mAttachments;
    /**
     * Copied from the attachment_type argument on each download run and read by the callback to
     * rebuild the folder path, so one instance serves one folder kind at a time.
     */
    private int ATTACHMENT_TYPE = CONSULTATION_TYPE;
    /**
     * Counts downloads still outstanding. It starts at the list size minus entries with type "2",
     * and each callback lowers it by one; reaching zero only triggers the completion log line.
     * Example: 5 entries of which 2 are images start the count at 3.
     */
    public int downLoadCount = 0;
    /**
     * These running totals are never reset here, so they keep growing across runs on the same
     * instance; a cancelled download counts as skipped.
     */
    public int downLoadSuccessCount = 0;
    public int downLoadFailCount = 0;
    public int downLoadPassCount = 0;

    /**
     * Notified for each matching entry when a download succeeds or is skipped; downLoadAttachMent
     * sets it, and downloadSuccess calls it directly.
     */
    public DownloadCallBack downLoadCallBack;

    /**
     * A null list leaves mAttachments unset until downLoadAttachMent assigns it.
     */
    public AttachmentTool(List<Attachment> attachment) {
        if (attachment != null) {
            mAttachments = attachment;
        }
    }

    public AttachmentTool() {

    }

    /**
     * @param attachments      需要下载的文件
     * @param attachment_type  下载文件的类型
     * @param mDownLoadCallBack 下载的回调接口
     */
    public void downLoadAttachMent(List<Attachment> attachments, int attachment_type, DownloadCallBack mDownLoadCallBack) {
        // Starts one asynchronous OSS download per non-image entry, and results arrive in
        // ossCompletedCallback, which depends on the fields set here. The entry's attachment URL
        // is the OSS object key and also yields the local file name. The folder is the base path
        // plus the entry's consultation or record id plus "/". An unknown attachment_type returns
        // at the first entry, before any download starts.
        mAttachments = attachments;
        downLoadCallBack = mDownLoadCallBack;
        downLoadCount = mAttachments.size();
        String FileName = "";
        String FileUrl = "";
        String ALYurl = "";
        String FileType = "";
        for (int i = 0; i < mAttachments.size(); i++) {
            mAttachment = mAttachments.get(i);
            ATTACHMENT_TYPE = attachment_type;
            ALYurl = mAttachment.getAttachmentUrl();
            FileType = mAttachment.getAttachmentType();
            FileName = FileTools.getALYFileName(ALYurl);
            if (ATTACHMENT_TYPE == CONSULTATION_TYPE) {
                FileUrl = FileAccessor.DOWNLOAD_ATTACHMENT + mAttachment.getConsultationId() + "/";
            } else if (ATTACHMENT_TYPE == MEDICALRECORD_TYPE) {
                FileUrl = FileAccessor.DOWNLOAD_RECORD_ATTACHMENT + mAttachment.getRecordId() + "/";
            } else {
                return;
            }
            // Type "2" entries (images, per getAttachmentType) are not downloaded. They are taken
            // out of the outstanding count so that the completion check can still reach zero.
            if ("2".equals(FileType)) {
                downLoadCount--;
                continue;
            }
            // The label only feeds the log line; type "2" never reaches this point.
            String type = "";
            if ("1".equals(FileType)) {
                type = "语音";
            } else if ("2".equals(FileType)) {

            } else if ("3".equals(FileType)) {
                type = "视频";
            }
            LogUtil.info("下载 " + type + "附件：" + i);
            ALiYunTools.downLoadAliYunFile(ALYurl, FileUrl, FileName, ossCompletedCallback);
        }

    }

    //文件下载回调
    public OSSCompletedCallback ossCompletedCallback = new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
        @Override
        public void onSuccess(final GetObjectRequest request, GetObjectResult result) {
            // Buffers the whole object in memory in 1024-byte reads, then writes it to the folder
            // downLoadAttachMent chose, found again from the request's object key. A read error is
            // handed to onFailure, which does the counting, and the stream is closed in every
            // case. When the content stream is null, nothing is written and no counter changes.
            InputStream inputStream = result.getObjectContent();
            if (inputStream != null) {
                // 在这里对文件进行处理,这里只简单作一个保存
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len = -1;
                try {
                    while ((len = inputStream.read(buf)) != -1) {
                        // 处理下载的数据
                        baos.write(buf, 0, len);
                        baos.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(request, new ClientException(e), null);
                    return;
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                byte[] data = baos.toByteArray();

                // The object key equals the entry's attachment URL, which is how the entry and its
                // consultation or record id are recovered here.
                String ALYurl = request.getObjectKey();
                String FileName = FileTools.getALYFileName(ALYurl);
                String FileUrl = "";
                if (ATTACHMENT_TYPE == CONSULTATION_TYPE) {
                    FileUrl = FileAccessor.DOWNLOAD_ATTACHMENT + getAttachment(ALYurl).getConsultationId() + "/";
                } else if (ATTACHMENT_TYPE == MEDICALRECORD_TYPE) {
                    FileUrl = FileAccessor.DOWNLOAD_RECORD_ATTACHMENT + getAttachment(ALYurl).getRecordId() + "/";
                } else {
                    return;
                }
                // The path later reported to downloadSuccess is FileUrl + FileName, the same
                // layout downLoadAttachMent used when starting the request.
                FileTools.writeBytes(FileUrl, FileName, data);

                // The outstanding count falls only after the file is written, so the completion
                // log appears after the last file is on disk.
                downLoadCount--;
                downLoadSuccessCount++;
                downloadSuccess(request.getObjectKey(), FileUrl + FileName);
                LogUtil.info("下载进度|成功：" + downLoadSuccessCount + "|失败：" + downLoadFailCount + "|跳过：" + downLoadPassCount);
                if (downLoadCount == 0) {
                    LogUtil.info("下载序列完成|成功：" + downLoadSuccessCount + "|失败：" + downLoadFailCount + "|跳过：" + downLoadPassCount);
                }
            }
        }

        // Classifies the failure by its message text. Only the exact cancellation text below
        // counts as skipped; the entry is then reported as if downloaded, pointing at the local
        // path where the file would be saved. Any other failure counts as failed and triggers no
        // callback. Both branches lower the outstanding count.
        @Override
        public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {

            // 任务被取消时记为跳过，并使用本地路径
            String msg = clientException != null ? clientException.getMessage() : String.valueOf(serviceException);
            String emlMsg = "This task is cancelled!\n" +
                    "[ErrorMessage]: This task is cancelled!";
            LogUtil.info("失败原因：" + msg);
            if (emlMsg.equals(msg)) {
                downLoadPassCount++;
                String ALYurl = request.getObjectKey();
                String FileName = FileTools.getALYFileName(ALYurl);
                String FileUrl = "";
                if (ATTACHMENT_TYPE == CONSULTATION_TYPE) {
                    FileUrl = FileAccessor.DOWNLOAD_ATTACHMENT + getAttachment(ALYurl).getConsultationId() + "/";
                } else if (ATTACHMENT_TYPE == MEDICALRECORD_TYPE) {
                    FileUrl = FileAccessor.DOWNLOAD_RECORD_ATTACHMENT + getAttachment(ALYurl).getRecordId() + "/";
                } else {
                    return;
                }
                downloadSuccess(request.getObjectKey(), FileUrl + FileName);

            } else {
                downLoadFailCount++;
            }
            downLoadCount--;
            LogUtil.info("下载进度|成功：" + downLoadSuccessCount + "|失败：" + downLoadFailCount + "|跳过：" + downLoadPassCount);
            if (downLoadCount == 0) {
                LogUtil.info("下载序列完成|成功：" + downLoadSuccessCount + "|失败：" + downLoadFailCount + "|跳过：" + downLoadPassCount);
            }
        }


        // Marks every entry whose URL equals the key, so duplicates in the list are each updated
        // and each reported to the callback. Voice entries get their duration read from the saved
        // file. So do entries with unrecognized type codes, because getAttachmentType defaults to
        // voice.
        private void downloadSuccess(String downLoadUrl, String downLoadPath) {
            for (int i = 0; i < mAttachments.size(); i++) {

                Attachment attachment = mAttachments.get(i);
                String url = attachment.getAttachmentUrl();
                if (downLoadUrl.equals(url)) {
                    attachment.setDownloadSuccess(true);
                    attachment.setAttachmentLocal(downLoadPath);
                    if (getAttachmentType(attachment) == VOICE_ATTACHMENTS) {
                        String voiceTime = MediaFile.getVoiceTime(downLoadPath);
                        attachment.setVoiceTime(voiceTime);
                    }

                    // 文件下载回调
                    downLoadCallBack.downloadSuccess(attachment);
                }
            }

        }

        // The entry whose URL is this object key. Its id names the folder, as entries of one list
        // may belong to different consultations or records.
        private Attachment getAttachment(String downLoadUrl) {
            for (int i = 0; i < mAttachments.size(); i++) {
                if (downLoadUrl.equals(mAttachments.get(i).getAttachmentUrl())) {
                    return mAttachments.get(i);
                }
            }
            return null;
        }
    };

    /**
     * 删除会诊附件
     *
     * @param attachment 需要删除的Attachment
     * @param callback   回调
     */
    public void deleteConsultationAttchment(Attachment attachment, final ResponseCallBack callback) {
        // Requires both arguments; otherwise it returns without calling back. The body carries
        // consultationId converted to a long, the attachment attribute, and urls, a one-element
        // list holding only this attachment's URL. Success requires response code "OK" and message
        // "success". Any other reply passes its message to failCallBack, and a Volley error passes
        // the error's message.
        if (callback == null || attachment == null) {
            return;
        }
        String url = GlobalParams.getLastVersionUrl() + "/consultation/deleteConsultationAttachments";
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("consultationId", StringUtil.str2Long(attachment.getConsultationId()));
        mHashMap.put("attachmentAttribute", attachment.getAttachmentAttribute());

        HashMap<String, Object> attachmentsUrl = new HashMap<>();
        attachmentsUrl.put("attachmentUrl", attachment.getAttachmentUrl());

        // urls is built from TempAttachment objects so that each element serializes as an object
        // with a single attachmentUrl field.
        TempAttachment tempAttachment = new TempAttachment();
        tempAttachment.attachmentUrl = attachment.getAttachmentUrl();
        ArrayList<TempAttachment> attachments = new ArrayList<>();

        attachments.add(tempAttachment);

        mHashMap.put("urls", attachments);

        VolleyHelper.getInstance().getRequestByPOST(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.info(response.toString());
                Type type = new DeleteResponseTypeToken().getType();
                ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, type);
                if (responseMessage.getCode().equals("OK") && responseMessage.getMessage().equals("success")) {
                    callback.successCallBack(null);
                } else {
                    callback.failCallBack(responseMessage.getMessage());

                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failCallBack(error.getMessage());
                LogUtil.info(error);
            }
        }, mHashMap);

    }

    public class TempAttachment implements Serializable {
        @Expose
        public String attachmentUrl = "";
    }

    /**
     * Copies only attribute, type and URL. Consultation id, record id, owner and local path keep
     * whatever the no-argument Attachment constructor gives them.
     */
    public static ArrayList<Attachment> remoteRoundAttachment2Attachment(List<RemoteRoundAttachment> attachments) {
        ArrayList<Attachment> attachments1 = new ArrayList<>();
        for (RemoteRoundAttachment remote : attachments) {
            Attachment attachment = new Attachment();
            attachment.setAttachmentAttribute(remote.getAttachmentAttribute());
            attachment.setAttachmentType(remote.getAttachmentType());
            attachment.setAttachmentUrl(remote.getAttachmentUrl());
            attachments1.add(attachment);
        }
        return attachments1;
    }

    /**
     * Builds attachments from files already saved in the consultation or record folder for id,
     * classifying each file through MediaFile. Audio files become voice entries with their
     * duration, image files become image entries, and other files are ignored. Each result carries
     * id as its consultation or record id, following idType. An unknown idType returns null, and a
     * missing folder gives an empty list. Any attactmentType other than VOICE_ATTACHMENTS, video
     * included, returns the image list.
     */
    public ArrayList<Attachment> getClassificationAttachment(String id, int idType, int attactmentType) {
        ArrayList<Attachment> voiceAttachment = new ArrayList<>();
        ArrayList<Attachment> imageAttachment = new ArrayList<>();

        ArrayList<String> filelist = new ArrayList<String>();
        String filePath = "";
        if (idType == CONSULTATION_TYPE) {
            filePath = FileAccessor.DOWNLOAD_ATTACHMENT + id + "/";
        } else if (idType == MEDICALRECORD_TYPE) {
            filePath = FileAccessor.DOWNLOAD_RECORD_ATTACHMENT + id + "/";
        } else {
            return null;
        }
        File root = new File(filePath);
        File[] files = root.listFiles();
        // 目录不存在时 listFiles 返回 null
        if (files == null) {
            files = new File[0];
        }
        for (File file : files) {
            if (file.isDirectory()) {
                getClassificationAttachment(id + "/" + file.getName(), idType, attactmentType);
                filelist.add(file.getAbsolutePath());

                Log.i(TAG, "显示" + filePath + "下所有子目录及其文件" + file.getAbsolutePath());
            } else {
                Boolean isAudio = MediaFile.isAudioFileType(file.getAbsolutePath());
                Boolean isImage = MediaFile.isImageFileType(file.getAbsolutePath());
                if (isAudio) {

                    String voiceTime = MediaFile.getVoiceTime(file.getAbsolutePath());
                    Attachment attachment = new Attachment("1", "", file.getAbsolutePath(), voiceTime, "2");
                    if (idType == CONSULTATION_TYPE) {
                        attachment.setConsultationId(id);
                    } else if (idType == MEDICALRECORD_TYPE) {
                        attachment.setRecordId(id);
                    }
                    voiceAttachment.add(attachment);
                } else if (isImage) {
                    Attachment attachment = new Attachment("2", "", file.getAbsolutePath(), "", "2");
                    if (idType == CONSULTATION_TYPE) {
                        attachment.setConsultationId(id);
                    } else if (idType == MEDICALRECORD_TYPE) {
                        attachment.setRecordId(id);
                    }

                    imageAttachment.add(attachment);
                }


                String filename = "显示" + filePath + "下所有附件信息：" + file.getAbsolutePath();
                Log.i(TAG, filename);
            }
        }
        if (attactmentType == VOICE_ATTACHMENTS) {
            return voiceAttachment;
        } else {
            return imageAttachment;
        }


    }


    /**
     * Uploads the file at the entry's local path to the OSS key given by its attachment URL, so
     * the URL must already hold the intended key. Failure sets updateFinish and calls uploadFail;
     * success sets updateSuccess and calls uploadSuccess.
     */
    public void upDataAttachment(final Attachment attachment, boolean needCompressed, final UploadCallBack uploadCallBack) {
        String key = attachment.getAttachmentUrl();
        String localPath = attachment.getAttachmentLocal();

        ALiYunTools.uploadAliyunWithCallback(key, localPath, needCompressed, new OSSProgressCallback() {
            @Override
            public void onProgress(Object o, long currentSize, long totalSize) {
                if ("1".equals(attachment.getAttachmentType()) || "2".equals(attachment.getAttachmentType())) {
                    // The percentage comes from float division truncated to int: 512 of 2048 bytes
                    // gives 0.25 × 100 = 25. If totalSize is 0, the float result is NaN or
                    // infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
                    uploadCallBack.uploadProgress(attachment, (int) (currentSize * 1.0F / totalSize * 100));
                }
            }
        }, new OSSCompletedCallback<OSSRequest, OSSResult>() {
            @Override
            public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
                LogUtil.info("上传失败" + (clientException != null ? clientException : serviceException));
                attachment.setUpdateFinish(true);
                uploadCallBack.uploadFail(attachment);
            }

            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                LogUtil.info("上传成功" + result.toString());
                attachment.setUpdateSuccess(true);

                uploadCallBack.uploadSuccess(attachment);
            }
        });
    }

    // 获取全部附件
    public ArrayList<Attachment> getAttachmentList(String json, int Type) {
        // Parsing is delegated entirely to JsonUtil, with Type passed through unchanged.
        return JsonUtil.getAttachmentBean(json, Type);
    }

    // 获取用户自己的附件
    public ArrayList<Attachment> getAttachmentList(String userId, ArrayList<Attachment> attachment) {
        // Keeps, in their original order, the entries whose owner equals userId and whose
        // attribute is not "1".
        ArrayList<Attachment> AttachmentTemps = new ArrayList<>();
        for (int i = 0; i < attachment.size(); i++) {
            if (attachment.get(i).getAttachmentOwner().equals(userId) && !attachment.get(i).getAttachmentAttribute().equals("1")) {
                AttachmentTemps.add(attachment.get(i));
            }
        }
        return AttachmentTemps;
    }


    // 获取音频附件数量
    public static int getVoiceAttachmentCount(ArrayList<Attachment> mAttachments) {
        // Counts type "1" entries through the two-argument classifier, which always returns a
        // list, so the result is that list's size.
        ArrayList<Attachment> VoiceAttachments = AttachmentTool.getClassificationAttachment(mAttachments, VOICE_ATTACHMENTS);
        if (VoiceAttachments == null) {
            return 0;
        } else {
            return VoiceAttachments.size();
        }

    }

    // 获取图片附件的数量
    public static int getImageAttachmentCount(ArrayList<Attachment> mAttachments) {
        // Counts type "2" entries whose attribute is not "3"; voice and video entries are not
        // counted.
        ArrayList<Attachment> ImageAttachments = AttachmentTool.getClassificationAttachment(mAttachments, IMAGE_ATTACHMENTS);
        if (ImageAttachments == null) {
            return 0;
        } else {
            return ImageAttachments.size();
        }
    }

    /**
     * 获取分类附件list
     *
     * @param attachments              所有附件
     * @param attachmentType           附件类型 voice / image
     * @param attahmentAttributeDetail 附件子类型
     * @return 所需附件
     */
    public static ArrayList<Attachment> getClassificationAttachment(ArrayList<Attachment> attachments, int attachmentType, String attahmentAttributeDetail) {
        // Applies the attribute filter first, then the same split as the two-argument version.
        // Images with attribute "3" are dropped afterwards, so asking for attribute "3" with
        // IMAGE_ATTACHMENTS always yields an empty list. For example, an image with attribute "3"
        // passes the first check and is then excluded.
        ArrayList<Attachment> voiceAttachment = new ArrayList<>();
        ArrayList<Attachment> imageAttachment = new ArrayList<>();
        for (int i = 0; i < attachments.size(); i++) {
            Attachment attachment = attachments.get(i);
            String type = attachment.getAttachmentType();
            if (!attahmentAttributeDetail.equals(attachment.getAttachmentAttribute())) {
                continue;
            }
            if ("1".equals(type)) {
                voiceAttachment.add(attachment);
            } else if ("2".equals(type)) {
                if (!"3".equals(attachment.getAttachmentAttribute())) {
                    imageAttachment.add(attachment);
                }
            }
        }
        if (attachmentType == VOICE_ATTACHMENTS) {
            return voiceAttachment;
        } else {
            return imageAttachment;
        }

    }

    /**
     * 获取分类附件list
     *
     * @param attachments    所有附件
     * @param attachmentType 附件类型 voice / image
     * @return 所需附件
     */
    public static ArrayList<Attachment> getClassificationAttachment(ArrayList<Attachment> attachments, int attachmentType) {
        // Splits entries by type code: "1" goes to voice, and "2" goes to image unless its
        // attribute is "3". Other types, including video "3", appear in neither list. Any
        // attachmentType other than VOICE_ATTACHMENTS returns the image list.
        ArrayList<Attachment> voiceAttachment = new ArrayList<>();
        ArrayList<Attachment> imageAttachment = new ArrayList<>();
        for (int i = 0; i < attachments.size(); i++) {
            Attachment attachment = attachments.get(i);
            String type = attachment.getAttachmentType();
            if ("1".equals(type)) {
                voiceAttachment.add(attachment);
            } else if ("2".equals(type)) {
                if (!"3".equals(attachment.getAttachmentAttribute())) {
                    imageAttachment.add(attachment);
                }
            }
        }
        if (attachmentType == VOICE_ATTACHMENTS) {
            return voiceAttachment;
        } else {
            return imageAttachment;
        }


    }

    // 获取到手绘附件
    public static ArrayList<Attachment> getHandAttachment(ArrayList<Attachment> attachments, int attachmentType) {
        // Collects type "2" entries whose attribute is "3", which is exactly the set the
        // classifiers above leave out of the image list.
        ArrayList<Attachment> imageAttachment = new ArrayList<>();
        for (int i = 0; i < attachments.size(); i++) {
            Attachment attachment = attachments.get(i);
            String type = attachment.getAttachmentType();

            if ("2".equals(type)) {
                if ("3".equals(attachment.getAttachmentAttribute())) {
                    imageAttachment.add(attachment);
                }
            }
        }

        return imageAttachment;

    }

    // 获取到手绘附件
    public Attachment getHandwrittenAttachment(ArrayList<Attachment> attachments) {
        // Returns the first entry with attribute "3" of any type, or null when there is none or
        // the list is empty; unlike getHandAttachment, it does not require type "2".
        Attachment attachment = null;
        for (int i = 0; i < attachments.size(); i++) {
            attachment = attachments.get(i);
            if ("3".equals(attachment.getAttachmentAttribute())) {
                return attachment;
            }

        }

        return null;

    }

    // 获取到视频附件
    public Attachment getVideoAttachment(ArrayList<Attachment> attachments) {
        // The loop does not stop at a match, so the last type "3" entry wins: with videos at
        // positions 1 and 4, position 4 is returned. Returns null if there is none.
        Attachment attachment = null;
        for (int i = 0; i < attachments.size(); i++) {
            if ("3".equals(attachments.get(i).getAttachmentType())) {
                attachment = attachments.get(i);
            }
        }
        return attachment;
    }

    /**
     * 根据附件attribute 获取
     *
     * @param attahmentAttributeDetail 附件子类型
     * @return 所需附件
     */
    public static ArrayList<Attachment> getAttachmentByAttribute(ArrayList<Attachment> attachments, String attahmentAttributeDetail) {
        // Keeps every entry whose attribute equals the given string, in list order; entries with a
        // null attribute never match.
        ArrayList<Attachment> attachmentArrayList = new ArrayList<>();
        for (int i = 0; i < attachments.size(); i++) {
            if (attahmentAttributeDetail.equals(attachments.get(i).getAttachmentAttribute())) {
                attachmentArrayList.add(attachments.get(i));
            }
        }
        return attachmentArrayList;
    }



    /**
     * 获取是哪一类附件
     * 0 ： 语音附件
     * 1 ： 图片附件
     * 2 ： 视频附件
     *
     * @param attachment 附件数据源
     * @return 0 or 1 or 2
     */
   public static int getAttachmentType(Attachment attachment) {
        int type = VOICE_ATTACHMENTS;
        if ("1".equals(attachment.getAttachmentType())) {
            type = VOICE_ATTACHMENTS;
        } else if ("2".equals(attachment.getAttachmentType())) {
            type = IMAGE_ATTACHMENTS;
        } else if ("3".equals(attachment.getAttachmentType())) {
            type = VIDEO_ATTACHMENTS;
        }

        return type;
    }


    /**
     * Returns the medical-record voice folder from FileAccessor whatever voiceType is.
     */
    public File getAttachmentVoiceFileAccessor(int voiceType) {
        return FileAccessor.getMedicalRecordVoicePathName();
    }

    /**
     * Appends "_" and the current time as HHmmssSS, where S is milliseconds padded to at least two
     * digits. For example, "rec" at 14:05:09.123 gives "rec_140509123", and at 14:05:09.007 it
     * gives "rec_14050907". Any existing file at that path plus ".mp3" is deleted first; the
     * returned path has no extension.
     */
    public String getAttachmentVoiceFileName(String fileName) {

        SimpleDateFormat st1 = new SimpleDateFormat("HHmmssSS");
        String retStrFormatNowDate = st1.format(new Date());

        String RecoderFilePath = fileName + "_" + retStrFormatNowDate;
        // 若文件已存在，先删除
        File Recodefile = new File(RecoderFilePath + ".mp3");
        if (Recodefile.exists()) {
            Recodefile.delete();
        }

        return RecoderFilePath;
    }


    /**
     * Returns true when any entry's local path equals mVoiceLocationName; the loop checks every
     * entry rather than stopping at the first match, and an empty list gives false.
     */
    public boolean checkAttachmentInclude(ArrayList<Attachment> attachments, String mVoiceLocationName) {
        Boolean isInclude = false;
        if (attachments.size() != 0) {
            for (int i = 0; i < attachments.size(); i++) {
                String voicePath = attachments.get(i).getAttachmentLocal();
                if (mVoiceLocationName.equals(voicePath)) {
                    isInclude = true;
                }
            }
            return isInclude;
        }
        return isInclude;
    }

    /**
     * Does nothing, and calls no callback, when the callback is missing or the list is null or
     * empty. The whole list is passed to VolleyHelper as the request body. Success requires code
     * "OK" with message "success", as in deleteConsultationAttchment; otherwise failCallBack
     * receives the server or Volley error message.
     */
    public void addConsultationAttachments(ArrayList<Attachment> attachments, final ResponseCallBack responseCallBack) {
        if (responseCallBack == null || attachments == null || attachments.size() == 0) {
            return;
        }
        String url = GlobalParams.getLastVersionUrl() + "/consultation/addConsultationAttachments";
        VolleyHelper.getInstance().getRequestByPOST(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.info(response.toString());
                Type type = new AddResponseTypeToken().getType();
                ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, type);
                if (responseMessage.getCode().equals("OK") && responseMessage.getMessage().equals("success")) {
                    responseCallBack.successCallBack(null);
                } else {
                    responseCallBack.failCallBack(responseMessage.getMessage());

                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.info(error);
                 responseCallBack.failCallBack(error.getMessage());
            }
        }, attachments);
    }


    /**
     * Receives the same Attachment object passed to upDataAttachment, after its success or finish
     * flag has been set.
     */
    public interface UploadCallBack {

        void uploadSuccess(Attachment attachment);

        void uploadFail(Attachment attachment);

        /**
         * progress is a percentage of bytes sent, reported only for type "1" and "2" entries.
         */
        void uploadProgress(Attachment attachment, int progress);
    }

    public interface DownloadCallBack {

        /**
         * Called once for each list entry whose URL matches a finished or cancelled download,
         * after its local path and success flag are set.
         */
        void downloadSuccess(Attachment attachment);

    }
}
