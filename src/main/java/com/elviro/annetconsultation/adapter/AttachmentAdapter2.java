/*
 * Fills one grid cell per Attachment through BaseListAdapter's convert hook. Each cell loads the
 * attachment's local file if its path is not blank, otherwise its URL, and shows the selection
 * mark only for selected items.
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
 * 病历某一分类的图片格子：显示图片（有本地文件用本地的），选中的图片显示选中标记
 */
public class AttachmentAdapter2 extends BaseListAdapter<Attachment> {

    public AttachmentAdapter2(Context context, List<Attachment> data, int layoutResId) {
        super(context, data, layoutResId);
    }

    @Override
    public void convert(CommonViewHolder2 holder, Attachment attachment) {
        ImageView image = holder.getView(R.id.iv_record_image);
        View selectMark = holder.getView(R.id.iv_record_image_select);
        // A blank local path, meaning the image exists only on the server, falls back to the URL.
        UiUtils.loadImage(CommonUtil.isBlank(attachment.getAttachmentLocal())
                ? attachment.getAttachmentUrl() : attachment.getAttachmentLocal(), image);
        // Boolean.TRUE.equals treats a null select flag as unselected instead of throwing on
        // unboxing. GONE also clears the mark on a recycled cell.
        selectMark.setVisibility(Boolean.TRUE.equals(attachment.getSelect()) ? View.VISIBLE : View.GONE);
    }
}
