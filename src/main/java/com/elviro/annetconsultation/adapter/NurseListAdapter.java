package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.NurseBean;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

public class NurseListAdapter extends CommonAdapter<NurseBean> {
    private final List<NurseBean> data;

    public NurseListAdapter(Context context, List<NurseBean> datas, int resource) {
        super(context, datas, resource);
        this.data = datas;
    }

    @Override
    public void convert(CommonViewHolder holder, NurseBean bean) {
        ImageView iv_icon = (ImageView) holder.getView(R.id.iv_icon);
        holder.setText(R.id.tv_title, bean.getTitle());

        if ("1".equals(bean.getIcon())) {
            ViewTools.showImage(iv_icon, R.drawable.nursing_temperature);
        } else if ("2".equals(bean.getIcon())) {
            ViewTools.showImage(iv_icon, R.drawable.nursing_record_grey);
        } else if ("3".equals(bean.getIcon())) {
            ViewTools.showImage(iv_icon, R.drawable.nursing_record_first_grey);
        }
    }

    @Override
    public void notifyDataChanged(List<NurseBean> datas) {
        super.notifyDataChanged(datas);
    }
}
