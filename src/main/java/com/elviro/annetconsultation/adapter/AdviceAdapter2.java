/*
 * Shows a list of medical advice entries in a RecyclerView that supports swipe menus. The swipe
 * base class asks onCreateContentView for the row layout, then onCompatCreateViewHolder wraps that
 * view in a holder. On each bind, the adapter passes the holder the current listener and the entry
 * at that position. The entry's five text fields are copied into the row through
 * UiUtils.setTextSafe. The listener is stored on the adapter and reaches a row only at that row's
 * next bind, and a row click reports the holder's adapter position rather than the bound entry.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.AdviceBean;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class AdviceAdapter2 extends SwipeMenuAdapter<AdviceAdapter2.AdviceViewHolder> {

    /**
     * 上下文
     */
    private final Context context;
    /**
     * 医嘱数据
     */
    private final List<AdviceBean> advices;

    /**
     * 点击监听事件
     */
    private OnItemClickListener itemClickListener;

    /**
     * The list is held by reference, so changes the caller makes to it appear once the adapter is
     * notified.
     */
    public AdviceAdapter2(List<AdviceBean> advices, Context context) {
        this.context = context;
        this.advices = advices;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so RecyclerView adds the row itself; the parent is
        // still passed so the root's layout params are resolved against it.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.advice_item, parent, false);
    }

    @Override
    public AdviceViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        // realContentView is the view returned by onCreateContentView, so the holder's id lookups
        // assume it contains the advice_item views.
        return new AdviceViewHolder(realContentView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return advices == null ? 0 : advices.size();
    }

    @Override
    public void onBindViewHolder(AdviceViewHolder holder, int position) {
        holder.setContext(context);
        holder.bind(advices.get(position));
        // The listener is applied again on every bind, so a listener set after rows were created
        // reaches them as they are rebound.
        holder.setClickListener(itemClickListener);
    }

    /**
     * 设置点击监听事件
     *
     * @param listener 点击监听事件
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // No notify call follows, so rows already on screen keep their previous listener until
        // they are rebound.
        this.itemClickListener = listener;
    }

    static class AdviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * 根视图
         */
        View rootView;

        /**
         * 点击监听事件
         */
        OnItemClickListener clickListener;

        /**
         * 医嘱名称
         */
        TextView nameView;

        /**
         * 单次剂量
         */
        TextView dosageView;

        /**
         * 用法描述
         */
        TextView usageView;

        /**
         * 频次描述
         */
        TextView frequencyView;

        /**
         * 天数
         */
        TextView daysView;

        /**
         * The holder itself handles clicks on the whole row.
         */
        AdviceViewHolder(View itemView) {
            super(itemView);
            //设置点击监听事件
            itemView.setOnClickListener(this);
            rootView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.tv_advice_name);
            dosageView = (TextView) rootView.findViewById(R.id.tv_advice_per_dosage);
            usageView = (TextView) rootView.findViewById(R.id.tv_advice_usage);
            frequencyView = (TextView) rootView.findViewById(R.id.tv_advice_frequency);
            daysView = (TextView) rootView.findViewById(R.id.tv_advice_days);
        }

        public void setContext(Context context) {
        }

        /**
         * 绑定数据源
         *
         * @param bean 医嘱数据
         */
        public void bind(AdviceBean bean) {
            //设置医嘱名称
            UiUtils.setTextSafe(nameView, bean.getName());
            //设置单次剂量
            UiUtils.setTextSafe(dosageView, bean.getPerDosage());
            //设置用法描述
            UiUtils.setTextSafe(usageView, bean.getUsageDescription());
            //设置频次描述
            UiUtils.setTextSafe(frequencyView, bean.getFrequencyDescription());
            //设置天数
            UiUtils.setTextSafe(daysView, bean.getDays());
        }

        /**
         * 设置点击监听事件
         *
         * @param listener 点击监听事件
         */
        public void setClickListener(OnItemClickListener listener) {
            this.clickListener = listener;
        }

        @Override
        public void onClick(View v) {
            // With no listener set, a click does nothing.
            if (clickListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the adapter is
                // changing, and that value is passed on unchecked, so the listener must handle -1.
                clickListener.onItemClick(getAdapterPosition());
            }
        }

    }

}
