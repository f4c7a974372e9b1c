/*
 * Binds a list of AiAnalyzeBean rows into a RecyclerView, with one item_ai_analyze row per entry
 * showing the series number after a "Ser:" prefix and the dcm number beside it. The list is kept
 * by reference, so the owner changes its contents in place and then calls notifyDataSetChanged to
 * refresh the rows.
 */
package com.elviro.annetconsultation.view.ai;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.R;

import java.util.List;

public class AiAnalyzeAdapter extends RecyclerView.Adapter<AiAnalyzeAdapter.ViewHolder> {
    /**
     * The same list object the constructor received, so any later change the caller makes to its
     * contents shows up after a notify call.
     */
    private final List<AiAnalyzeBean> aiAnalyzeBeanList;

    public AiAnalyzeAdapter(List<AiAnalyzeBean> aiAnalyzeBeanList) {
        this.aiAnalyzeBeanList = aiAnalyzeBeanList;
    }

    @Override
    public AiAnalyzeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_analyze, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(AiAnalyzeAdapter.ViewHolder holder, int position) {
        AiAnalyzeBean aiAnalyzeBean = aiAnalyzeBeanList.get(position);
        holder.tv_ai_serial_number.setText("Ser:"+aiAnalyzeBean.getSeriesNo());
        // Concatenating with "" gives a String for setText, and a null dcmNo appears as the text
        // "null".
        holder.tv_ai_serial_flag.setText(aiAnalyzeBean.getDcmNo()+"");
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than failing.
        return aiAnalyzeBeanList == null ? 0 : aiAnalyzeBeanList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_ai_serial_number;
        private final TextView tv_ai_serial_flag;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_ai_serial_number = (TextView) itemView.findViewById(R.id.tv_ai_serial_number);
            tv_ai_serial_flag = (TextView) itemView.findViewById(R.id.tv_ai_serial_flag);
        }
    }
}
