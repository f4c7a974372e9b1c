/*
 * Fills each grid cell with either an add or edit placeholder icon or a real image, and shows a
 * per-cell delete button when removal mode is on. The mode is one flag for the whole grid, toggled
 * by switchRemoveBtn, and both toggling and deleting redraw every cell.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

/**
 * 影像资料中的图片gridview
 */
public class RemoteImageGridViewAdapter extends CommonAdapter<Attachment> {

    //是否显示删除按钮
    private boolean showRemoveBtn = false;

    public RemoteImageGridViewAdapter(Context context, List<Attachment> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, Attachment bean) {
        ImageView iv_record_image = holder.getView(R.id.iv_record_image);
        String attribute = bean.getAttachmentAttribute();
        if ("addType".equals(attribute)) {
            iv_record_image.setImageResource(R.drawable.annet_chat_add_max);
            iv_record_image.setScaleType(ImageView.ScaleType.CENTER);
        } else if ("editType".equals(attribute)) {
            iv_record_image.setImageResource(R.drawable.annet_pencil_circle_grey);
            iv_record_image.setScaleType(ImageView.ScaleType.CENTER);
        } else {
            // A non-empty local path takes precedence over the remote URL; both use the
            // empty-picture drawable as fallback.
            if (StringUtil.StringisEmpty(bean.getAttachmentLocal())) {
                ViewTools.showImage(bean.getAttachmentUrl(), iv_record_image, R.drawable.annet_global_empty_pic);
            } else {
                ViewTools.showImage(bean.getAttachmentLocal(), iv_record_image, R.drawable.annet_global_empty_pic);
            }
        }
        ImageView iv_delete = holder.getView(R.id.iv_delete);
        // Placeholder cells never get a delete button, even while removal mode is on.
        if (showRemoveBtn && !"addType".equals(attribute) && !"editType".equals(attribute)) {
            iv_delete.setVisibility(View.VISIBLE);
        } else {
            iv_delete.setVisibility(View.GONE);
        }
        iv_delete.setOnClickListener(v -> {
            // Removes the item at the holder's position from the shared data list and redraws the
            // grid; the listener is set again on every bind, so it uses this cell's latest
            // position.
            mDatas.remove(holder.getmPosition());
            notifyDataSetChanged();
        });
    }

    /**
     * 切换删除按钮的状态
     */
    public void switchRemoveBtn() {
        showRemoveBtn = !showRemoveBtn;
        notifyDataSetChanged();
    }
}
