/*
 * Shows each photo-template submodule's name in one text view per row; the constructor takes an
 * ArrayList, while setData accepts any List.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.PhotoTemplateBean;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍照模板子模块的列表适配器
 */

public class PhotoSubmoduleAdapter extends BaseListAdapter<PhotoTemplateBean.Submodule> {

    public PhotoSubmoduleAdapter(Context context, ArrayList<PhotoTemplateBean.Submodule> data, int resourceId) {
        super(context, data, resourceId);
    }
    @Override
    public void setData(List<PhotoTemplateBean.Submodule> data) {
        super.setData(data);
    }

    @Override
    public void convert(CommonViewHolder2 viewHolder, PhotoTemplateBean.Submodule item) {

        // The row text is the submodule name, written through UiUtils.setTextSafe.
        TextView limbsRegionView = (TextView) viewHolder.getView(R.id.tv_item_limbs_region);
        UiUtils.setTextSafe( limbsRegionView,item.getName());
    }
}
