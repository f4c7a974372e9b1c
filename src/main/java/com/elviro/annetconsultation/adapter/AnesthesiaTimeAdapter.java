/*
 * Binds each anesthesia step record to a list row that shows a status dot, a status label and an
 * execution time. The execute flag drives two things: the dot's drawable and the label's text
 * color. Green and the anesthesia color mark executed steps, and gray marks every other step.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.AnesthesiaTimeBean;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class AnesthesiaTimeAdapter extends BaseListAdapter<AnesthesiaTimeBean> {

    public AnesthesiaTimeAdapter(Context context, List<AnesthesiaTimeBean> data, int resourceId) {
        super(context, data, resourceId);
    }

    @Override
    public void setData(List<AnesthesiaTimeBean> data) {
        super.setData(data);
    }


    @Override
    public void bindView(CommonViewHolder2 holder, AnesthesiaTimeBean data) {
        View stateShowView = holder.getView(R.id.v_as_state_show);//状态展示
        TextView stateView = (TextView) holder.getView(R.id.tv_as_state);//状态文字
        TextView timeView = (TextView) holder.getView(R.id.tv_as_time);//时间
        // Any flag other than exactly "1" falls to the gray branch, including null. The equals
        // call is made on the literal, so a null flag never throws here.
        stateShowView.setBackgroundResource("1".equals(data.getIsExecute()) //1:已执行
                ? R.drawable.shape_circle_as_green : R.drawable.shape_circle_as_gray);
        UiUtils.setTextColorRes(stateView, "1".equals(data.getIsExecute()) ? R.color.anesthesia_state : R.color.common_font_gray);
        // The label and time strings come straight from the record, and the adapter does no
        // formatting of its own.
        UiUtils.setTextSafe(stateView, data.getExecuteState());
        UiUtils.setTextSafe(timeView, data.getExecuteTime());
    }
}
