/*
 * Shows one lab test result per RecyclerView row: the Chinese and English item names, the
 * reference range with its unit, and the value. Each bind turns the row's result code into a
 * direction flag. That flag picks both the arrow added to the value and one colour shared by the
 * name, English name and value, while the reference text keeps its layout colour.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.szlh.LisResultQueryData;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

public class AssayReportNewAdapter extends RecyclerView.Adapter<AssayReportNewAdapter.ViewHolder> {

    /**
     * Kept as given, not copied. getItemCount treats null as empty, so onBindViewHolder is never
     * reached with a null list.
     */
    private final List<LisResultQueryData> assayReportV2List;

    public AssayReportNewAdapter( List<LisResultQueryData> assayReportV2List) {
        this.assayReportV2List = assayReportV2List;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_assay_report, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LisResultQueryData assayReportV2 = assayReportV2List.get(position);
        ViewTools.setTextViewText(holder.tv_item_name, assayReportV2.getChName());
        // The reference and the unit go to StringUtil.stringStitching with a two-space separator
        // between them.
        ViewTools.setTextViewText(holder.tv_item_reference, StringUtil.stringStitching(assayReportV2.getResultReference(), "  ", assayReportV2.getResultUnit()));
        ViewTools.setTextViewText(holder.tv_item_english_name, assayReportV2.getEnName());
        // The direction flag is 1 for high, -1 for low and 0 for anything else. Arrow codes are
        // checked first, and "1" and "2" only when no arrow matched, so code "2" gives -1 just
        // like "↓".
        int loadData = 0;
        if ("↑".equals(assayReportV2.getResultCode())){
            loadData = 1;
        }else if ("↓".equals(assayReportV2.getResultCode())){
            loadData = -1;
        }
        if (loadData == 0){
            if ("1".equals(assayReportV2.getResultCode())){
                loadData = 1;
            }else if ("2".equals(assayReportV2.getResultCode())){
                loadData = -1;
            }
        }
        // For example, code "1" with value "7.8" shows "7.8 ↑" in the red colour, and an unknown
        // code shows the bare value in the common black colour.
        int color;
        if (loadData == -1) {

            color = ContextCompat.getColor(CCPApplication.getInstance(), R.color.unusual_green);
            ViewTools.setTextViewText(holder.tv_item_result, assayReportV2.getResultValue() + " ↓");
        } else if (loadData == 1) {
            color = ContextCompat.getColor(CCPApplication.getInstance(), R.color.unusual_red);
            ViewTools.setTextViewText(holder.tv_item_result, assayReportV2.getResultValue() + " ↑");
        } else {
            color = ContextCompat.getColor(CCPApplication.getInstance(), R.color.common_font_black);
            ViewTools.setTextViewText(holder.tv_item_result, assayReportV2.getResultValue());
        }
        holder.tv_item_name.setTextColor(color);
        holder.tv_item_result.setTextColor(color);
        holder.tv_item_english_name.setTextColor(color);
    }

    @Override
    public int getItemCount() {
        return assayReportV2List == null ? 0 : assayReportV2List.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_item_name;
        private final TextView tv_item_result;
        private final TextView tv_item_reference;
        private final TextView tv_item_english_name;


        public ViewHolder(View itemView) {
            super(itemView);
            tv_item_name= (TextView) itemView.findViewById(R.id.tv_item_name);
            tv_item_result= (TextView) itemView.findViewById(R.id.tv_item_result);
            tv_item_reference= (TextView) itemView.findViewById(R.id.tv_item_reference);
            tv_item_english_name = (TextView) itemView.findViewById(R.id.tv_item_english_name);

        }
    }


}
