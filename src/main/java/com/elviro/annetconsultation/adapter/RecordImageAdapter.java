/*
 * Binds attachment thumbnails: each cell loads the local path when one is set, otherwise the
 * remote URL, with a shared placeholder picture, and shows a selection mark for selected
 * attachments.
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

public class RecordImageAdapter extends CommonAdapter<Attachment> {
    public RecordImageAdapter(Context context, List<Attachment> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, Attachment bean) {
        // The flag is a Boolean that is unboxed at the visibility check, so a null value throws
        // NullPointerException; each attachment needs it set before binding.
        Boolean isSelect = bean.getSelect();
        ImageView iv_record_image = (ImageView) holder.getView(R.id.iv_record_image);
        ImageView iv_record_image_select = (ImageView) holder.getView(R.id.iv_record_image_select);

        // A local path takes priority, so a picture chosen on the device shows from the file until
        // its local path is cleared.
        if (StringUtil.StringisEmpty(bean.getAttachmentLocal())){
            ViewTools.showImage(bean.getAttachmentUrl(),iv_record_image,R.drawable.annet_global_empty_pic);
        } else {
            ViewTools.showImage(bean.getAttachmentLocal(),iv_record_image,R.drawable.annet_global_empty_pic);
        }

        iv_record_image_select.setVisibility(isSelect ? View.VISIBLE : View.GONE);

    }
}
