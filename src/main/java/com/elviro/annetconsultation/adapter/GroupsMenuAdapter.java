/*
 * Binds a list of groups to a swipe-menu RecyclerView, showing each group's name and forwarding
 * row taps to one adapter-wide listener as a position. The swipe library asks onCreateContentView
 * for the row layout and then onCompatCreateViewHolder to wrap that view. onBindViewHolder fills
 * the holder and hands it the current listener and context.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.Group;
import com.elviro.annetconsultation.tencent.customview.CircleImageView;
import com.elviro.annetconsultation.tools.ViewTools;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

/**
 * group 适配器
 */

public class GroupsMenuAdapter extends SwipeMenuAdapter<GroupsMenuAdapter.DefaultViewHolder> {
    private final List<Group> groupList;
    private Context mContext;

    public GroupsMenuAdapter(List<Group> groupList, Context context) {
        this.mContext = context;
        this.groupList = groupList;
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound and the get in onBindViewHolder is
        // never reached.
        return groupList == null ? 0 : groupList.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new DefaultViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        holder.setContext(mContext);
        holder.setData(groupList.get(position));
        // The listener is copied into each holder at bind time, so a listener set after rows are
        // shown reaches a row only once that row is bound again.
        holder.setOnItemClickListener(mOnItemClickListener);
    }

    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView tv_group_name;
        private Context mContext;
        private final CircleImageView iv_head;
        private RelativeLayout rl_left;
        private RelativeLayout rl_right;
        OnItemClickListener mOnItemClickListener;

        DefaultViewHolder(View itemView) {
            super(itemView);
            // The holder itself handles clicks on the whole row, so the adapter needs no per-bind
            // click wiring.
            itemView.setOnClickListener(this);
            iv_head = itemView.findViewById(R.id.iv_head);
            tv_group_name = itemView.findViewById(R.id.tv_group_name);
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.mOnItemClickListener = onItemClickListener;
        }

        public void setData(Group group) {
            // Only the group name is bound to the row.
            ViewTools.setTextViewText(tv_group_name, group.getGroup_name());
        }

        @Override
        public void onClick(View v) {
            // With no listener the tap is ignored. getAdapterPosition gives the row's current
            // position, which RecyclerView reports as NO_POSITION when the holder is no longer
            // bound.
            if (mOnItemClickListener != null) {
                this.mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }

        public void setContext(Context context) {
            this.mContext = context;
        }
    }
}
