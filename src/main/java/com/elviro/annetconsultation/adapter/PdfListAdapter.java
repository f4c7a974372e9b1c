/*
 * Binds each record PDF bean's title and creation time into the item layout's two text views
 * through CommonAdapter's convert hook.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.RecordPDFBean;

import java.util.List;

/**
 * Lists record PDFs by title and creation time. Binding reads only the bean.
 */
public class PdfListAdapter extends CommonAdapter<RecordPDFBean> {

    /**
     * The layout passed in must contain tv_emr_pdf_name and tv_create_time, because convert writes
     * to both.
     */
    public PdfListAdapter(Context context, List<RecordPDFBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, RecordPDFBean bean) {
        holder.setText(R.id.tv_emr_pdf_name, bean.getRecordTitle());
        holder.setText(R.id.tv_create_time,bean.getCreatTime());
    }

    @Override
    public void notifyDataChanged(List<RecordPDFBean> datas) {
        // Adds nothing to the inherited refresh.
        super.notifyDataChanged(datas);
    }
}
