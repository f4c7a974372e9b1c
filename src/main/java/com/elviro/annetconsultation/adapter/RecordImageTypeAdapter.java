/*
 * Lists medical record image groups; each row shows a type name, a date and a three-column grid of
 * attachments served by a new AttachmentGridAdapter. A click in a grid finds the matching group
 * through AttachmentHelper.findRecordType and stores it as the selected group. Then, by the
 * attachment's attribute, it opens the image picker with request code 101, starts
 * RecordImageActivity for result 102 with the selected group, the medical record and all groups,
 * or previews the images. The context must be a MedicalRecordActivity, because it is cast and used
 * to start these screens.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.MedicalRecordActivity;
import com.elviro.annetconsultation.activity.recordimage.RecordImageActivity;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.RecordImageTypeBean;
import com.elviro.annetconsultation.engine.AttachmentHelper;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

import com.elviro.MatisseUtil;

import java.io.Serializable;
import java.util.List;

public class RecordImageTypeAdapter extends BaseListAdapter<RecordImageTypeBean> {

    //当前选中的病历时间那项
    private RecordImageTypeBean selectedBean = null;

    private final MedicalRecordActivity activity;

    private List<RecordImageTypeBean> recordTypes;

    MedicalRecordBean medicalRecord;

    public RecordImageTypeAdapter(Context context, List<RecordImageTypeBean> dataList, int layoutResId) {
        super(context, dataList, layoutResId);
        // The cast throws ClassCastException for any other context type, so this adapter can only
        // be created from that activity.
        this.activity = (MedicalRecordActivity) context;
        // Kept in step with setData, so findRecordType and the edit intent see the current groups.
        this.recordTypes = dataList;
    }

    /**
     * 附件被点击时的事件
     *
     * @param attachmentAdapter Attachment 适配器
     * @param position          附件的位置，以 0 开始
     */
    private void onAttachmentClicked(AttachmentGridAdapter attachmentAdapter, int position) {
        List<Attachment> attachments = attachmentAdapter.getAttachments();
        String attributeType = attachments.get(position).getAttachmentAttribute();

        //找到对应的病历日期项
        RecordImageTypeBean recordBean = AttachmentHelper.findRecordType(recordTypes, attachments);
        if (recordBean != null) {
            // The selection is replaced only when a group is found, so a failed lookup leaves the
            // previous selection for the edit intent.
            setSelectedBean(recordBean);
        }

        if ("addType".equals(attributeType)) {
            //增加图片
            MatisseUtil.start(activity, 101);
        } else if ("editType".equals(attributeType)) {
            //转移到编辑图片页面
            Intent intent = new Intent(activity, RecordImageActivity.class);
            // This may still be null if no group was ever found.
            intent.putExtra("currentBean", getSelectedBean());
            intent.putExtra("mMedicalRecordBean", medicalRecord);
            // The list is cast to Serializable for the extra, which works only for list types that
            // implement it, such as ArrayList.
            intent.putExtra("allBean", (Serializable) recordTypes);
            activity.startActivityForResult(intent, 102);
        } else {
            //查看图片
            AttachmentHelper.previewImages(AttachmentHelper.filterImages(attachments), position, activity);
        }
    }

    @Override
    public void setData(List<RecordImageTypeBean> dataList) {
        // AttachmentHelper prepares the groups before the base adapter receives them, so every
        // bound row sees the prepared data.
        AttachmentHelper.prepareRecordTypes(dataList);
        super.setData(dataList);
        // recordTypes follows each new list; setRecordTypes goes through this same path.
        recordTypes = dataList;
    }

    @Override
    public void bindItem(CommonViewHolder2 helper, RecordImageTypeBean item) {

        TextView typeView = (TextView) helper.getView(R.id.tv_record_image_type);
        TextView dateView = (TextView) helper.getView(R.id.tv_record_image_create_date);

        RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.nest_grid_view_record_images);

        UiUtils.setTextSafe(typeView, item.getImageTypeName());
        UiUtils.setTextSafe(dateView, item.getCreateDate());

        // A new grid adapter is built on every bind, so nothing carries over between reused rows.
        // The click lambda captures this adapter, so each position is read against the grid it
        // came from.
        AttachmentGridAdapter adapter = new AttachmentGridAdapter(activity,
                item.getImageAttachments(), R.layout.item_record_image_grid_view);

        recyclerView.setHasFixedSize(true);

        //设置布局管理器
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));

        //设置适配器
        recyclerView.setAdapter(adapter);

        //设置附件点击事件
        adapter.setClickListener((position) -> {
            onAttachmentClicked(adapter, position);
        });
    }

    public RecordImageTypeBean getSelectedBean() {
        return selectedBean;
    }

    public List<RecordImageTypeBean> getRecordTypes() {
        return recordTypes;
    }

    public void setRecordTypes(List<RecordImageTypeBean> recordTypes) {
        // Goes through setData, so the groups are prepared and recordTypes is updated.
        setData(recordTypes);
    }

    /**
     * 设置当前选中的进项
     *
     * @param selectedBean 当前选中的项
     */
    public void setSelectedBean(RecordImageTypeBean selectedBean) {
        this.selectedBean = selectedBean;
    }

    public void setMedicalRecord(MedicalRecordBean medicalRecord) {
        // Read only when the edit intent is built.
        this.medicalRecord = medicalRecord;
    }
}
