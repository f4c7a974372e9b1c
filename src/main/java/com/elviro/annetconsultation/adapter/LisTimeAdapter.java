/*
 * Binds lab report entries into list rows: the examination name with its run count, the report
 * time, and the two exception fields, each written through UiUtils.setTextSafe.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.LisTimeBean;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class LisTimeAdapter extends BaseListAdapter<LisTimeBean> {

    public LisTimeAdapter(Context context, List<LisTimeBean> data, int itemLayoutId) {
        super(context,data,itemLayoutId);
    }

    @Override
    public void convert(CommonViewHolder2 viewHolder, LisTimeBean item) {
        TextView tvExamineName = (TextView) viewHolder.getView(R.id.tv_examine_name);
        TextView tvExamineTime = (TextView)viewHolder.getView(R.id.tv_item_examine_time);
        TextView tvLisExamineExceptionUp = (TextView) viewHolder.getView(R.id.tv_lis_examine_exception_up);
        TextView tvLisExamineExceptionDown = (TextView) viewHolder.getView(R.id.tv_lis_examine_exception_down);
        // The name line joins the type, a space and the count inside the surrounding literal, e.g.
        // type A with count 3 gives "A 第3次".
        UiUtils.setTextSafe( tvExamineName, item.getExamineType() + " 第" +item.getExamineTimes() + "次");
        UiUtils.setTextSafe( tvExamineTime,item.getReportTime());
        UiUtils.setTextSafe( tvLisExamineExceptionUp,item.getExceptionUp());
        UiUtils.setTextSafe( tvLisExamineExceptionDown,item.getExceptionDown());

    }



}
