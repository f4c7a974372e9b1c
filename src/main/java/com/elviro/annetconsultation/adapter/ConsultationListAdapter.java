package com.elviro.annetconsultation.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.consultationlist.ConsultationListActivity;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.view.RingView;
import com.elviro.hospital.szykyy.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe-menu list of consultations; the list is held by reference, and each holder gets the
 * activity and both listeners on every bind.
 */
public class ConsultationListAdapter extends SwipeMenuAdapter<ConsultationListAdapter.ConsultationViewHolder> {

    private final ConsultationListActivity activity;
    OnItemClickListener itemClickListener;
    OnItemLongClickListener longClickListener;

    private List<Consultation> consultations = new ArrayList<>();

    /**
     * 动态创建构造方法
     *
     * @param activity 上下文
     */
    public ConsultationListAdapter(ConsultationListActivity activity, List<Consultation> consultations) {
        this.activity = activity;
        LayoutInflater.from(activity);
        this.consultations = consultations;
    }


    /**
     * 创建列表项内容视图
     */
    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // Inflated without attaching; onCompatCreateViewHolder builds the holder for this view.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(R.layout.item_consultation, parent, false);
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return consultations == null ? 0 : consultations.size();
    }

    @Override
    public void onBindViewHolder(ConsultationViewHolder holder, int position) {
        // The activity is set before bind() because bind() uses it for the unread-badge drawables
        // and the referral button.
        holder.setActivity(activity);
        holder.bind(consultations.get(position));
        // Listeners are set on every bind, so a newly set listener reaches rows already on screen
        // once they are rebound.
        holder.setOnItemClickListener(itemClickListener);
        holder.setOnItemLongClickListener(longClickListener);
    }


    @Override
    public ConsultationViewHolder onCompatCreateViewHolder(View view, int viewType) {
        return new ConsultationViewHolder(view);
    }

    /**
     * 设置点击事件回调
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Handles its own click and long click and reports getAdapterPosition() to the listeners.
     */
    static class ConsultationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final TextView transTypeView;
        private final TextView newNumsView;
        private final TextView memberView;
        private final RingView stateView;
        private final TextView timeView;
        private final TextView purposeView;
        private final TextView nameView;
        private final TextView transButton;
        private final TextView payStatusView;
        private ConsultationListActivity activity;
        OnItemClickListener itemClickListener;
        OnItemLongClickListener longClickListener;

        ConsultationViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this); // 绑定点击视图的事件
            itemView.setOnLongClickListener(this); // 绑定长按视图事件
            stateView = itemView.findViewById(R.id.tv_consultation_state);
            transTypeView = itemView.findViewById(R.id.tv_trans_type);
            newNumsView = itemView.findViewById(R.id.tv_consultation_new_nums);
            memberView = itemView.findViewById(R.id.tv_consultation_member);
            timeView = itemView.findViewById(R.id.tv_consultation_time);
            purposeView = itemView.findViewById(R.id.tv_consultation_purpose);
            nameView = itemView.findViewById(R.id.tv_consultation_name);
            transButton = itemView.findViewById(R.id.tv_trans_consul_btn);
            payStatusView = itemView.findViewById(R.id.tv_pay_status); // 支付状态
        }

        public void setActivity(ConsultationListActivity activity) {
            this.activity = activity;
        }

        /**
         *
         * @param bean 设置绑定数据
         */
        public void bind(Consultation bean){
            if (bean == null) {
                LogUtils.logWithTag(ConsultationListAdapter.class, "setData ---- bean == null");
                return;
            }
            // A non-blank rgb gives background and text the same color; Color.parseColor throws
            // IllegalArgumentException on a string it cannot parse. A blank value falls back to a
            // gray background and gray font.
            String RGB = bean.getRgb();
            if (!CommonUtil.isBlank(RGB)) {
                stateView.setBackgroundColor(Color.parseColor(RGB));
                stateView.setTextColor(Color.parseColor(RGB));
            } else {
                stateView.setBackgroundColor(Color.parseColor("#D8D8D8"));
                UiUtils.setTextColorRes(stateView, R.color.common_font_gray);
            }
            // A blank state text is shown as "?".
            String status = !CommonUtil.isBlank(bean.getStateText()) ? bean.getStateText() : "?";
            UiUtils.setTextSafe(stateView, status);
            // Spaces are removed first, so a title that is only "的会诊" (no patient name) shows as
            // "未知姓名患者的会诊".
            final String title = bean.getTitle().replace(" ", "");
            UiUtils.setTextSafe(memberView, "的会诊".equals(title)
                    ? "未知姓名患者的会诊" : title);
            UiUtils.setTextSafe(purposeView, bean.getPurpose());
            UiUtils.setTextSafe(timeView, bean.getApplyTime());
            // 转诊转会诊的标志
            final String transType = bean.getTransConsultationType();
            UiUtils.setTextSafe(transTypeView, transType);

            // 显示是否有未读消息的新消息标签
            final int newNums = bean.getConsultationNewNums();
            UiUtils.setTextSafe(newNumsView, bean.getConsultationNewNums());

            // 支付状态
            String payStatus = bean.getPayStatus();
            // The pay tag shows only for non-blank values other than "0"; "1" is styled as unpaid,
            // "2" as paid.
            payStatusView.setVisibility(!CommonUtil.isBlank(payStatus) && !"0".equals(payStatus) ? View.VISIBLE : View.GONE);
            if ("1".equals(payStatus)) {
                payStatusView.setBackgroundResource(R.drawable.shape_consultation_pay_state_1);
                UiUtils.setTextSafe(payStatusView, "未支付");
                UiUtils.setTextColorRes(payStatusView, R.color.network_failure_btn);
            } else if ("2".equals(payStatus)) {
                payStatusView.setBackgroundResource(R.drawable.shape_consultation_pay_state_2);
                UiUtils.setTextSafe(payStatusView, "已支付");
                UiUtils.setTextColorRes(payStatusView, R.color.anesthesia_state);
            }

            // 详细人员
            final String memberName = bean.getMemberNames();
            UiUtils.setTextSafe(nameView, memberName);
            // Hidden when there are no member names.
            nameView.setVisibility(CommonUtil.isBlank(memberName) ? View.GONE : View.VISIBLE);

            // Shown only to the consultation's own user while its state is "60".
            transButton.setVisibility(
                    UserSession.getUserId().equals(bean.getUserId()) && "60".equals(bean.getState())
                            ? View.VISIBLE : View.GONE);
            transButton.setOnClickListener((v) -> onTransButtonClick(bean, v));

            // Zero or less uses INVISIBLE so the badge keeps its space. Counts 1–9 use news_num1,
            // 10–99 news_num2, and above 99 news_num3 with the text "99+", e.g. 150 shows "99+".
            if (newNums <= 0) {
                newNumsView.setVisibility(View.INVISIBLE);
            } else {
                newNumsView.setVisibility(View.VISIBLE);
                String numText = String.valueOf(newNums);
                if (newNums < 10) {
                    newNumsView.setBackground(activity.getResources().getDrawable(R.drawable.news_num1));
                } else {
                    newNumsView.setBackground(activity.getResources().getDrawable(R.drawable.news_num2));
                    if (newNums > 99) {
                        newNumsView.setBackground(activity.getResources().getDrawable(R.drawable.news_num3));
                        numText = "99+";
                    }
                }
                newNumsView.setText(numText);
            }
        }

        /**
         * 处理转诊申请按钮点击事件
         */
        private void onTransButtonClick(Consultation bean, View v) {
            // Relies on setActivity() having run, which onBindViewHolder does before bind().
            activity.onReferralRequested(bean);
        }


        public void setOnItemClickListener(OnItemClickListener listener) {
            itemClickListener = listener;
        }

        public void setOnItemLongClickListener(OnItemLongClickListener listener) {
            longClickListener = listener;
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // getAdapterPosition() can be NO_POSITION (-1) while the item is being removed or
                // the adapter is changing; it is passed on unchanged.
                itemClickListener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null) {
                longClickListener.onItemLongClick(getAdapterPosition());
            }
            // Returning true consumes the long press, so no click fires after it.
            return true;
        }
    }
}
