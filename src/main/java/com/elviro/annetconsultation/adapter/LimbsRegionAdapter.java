/*
 * Lists the submodules of a photo template, writing each submodule's name into
 * tv_item_limbs_region.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PhotoTemplateBean;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.ArrayList;
import java.util.List;

public class LimbsRegionAdapter extends CommonAdapter<PhotoTemplateBean.Submodule> {

    public LimbsRegionAdapter(Context context, ArrayList<PhotoTemplateBean.Submodule> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, PhotoTemplateBean.Submodule bean) {
        ViewTools.setTextViewText((TextView) holder.getView(R.id.tv_item_limbs_region), bean.getName());
    }

    /**
     * Overrides CommonAdapter's refresh only to pass the new list through to it unchanged.
     */
    @Override
    public void notifyDataChanged(List<PhotoTemplateBean.Submodule> datas) {
        super.notifyDataChanged(datas);
    }
}
