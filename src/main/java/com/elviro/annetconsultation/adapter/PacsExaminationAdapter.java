/*
 * Binds PACS exams into rows with modality, part and time text plus an indicator line that turns
 * blue for the selected exam. Each convert call remembers the row view it has just filled, and
 * getScrollWidth measures that row once to report a row width.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PACSDetailedBean;

import java.util.List;

public class PacsExaminationAdapter extends CommonAdapter<PACSDetailedBean> {
	private final boolean bSameScreen = false;
	private final Context mContext;
	private View convertView = null;
	private int mViewItemWidth = 0;

	public PacsExaminationAdapter(Context context, List<PACSDetailedBean> mDatas, int itemLayoutResId) {
		super(context, mDatas, itemLayoutResId);
		mContext = context;
	}

	// 获取当前条项的总宽度
	public int getScrollWidth() {
		// Returns 0 until a row has been bound. After the first positive measurement, the cached
		// width is returned without measuring again.
		if (mViewItemWidth <= 0 && null != convertView) {
			convertView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			mViewItemWidth = convertView.getMeasuredWidth();
		}
		return mViewItemWidth;

	}

	@Override
	public void convert(CommonViewHolder holder, PACSDetailedBean bean) {
		holder.setText(R.id.tv_pacs_examination_type, bean.getFEXAM_MODALITY());
		holder.setText(R.id.tv_pacs_examination_name, bean.getFEXAM_PART());
		holder.setText(R.id.tv_pacs_examination_time, bean.getFEXAM_TIME());
		View view = holder.getView(R.id.tv_pacs_examination_line);
		// Only a selected value of 1 counts as selected, and any other value gets the header
		// color.
		if (1 == bean.getSelected()) {
			view.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
		} else {
			view.setBackgroundColor(mContext.getResources().getColor(R.color.common_base_head));
		}
		// Stored after the text is set, so getScrollWidth measures a filled row.
		convertView = holder.getConvertView();
	}

	/**
	 * Only delegates to the base class.
	 */
	@Override
	public void notifyDataChanged(List<PACSDetailedBean> mDatas_new) {
		super.notifyDataChanged(mDatas_new);
	}
}
