/*
 * Shows group-name tabs through CommonAdapter. The tab whose holder position equals
 * defaultSelection is coloured blue and all others black. setSelectPosition moves the selection
 * and calls notifyDataSetChanged, so convert recolours every visible tab.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.CustomRecordTopBean;

import java.util.List;

public class CustomRecordTopTabAdapter extends CommonAdapter<CustomRecordTopBean> {

    /**
     * Index of the highlighted tab. It starts at 0, so the first tab is highlighted before any
     * selection is made.
     */
    private int defaultSelection = 0;
    private final List<CustomRecordTopBean> customRecordTopDatas;

    public CustomRecordTopTabAdapter(Context context, List<CustomRecordTopBean> datas, int listItemRes) {
        super(context, datas, listItemRes);
        this.customRecordTopDatas = datas;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void convert(CommonViewHolder holder, CustomRecordTopBean tm) {
        holder.setText(R.id.tv_custom_record_top_tab, tm.getGroupName());
        TextView tv_custom_record_top_tab = (TextView)holder.getView(R.id.tv_custom_record_top_tab);
        // The colour depends on the holder's position, not on any field of the bean.
        int position = holder.getmPosition();
        //对应选择的界面
        if (position == defaultSelection) {
            tv_custom_record_top_tab.setTextColor(mContext.getResources().getColor(R.color.common_font_blue));
        } else {
            tv_custom_record_top_tab.setTextColor(mContext.getResources().getColor(R.color.common_font_black));
        }
    }

    @Override
    public void notifyDataChanged(List<CustomRecordTopBean> datas) {
        super.notifyDataChanged(datas);
    }

    public void setSelectPosition(int position) {
        // Negative positions are ignored and leave the current highlight in place.
        if (position >= 0 && position <= customRecordTopDatas.size()){
            defaultSelection = position;
            notifyDataSetChanged();
        }
    }
}
