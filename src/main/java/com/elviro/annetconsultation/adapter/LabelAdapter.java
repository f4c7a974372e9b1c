/*
 * Lists labels in a RecyclerView, each row showing the label name and its patient count, and
 * reports row taps by position to the item click listener.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.Label;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.ViewHolder> {
    private OnItemClickListener onItemClickListener;
    private final List<Label> mLabel;
    private OnItemClickListener onCollectListener;

    public LabelAdapter(List<Label> labels) {
        mLabel = labels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Label label = mLabel.get(position);
        if (label == null) return;

        String num = label.getPatientNum();
        String name = label.getName();

        ViewTools.setTextViewText(holder.tv_name, name);
        // The count is wrapped in full-width parentheses with the 人 suffix; for example, a patient
        // number of "12" shows as "（12人）".
        ViewTools.setTextViewText(holder.tv_num, "（" + num + "人）");
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mLabel == null ? 0 : mLabel.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_num;

        ViewHolder(View itemView) {
            super(itemView);

            // The listener field is read at click time, so a listener set after the holders exist
            // still receives clicks; the position comes from getAdapterPosition at that moment.
            itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    int adapterPosition = getAdapterPosition();
                    onItemClickListener.onItemClick(adapterPosition);
                }
            });

            tv_name = itemView.findViewById(R.id.tv_name);
            tv_num = itemView.findViewById(R.id.tv_num);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnCollectListener(OnItemClickListener onCollectListener) {
        this.onCollectListener = onCollectListener;
    }
}
