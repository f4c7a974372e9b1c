/*
 * Shows one string per row in tv_emr_pdf_group_name, with one row for each entry of the list
 * passed in.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;

import com.elviro.hospital.szykyy.R;

import java.util.List;

public class EmrPdfGroupAdapter extends BaseListAdapter<String> {

    public EmrPdfGroupAdapter(Context context, List<String> data, int itemLayoutRes) {
        super(context, data, itemLayoutRes);
    }

    @Override
    public void bindView(CommonViewHolder2 h, String data) {
        h.setText(R.id.tv_emr_pdf_group_name,data);
    }
}
