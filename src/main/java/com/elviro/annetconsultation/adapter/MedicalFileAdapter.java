/*
 * Binds each MedicalFileBean to a list row by writing its trimmed file title into a single text
 * view.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;

import com.elviro.annetconsultation.bean.MedicalFileBean;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class MedicalFileAdapter extends BaseListAdapter<MedicalFileBean> {
    public MedicalFileAdapter(Context context, List<MedicalFileBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder2 holder, MedicalFileBean bean) {
        // The title must be non-null, since trim is called on it before it is shown.
        holder.setText(R.id.tv_anesthesia_file, bean.getFileTitle().trim());
    }
}
