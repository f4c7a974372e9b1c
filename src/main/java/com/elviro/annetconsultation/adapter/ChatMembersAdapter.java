/*
 * Shows each TIMUserProfileBean as a row with a round avatar and a name. onCreateViewHolder
 * inflates the row and stores its two views in the holder. onBindViewHolder fills them from the
 * bean at that position, falling back to a bundled avatar when there is no face URL. Row clicks go
 * to the listener set through setOnItemClickLitener.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.TIMUserProfileBean;
import com.elviro.annetconsultation.tencent.customview.CircleImageView;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

/**
 * 聊天室成员列表
 */
public class ChatMembersAdapter extends RecyclerView.Adapter<ChatMembersAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    /**
     * Held by reference and must not be null, since getItemCount and onBindViewHolder read it
     * without a check.
     */
    private final List<TIMUserProfileBean> mDatas;
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public ChatMembersAdapter(Context context, List<TIMUserProfileBean> data) {
        mInflater = LayoutInflater.from(context);
        mDatas = data;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_chat_menber, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.civ_member = (CircleImageView) view.findViewById(R.id.civ_member);
        viewHolder.tv_member_name = (TextView) view.findViewById(R.id.tv_member_name);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TIMUserProfileBean memberInfo = mDatas.get(position);
        String headIconUrl = memberInfo.getFaceUrl();
        memberInfo.getIdentifier();
        String name = memberInfo.getName();
        // An empty face URL shows the default male avatar; otherwise ViewTools.showImage loads the
        // image from the URL.
        if (StringUtil.StringisEmpty(headIconUrl)) {
            holder.civ_member.setImageResource(R.drawable.annet_chat_male);
        } else {
            ViewTools.showImage(headIconUrl, holder.civ_member);
        }
        ViewTools.setTextViewText(holder.tv_member_name, name);
        // The click listener is attached during binding, and only when a listener is already set,
        // so rows bound before setOnItemClickLitener stay unclickable until they are rebound. The
        // position is captured at bind time, so a click reports the index the row had when it was
        // last bound.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(v -> mOnItemClickLitener.onItemClick(holder.itemView, position));
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView civ_member;
        TextView tv_member_name;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
