/*
 * Binds one PACS examination record to each case-summary row. Modality, examined part and report
 * time go straight into their text fields. The description is trimmed, or replaced by the
 * placeholder 暂无数据 when empty. The conclusion field then takes the font size carried by the bean,
 * so each row can be sized on its own.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PacsSummaryBean;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

/**
 * @Package: com.elviro.annetconsultation.adapter.PacsSummaryAdapter
 * @Description: 病例摘要——PACS检查项目
 */
public class PacsSummaryAdapter extends CommonAdapter<PacsSummaryBean> {

    private final List<PacsSummaryBean> mData;

    public PacsSummaryAdapter(Context context, List<PacsSummaryBean> datas, int layoutId) {
        super(context, datas, layoutId);
        mData = datas;
    }

    @Override
    public void convert(CommonViewHolder holder, PacsSummaryBean bean) {
        holder.setText(R.id.tv_summary_image_type, bean.getExamModality());
        holder.setText(R.id.tv_summary_image_name, bean.getExamPart());
        holder.setText(R.id.tv_summary_image_examine_time, bean.getExamReportTime());
        String examDesc = bean.getExamDesc();
        // Writing the placeholder in the empty case keeps a recycled row from showing the previous
        // record's conclusion.
        if (!StringUtil.StringisEmpty(examDesc)) {
            holder.setText(R.id.tv_summary_image_examine_conclusion, examDesc.trim());
        } else {
            holder.setText(R.id.tv_summary_image_examine_conclusion, "暂无数据");
        }

        TextView tv_summary_image_examine_conclusion = (TextView) holder.getView(R.id.tv_summary_image_examine_conclusion);
        tv_summary_image_examine_conclusion.setTextSize(bean.getFontSize());
    }

    @Override
    public void notifyDataChanged(List<PacsSummaryBean> datas) {
        super.notifyDataChanged(datas);
    }

}
