/*
 * Binds each anesthesia step to a row with a status dot, state text and time. The dot colour and
 * the text colour both depend on whether the step's execute flag equals "1".
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.AnesthesiaTimeBean;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

/**
 * @Description: 麻醉执行状态及时间的适配器
 */

public class AnesthesiaDetailAdapter extends CommonAdapter<AnesthesiaTimeBean> {

    public AnesthesiaDetailAdapter(Context context, List<AnesthesiaTimeBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, AnesthesiaTimeBean bean) {

        View v_as_state_show = holder.getView(R.id.v_as_state_show);
        TextView tv_as_state = (TextView) holder.getView(R.id.tv_as_state);
        TextView tv_as_time = (TextView) holder.getView(R.id.tv_as_time);

        // A flag of "1" means executed and shows a green dot. Any other value, null included,
        // shows a gray dot.
        v_as_state_show.setBackgroundResource("1".equals(bean.getIsExecute()) ? R.drawable.shape_circle_as_green : R.drawable.shape_circle_as_gray);
        // The same flag picks the text colour, so the dot and the label always agree.
        ViewTools.setTextViewColor(tv_as_state, "1".equals(bean.getIsExecute()) ? R.color.anesthesia_state : R.color.common_font_gray);
        ViewTools.setTextViewText(tv_as_state, bean.getExecuteState());
        // The time is shown as given; no formatting happens here.
        ViewTools.setTextViewText(tv_as_time, bean.getExecuteTime());
    }

    @Override
    public void notifyDataChanged(List<AnesthesiaTimeBean> datas) {
        // Delegates to CommonAdapter.
        super.notifyDataChanged(datas);
    }
}
