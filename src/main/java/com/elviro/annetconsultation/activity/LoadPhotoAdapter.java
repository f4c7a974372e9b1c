/*
 * Binds each Attachment into a photo grid cell for display only: the cell frame is sized, the
 * shadow, progress and delete overlays are hidden, and the image is loaded from the local path
 * when present, else from the URL.
 */
package com.elviro.annetconsultation.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.adapter.CommonAdapter;
import com.elviro.annetconsultation.adapter.CommonViewHolder;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.tools.ListViewTool;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

public class LoadPhotoAdapter extends CommonAdapter<Attachment> {
    public LoadPhotoAdapter(Context context, List<Attachment> datas, int layoutId, String cId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, Attachment bean) {
        View fl = holder.getView(R.id.fl_image);
        // The frame is resized through ListViewTool with a count of 3 on every bind.
        ListViewTool.setListwidthByCount(mContext, fl, 3);
        ImageView iv = holder.getView(R.id.iv_item_record_add_photo);
        View cover = holder.getView(R.id.fl_item_record_add_photo_shadow);
        TextView tv = holder.getView(R.id.tv_item_record_add_photo_progress);
        ImageView iv_item_record_add_photo_delete = holder.getView(R.id.iv_item_record_add_photo_delete);
        // These overlays are reset on each bind, so every cell shows only its image.
        cover.setVisibility(View.GONE);
        tv.setVisibility(View.GONE);
        iv_item_record_add_photo_delete.setVisibility(View.GONE);
        // A non-empty local path wins; an attachment with an empty local path falls back to its
        // URL.
        if (!StringUtil.StringisEmpty(bean.getAttachmentLocal())) {
            ViewTools.showImage(bean.getAttachmentLocal(), iv);
        } else {
            ViewTools.showImage(bean.getAttachmentUrl(), iv);
        }

    }
}
