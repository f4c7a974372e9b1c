/*
 * Shows AdviceBean entries in a swipe-menu RecyclerView, one advice_item row each with name,
 * per-dose amount, usage, frequency and days. The adapter inflates the row content, wraps it in a
 * DefaultViewHolder that caches the five text views, and on each bind pushes the bean's fields and
 * the current click listener into that holder. A click on a row reaches the listener as that row's
 * adapter position.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.AdviceBean;
import com.elviro.annetconsultation.tools.ViewTools;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class CustomAdviceAdapter extends SwipeMenuAdapter<CustomAdviceAdapter.DefaultViewHolder> {
    private final List<AdviceBean> recentItems;
    private OnItemClickListener mOnItemClickListener;
    private final Context mContext;

    public CustomAdviceAdapter(List<AdviceBean> recentList, Context context) {
        mContext = context;
        recentItems = recentList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound and get(position) is never reached on
        // it.
        return recentItems == null ? 0 : recentItems.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's own size parameters apply.
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.advice_item, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new DefaultViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        // Data and listener are set on every bind because holders are recycled across positions; a
        // listener set on the adapter later reaches a holder only at its next bind.
        holder.setContext(mContext);
        holder.setData(recentItems.get(position));
        holder.setOnItemClickListener(mOnItemClickListener);
    }

    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View rootView;
        TextView tv_advice_name;
        TextView tv_advice_per_dosage;
        TextView tv_advice_usage;
        TextView tv_advice_frequency;
        TextView tv_advice_days;

        OnItemClickListener mOnItemClickListener;

        private Context mContext;

        DefaultViewHolder(View itemView) {
            super(itemView);
            // The holder handles clicks on the whole row, so one listener per holder serves every
            // item it is reused for.
            itemView.setOnClickListener(this);
            this.rootView = itemView;
            tv_advice_name = (TextView) itemView.findViewById(R.id.tv_advice_name);
            tv_advice_per_dosage = (TextView) rootView.findViewById(R.id.tv_advice_per_dosage);
            tv_advice_usage = (TextView) rootView.findViewById(R.id.tv_advice_usage);
            tv_advice_frequency = (TextView) rootView.findViewById(R.id.tv_advice_frequency);
            tv_advice_days = (TextView) rootView.findViewById(R.id.tv_advice_days);

        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        public void setData(AdviceBean bean) {
            ViewTools.setTextViewText(tv_advice_name,bean.getName());
            ViewTools.setTextViewText(tv_advice_per_dosage,bean.getPerDosage());
            ViewTools.setTextViewText(tv_advice_usage,bean.getUsageDescription());
            ViewTools.setTextViewText(tv_advice_frequency,bean.getFrequencyDescription());
            ViewTools.setTextViewText(tv_advice_days,bean.getDays());
        }


        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The position is read at click time rather than at bind, so it follows moves; it
                // can be RecyclerView.NO_POSITION (-1) while the item is being removed.
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }

        public void setContext(Context context) {
            this.mContext = context;
        }
    }
}
