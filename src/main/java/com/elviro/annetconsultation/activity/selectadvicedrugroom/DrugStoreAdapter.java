/*
 * Binds each drug store bean to a list row by writing its drug department name into the
 * tv_drug_store_room text view. The row layout comes from the layout id given to the constructor.
 */
package com.elviro.annetconsultation.activity.selectadvicedrugroom;

import android.content.Context;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.adapter.CommonAdapter;
import com.elviro.annetconsultation.adapter.CommonViewHolder;
import com.elviro.annetconsultation.bean.DrugStoreBean;

import java.util.List;

public class DrugStoreAdapter extends CommonAdapter<DrugStoreBean> {


    public DrugStoreAdapter(Context context, List<DrugStoreBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, DrugStoreBean bean) {
        holder.setText(R.id.tv_drug_store_room, bean.getDrugDeptName());
    }
}
