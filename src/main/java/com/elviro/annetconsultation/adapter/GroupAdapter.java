/*
 * Feeds group names into a RecyclerView whose adapter supports swipe menus. The library splits row
 * creation in two: onCreateContentView inflates the row layout, and onCompatCreateViewHolder wraps
 * it in a holder. Each bind copies the adapter's current click listener into the holder. A
 * listener set after rows are displayed therefore reaches a row only once that row is rebound. A
 * click reports the holder's adapter position to that listener.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.Group;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class GroupAdapter extends SwipeMenuAdapter<GroupAdapter.GroupViewHolder> {
    private final Context context;
    private final List<Group> groups;
    private OnItemClickListener listener;

    public GroupAdapter(List<Group> groups, Context context) {
        super();
        this.context = context;
        this.groups = groups;
    }


    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group, parent, false);
    }

    @Override
    public GroupViewHolder onCompatCreateViewHolder(View itemView, int viewType) {
        return new GroupAdapter.GroupViewHolder(itemView);
    }


    /**
     * A null list counts as zero items, so the adapter can exist before any data is supplied
     * without onBindViewHolder ever running.
     */
    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        holder.bindContext(context);
        // The position comes from the RecyclerView and stays within 0 to getItemCount() - 1, so
        // groups is non-null here.
        holder.bindGroup(groups.get(position));
        holder.setListener(listener);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Static holder, so it cannot see the adapter's fields. The listener is pushed in through
     * setListener on each bind.
     */
    static class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView nameView;
        OnItemClickListener listener;

        GroupViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            ImageView iv_head = itemView.findViewById(R.id.iv_head);
            nameView = itemView.findViewById(R.id.tv_group_name);
        }

        public void bindContext(Context context) {
        }

        public void bindGroup(Group group) {
            UiUtils.setTextSafe(nameView, group.getGroup_name());
        }

        public void setListener(OnItemClickListener listener) {
            this.listener = listener;
        }


        /**
         * A null listener makes the click do nothing. getAdapterPosition can return
         * RecyclerView.NO_POSITION (-1) while the row is between layout changes, and that value is
         * passed on as is.
         */
        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onItemClick(getAdapterPosition());
        }
    }
}
