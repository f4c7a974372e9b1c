/*
 * Renders a row of text tabs on a CommonAdapter, coloring the selected tab blue and the others
 * black. setSelectPosition stores the selected index and redraws all tabs, and convert compares
 * each holder's position with that index.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.R;

import java.util.List;

public class PacsReportTopTabAdapter extends CommonAdapter<String> {

	/**
	 * The same list that was passed to the base class, kept to bound-check selection requests.
	 */
	private final List<String> customRecordTopDatas;
	private int defaultSelection = 0;

	public PacsReportTopTabAdapter(Context context, List<String> mDatas, int itemLayoutResId) {
		super(context, mDatas, itemLayoutResId);
		customRecordTopDatas = mDatas;
	}

	@Override
	public void convert(CommonViewHolder holder, String bean) {
		holder.setText(R.id.tv_custom_record_top_tab, bean);
		TextView tv_custom_record_top_tab = (TextView) holder.getView(R.id.tv_custom_record_top_tab);
		if (holder.getmPosition() == defaultSelection)
			tv_custom_record_top_tab.setTextColor(mContext.getResources().getColor(R.color.common_font_blue));
		else
			tv_custom_record_top_tab.setTextColor(mContext.getResources().getColor(R.color.common_font_black));
	}

	@Override
	public void notifyDataChanged(List<String> mDatas_new) {
		super.notifyDataChanged(mDatas_new);
	}

	public void setSelectPosition(int position) {
		// Negative positions leave the selection unchanged.
		if (position < 0 || position > customRecordTopDatas.size()) {
			return;
		}
		defaultSelection = position;
		notifyDataSetChanged();
	}
}
