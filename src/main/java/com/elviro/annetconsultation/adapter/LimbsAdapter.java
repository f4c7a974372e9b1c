/*
 * Lists photo-template body parts; each row shows the part name on a white background when its
 * bean is marked selected and on grey otherwise.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PhotoTemplateBean;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.ArrayList;

public class LimbsAdapter extends CommonAdapter<PhotoTemplateBean> {
    /**
     * These hold only the views of the row bound last, because convert overwrites them for each
     * row.
     */
    private LinearLayout selectSection;
    private TextView limb;

    public LimbsAdapter(Context context, ArrayList<PhotoTemplateBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, PhotoTemplateBean bena) {
        selectSection = (LinearLayout) holder.getView(R.id.ll_select_section);
        limb = (TextView) holder.getView(R.id.tv_item_limbs);

        ViewTools.setTextViewText(limb, bena.getName());

        if (bena.isSelect()) {
            selectSection.setBackgroundResource(R.color.common_bg_white);
        } else {
            selectSection.setBackgroundResource(R.color.common_bg_gray);
        }
    }

    /**
     * Takes an ArrayList and passes it to CommonAdapter's notifyDataChanged.
     */
    public void notifyDataChanged(ArrayList<PhotoTemplateBean> datas) {
        super.notifyDataChanged(datas);
    }
}
