/*
 * Shows medical record list entries in a BaseListAdapter, binding each record's name and its
 * creation time into the row.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;

import com.elviro.annetconsultation.bean.EmrListBean;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.List;

/**
 * 病历列表适配器
 */
public class EmrListAdapter extends BaseListAdapter<EmrListBean> {

    public EmrListAdapter(Context context, List<EmrListBean> dataList, int itemLayoutId) {
        super(context, dataList, itemLayoutId);
    }

    @Override
    public void setData(List<EmrListBean> dataList) {
        super.setData(dataList);
    }

    @Override
    public void bindItem(CommonViewHolder2 hodler, EmrListBean item) {
        hodler.setText(R.id.tv_emr_title, item.getEMRNAME());
        // The creation time is formatted by CommonUtil.formatTime before display rather than shown
        // raw.
        hodler.setText(R.id.tv_emr_time, CommonUtil.formatTime(item.getCREATETIME()));
    }
}
