/*
 * Fills a hospital row with its logo, its name and a right-hand icon that is a blue check for the
 * selected hospital and a grey icon otherwise.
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

//医院列表适配器
public class HospitalsAdapter extends CommonAdapter<NewHospitalBean> {

    public HospitalsAdapter(Context context, List<NewHospitalBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, NewHospitalBean bean) {
        ImageView iv_hospital_face_url = holder.getView(R.id.iv_hospital_face_url);
        TextView tv_hospital_name = holder.getView(R.id.tv_hospital_name);
        ImageView iv_right_tip = holder.getView(R.id.iv_right_tip);

        String logoUrl = bean.getLogoUrl();
        String orgName = bean.getOrgName();
        Boolean isSelected = bean.getIsSelected();
        // An empty logo URL shows the default hospital drawable directly; otherwise the URL is
        // loaded, with the same default drawable passed to ViewTools alongside it.
        if (!StringUtil.StringisEmpty(logoUrl)) {
            ViewTools.showImage(logoUrl, iv_hospital_face_url,R.drawable.ic_hospital_defalut);
        } else {
            iv_hospital_face_url.setImageResource(R.drawable.ic_hospital_defalut);
        }
        ViewTools.setTextViewText(tv_hospital_name, orgName);
        // isSelected is a Boolean unboxed by the conditional, so a null value throws here rather
        // than picking a branch.
        iv_right_tip.setImageResource(isSelected ? R.drawable.annet_chenk_max_blue : R.drawable.annet_general_right_small_grey);
    }
}
