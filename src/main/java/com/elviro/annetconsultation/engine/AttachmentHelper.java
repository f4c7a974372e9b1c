package com.elviro.annetconsultation.engine;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.elviro.annetconsultation.activity.MedicalRecordActivity;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.RecordImageTypeBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The names the record screens give {@link RecordImageEngine}'s work on a record's pictures: the
 * pictures grouped by kind, with the "add" and "edit" tiles at the end of each group while the
 * record can be changed, their upload, and the picture viewer.
 */
public class AttachmentHelper {

    /** One picture's upload: its progress (0..100) and the end. */
    public interface AttachmentProgressListener {
        void onProgress(Attachment attachment, int progress);

        void onFinish(Attachment attachment, boolean success);
    }

    /** 可编辑的病历：分组末尾带“添加”“编辑”两格 */
    public static void useLocalPaths(List<Attachment> attachments) {
        RecordImageEngine.addAddEditType(attachments);
    }

    /** 只读的病历：去掉“添加”“编辑”两格，图片按存储地址显示（本地路径是发送者设备上的） */
    public static void useRemoteUrls(List<Attachment> attachments) {
        RecordImageEngine.removeAddEditType(attachments);
        for (Attachment attachment : attachments) {
            attachment.setAttachmentLocal(null);
        }
    }

    public static void sortAttachments(List<Attachment> attachments) {
        RecordImageEngine.addAddEditType(attachments);
    }

    /** 全部分组的图片（不含“添加”“编辑”两格） */
    public static List<Attachment> getAllAttachments(List<RecordImageTypeBean> imageTypes) {
        return RecordImageEngine.getAttachmentFromTypeList(imageTypes);
    }

    public static List<Attachment> createAttachments(List<Uri> photos, String attachmentType, String medicalId) {
        return RecordImageEngine.imageItem2Attachment(photos, attachmentType, medicalId);
    }

    public static RecordImageTypeBean createTypeBean(List<Attachment> attachments) {
        return RecordImageEngine.attachment2TypeBean(attachments);
    }

    public static RecordImageTypeBean createImageTypeBean(List<Attachment> attachments) {
        return RecordImageEngine.attachment2TypeBean(attachments);
    }

    public static void addToTypes(List<Attachment> attachments, List<RecordImageTypeBean> imageTypes) {
        RecordImageEngine.addList2Type(attachments, imageTypes);
    }

    public static void mergeIntoImageTypes(List<Attachment> attachments, List<RecordImageTypeBean> imageTypes) {
        RecordImageEngine.addList2Type(attachments, imageTypes);
    }

    public static void updateTypes(List<RecordImageTypeBean> imageTypes, List<RecordImageTypeBean> allBeans) {
        RecordImageEngine.updateAllBean(imageTypes, allBeans);
    }

    public static void uploadAttachments(List<Attachment> attachments) {
        RecordImageEngine.uploadAliyun(attachments);
    }

    public static void uploadImages(List<Attachment> attachments, final AttachmentProgressListener listener) {
        RecordImageEngine.uploadAliyun(attachments, new RecordImageEngine.ProgressListener() {
            @Override
            public void progress(Attachment attachment, int progress) {
                listener.onProgress(attachment, progress);
            }

            @Override
            public void onResult(Attachment attachment, boolean success) {
                listener.onFinish(attachment, success);
            }
        });
    }

    /**
     * A form's picked photo goes up at once; the form is sent only once its upload has ended (success or failure).
     * {@code onChange} runs on the main thread at each step, for the grid to show the upload.
     */
    public static void uploadPicked(Attachment attachment, Runnable onChange) {
        Handler main = new Handler(Looper.getMainLooper());
        attachment.setUpdateFinish(false);
        uploadImages(Collections.singletonList(attachment), new AttachmentProgressListener() {
            @Override
            public void onProgress(Attachment picked, int progress) {
                main.post(onChange);
            }

            @Override
            public void onFinish(Attachment picked, boolean success) {
                picked.setUpdateFinish(true);
                main.post(onChange);
            }
        });
    }

    /** 这组图片所属的分组 */
    public static RecordImageTypeBean findRecordType(List<RecordImageTypeBean> recordTypes, List<Attachment> attachments) {
        return RecordImageEngine.getCurrentItemBean(recordTypes, attachments);
    }

    public static void prepareRecordTypes(List<RecordImageTypeBean> recordTypes) {
        RecordImageEngine.sortRecordTypeList(recordTypes);
    }

    /** 有地址的图片的地址 */
    public static ArrayList<String> filterImages(List<Attachment> attachments) {
        return RecordImageEngine.getImageUrlList(attachments);
    }

    public static void previewImages(ArrayList<String> urls, int position, MedicalRecordActivity activity) {
        RecordImageEngine.goToBigImageView(urls, position, activity);
    }
}
