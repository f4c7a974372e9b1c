/*
 * Feeds a strip of image tabs through BaseListAdapter, loading each tab's image with a progress
 * bar and marking only the tab at selectedIndex. Changing the index redraws the whole list so the
 * mark moves.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elviro.annetconsultation.bean.CustomRecordBottomBean;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class CustomRecordBottomAdapter extends BaseListAdapter<CustomRecordBottomBean> {

    /**
     * Holds the same list reference passed to the base class; setSelectedIndex checks its bounds
     * against it.
     */
    private final List<CustomRecordBottomBean> items;
    /**
     * Starts at 0, so the first tab is marked before any selection is made.
     */
    private int selectedIndex = 0;

    public CustomRecordBottomAdapter(Context mContext, List<CustomRecordBottomBean> items, int itemLayoutId) {
        super(mContext, items, itemLayoutId);
        this.items = items;
    }

    @Override
    public void setDataList(List<CustomRecordBottomBean> list) {
        super.setDataList(list);
    }

    @Override
    public void convert(CommonViewHolder2 holder, CustomRecordBottomBean customRecordBottomBean) {
        ImageView view = holder.getView(R.id.iv_custom_record_bottom_tab);
        ProgressBar progressBar = holder.getView(R.id.pgb_custom_image);
        String imageUrl = customRecordBottomBean.getImageUrl();
        UiUtils.loadImageWithProgress(progressBar, view, imageUrl);
        // 仅选中项显示选中标记
        View iv_select = holder.getView(R.id.v_select_image);
        // The holder's position is compared on every convert, so a reused view shows the mark only
        // when it holds the selected entry.
        iv_select.setVisibility(holder.getPosition() == selectedIndex ? View.VISIBLE : View.GONE);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        // A negative index, or one above items.size(), is ignored without a redraw and leaves the
        // current selection as it was.
        if (selectedIndex < 0 || selectedIndex > items.size()) {
            return;
        }
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }
}
