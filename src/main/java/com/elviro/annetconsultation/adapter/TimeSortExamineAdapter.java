/*
 * Binds one LisTimeBean to each row of the time-sorted list. The row shows a title made of the
 * examine type and its ordinal (第N次, the Nth time), the report time, and the two values returned
 * by getExceptionUp and getExceptionDown.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.LisTimeBean;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

/**
 * @Package: com.elviro.annetconsultation.adapter.TimeSortExamineAdapter
 * @Description: 按时间排序
 */
public class TimeSortExamineAdapter extends CommonAdapter<LisTimeBean> {


    public TimeSortExamineAdapter(Context context, List<LisTimeBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }


    @Override
    public void convert(CommonViewHolder holder, LisTimeBean bean) {
        TextView tv_examine_name = (TextView) holder.getView(R.id.tv_examine_name);
        TextView tv_item_examine_time = (TextView) holder.getView(R.id.tv_item_examine_time);

        TextView tv_lis_examine_exception_up = (TextView) holder.getView(R.id.tv_lis_examine_exception_up);
        TextView tv_lis_examine_exception_down = (TextView) holder.getView(R.id.tv_lis_examine_exception_down);


        // With type X and times 2, the title reads "X 第2次".
        ViewTools.setTextViewText(tv_examine_name, bean.getExamineType() + " 第" + bean.getExamineTimes() + "次");
        ViewTools.setTextViewText(tv_item_examine_time, bean.getReportTime());
        // Integer.valueOf converts each value to an Integer before it is passed to
        // ViewTools.setTextViewText.
        ViewTools.setTextViewText(tv_lis_examine_exception_up, Integer.valueOf(bean.getExceptionUp()));
        ViewTools.setTextViewText(tv_lis_examine_exception_down, Integer.valueOf(bean.getExceptionDown()));

    }
}
