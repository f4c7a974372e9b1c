/*
 * Binds time-option strings into a BaseListAdapter list, showing each in blue except the entry
 * equal to the cancel string resource, which is grey.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class SelectTimeAdapter extends BaseListAdapter<String> {
    public SelectTimeAdapter(Context mContext, List<String> dataList, int itemLayoutId) {
        super(mContext, dataList, itemLayoutId);
    }

    @Override
    public void convert(CommonViewHolder2 holder, final String str) {
        // A blank entry returns before the view is touched, so a recycled row keeps its previous
        // text and colour.
        if (CommonUtil.isBlank(str)) {
            return;
        }

        TextView timeView = holder.getView(R.id.tv_select_time);
        UiUtils.setTextSafe(timeView, str);
        // Only an exact match with the cancel string resource gets grey; any other text gets blue.
        UiUtils.setTextColorRes(timeView, str.equals(CommonUtil.getStringRes(R.string.cancel_strs))
                ? R.color.common_font_dark_gray
                : R.color.common_font_blue);
    }
}
