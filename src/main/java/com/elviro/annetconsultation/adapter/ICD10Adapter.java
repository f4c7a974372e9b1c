/*
 * Lists ICD entries one per row as the code, a space and the name, so code X1 with name N reads X1
 * N.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.ICDBean;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

public class ICD10Adapter extends CommonAdapter<ICDBean> {
    private final List<ICDBean> mData;

    public ICD10Adapter(Context context, List<ICDBean> datas, int layoutId) {
        super(context, datas, layoutId);
        mData = datas;
    }

    @Override
    public void convert(CommonViewHolder holder, ICDBean bean) {
        TextView tv_icd10_item = holder.getView(R.id.tv_icd10_item);
        ViewTools.setTextViewText(tv_icd10_item, bean.getIcdCode() + " " + bean.getName());
    }

    @Override
    public void notifyDataChanged(List<ICDBean> datas) {
        // Adds nothing to the base behaviour; mData holds the same list object that was handed to
        // the constructor.
        super.notifyDataChanged(datas);
    }
}
