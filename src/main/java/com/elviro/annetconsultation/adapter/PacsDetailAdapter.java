/*
 * Fills each row of a CommonAdapter-based list with a PACS exam's modality, body part and time,
 * and shows a selection mark when the exam is flagged as selected.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

public class PacsDetailAdapter extends CommonAdapter<PACSDetailedBean> {

	public PacsDetailAdapter(Context context, List<PACSDetailedBean> mDatas, int itemLayoutResId) {
		super(context, mDatas, itemLayoutResId);
	}

	@Override
	public void convert(CommonViewHolder holder, PACSDetailedBean bean) {
		ViewTools.setTextViewText((TextView) holder.getView(R.id.tv_pacs_type), bean.getFEXAM_MODALITY());
		ViewTools.setTextViewText((TextView) holder.getView(R.id.tv_pacs_part), bean.getFEXAM_PART());
		ViewTools.setTextViewText((TextView) holder.getView(R.id.tv_pacs_date), bean.getFEXAM_TIME());
		// Only a selected value of exactly 1 shows the mark. INVISIBLE rather than GONE keeps the
		// mark's layout space in unselected rows.
		holder.getView(R.id.iv_pacs_select).setVisibility(1 == bean.getSelected() ? View.VISIBLE : View.INVISIBLE);
	}

}
