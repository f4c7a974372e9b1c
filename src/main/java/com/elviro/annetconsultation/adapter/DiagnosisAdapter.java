/*
 * Shows past diagnoses as rows that slide open to reveal a menu. Each bind stores the row's
 * position as the item view's tag, and both the content click and the menu click read that tag to
 * report the position. All rows share one OpenMenuManager, and bind closes any menu left open on a
 * recycled row.
 */
package com.elviro.annetconsultation.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.dictionary.Diagnosis;
import com.elviro.annetconsultation.view.SlidingMenuLayout;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class DiagnosisAdapter extends RecyclerView.Adapter<DiagnosisAdapter.DiagnosisViewHolder> {

    private OnItemClickListener clickListener;
    private OnItemMenuClickListener menuClickListener;
    private List<Diagnosis> diagnoses;


    /**
     * One instance is passed to every row's SlidingMenuLayout, so those rows share one manager.
     */
    private final SlidingMenuLayout.OpenMenuManager menuManager = new SlidingMenuLayout.OpenMenuManager();

    @Override
    public void onBindViewHolder(@NonNull DiagnosisViewHolder holder, int position) {
        // The click handlers report this tag, not getAdapterPosition. It holds the position at
        // bind time, so moving items without a rebind leaves it stale.
        holder.itemView.setTag(position);
        // diagnoses must be set before rows are bound; while it is null, getItemCount returns 0,
        // so bind is not reached.
        holder.tvContent.setText(diagnoses.get(position).getDiag_name());
        // 复用时关闭已展开的菜单
        if (holder.slidingMenu.isMenuOpen())
            holder.slidingMenu.closeMenu();
    }

    @NonNull
    @Override
    public DiagnosisViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View rootView = layoutInflater.inflate(R.layout.item_history_diagnosis, viewGroup, false);
        return new DiagnosisViewHolder(rootView);
    }

    @Override
    public int getItemCount() {
        return diagnoses == null ? 0 : diagnoses.size();
    }

    public void setDiagnoses(List<Diagnosis> diagnoses) {
        // No notify call follows; the caller refreshes the RecyclerView.
        this.diagnoses = diagnoses;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnMenuClickListener(OnItemMenuClickListener listener) {
        this.menuClickListener = listener;
    }

    public class DiagnosisViewHolder extends RecyclerView.ViewHolder {

        public SlidingMenuLayout slidingMenu;
        public TextView tvContent;

        public DiagnosisViewHolder(@NonNull final View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.tv_title);
            TextView tvTime = itemView.findViewById(R.id.tv_time);
            slidingMenu = (SlidingMenuLayout) itemView.findViewById(R.id.sliding_menu_layout);
            slidingMenu.setMenuGroupOpenMenuManage(menuManager);
            slidingMenu.setMenuOnItemOnClickListener(() -> {
                onMenuClick(itemView);
            });
            slidingMenu.setOnContentClickListener(() -> {
                onContentClick(itemView);
            });
        }

        private void onMenuClick(final View itemView) {
            // Unboxes the Integer tag written in onBindViewHolder.
            int pos = (int) itemView.getTag();
            if (menuClickListener != null) {
                menuClickListener.onItemMenuClick(pos);
            }
        }

        private void onContentClick(final View itemView) {
            // Uses the same bound-position tag as the menu click, so both callbacks report the
            // same index for a row.
            int pos = (int) itemView.getTag();
            if (clickListener != null) {
                clickListener.onItemClick(pos);
            }
        }

    }

}
