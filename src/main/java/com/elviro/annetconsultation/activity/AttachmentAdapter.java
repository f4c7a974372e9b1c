/*
 * Binds one attachment to a grid cell of a photo layout. LayoutUtils sizes the cell square, and
 * the shadow, progress text and delete icon are hidden so the cell only shows a picture. UiUtils
 * then loads the picture from the attachment's local path or, failing that, from its URL.
 */
package com.elviro.annetconsultation.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.adapter.BaseListAdapter;
import com.elviro.annetconsultation.adapter.CommonViewHolder2;
import com.elviro.annetconsultation.util.LayoutUtils;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class AttachmentAdapter extends BaseListAdapter<Attachment> {
    public AttachmentAdapter(Context context, List<Attachment> data, int layoutResId, String FoucsAdreess) {
        super(context, data, layoutResId);
    }

    @Override
    public void convert(CommonViewHolder2 holder2, Attachment attachment) {
        // 获取条目中的布局控件
        View fl_image = holder2.getView(R.id.fl_image);
        LayoutUtils.setSquareSize(context, fl_image, 3);
        ImageView iv = (ImageView) holder2.getView(R.id.iv_item_record_add_photo);
        View fl_shadow = holder2.getView(R.id.fl_item_record_add_photo_shadow);
        TextView tv_progress = (TextView) holder2.getView(R.id.tv_item_record_add_photo_progress);
        ImageView iv_delete = (ImageView) holder2.getView(R.id.iv_item_record_add_photo_delete);

        fl_shadow.setVisibility(View.GONE);
        tv_progress.setVisibility(View.GONE);
        iv_delete.setVisibility(View.GONE);
        // 设置图片
        if (!CommonUtil.isBlank(attachment.getAttachmentLocal())) {
            UiUtils.loadImage(attachment.getAttachmentLocal(), iv);
        }else {
            UiUtils.loadImage(attachment.getAttachmentUrl(), iv);
        }
    }
}
