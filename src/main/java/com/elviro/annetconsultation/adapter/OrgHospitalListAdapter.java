/*
 * Fills a hospital list row from a NewHospitalBean with the organisation name and logo.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

/**
 * @Description: 机构数据源适配器
 */
public class OrgHospitalListAdapter extends CommonAdapter<NewHospitalBean> {
    public OrgHospitalListAdapter(Context context, List<NewHospitalBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, NewHospitalBean bean) {

        // The name is trimmed of surrounding whitespace before display.
        holder.setText(R.id.tv_org_hospital_name, bean.getOrgName().trim());
        ImageView iv_org_url =   (ImageView) holder.getView(R.id.iv_org_url);
        // The default hospital icon is passed to ViewTools along with the logo URL.
        ViewTools.showImage(bean.getLogoUrl(), iv_org_url, R.drawable.ic_hospital_defalut);

    }
}
