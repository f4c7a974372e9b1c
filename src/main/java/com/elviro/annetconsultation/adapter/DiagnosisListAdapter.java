/*
 * Lists Diagnosis entries in a RecyclerView where each row is a SlidingMenuLayout with a
 * swipe-revealed menu. All holders register with one shared MenuGroupOpenMenuManage, so the
 * layouts consult a single manager about open menus. Taps on the row content and taps on the menu
 * go to two separate listeners, each given the holder's current adapter position. setDiagnosisList
 * only swaps the list reference; it does not call any notify method.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.dictionary.Diagnosis;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.view.SlidingMenuLayout;

import java.util.List;

public class DiagnosisListAdapter extends RecyclerView.Adapter<DiagnosisListAdapter.ViewHolder> {

    private List<Diagnosis> diagnosisList;
    private OnItemClickListener onItemClickListener;
    private OnItemMenuClickListener onItemMenuClickListener;
    //用来判断menu是否打开
    private final SlidingMenuLayout.MenuGroupOpenMenuManage menuGroupOpenMenuManage = new SlidingMenuLayout.MenuGroupOpenMenuManage();

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diagnosis_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The tag is rewritten on every bind, so it always holds the position the row was last
        // bound to.
        holder.itemView.setTag(position);
        Diagnosis diagnosis = diagnosisList.get(position);
        ViewTools.setTextViewText(holder.tv_title, diagnosis.getDiag_name());
        // A main_flag of "1" shows "主诊" in the time view. Any other value writes an empty string,
        // so a recycled row does not keep the label.
        ViewTools.setTextViewText(holder.tv_time, "1".equals(diagnosis.getMain_flag()) ? "主诊" : "");
        if (holder.sliding_menu_layout.isOpenMenu()) {
            holder.sliding_menu_layout.closeMenu();//重新复用设为最初状态
        }
    }

    @Override
    public int getItemCount() {
        return diagnosisList == null ? 0 : diagnosisList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemMenuClickListener(OnItemMenuClickListener onItemMenuClickListener) {
        this.onItemMenuClickListener = onItemMenuClickListener;
    }

    public void setDiagnosisList(List<Diagnosis> diagnosisList) {
        // The new list takes effect when the RecyclerView next rebinds or recounts.
        this.diagnosisList = diagnosisList;
    }

    /**
     * This is an inner, non-static class so its lambdas can read the adapter's listener fields.
     * Each lambda looks the field up when tapped, so listeners set after the rows exist still
     * receive clicks.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_title;
        public TextView tv_time;
        public SlidingMenuLayout sliding_menu_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_time = itemView.findViewById(R.id.tv_time);
            sliding_menu_layout = itemView.findViewById(R.id.sliding_menu_layout);
            //滑动布局设置openManage
            sliding_menu_layout.setMenuGroupOpenMenuManage(menuGroupOpenMenuManage);

            // getAdapterPosition is read at tap time, so the reported position follows the item
            // after inserts or removals.
            sliding_menu_layout.setMenuOnItemOnClickListener(() -> {
                if (onItemMenuClickListener != null) {
                    onItemMenuClickListener.onItemMenuClick(getAdapterPosition());
                }
            });
            sliding_menu_layout.setOnContentClickListener(() -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(getAdapterPosition());
                }
            });
        }
    }
}
