/*
 * Binds each FrequencyBean to a list row by writing its frequency code and name into two text
 * views of the row layout. CommonAdapter supplies the data list and the view holder.
 */
package com.elviro.annetconsultation.activity.searchadvicefrequency;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.adapter.CommonAdapter;
import com.elviro.annetconsultation.adapter.CommonViewHolder;
import com.elviro.annetconsultation.bean.FrequencyBean;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

public class FrequencyAdapter extends CommonAdapter<FrequencyBean> {

    /**
     * The item layout passed in must contain tv_frequency_code and tv_frequency_desc, which
     * convert looks up by id.
     */
    public FrequencyAdapter(Context mContext, List<FrequencyBean> mDatas, int mItemLayoutId) {
        super(mContext, mDatas, mItemLayoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, FrequencyBean frequencyBean) {
        //展示编号
        TextView viewById = (TextView) holder.getView(R.id.tv_frequency_code);
        ViewTools.setTextViewText(viewById,frequencyBean.getFreqCode());
        //展示描述
        viewById = (TextView) holder.getView(R.id.tv_frequency_desc);
        ViewTools.setTextViewText(viewById,frequencyBean.getFreqName());
    }
}
