/*
 * Binds profession rows, each showing the profession text and, depending on whether the item ends
 * a group, either an inset divider line or a gray separator block. Both visibilities are set on
 * every bind, so recycled rows carry no state over.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.ProfessionBean;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

public class ProfessionAdapter extends CommonAdapter<ProfessionBean> {

    public ProfessionAdapter(Context context, List<ProfessionBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, ProfessionBean bean) {

        TextView tv_select_professiona = (TextView) holder.getView(R.id.tv_select_professiona);
        View in_line_margin_left_16dp = holder.getView(R.id.in_line_margin_left_16dp);
        TextView tv_gray_black = (TextView) holder.getView(R.id.tv_gray_black);

        ViewTools.setTextViewText(tv_select_professiona, bean.getProfession());

        // The two views are exclusive: a group-end item hides the inset line and shows
        // tv_gray_black, every other item does the reverse.
        in_line_margin_left_16dp.setVisibility(bean.isGroupEnd() ? View.GONE : View.VISIBLE);
        tv_gray_black.setVisibility(bean.isGroupEnd() ? View.VISIBLE : View.GONE);

    }

    @Override
    public void notifyDataChanged(List<ProfessionBean> datas) {
        super.notifyDataChanged(datas);
    }
}
