/*
 * Lists time choices as text rows. The entry equal to the cancel string resource is drawn in dark
 * gray, and every other entry in blue.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

/**
 * 选择时间适配器
 */

public class SelectTimesAdapter extends CommonAdapter<String> {

    public SelectTimesAdapter(Context context, List<String> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, String bean) {
        // A null or empty entry leaves the row's views untouched.
        if (StringUtil.StringisEmpty(bean)) {
            return;
        }
        TextView tv_select_time = holder.getView(R.id.tv_select_time);
        ViewTools.setTextViewText(tv_select_time, bean);
        // Compared with the resource text, so the match follows the app's current language.
        ViewTools.setTextViewColor(tv_select_time, bean.equals(StringUtil.getResourcesStr(R.string.cancel_strs)) ?
                R.color.common_font_dark_gray : R.color.common_font_blue);
    }
}
