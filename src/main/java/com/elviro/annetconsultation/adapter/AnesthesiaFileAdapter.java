/*
 * Shows each medical document as one row containing its title with surrounding whitespace removed.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.MedicalFileBean;

import java.util.List;

/**
 * @Description: 麻醉文书适配器
 */

public class AnesthesiaFileAdapter extends CommonAdapter<MedicalFileBean> {

    public AnesthesiaFileAdapter(Context context, List<MedicalFileBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, MedicalFileBean bean) {
        // trim drops leading and trailing whitespace, for example padding around the title text.
        holder.setText(R.id.tv_anesthesia_file, bean.getFileTitle().trim());
    }
}
