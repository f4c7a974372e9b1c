/*
 * Lists image categories for adding a remote-rounds record, each row showing the category name,
 * date and a nested grid of its images backed by a fresh RemoteImageGridViewAdapter. One shared
 * item click handler serves every nested grid: it finds which category the tapped grid belongs to
 * and remembers it as currentBean. It then starts the image picker, toggles delete mode or opens
 * the full-screen viewer. The hosting context must be an AddRemoteRoundsActivity, and mData is
 * kept in step with the displayed list by notifyDataChanged, which re-sorts before refreshing.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elviro.MatisseUtil;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.ChatBigImgActivity;
import com.elviro.annetconsultation.activity.addremoterounds.AddRemoteRoundsActivity;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.RecordImageTypeBean;
import com.elviro.annetconsultation.engine.RecordImageEngine;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.view.NestGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 影像资料的adapter
 */
public class RemoteRoundImageTypeAdapter extends CommonAdapter<RecordImageTypeBean> implements AdapterView.OnItemClickListener {

    private static final int REQUEST_SELECT_IMAGES = 100;
    private static final int REQUEST_ADD_IMAGE = 101;
    private static final int REQUEST_EDIT_IMAGE = 102;
    /**
     * Cast in the constructor, so any other context type throws ClassCastException.
     */
    private final AddRemoteRoundsActivity mContext;
    //哪种类型
    private RecordImageTypeBean currentBean = null;
    /**
     * The category list used to map a tapped grid back to its bean; replaced on every
     * notifyDataChanged.
     */
    private List<RecordImageTypeBean> mData;
    MedicalRecordBean mMedicalRecordBean;

    public RemoteRoundImageTypeAdapter(Context context, List<RecordImageTypeBean> datas, int layoutId) {
        super(context, datas, layoutId);
        this.mContext = (AddRemoteRoundsActivity) context;
        this.mData = datas;
    }

    public RecordImageTypeBean getCurrentBean() {
        return currentBean;
    }

    public void setCurrentBean(RecordImageTypeBean currentBean) {
        this.currentBean = currentBean;
    }

    @Override
    public void convert(CommonViewHolder holder, RecordImageTypeBean bean) {
        TextView tv_record_image_type = holder.getView(R.id.tv_record_image_type);
        TextView tv_record_image_create_date = holder.getView(R.id.tv_record_image_create_date);
        NestGridView nest_grid_view_record_images = holder.getView(R.id.nest_grid_view_record_images);
        ViewTools.setTextViewText(tv_record_image_type, bean.getImageTypeName());
        ViewTools.setTextViewText(tv_record_image_create_date, bean.getCreateDate());

        RemoteImageGridViewAdapter adapter = new RemoteImageGridViewAdapter(mContext, bean.getImageAttachments(), R.layout.item_remote_image_grid_view);
        nest_grid_view_record_images.setAdapter(adapter);
        // This adapter is the listener for every nested grid; onItemClick tells them apart through
        // each AdapterView's own adapter.
        nest_grid_view_record_images.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RemoteImageGridViewAdapter adapter= (RemoteImageGridViewAdapter) parent.getAdapter();
        List<Attachment> mDatas = adapter.mDatas;
        Attachment attachment = mDatas.get(position);
        String attachmentAttribute = attachment.getAttachmentAttribute();
        // Resolves, from mData, the category whose grid data was tapped.
        RecordImageTypeBean bean = RecordImageEngine.getCurrentItemBean(mData, mDatas);
        if (bean != null) {
            setCurrentBean(bean);
        }
        if ("addType".equals(attachmentAttribute)) {
            // The add tile opens the picker with REQUEST_ADD_IMAGE as its request code, while the
            // edit tile toggles delete buttons only in the tapped grid.
            MatisseUtil.start(mContext, REQUEST_ADD_IMAGE);
        } else if ("editType".equals(attachmentAttribute)) {
            adapter.switchRemoveBtn();
        } else {
            ArrayList<String> urlList = RecordImageEngine.getImageUrlList(mDatas);
            goToBigImageView(urlList, position, mContext);
        }
    }

    public static void goToBigImageView(ArrayList<String> urlList, int position, AddRemoteRoundsActivity mContext) {
        // Nothing opens for an empty list or an out-of-range position, e.g. three URLs with
        // position 3 only logs and returns.
        if (urlList == null || urlList.size() < 1) {
            LogUtil.info("goToBigImageView ---- urlList == null || urlList.size() < 1");
            return;
        }
        if (position >= urlList.size()) {
            LogUtil.info("goToBigImageView ---- position >= urlList.size()");
            return;
        }
        Intent intent = new Intent(mContext, ChatBigImgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("imgUrl", urlList);
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * 刷新列表数据
     * @param datas              待刷新的数据
     */
    @Override
    public void notifyDataChanged(List<RecordImageTypeBean> datas) {
        // Sorted before the base class refreshes, then stored, so later lookups in onItemClick use
        // the same list that is displayed.
        RecordImageEngine.sortRecordTypeList(datas);
        super.notifyDataChanged(datas);
        this.mData = datas;
    }

    public void setMedicalRecordBean(MedicalRecordBean mMedicalRecordBean) {
        this.mMedicalRecordBean = mMedicalRecordBean;
    }

}
