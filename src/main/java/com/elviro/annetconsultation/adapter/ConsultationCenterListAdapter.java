/*
 * Binds consultation-center hospitals to rows: the name, two badges shown only when their flag is
 * exactly "1", and a logo that uses a default hospital image when no URL is given.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.ConsultationCenterBean;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

/**
 * 会诊中心医院列表适配器
 */
public class ConsultationCenterListAdapter extends CommonAdapter<ConsultationCenterBean> {

    public ConsultationCenterListAdapter(Context context, List<ConsultationCenterBean> datas, final int layoutId) {
        super(context, datas, layoutId);
    }


    @Override
    public void convert(CommonViewHolder holder, ConsultationCenterBean bean) {

        ImageView iv_org_url = holder.getView(R.id.iv_org_url);

        TextView tv_org_hospital_name = holder.getView(R.id.tv_org_hospital_name);

        TextView tv_pre_control = holder.getView(R.id.tv_pre_control);

        TextView tv_after_control = holder.getView(R.id.tv_after_control);


        ViewTools.setTextViewText(tv_org_hospital_name, bean.getName());
        // Only the string "1" shows a badge; null, "0" or any other value hides it, and visibility
        // is set both ways for recycled rows.
        tv_pre_control.setVisibility("1".equals(bean.getPreControl())?View.VISIBLE:View.GONE);
        tv_after_control.setVisibility("1".equals(bean.getAfterControl())?View.VISIBLE:View.GONE);

        String logoUrl = bean.getLogoUrl();
        // An empty logo URL sets the default image directly, without loading anything.
        if (!StringUtil.StringisEmpty(logoUrl)) {
            ViewTools.showImage(logoUrl, iv_org_url,R.drawable.ic_hospital_defalut);
        } else {
            iv_org_url.setImageResource(R.drawable.ic_hospital_defalut);
        }
    }

    @Override
    public void notifyDataChanged(List<ConsultationCenterBean> datas) {
        super.notifyDataChanged(datas);
    }
}
