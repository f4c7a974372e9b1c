/*
 * Gives the picture-editing screen static names that each forward to a RecordImageEngine method,
 * passing their arguments unchanged. Only prepareImages adds a step of its own, a null check.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.RecordImageTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The names the picture-editing screen gives {@link RecordImageEngine}'s work: pictures moved to
 * another kind or deleted (on the server too), and the groups handed back.
 */
public class RecordImageHelper {

    /** 选中的图片组成目标分类的新分组 */
    public static RecordImageTypeBean moveToType(int typeCode, ArrayList<Attachment> selected) {
        return RecordImageEngine.selectData2TypeBean(typeCode, selected);
    }

    public static void setBeanImages(RecordImageTypeBean bean, ArrayList<Attachment> images) {
        RecordImageEngine.updateFromSelect(bean, images);
    }

    public static void replaceBean(List<RecordImageTypeBean> allBeans, RecordImageTypeBean bean) {
        // The bean is handed over with the full list; how it replaces an existing group is left to
        // RecordImageEngine.
        RecordImageEngine.updateSelectAllBean(allBeans, bean);
    }

    public static void addBean(List<RecordImageTypeBean> allBeans, RecordImageTypeBean bean) {
        RecordImageEngine.addUpdateBean(allBeans, bean);
    }

    /** 把图片的新分类报给服务器 */
    public static void commitSelection(List<Attachment> selected) {
        RecordImageEngine.updateChangeList(selected);
    }

    /** 从服务器删除图片 */
    public static void deleteAttachments(ArrayList<Attachment> selected) {
        RecordImageEngine.deleteAliyunRecordImage(selected);
    }

    /** 去掉空分组 */
    public static void prepareResult(List<RecordImageTypeBean> allBeans) {
        RecordImageEngine.filterNullBean(allBeans);
    }

    /** 清除选中状态 */
    public static void normalizeBeans(List<RecordImageTypeBean> allBeans) {
        RecordImageEngine.clearSelectState(allBeans);
    }

    /** 编辑页只列图片，不要“添加”“编辑”两格 */
    public static void prepareImages(List<Attachment> attachments) {
        // A null list is skipped, so the engine never receives null from this call.
        if (attachments != null) {
            RecordImageEngine.removeAddEditType(attachments);
        }
    }
}
