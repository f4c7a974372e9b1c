/*
 * Binds hospital entries for a BaseListAdapter list, showing a logo, a name and a right-hand icon
 * that becomes a check mark for the selected entry. A blank logo URL sets the default hospital
 * drawable directly instead of going through the image loader.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class HospitalAdapter extends BaseListAdapter<NewHospitalBean> {

    public HospitalAdapter(Context mContext, List<NewHospitalBean> dataList, int itemLayoutId) {
        super(mContext, dataList, itemLayoutId);
    }

    @Override
    public void convert(CommonViewHolder2 holder, NewHospitalBean item) {
        ImageView iv_hospital_face_url = holder.getView(R.id.iv_hospital_face_url);
        TextView tv_hospital_name = holder.getView(R.id.tv_hospital_name);
        ImageView iv_right_tip = holder.getView(R.id.iv_right_tip);
        String pic = item.getLogoUrl();
        String name = item.getOrgName();
        Boolean isSelected = item.getIsSelected();
        // A non-blank URL is loaded with the default drawable as placeholder, and a blank one
        // skips the loader.
        if (!CommonUtil.isBlank(pic)) {
            UiUtils.loadImageWithPlaceholder(pic, iv_hospital_face_url, R.drawable.ic_hospital_defalut);
        } else {
            iv_hospital_face_url.setImageResource(R.drawable.ic_hospital_defalut);
        }
        UiUtils.setTextSafe(tv_hospital_name, name);
        // isSelected is unboxed here: selected entries show the blue check icon, and all others
        // show the grey arrow.
        iv_right_tip.setImageResource(isSelected ? R.drawable.annet_chenk_max_blue : R.drawable.annet_general_right_small_grey);
    }

}
