/*
 * Binds each hospital entry to a list row as either an ordinary hospital card or an add-hospital
 * placeholder. A sentinel org code marks the placeholder, and that one flag decides the
 * background, which views are shown, and the title text. Card rows also show the account's job
 * title and department, and a remote logo that falls back to a bundled default image.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.SkinTheme;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

public class AccountHospitalListAdapter extends CommonAdapter<NewHospitalBean> {
    public AccountHospitalListAdapter(Context context, List<NewHospitalBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, NewHospitalBean bean) {
        RelativeLayout rl_account_hospital_manage = holder.getView(R.id.rl_account_hospital_manage);
        LinearLayout ll_account_hospital_info = holder.getView(R.id.ll_account_hospital_info);
        ImageView iv_account_hospital_logo = holder.getView(R.id.iv_account_hospital_logo);
        ImageView iv_account_hospital_star = holder.getView(R.id.iv_account_hospital_star);
        TextView tv_account_hospital_name = holder.getView(R.id.tv_account_hospital_name);
        TextView tv_account_hospital_profession = holder.getView(R.id.tv_account_hospital_profession);
        TextView tv_account_hospital_dept = holder.getView(R.id.tv_account_hospital_dept);
        TextView tv_account_add_hospital = holder.getView(R.id.tv_account_add_hospital);
        // The literal "addType" org code marks the placeholder row. Calling equals on the literal
        // copes with a null org code, which simply gives a normal card.
        boolean isAddType = "addType".equals(bean.getOrgCode());
        rl_account_hospital_manage.setBackgroundResource(isAddType ? R.drawable.shape_account_hospital_bottom_add :
                SkinTheme.accountHospitalHottom());
        ll_account_hospital_info.setVisibility(isAddType ? View.GONE : View.VISIBLE);
        iv_account_hospital_star.setVisibility(isAddType ? View.GONE : View.VISIBLE);
        tv_account_add_hospital.setVisibility(isAddType ? View.VISIBLE : View.GONE);
        ViewTools.setTextViewText(tv_account_add_hospital, StringUtil.getResourcesStr(R.string.click_add));
        ViewTools.setTextViewText(tv_account_hospital_name, isAddType ? StringUtil.getResourcesStr(R.string.add_account_hospital) :
                bean.getOrgName());
        // These lines also run for placeholder rows, so getUserDataAccount must return non-null
        // for every bean, or binding throws a NullPointerException.
        String profession = "职称：" + bean.getUserDataAccount().getOffice();
        String department = "科室：" + bean.getUserDataAccount().getDeptName();
        ViewTools.setTextViewText(tv_account_hospital_profession, profession);
        ViewTools.setTextViewText(tv_account_hospital_dept, department);
        String logoUrl = bean.getLogoUrl();
        // Rows are recycled, so both branches set the logo; an empty URL sets the default directly
        // rather than leaving a previous row's image in place.
        if (!StringUtil.StringisEmpty(logoUrl)) {
            ViewTools.showImage(logoUrl, iv_account_hospital_logo, R.drawable.ic_hospital_defalut);
        } else {
            iv_account_hospital_logo.setImageResource(R.drawable.ic_hospital_defalut);
        }
    }
}
