package com.elviro.annetconsultation.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.bean.netpatientdata.AppraiseBO;
import com.elviro.hospital.szykyy.R;

import java.util.List;

/**
 * Appraisal list. Each row is clickable and reports its adapter position.
 */
public class AppraiseAdapter extends RecyclerView.Adapter<AppraiseAdapter.AppraiseViewHolder> {

    private OnItemClickListener clickListener;
    private final List<AppraiseBO> appraises;

    public AppraiseAdapter(List<AppraiseBO> appraises) {
        this.appraises = appraises;
    }

    @Override
    public void onBindViewHolder(@NonNull AppraiseViewHolder appraiseViewHolder, int i) {

    }

    @NonNull
    @Override
    public AppraiseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View rootView = layoutInflater.inflate(R.layout.item_appraise, viewGroup, false);
        return new AppraiseAdapter.AppraiseViewHolder(rootView);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        // The holder reads clickListener from the adapter when a click happens, so setting it
        // after rows exist still takes effect.
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return appraises == null ? 0 : appraises.size();
    }

    public class AppraiseViewHolder extends RecyclerView.ViewHolder {

        public AppraiseViewHolder(@NonNull final View itemView) {
            super(itemView);
            // The position is taken at click time and can be NO_POSITION (-1) for a removed item.
            itemView.setOnClickListener(v -> onItemClick(itemView));
        }

        private void onItemClick(final View itemView) {
            if (clickListener != null) {
                clickListener.onItemClick(getAdapterPosition());
            }
        }

    }
}
