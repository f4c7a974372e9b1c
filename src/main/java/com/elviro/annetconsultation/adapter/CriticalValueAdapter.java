/*
 * Binds one list row per patient group of pushes, filling read status, patient name, bed number,
 * examine title, a reformatted push time and an optional checker line, all taken from the group's
 * first push. The show mode set through setShowMode decides whether rows whose first push is
 * already read are filled or blanked. convert reads that mode on each bind, so a change reaches
 * only rows bound afterwards. notifyDataChanged passes the new list straight to the base adapter.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PushBaseBean;
import com.elviro.annetconsultation.bean.PushSamePatientBean;
import com.elviro.annetconsultation.utils.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CriticalValueAdapter extends CommonAdapter<PushSamePatientBean> {

    /**
     * Read by convert on every bind: 0 blanks rows whose first push is not unread, and any other
     * value binds every row.
     */
    private int showPushType = 0;
    public CriticalValueAdapter(Context context, List<PushSamePatientBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, PushSamePatientBean bean) {

        // Only the first push of the group is displayed; get(0) throws on an empty list, so each
        // group must hold at least one push.
        PushBaseBean pushBaseBean = bean.getPushBaseBeanList().get(0);
        String isRead = pushBaseBean.getIsRead();
        String patientName = pushBaseBean.getName();
        String bedNum = pushBaseBean.getBedNum();
        String examineName = pushBaseBean.getTitle();
        String pushTime = pushBaseBean.getPushMsgTime();
        String checkerName = pushBaseBean.getCheckerName();
        String checkerTime = pushBaseBean.getCheckerTime();

        // With showPushType 0 (the default), only unread pushes (isRead "0") are bound. For any
        // other push, the row's fields are cleared and the method returns.
        if (showPushType == 0 && !"0".equals(isRead)) {
            holder.setText(R.id.tv_is_read, "");
            holder.setText(R.id.tv_patient_name, "");
            holder.setText(R.id.tv_bed_num, "");
            holder.setText(R.id.tv_push_time, "");
            holder.setText(R.id.tv_examine_name, "");
            // INVISIBLE rather than GONE keeps the checker view's space, so blanked rows keep the
            // same layout as bound ones.
            holder.getView(R.id.tv_checker).setVisibility(View.INVISIBLE);
            return;
        }

        if (!StringUtil.StringisEmpty(pushTime)) {
            // The stored time is parsed with one resource pattern and re-formatted with another,
            // both read from string resources on each bind.
            SimpleDateFormat sdf = new SimpleDateFormat(StringUtil.getResourcesStr(R.string.y_m_d_h_m_s));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(StringUtil.getResourcesStr(R.string.m_d_date));
            Date d = null;
            try {
                d = sdf.parse(pushTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A parse failure leaves d null, so the row shows an empty time rather than the raw
            // string.
            pushTime = d != null ? simpleDateFormat.format(d) : "";
        } else {
            pushTime = "";
        }


        // Only "0" counts as unread; any other value, including null, gets the have_read label and
        // the gray circle.
        if ("0".equals(isRead)) {
            holder.setText(R.id.tv_is_read, StringUtil.getResourcesStr(R.string.no_read));
            holder.getView(R.id.tv_is_read).setBackgroundResource(R.drawable.shape_circle);
        } else {
            holder.setText(R.id.tv_is_read, StringUtil.getResourcesStr(R.string.have_read));
            holder.getView(R.id.tv_is_read).setBackgroundResource(R.drawable.shape_circle_gray);
        }

        if (!StringUtil.StringisEmpty(patientName)) {
            holder.setText(R.id.tv_patient_name, patientName);
        } else {
            holder.setText(R.id.tv_patient_name, "");
        }
        if (!StringUtil.StringisEmpty(bedNum)) {
            holder.setText(R.id.tv_bed_num, bedNum);
        } else {
            holder.setText(R.id.tv_bed_num, "");
        }
        // When the push time or examine name is empty, that field is cleared.
        holder.setText(R.id.tv_push_time, pushTime);
        if (!StringUtil.StringisEmpty(examineName)) {
            holder.setText(R.id.tv_examine_name, examineName);
        } else {
            holder.setText(R.id.tv_examine_name, "");
        }
        // The checker line needs both name and time; if either is empty it is hidden but keeps its
        // space, otherwise it reads time, two spaces, name, two spaces, then the fixed read
        // suffix.
        if (StringUtil.StringisEmpty(checkerName) || StringUtil.StringisEmpty(checkerTime)){
            holder.getView(R.id.tv_checker).setVisibility(View.INVISIBLE);
        } else {
            holder.getView(R.id.tv_checker).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_checker,checkerTime + "  " + checkerName + "  已读");
        }
    }

    @Override
    public void notifyDataChanged(List<PushSamePatientBean> datas) {
        super.notifyDataChanged(datas);
    }

    /**
     * Only stores the mode; rows already on screen keep their state until they are bound again.
     */
    public void setShowMode(int showPushType){
        this.showPushType = showPushType;
    }
}
