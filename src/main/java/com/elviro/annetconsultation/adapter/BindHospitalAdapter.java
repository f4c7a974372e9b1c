/*
 * Binds each hospital row: its logo, its name, and a right-hand icon that shows whether the
 * hospital is selected.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

public class BindHospitalAdapter extends CommonAdapter<NewHospitalBean> {


    public BindHospitalAdapter(Context context, List<NewHospitalBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, NewHospitalBean bean) {

        ImageView ivHospitalFaceUrl = (ImageView) holder.getView(R.id.iv_hospital_face_url);
        TextView tvHospitalName = (TextView) holder.getView(R.id.tv_hospital_name);
        ImageView iv_right_tip = (ImageView) holder.getView(R.id.iv_right_tip);
        String hospitalFaceUrl = bean.getLogoUrl();
        String hospitalName = bean.getOrgName();
        Boolean isSelected = bean.getIsSelected();


        // An empty logo URL sets the default hospital image directly. Otherwise
        // ViewTools.showImage loads the URL and is also given that default image.
        if (!StringUtil.StringisEmpty(hospitalFaceUrl)) {
            ViewTools.showImage(hospitalFaceUrl, ivHospitalFaceUrl, R.drawable.ic_hospital_defalut);

        } else {
            ivHospitalFaceUrl.setImageResource(R.drawable.ic_hospital_defalut);


        }
        ViewTools.setTextViewText(tvHospitalName, hospitalName);
        // getIsSelected returns a Boolean that is unboxed here, so it must not be null. True shows
        // the blue check and false the small grey right icon.
        iv_right_tip.setImageResource(isSelected ? R.drawable.annet_chenk_max_blue : R.drawable.annet_general_right_small_grey);
    }
}
