/*
 * Fills one row per CustomRecordBottomBean with an image loaded from its URL beside a progress
 * bar, and marks a single selected row. setSelectPosition stores the index in defaultSelection and
 * redraws all rows, and convert shows the marker only on the matching position.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.CustomRecordBottomBean;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

public class CustomRecordBottomTabAdapter extends CommonAdapter<CustomRecordBottomBean> {
    /**
     * Starts at 0, so the first row is marked until another selection is made.
     */
    private int defaultSelection = 0;


    private final List<CustomRecordBottomBean> customRecordDatas;

    public CustomRecordBottomTabAdapter(Context context, List<CustomRecordBottomBean> datas, int layoutId) {
        super(context, datas, layoutId);
        this.customRecordDatas = datas;
    }

    @Override
    public void convert(CommonViewHolder holder, CustomRecordBottomBean bean) {
        ProgressBar pgb_custom_image = (ProgressBar) holder.getView(R.id.pgb_custom_image);
        ImageView iv_custom_record_bottom_tab = (ImageView) holder.getView(R.id.iv_custom_record_bottom_tab);
        ViewTools.showImageViewProgress(pgb_custom_image, iv_custom_record_bottom_tab, bean.getImageUrl());
        View v_select_image = holder.getView(R.id.v_select_image);
        v_select_image.setVisibility(holder.getmPosition() == defaultSelection ? View.VISIBLE : View.GONE);
    }


    @Override
    public void notifyDataChanged(List<CustomRecordBottomBean> datas) {
        super.notifyDataChanged(datas);
    }

    public void setSelectPosition(int position) {
        // With 3 items, positions 0 to 3 are accepted; 3 matches no row, so no marker shows.
        // Negative or larger values are ignored and nothing is redrawn.
        if (position >= 0 && position <= customRecordDatas.size()) {
            defaultSelection=  position;
            // A full redraw is needed so the previously marked row also runs convert again and
            // hides its marker.
            notifyDataSetChanged();
        }
    }

    public int getDefaultSelection() {
        return defaultSelection;
    }
}
