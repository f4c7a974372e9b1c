/*
 * Binds ConsultBean items to rows showing title, date and URL as text, and loads the item's image
 * URL into the row's image view.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.ConsultBean;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

public class ConsultListAdapter extends CommonAdapter<ConsultBean> {

    /**
     * These fields are overwritten on every convert call, so outside convert they only point to
     * the views of the row bound last.
     */
    private TextView tv_medical_consult_title;
    private TextView tv_medical_consult_date;
    private ImageView iv_medical_consult_image;
    private TextView tv_medical_consult_url;

    public ConsultListAdapter(Context context, List<ConsultBean> datas, final int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, ConsultBean bean) {

        tv_medical_consult_title = holder.getView(R.id.tv_medical_consult_title);
        tv_medical_consult_date = holder.getView(R.id.tv_medical_consult_date);
        tv_medical_consult_url = holder.getView(R.id.tv_medical_consult_url);
        iv_medical_consult_image = holder.getView(R.id.iv_medical_consult_image);

        ViewTools.setTextViewText(tv_medical_consult_title, bean.getTitle());
        ViewTools.setTextViewText(tv_medical_consult_date, bean.getDate());
        ViewTools.setTextViewText(tv_medical_consult_url, bean.getUrl());
        ViewTools.showImage(bean.getImgUrl(),iv_medical_consult_image);
    }
}
