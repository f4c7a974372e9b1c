/*
 * Binds one referral consultation to each row: state text and ring colour, transfer direction,
 * title, purpose with its label, apply time, origin hospital and an unread badge. Values come from
 * the Consultation bean, with defaults when the state text or colour is empty. getTransOrgName
 * does not take part in binding; it picks an organisation name out of the member list stored as
 * JSON.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.view.RingView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 会诊列表
 *
 */
public class TansConsultationListAdapter extends CommonAdapter<Consultation> {

    public TansConsultationListAdapter(Context context, List<Consultation> datas, int layoutId, boolean showMember) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(final CommonViewHolder holder, Consultation bean) {
        String purpose = bean.getPurpose();
        String state;
        if (!StringUtil.StringisEmpty(bean.getStateText())) {
            state = bean.getStateText();
        } else {
            state = "?";
        }
        RingView tv_consultation_state = (RingView) holder.getView(R.id.tv_consultation_state);
        if (!StringUtil.StringisEmpty(bean.getRgb())) {
            // rgb must be a string that Color.parseColor accepts, such as #RRGGBB, or binding
            // throws IllegalArgumentException.
            tv_consultation_state.setBackgroundColor(Color.parseColor(bean.getRgb()));
            tv_consultation_state.setTextColor(Color.parseColor(bean.getRgb()));
        } else {
            // Without a colour, the ring falls back to a light grey fill and the shared grey text
            // colour.
            tv_consultation_state.setBackgroundColor(Color.parseColor("#D8D8D8"));
            ViewTools.setTextViewColor(tv_consultation_state, R.color.common_font_gray);
        }

        TextView tv_trans_type = (TextView) holder.getView(R.id.tv_trans_type);
        tv_trans_type.setVisibility(View.VISIBLE);
        String type = bean.getTransConsultationType();
        // Only "1" is shown as an upward transfer (上转诊); any other value, including null, is shown
        // as a downward one.
        if ("1".equals(type)) {
            tv_trans_type.setText("上转诊");
        } else {
            tv_trans_type.setText("下转诊");
        }


        holder.setText(R.id.tv_consultation_state, state);
        String title = bean.getTitle();
        if (!StringUtil.StringisEmpty(title)) {
            // Every space is removed, not just leading and trailing ones.
            holder.setText(R.id.tv_consultation_member, title.replace(" ", ""));
        } else {
            holder.setText(R.id.tv_consultation_member, "");
        }
        //只用来存储文字，不需要显示时在viewholder里置空
        if (purpose.equals(StringUtil.getResourcesStr(R.string.common_trans_consultation))) {
            holder.setText(R.id.tv_consultation_purpose_text, "");
        } else {
            holder.setText(R.id.tv_consultation_purpose_text, StringUtil.getResourcesStr(R.string.trans_consultation_goal));
        }

        holder.setText(R.id.tv_consultation_purpose, purpose);
        holder.setText(R.id.tv_consultation_time, bean.getApplyTime());
        // "来自 ：xx医院"
        holder.setText(R.id.tv_consultation_name, StringUtil.getResourcesStr(R.string.come_from)
                + ("10".equals(bean.getPatientSnoType()) ? bean.getPatientHospital() : bean.getOrgName()));
        TextView tv_consultation_new_nums = (TextView) holder.getView(R.id.tv_consultation_new_nums);
        int num = bean.getConsultationNewNums();
        // Zero or negative counts hide the badge with INVISIBLE, so it still takes up its space.
        // Counts 1 to 9 use news_num1 and 10 to 99 use news_num2. Anything above 99 uses news_num3
        // with the text "99+", so 150 shows "99+".
        if (num <= 0) {
            tv_consultation_new_nums.setVisibility(View.INVISIBLE);
        } else {
            tv_consultation_new_nums.setVisibility(View.VISIBLE);
            String unReadStr = String.valueOf(num);
            if (num < 10) {
                tv_consultation_new_nums.setBackground(mContext.getResources().getDrawable(R.drawable.news_num1));
            } else {
                tv_consultation_new_nums.setBackground(mContext.getResources().getDrawable(R.drawable.news_num2));
                if (num > 99) {
                    tv_consultation_new_nums.setBackground(mContext.getResources().getDrawable(R.drawable.news_num3));
                    unReadStr = "99+";
                }
            }
            tv_consultation_new_nums.setText(unReadStr);
        }
    }

    /**
     * Parses memberInfo as a JSON list of members and returns the organisation of the last member
     * whose userId differs from the applicant; with members [applicant, X, Y] it returns Y's
     * organisation. Malformed JSON is logged and yields the empty string, as do a null parse
     * result and a list holding only the applicant.
     */
    public String getTransOrgName(Consultation c) {
        String transOrgName = "";
        Gson gson = new Gson();
        List<ConsultationMember> consultationMembers = null;
        try {
            consultationMembers = gson.fromJson(c.getMemberInfo(), new TypeToken<List<ConsultationMember>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (consultationMembers == null) {
            return transOrgName;
        }
        for (int i = 0; i < consultationMembers.size(); i++) {
            // Every member's userId must be non-null, because equals is called on it.
            if (!consultationMembers.get(i).getUserId().equals(c.getApplicant())) {
                transOrgName = consultationMembers.get(i).getOrgName();
            }
        }
        return transOrgName;
    }
}
