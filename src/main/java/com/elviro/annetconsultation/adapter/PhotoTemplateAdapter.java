/*
 * Lists photo templates by name and marks each selected one with a white background and the others
 * with grey; replaceItems swaps the data through the base setData.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.PhotoTemplateBean;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;

public class PhotoTemplateAdapter extends BaseListAdapter<PhotoTemplateBean>{
    /**
     * Overwritten on every convert, so these fields only point at the views of the most recently
     * converted row.
     */
    private TextView limbsView;
    private LinearLayout container;
    public PhotoTemplateAdapter(Context context, ArrayList<PhotoTemplateBean> data, int resourceId) {
        super(context, data, resourceId);
    }

    @Override
    public void convert(CommonViewHolder2 viewHolder, PhotoTemplateBean item) {
        container = (LinearLayout) viewHolder.getView(R.id.ll_select_section);
        limbsView = (TextView) viewHolder.getView(R.id.tv_item_limbs);
        UiUtils.setTextSafe(limbsView, item.getName());
        // Both branches set a background, so each row reflects its own item's isSelect state,
        // whatever it showed before.
        if(item.isSelect()){
            container.setBackgroundResource(R.color.common_bg_white);
        }else{
            container.setBackgroundResource(R.color.common_bg_gray);
        }
    }


    public void replaceItems(ArrayList<PhotoTemplateBean> dataList){
        super.setData(dataList);
    }

}
