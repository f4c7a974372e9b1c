/*
 * Lists help entries as rows of title text, with a divider line under every row except the final
 * one. It keeps its own reference to the data list so each bind can tell whether the row is last.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.HelpItemBean;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

/**
 * @FileName: com.elviro.annetconsultation.adapter.AnnetHelpAdapter.java
 * @Description: 帮助界面的列表
 */

public class AnnetHelpAdapter extends CommonAdapter<HelpItemBean> {

    /**
     * The same list given to CommonAdapter, kept so that convert can compare a row's position with
     * the list size.
     */
    private final List<HelpItemBean> data;

    public AnnetHelpAdapter(Context context, List<HelpItemBean> datas, int layoutId) {
        super(context, datas, layoutId);
        this.data = datas;
    }

    @Override
    public void convert(CommonViewHolder holder, HelpItemBean bean) {
        TextView tv_annet_help = (TextView) holder.getView(R.id.tv_annet_help);
        View v_annet_help_line = holder.getView(R.id.v_annet_help_line);

        // 最后一项不显示分割线
        boolean isLast = data.size() - 1 == holder.getmPosition();
        // With 5 items, position 4 hides its divider and positions 0 to 3 show it. The visibility
        // is set on every bind because rows are recycled.
        v_annet_help_line.setVisibility(isLast ? View.GONE : View.VISIBLE);
        ViewTools.setTextViewText(tv_annet_help,bean.getTitle());
    }

    @Override
    public void notifyDataChanged(List<HelpItemBean> datas) {
        // Delegates to CommonAdapter; the data field above still refers to the list passed to the
        // constructor.
        super.notifyDataChanged(datas);
    }
}
