/*
 * Sorts, filters and transfers consultation attachments. Static helpers split Attachment lists by
 * the string codes in their type and attribute fields. The instance methods post a batch to the
 * consultation server, push single files to object storage with progress, and fetch many files
 * through one downloadAll call. That call fills the shared attachments list, ownerType and
 * counters. downloadCallback later reads them to rebuild each item's folder, save the bytes and
 * flag the item through markDownloaded, so the callbacks depend on downloadAll having run first.
 */
package com.elviro.annetconsultation.util;

import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.RemoteRoundAttachment;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.annetconsultation.util2.AudioUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.google.gson.reflect.TypeToken;

import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AttachmentManager {
    private Attachment currentAttachment;
    /**
     * Set by downloadAll and searched by URL from the download callbacks; a later downloadAll call
     * replaces it for callbacks still outstanding.
     */
    private List<Attachment> attachments;
    public DownloadListener downloadListener;
    /**
     * Set by downloadAll: 0 places files under a consultation id folder, 1 under a record id
     * folder.
     */
    private int ownerType = 0;
    /**
     * Each downloadAll resets pendingCount to the list size, and it is counted down once per
     * finished, skipped or already present item; this class never resets the other three counters,
     * so they add up across calls.
     */
    public int pendingCount = 0;
    public int successCount = 0;
    public int failCount = 0;
    public int skipCount = 0;
    public interface DownloadListener {
        void onDownloaded(Attachment target);
    }
    public interface UploadListener {
        void onSuccess(Attachment target);
        void onProgress(Attachment target, int progress);
        void onFailure(Attachment target);
    }
    private void handleResponse(ResponseCallBack responseCallBack, JSONObject responseObject) {
        LogUtils.logMessage(responseObject.toString());
        ResponseMessage<Object> responseMessage = JsonUtils.fromJson(responseObject,
                new TypeToken<ResponseMessage<Object>>() {
                }.getType());
        // Both the code "OK" and the message "success" are required; anything else reaches
        // failCallBack with the server's message.
        if (responseMessage.getCode().equals("OK") && responseMessage.getMessage().equals("success")) {
            responseCallBack.successCallBack(null);
        } else {
            responseCallBack.failCallBack(responseMessage.getMessage());
        }
    }
    public static ArrayList<Attachment> toAttachments(List<RemoteRoundAttachment> attachmentList) {
        ArrayList<Attachment> attList = new ArrayList<>();
        for (RemoteRoundAttachment attachment : attachmentList) {
            Attachment att = new Attachment();
            att.setAttachmentAttribute(attachment.getAttachmentAttribute());
            att.setAttachmentType(attachment.getAttachmentType());
            att.setAttachmentUrl(attachment.getAttachmentUrl());
            attList.add(att);
        }
        return attList;
    }
    public void uploadAttachments(ArrayList<Attachment> attachments, ResponseCallBack resCallBack) {
        //上传附件
        if (resCallBack == null || attachments == null || attachments.size() == 0) return;
        // Reached only with a callback and a non-empty list; the guard above returns without any
        // callback otherwise.
        String uploadUrl = ServerUrls.getAppUrl() + "/consultation/addConsultationAttachments";
        // The whole list is sent as the JSON body; the reply goes through handleResponse, and a
        // network error hands its message to failCallBack.
        VolleyRequestManager.getInstance().postJsonWithBody(uploadUrl, jObject ->
                        handleResponse(resCallBack, jObject),
                error -> {
                    LogUtils.handleVolleyError(error);
                    resCallBack.failCallBack(error.getMessage());
                },
                attachments);
    }
    /**
     * Both lists are built in one pass and listItem picks which one to return: 0 gives items of
     * type "1", any other value gives type "2" items whose attribute is not "3". For example,
     * items (1,a), (2,b), (2,3) as type and attribute give [(1,a)] for 0 and [(2,b)] for 1.
     */
    public static ArrayList<Attachment> getVoiceOrImageAttachments(ArrayList<Attachment> attList, int listItem) {
        //分类获取附件列表（语音或图片）
        ArrayList<Attachment> voiceList = new ArrayList<>();
        ArrayList<Attachment> imageList = new ArrayList<>();
        for (int i = 0; i < attList.size(); ++i) {
            Attachment att = attList.get(i);
            String attType = att.getAttachmentType();
            if ("1".equals(attType)) {
                voiceList.add(att);
            } else if ("2".equals(attType) && !"3".equals(att.getAttachmentAttribute())) {
                imageList.add(att);
            }
        }
        if (listItem == 0) {
            return voiceList;
        } else {
            return imageList;
        }
    }
    /**
     * Same split as getVoiceOrImageAttachments, but only over items whose attribute equals
     * attribute, which must not be null. Passing "3" always gives an empty image list, because the
     * image branch excludes attribute "3".
     */
    public static ArrayList<Attachment> getAttachmentsByAttributeAndKind(ArrayList<Attachment>
                                                                                 attList, int listItem, String attribute) {
        //根据属性分类获取附件列表（语音或图片）
        ArrayList<Attachment> voiceList = new ArrayList<>();
        ArrayList<Attachment> imageList = new ArrayList<>();
        for (int i = 0; i < attList.size(); ++i) {
            Attachment att = attList.get(i);
            String attType = att.getAttachmentType();
            if (!attribute.equals(att.getAttachmentAttribute())) continue;
            if ("1".equals(attType)) {
                voiceList.add(att);
            } else if ("2".equals(attType) && !"3".equals(att.getAttachmentAttribute())) {
                imageList.add(att);
            }
        }
        if (listItem == 0) {
            return voiceList;
        } else {
            return imageList;
        }
    }
    /**
     * Picks exactly the type "2", attribute "3" items that the image lists above leave out.
     */
    public static ArrayList<Attachment> getVideoAttachments(ArrayList<Attachment> attList, int listItem) {
        //根据属性获取视频附件列表
        ArrayList<Attachment> vdList = new ArrayList<>();
        for (int i = 0; i < attList.size(); ++i) {
            Attachment att = attList.get(i);
            String attType = att.getAttachmentType();
            if ("2".equals(attType) && "3".equals(att.getAttachmentAttribute())) {
                vdList.add(att);
            }
        }
        return vdList;
    }
    /**
     * Counts by building the full filtered list; see getVoiceOrImageAttachments for which items
     * are included.
     */
    public static int countImageAttachments(ArrayList<Attachment> attList) {
        return getVoiceOrImageAttachments(attList, 1).size();
    }
    public static int countVoiceAttachments(ArrayList<Attachment> attList) {
        return getVoiceOrImageAttachments(attList, 0).size();
    }
    /**
     * Maps type "1" to 0, "2" to 1 and "3" to 2; any other type, or null, also gives 0, so
     * markDownloaded treats it like type "1".
     */
    public static int getTypeIndex(Attachment attachment) {
        int ret = 0;
        if ("1".equals(attachment.getAttachmentType())) ret = 0;
        else if ("2".equals(attachment.getAttachmentType())) ret = 1;
        else if ("3".equals(attachment.getAttachmentType())) ret = 2;
        return ret;
    }
    /**
     * Keeps items whose attribute equals the given one, in list order; attribute must not be null,
     * and items with a null attribute are dropped.
     */
    public static ArrayList<Attachment> filterByAttribute(ArrayList<Attachment> attList, String attribute) {
        ArrayList<Attachment> filteredList = new ArrayList<>();
        for (int i = 0; i < attList.size(); ++i) {
            String att = attList.get(i).getAttachmentAttribute();
            if (attribute.equals(att)) {
                filteredList.add(attList.get(i));
            }
        }
        return filteredList;
    }
    /**
     * The callbacks rebuild the target directory from the item whose URL is the fetched object key,
     * so items of one call may belong to different consultations or records.
     */
    public void downloadAll(List<Attachment> attachmentList, int ownerType, DownloadListener downloadListener) {
        attachments = attachmentList;
        this.downloadListener = downloadListener;
        // Every item counts once here; type "2" items are discounted straight away and never
        // fetched.
        pendingCount = attachments.size();
        for (int i = 0; i < attachments.size(); ++i) {
            currentAttachment = attachments.get(i);
            this.ownerType = ownerType;
            String fileUrl = currentAttachment.getAttachmentUrl();
            String typeName;
            String fileStorageDir;
            String fileType = currentAttachment.getAttachmentType();
            String fileName = FileUtils.getFileName(fileUrl);
            // Any ownerType other than 0 or 1 returns from the whole method at the first item,
            // starting no fetches and leaving pendingCount at the list size.
            if (this.ownerType == 0) {
                fileStorageDir = AppPaths.consultationDir +
                        currentAttachment.getConsultationId() + "/";
            } else if (this.ownerType == 1) {
                fileStorageDir = AppPaths.recordDir +
                        currentAttachment.getRecordId() + "/";
            } else return;
            // Type "2" items are skipped before the file check, so they are never fetched or
            // marked downloaded.
            if ("2".equals(fileType)) {
                pendingCount -= 1;
                continue;
            } else if ("1".equals(fileType)) {
                typeName = "语音";
            } else if ("2".equals(fileType)) {
                continue;
            } else if ("3".equals(fileType)) {
                typeName = "视频";
            } else {
                typeName = "";
            }
            LogUtils.logMessage("下载 " + typeName + "附件：" + i);
            File file = new File(fileStorageDir, fileName);
            // An already present file is marked downloaded at once and only counts down
            // pendingCount.
            if (!file.exists()) {
                // The fetch is asynchronous; downloadCallback does the counting and marking for it
                // later.
                FileTransfer.fetchFile(fileUrl, fileStorageDir, fileName, downloadCallback);
            } else {
                pendingCount -= 1;
                markDownloaded(fileUrl, fileStorageDir + fileName);
            }
        }
    }
    /**
     * Shared by every fetch that downloadAll starts; it reads attachments and ownerType as they
     * stand when it runs, not as they were when the fetch began.
     */
    public OSSCompletedCallback<GetObjectRequest, GetObjectResult> downloadCallback = new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
        @Override
        public void onFailure(GetObjectRequest request, com.alibaba.sdk.android.oss.ClientException clientException, ServiceException serviceException) {
            String cause = clientException != null ? clientException.getMessage() : String.valueOf(serviceException);
            LogUtils.logMessage("失败原因：" + cause);
            // Only a cancellation, recognised by this exact message text, counts as a skip, and
            // the item is still marked downloaded at the path it would have been saved to. Any
            // other failure only counts as failed and leaves the item unmarked.
            if (("This task is cancelled!\n" +
                    "[ErrorMessage]: This task is cancelled!").equals(cause)) {
                skipCount += 1;
                String fileUrl = request.getObjectKey();
                String name = FileUtils.getFileName(fileUrl);
                String fileStorageDir;
                if (ownerType == 0) {
                    fileStorageDir = AppPaths.consultationDir +
                            findByUrl(fileUrl).getConsultationId() + "/";
                } else if (ownerType == 1) {
                    fileStorageDir = AppPaths.recordDir +
                            findByUrl(fileUrl).getRecordId() + "/";
                } else return;
                markDownloaded(request.getObjectKey(), fileStorageDir + name);
            } else {
                failCount += 1;
            }
            // Skips and plain failures both count down pendingCount here, so the completion log
            // fires when the last outstanding item ends, by whatever outcome.
            pendingCount -= 1;
            LogUtils.logMessage("下载进度|成功：" + successCount + "|失败：" + failCount + "|跳过：" + skipCount);
            if (pendingCount == 0) {
                LogUtils.logMessage("下载序列完成|成功：" + successCount + "|失败：" + failCount + "|跳过：" + skipCount);
            }
        }
        // The whole body is buffered in memory in 1024-byte reads. A null stream changes no
        // counter. A read error counts as a failure and saves nothing.
        @Override
        public void onSuccess(GetObjectRequest request, GetObjectResult result) {
            InputStream input = null;
            input = result.getObjectContent();
            if (input != null) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                int len = 0;
                byte[] b = new byte[1024];
                try {
                    while ((len = input.read(b)) != -1) {
                        output.write(b, 0, len);
                        output.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(request, new com.alibaba.sdk.android.oss.ClientException(e), null);
                    return;
                } finally {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                byte[] content = output.toByteArray();
                // The object key doubles as the attachment URL, which is how findByUrl finds the
                // item and the id for its folder.
                String fileUrl = request.getObjectKey();
                String name = FileUtils.getFileName(fileUrl);
                String fileStorageDir;
                if (ownerType == 0) {
                    fileStorageDir = AppPaths.consultationDir +
                            findByUrl(fileUrl).getConsultationId() + "/";
                } else if (ownerType == 1) {
                    fileStorageDir = AppPaths.recordDir +
                            findByUrl(fileUrl).getRecordId() + "/";
                } else return;
                // The file is saved before markDownloaded, so listeners, and the duration read for
                // type index 0, find it on disk.
                FileUtils.saveFileToExternal(fileStorageDir, name, content);
                pendingCount -= 1;
                successCount += 1;
                markDownloaded(request.getObjectKey(), fileStorageDir + name);
                LogUtils.logMessage("下载进度|成功：" + successCount + "|失败：" + failCount + "|跳过：" + skipCount);
                if (pendingCount == 0) {
                    LogUtils.logMessage("下载序列完成|成功：" + successCount + "|失败：" + failCount + "|跳过：" + skipCount);
                }
            }
        }
    };
    /**
     * The first list item with this URL, whose id names the folder its file is saved in.
     */
    private Attachment findByUrl(String url) {
        for (int i = 0; i < attachments.size(); ++i) {
            if (url.equals(attachments.get(i).getAttachmentUrl())) return attachments.get(i);
        }
        return null;
    }
    /**
     * Marks every item with this URL, not just the first, and calls downloadListener once for each
     * one; for type index 0 it also reads the duration of the local file into voiceTime.
     */
    private void markDownloaded(String url, String localUrl) {
        for (int i = 0; i < attachments.size(); ++i) {
            Attachment item = attachments.get(i);
            if (url.equals(item.getAttachmentUrl())) {
                item.setDownloadSuccess(true);
                item.setAttachmentLocal(localUrl);
                if (getTypeIndex(item) == 0)
                    item.setVoiceTime(AudioUtils.getDuration(localUrl));
                downloadListener.onDownloaded(item);
            }
        }
    }
    /**
     * Keeps items owned by ownerId whose attribute is not "1"; every item must have a non-null
     * owner, and matching owners must also have a non-null attribute.
     */
    public ArrayList<Attachment> filterByOwner(String ownerId, ArrayList<Attachment> allAttachments) {
        ArrayList<Attachment> filteredList = new ArrayList<>();
        for (int i = 0; i < allAttachments.size(); ++i) {
            if (allAttachments.get(i).getAttachmentOwner().equals(ownerId)) {
                if (!allAttachments.get(i).getAttachmentAttribute().equals("1"))
                    filteredList.add(allAttachments.get(i));
            }
        }
        return filteredList;
    }
    /**
     * Scans the whole list without stopping early; returns true if any item's local path equals
     * url, and false for an empty list.
     */
    public boolean containsLocal(ArrayList<Attachment> attachments, String url) {
        boolean ret = false;
        if (attachments.size() != 0) {
            for (int i = 0; i < attachments.size(); ++i) {
                String attLocal = attachments.get(i).getAttachmentLocal();
                if (url.equals(attLocal)) ret = true;
            }
        }
        return ret;
    }
    /**
     * Builds prefix_ plus the time of day as hours, minutes, seconds and milliseconds, the last
     * padded to at least two digits: 14:05:09.007 gives prefix_14050907 and 14:05:09.123 gives
     * prefix_140509123. There is no date, so a name can recur on another day; an existing
     * prefix_time.mp3, resolved against the working directory, is deleted first.
     */
    public String createTimestampedName(String prefix) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HHmmssSS");
        String nowTime = dateFormat.format(new Date());
        String mediaFileName = prefix + "_" + nowTime;
        File f = new File(mediaFileName + ".mp3");
        if (f.exists()) f.delete();
        return mediaFileName;
    }
    /**
     * Returns null when no item has attribute "3".
     */
    public Attachment findFirstByAttribute3(ArrayList<Attachment> attachments) {
        //return first attachment(attribute = 3) of list, otherwise null
        Attachment target = null;
        for (int i = 0; i < attachments.size(); ++i) {
            target = attachments.get(i);
            if ("3".equals(target.getAttachmentAttribute()))
                return target;
        }
        return null;
    }
    /**
     * Keeps overwriting target, so the last type "3" item wins; null when none exists or the list
     * is empty.
     */
    public Attachment findLastVideo(ArrayList<Attachment> attachments) {
        //return last video attachment of list
        Attachment target = null;
        for (int i = 0; i < attachments.size(); ++i) {
            if ("3".equals(attachments.get(i).getAttachmentType())) {
                target = attachments.get(i);
            }
        }
        return target;
    }
    /**
     * Hands the remote and local paths and isOld to FileTransfer.uploadImageIfNeeded, then relays
     * its progress and result to uploadListener after setting the matching flag on the attachment.
     */
    public void uploadAttachment(final Attachment attachment, boolean isOld, final UploadListener uploadListener) {
        FileTransfer.uploadImageIfNeeded
                (attachment.getAttachmentUrl(), attachment.getAttachmentLocal(), isOld, (request, currentSize, totalSize) -> {
                    if ("1".equals(attachment.getAttachmentType()) || "2".equals(attachment.getAttachmentType())) {
                        // Progress goes out only for types "1" and "2", as a whole percent: 512 of
                        // 2048 bytes gives 25.
                        int progress = (int) (((float) currentSize / (float) totalSize) * 100);
                        uploadListener.onProgress(attachment, progress);
                    }
                }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onFailure(PutObjectRequest request, com.alibaba.sdk.android.oss.ClientException clientException, ServiceException serviceException) {
                        LogUtils.logMessage("上传失败" + (clientException != null ? clientException : serviceException));
                        attachment.setUpdateFinish(true);
                        uploadListener.onFailure(attachment);
                    }
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        LogUtils.logMessage("上传成功" + result.toString());
                        attachment.setUpdateSuccess(true);
                        uploadListener.onSuccess(attachment);
                    }
                });
    }
}
