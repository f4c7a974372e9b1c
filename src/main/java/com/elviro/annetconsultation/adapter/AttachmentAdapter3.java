/*
 * Binds the image grid of an application page through CommonAdapter. Each cell shows the image
 * from its local path or its URL, a shadow with a percent label while the upload is unfinished,
 * and a delete button. Tapping delete removes that bean from the adapter's list. The page listener
 * is then told, or the adapter refreshes itself when no listener was given.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.List;

/**
 * 申请页面的图片附件网格：显示本地图片（未上传时）或网络图片，上传中的图片带遮罩和进度，点右上角删除键从列表中移除
 */
public class AttachmentAdapter3 extends CommonAdapter<Attachment> {

    /**
     * 删除图片后通知页面（页面据此调整网格高度并刷新）
     */
    public interface OnDataChangedListener {
        void onDataChanged();
    }

    private final OnDataChangedListener listener;

    public AttachmentAdapter3(Context context, List<Attachment> datas, int layoutId, OnDataChangedListener listener) {
        super(context, datas, layoutId);
        // May be null, in which case delete refreshes the adapter itself.
        this.listener = listener;
    }

    @Override
    public void convert(CommonViewHolder holder, Attachment bean) {
        ImageView imageView = holder.getView(R.id.iv_item_record_add_photo);
        // A photo still going up is shaded, with its progress.
        holder.setVisible(R.id.fl_item_record_add_photo_shadow, !bean.getUpdateFinish());
        holder.setVisible(R.id.tv_item_record_add_photo_progress, !bean.getUpdateFinish());
        // Set even when hidden, so the label is already current when shown. A progress of 40 reads
        // "40%".
        holder.setText(R.id.tv_item_record_add_photo_progress, bean.getProgress() + "%");
        String path = CommonUtil.isBlank(bean.getAttachmentLocal()) ? bean.getAttachmentUrl() : bean.getAttachmentLocal();
        UiUtils.loadImage(path, imageView);
        View deleteView = holder.getView(R.id.iv_item_record_add_photo_delete);
        // Set on every bind because a recycled cell may come with the button hidden.
        deleteView.setVisibility(View.VISIBLE);
        deleteView.setOnClickListener(v -> {
            // Removes the first element equal to bean from mDatas, which is the list passed to the
            // constructor or to notifyDataChanged, so the caller's list shrinks too.
            mDatas.remove(bean);
            if (listener != null) {
                // With a listener, the adapter does not refresh itself; the listener owns the
                // refresh.
                listener.onDataChanged();
            } else {
                notifyDataSetChanged();
            }
        });
    }
}
