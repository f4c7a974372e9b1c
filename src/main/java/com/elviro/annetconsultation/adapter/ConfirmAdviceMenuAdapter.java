/*
 * Lists AdviceModelBean drug orders for ConfirmAdviceActivity inside a swipe-menu RecyclerView.
 * onCreateContentView inflates item_confirm_advice, and onCompatCreateViewHolder wraps the view it
 * is given in a DefaultViewHolder. Each bind hands the holder the activity, the item and the
 * adapter's current click listener, so a listener set later takes effect on a row's next bind. A
 * click on a row reports its adapter position to that listener.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.confirmadvice.ConfirmAdviceActivity;
import com.elviro.annetconsultation.bean.AdviceModelBean;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class ConfirmAdviceMenuAdapter extends SwipeMenuAdapter<ConfirmAdviceMenuAdapter.DefaultViewHolder> {
    /**
     * May be null; holders then ignore clicks.
     */
    OnItemClickListener mOnItemClickListener;

    private final LayoutInflater mInflater;
    private final ConfirmAdviceActivity mContext;
    /**
     * The empty list is replaced by the constructor argument; a null argument makes getItemCount
     * return 0.
     */
    private List<AdviceModelBean> mDatas = new ArrayList<>();

    public ConfirmAdviceMenuAdapter(ConfirmAdviceActivity context, List<AdviceModelBean> datas) {

        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_confirm_advice, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new DefaultViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        holder.setContext(mContext);
        holder.setData(mDatas.get(position));
        // The listener is reassigned on every bind, so recycled holders always carry the adapter's
        // current listener.
        holder.setOnItemClickListener(mOnItemClickListener);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView tv_advice_name;
        private final TextView tv_advice_pre_dose;
        private final TextView tv_advice_usage;
        private final TextView tv_advice_frequency;
        private final TextView tv_advice_all_dose;
        private final TextView tv_advice_drug_room;
        private final TextView tv_advice_time;
        private final TextView tv_advice_skin_test;
        private ConfirmAdviceActivity mContext;
        OnItemClickListener mOnItemClickListener;

        DefaultViewHolder(View rootView) {
            super(rootView);
            // The click listener is registered once per holder; it reports the holder's own
            // position.
            rootView.setOnClickListener(this);
            tv_advice_name = rootView.findViewById(R.id.tv_advice_name);
            tv_advice_pre_dose = rootView.findViewById(R.id.tv_advice_pre_dose);
            tv_advice_usage = rootView.findViewById(R.id.tv_advice_usage);
            tv_advice_frequency = rootView.findViewById(R.id.tv_advice_frequency);
            tv_advice_all_dose = rootView.findViewById(R.id.tv_advice_all_dose);
            tv_advice_drug_room = rootView.findViewById(R.id.tv_advice_drug_room);
            tv_advice_time = rootView.findViewById(R.id.tv_advice_time);
            tv_advice_skin_test = rootView.findViewById(R.id.tv_advice_skin_test);

        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.mOnItemClickListener = onItemClickListener;
        }

        public void setData(AdviceModelBean bean) {

            ViewTools.setTextViewText(tv_advice_name, bean.getDrugName());
            ViewTools.setTextViewText(tv_advice_pre_dose, bean.getOnceDosage());
            ViewTools.setTextViewText(tv_advice_usage,bean.getUsage());
            ViewTools.setTextViewText(tv_advice_frequency,bean.getOrderFrequence());
            ViewTools.setTextViewText(tv_advice_all_dose,bean.getTotalDose());
            ViewTools.setTextViewText(tv_advice_drug_room,bean.getDrugDept());
            ViewTools.setTextViewText(tv_advice_time,bean.getStartTime());
            // An empty skin-test value shows the label "皮试" instead.
            ViewTools.setTextViewText(tv_advice_skin_test, StringUtil.StringisEmpty(bean.getSkinTest())?"皮试":bean.getSkinTest());

            // Only usage, single dose and total dose are hidden when empty; the other fields stay
            // visible even with empty text.
            tv_advice_usage.setVisibility(StringUtil.StringisEmpty(bean.getUsage())?View.GONE:View.VISIBLE);
            tv_advice_pre_dose.setVisibility(StringUtil.StringisEmpty(bean.getOnceDosage())?View.GONE:View.VISIBLE);
            tv_advice_all_dose.setVisibility(StringUtil.StringisEmpty(bean.getTotalDose())?View.GONE:View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition may be RecyclerView.NO_POSITION while the item is being
                // removed, and that value is passed on unchanged.
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }

        public void setContext(ConfirmAdviceActivity context) {
            mContext = context;

        }
    }
}
