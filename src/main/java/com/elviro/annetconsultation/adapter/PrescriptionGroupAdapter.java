/*
 * RecyclerView adapter that lists prescription groups and folders, each row showing an icon and a
 * title picked by the item's type. setData only swaps the list reference, so the caller must
 * notify the adapter afterwards. Clicks reach the optional listener through the position stored as
 * the item view's tag.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PrescriptionGroup;

import java.util.List;

public class PrescriptionGroupAdapter extends RecyclerView.Adapter<PrescriptionGroupAdapter.ThisViewHolder> {

    /**
     * Null until setData is called; getItemCount treats null as an empty list.
     */
    private List<PrescriptionGroup> data;

    private OnRecyclerItemClickListener onRecyclerItemClickListener;

    @Override
    public ThisViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prescription_group, parent, false);
        return new ThisViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ThisViewHolder holder, int position) {
        // The tag holds the bound position, so the click listener made once per holder reports the
        // position the row shows now, even after recycling.
        holder.itemView.setTag(position);
        PrescriptionGroup group = data.get(position);
        String type = group.getType();
        // With a null or empty type neither the icon nor the title is set on this bind.
        if (!TextUtils.isEmpty(type)) {
            // Type "1" is shown as a folder with the folder name; every other non-empty type is
            // shown as a medicine group with the group name.
            if (type.equals("1")) {
                holder.iv_type_icon.setImageResource(R.drawable.ic_floder_line_grey);
                holder.tv_title.setText(group.getFolder_name());
            } else {
                holder.iv_type_icon.setImageResource(R.drawable.ic_medicine_group_grey);
                holder.tv_title.setText(group.getGroupName());
            }
        }
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener onRecyclerItemClickListener) {
        this.onRecyclerItemClickListener = onRecyclerItemClickListener;
    }

    /**
     * Stores the reference without copying it and issues no notify call.
     */
    public void setData(List<PrescriptionGroup> data) {
        this.data = data;
    }

    public class ThisViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_type_icon;
        TextView tv_title;

        public ThisViewHolder(View itemView) {
            super(itemView);
            iv_type_icon = (ImageView) itemView.findViewById(R.id.iv_type_icon);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);

            // The listener field is read at click time, so a listener set after the holders exist
            // is still used.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRecyclerItemClickListener != null) {
                        onRecyclerItemClickListener.onItemClick((int) v.getTag());
                    }
                }
            });
        }
    }
}
