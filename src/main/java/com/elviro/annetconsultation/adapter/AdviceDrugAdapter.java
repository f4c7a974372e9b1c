/*
 * Fills one row of a drug query list from an AdviceDrugBean. The superclass receives the context,
 * the data list and the row layout id, and convert copies the bean's drug name, item grade, specs
 * and price into four text views.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.AdviceDrugBean;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

/**
 * Description: 药品查询Adapter
 */

public class AdviceDrugAdapter extends CommonAdapter<AdviceDrugBean> {

    public AdviceDrugAdapter(Context context, List<AdviceDrugBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, AdviceDrugBean bean) {
        final TextView tv_drug_name = (TextView) holder.getView(R.id.tv_drug_name);
        final TextView tv_unit_grade = (TextView) holder.getView(R.id.tv_unit_grade);
        final TextView tv_unit = (TextView) holder.getView(R.id.tv_unit);
        final TextView tv_unit_price = (TextView) holder.getView(R.id.tv_unit_price);

        ViewTools.setTextViewText(tv_drug_name, bean.getDrugName());
        ViewTools.setTextViewText(tv_unit_grade, bean.getItemGrade());
        ViewTools.setTextViewText(tv_unit, bean.getSpecs());
        ViewTools.setTextViewText(tv_unit_price, bean.getPrice());
    }

}
