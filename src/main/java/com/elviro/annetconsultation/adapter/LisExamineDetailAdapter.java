/*
 * Binds one lab-result row for each LisDataBean, showing the Chinese item name, the result value,
 * the reference range with its unit, and the trimmed English name. It then styles the row from the
 * bean's exception flag. Rows are recycled, so every branch of the flag check sets the arrow's
 * visibility and the text colors again. Otherwise a row would keep the colors of the item it
 * showed before.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.LisDataBean;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

public class LisExamineDetailAdapter extends CommonAdapter<LisDataBean> {

    public LisExamineDetailAdapter(Context context, List<LisDataBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, LisDataBean bean) {

        holder.setText(R.id.tv_examine_detail_name,bean.getItemChName());

        holder.setText(R.id.tv_examine_detail_result,bean.getResultValue());

        // The reference and the unit share one TextView, joined by a single space. For example,
        // "3.5-5.5" and "mmol/L" become "3.5-5.5 mmol/L".
        String strReferenceAndUnit = bean.getResultReference() + " " + bean.getResultUnit();
        holder.setText(R.id.tv_examine_detail_reference_and_unit,strReferenceAndUnit);
        //英文名称
        String strItemEnName = bean.getItemEnName();
        // The name is trimmed only when StringUtil reports it as non-empty. Otherwise the value is
        // handed to setText exactly as received.
        if (!StringUtil.StringisEmpty(strItemEnName)){
            strItemEnName = strItemEnName.trim();
        }
        holder.setText(R.id.tv_examine_detail_english_name,strItemEnName);

/**1.	指标提示信息：
null/空/0:常规、1: ↑、2: ↓*/
        String strIsException = bean.getIsException();
        TextView tv_examine_detail_exception = (TextView) holder.getView(R.id.tv_examine_detail_exception);
        // An empty flag means a normal result. INVISIBLE hides the arrow but keeps its layout
        // space, so the columns stay aligned. The result, name and English name go back to black
        // with alpha 0xDE.
        if (StringUtil.StringisEmpty(strIsException)){
            tv_examine_detail_exception.setVisibility(View.INVISIBLE);
            holder.setTextColor(R.id.tv_examine_detail_result,"#DE000000");
            holder.setTextColor(R.id.tv_examine_detail_name,"#DE000000");
            holder.setTextColor(R.id.tv_examine_detail_english_name,"#DE000000");
        }else {
            // Flag "1" shows the up arrow. The arrow and the three texts all take the same red
            // tone.
            if ("1".equals(strIsException)){
                tv_examine_detail_exception.setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_examine_detail_exception,"↑");
                holder.setTextColor(R.id.tv_examine_detail_exception,"#FFFF5060");
                holder.setTextColor(R.id.tv_examine_detail_result,"#FFFF5060");
                holder.setTextColor(R.id.tv_examine_detail_name,"#FFFF5060");
                holder.setTextColor(R.id.tv_examine_detail_english_name,"#FFFF5060");
            }else if ("2".equals(strIsException)){
                // Flag "2" shows the down arrow, with the arrow and the three texts in one green
                // tone.
                tv_examine_detail_exception.setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_examine_detail_exception,"↓");
                holder.setTextColor(R.id.tv_examine_detail_exception,"#FF36BC99");
                holder.setTextColor(R.id.tv_examine_detail_result,"#FF36BC99");
                holder.setTextColor(R.id.tv_examine_detail_name,"#FF36BC99");
                holder.setTextColor(R.id.tv_examine_detail_english_name,"#FF36BC99");
            }else {
                // Any other non-empty flag, such as "0", is styled exactly like an empty flag.
                tv_examine_detail_exception.setVisibility(View.INVISIBLE);
                holder.setTextColor(R.id.tv_examine_detail_result,"#DE000000");
                holder.setTextColor(R.id.tv_examine_detail_name,"#DE000000");
                holder.setTextColor(R.id.tv_examine_detail_english_name,"#DE000000");
            }
        }
    }

    @Override
    public void notifyDataChanged(List<LisDataBean> datas) {
        // Only delegates to CommonAdapter, so refresh behaviour is the base class's.
        super.notifyDataChanged(datas);
    }
}
