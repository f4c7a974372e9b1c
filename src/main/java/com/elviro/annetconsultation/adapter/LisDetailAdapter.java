/*
 * Binds lab result rows: the item name, the result value, the reference and unit joined by a
 * space, and a trimmed English abbreviation. The isException flag picks the row's marker and
 * colours. "1" shows an up arrow and colours the marker, result, name and abbreviation with one
 * colour, and "2" shows a down arrow with another colour. A blank or any other value hides the
 * marker and uses the default text colour.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.LisDataBean;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.List;

/**
 * 检验检查详情适配器
 */
public class LisDetailAdapter extends BaseListAdapter<LisDataBean> {

    /**
     * 构造函数
     */
    public LisDetailAdapter(Context context, List<LisDataBean> dataList, int itemLayoutId) {
        super(context, dataList, itemLayoutId);
    }

    @Override
    public void setData(List<LisDataBean> dataList) {
        super.setData(dataList);
    }

    @Override
    public void bindItem(CommonViewHolder2 hodler, LisDataBean item) {
        hodler.setText(R.id.tv_examine_detail_name, item.getItemChName());
        hodler.setText(R.id.tv_examine_detail_result, item.getResultValue());
        // The two parts are joined with one space; for example, "3.5-5.5" and "mmol/L" give
        // "3.5-5.5 mmol/L".
        hodler.setText(R.id.tv_examine_detail_reference_and_unit, item.getResultReference() + " " + item.getResultUnit());

        // 获取英文缩写名称的字符串
        String englishAbbr = item.getItemEnName();
        // 去空格
        if (!CommonUtil.isBlank(englishAbbr)) {
            // trim runs only on non-blank strings; a null or blank abbreviation goes to setText
            // unchanged.
            englishAbbr = englishAbbr.trim();
        }
        hodler.setText(R.id.tv_examine_detail_english_name, englishAbbr);

        String itemStatus = item.getIsException();
        TextView tvException = (TextView) hodler.getView(R.id.tv_examine_detail_exception);
        if (CommonUtil.isBlank(itemStatus)) {
            // INVISIBLE, unlike GONE, keeps the marker's space in the layout.
            tvException.setVisibility(View.INVISIBLE);

            // Each branch sets every text colour because rows are reused. The marker's own colour
            // is set only in the "1" and "2" branches, since it is hidden otherwise.
            hodler.setTextColor(R.id.tv_examine_detail_result, "#DE000000");
            hodler.setTextColor(R.id.tv_examine_detail_name, "#DE000000");
            hodler.setTextColor(R.id.tv_examine_detail_english_name, "#DE000000");
        } else if ("1".equals(itemStatus)) {
            tvException.setVisibility(View.VISIBLE);
            hodler.setText(R.id.tv_examine_detail_exception, "↑");

            hodler.setTextColor(R.id.tv_examine_detail_exception, "#FFFF5060");
            hodler.setTextColor(R.id.tv_examine_detail_result, "#FFFF5060");
            hodler.setTextColor(R.id.tv_examine_detail_name, "#FFFF5060");
            hodler.setTextColor(R.id.tv_examine_detail_english_name, "#FFFF5060");
        } else if ("2".equals(itemStatus)) {
            tvException.setVisibility(View.VISIBLE);
            hodler.setText(R.id.tv_examine_detail_exception, "↓");

            hodler.setTextColor(R.id.tv_examine_detail_exception, "#FF36BC99");
            hodler.setTextColor(R.id.tv_examine_detail_result, "#FF36BC99");
            hodler.setTextColor(R.id.tv_examine_detail_name, "#FF36BC99");
            hodler.setTextColor(R.id.tv_examine_detail_english_name, "#FF36BC99");
        } else {
            // Any status other than blank, "1" or "2" is shown the same way as blank.
            tvException.setVisibility(View.INVISIBLE);
            hodler.setTextColor(R.id.tv_examine_detail_result, "#DE000000");
            hodler.setTextColor(R.id.tv_examine_detail_name, "#DE000000");
            hodler.setTextColor(R.id.tv_examine_detail_english_name, "#DE000000");
        }
    }
}
