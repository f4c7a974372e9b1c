package com.elviro.annetconsultation.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.patientconsultationlist.PatientConsultationListActivity;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.view.RingView;
import com.elviro.hospital.szykyy.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

/**
 * Swipe-enabled list with two row kinds: ordinary consultations (type 0) and referrals (type 1),
 * chosen per item from isReferralMode().
 */
public class ConsultationListAdapter2 extends SwipeMenuAdapter<RecyclerView.ViewHolder> {

    OnItemClickListener listener;
    /**
     * Kept by reference, not copied, so callers must notify the adapter after changing this list.
     */
    private final List<Consultation> consultations;
    private final PatientConsultationListActivity activity;

    public ConsultationListAdapter2(PatientConsultationListActivity activity, List<Consultation> consultations) {
        LayoutInflater.from(activity);
        this.activity = activity;
        this.consultations = consultations;
    }

    @Override
    public RecyclerView.ViewHolder onCompatCreateViewHolder(View itemView, int viewType) {
        // getItemViewType only yields 0 or 1, so the null return below is never reached while that
        // holds.
        if (viewType == 0) {
            return new ConsultationViewHolder(itemView);
        } else if (viewType == 1) {
            return new TransConsultationViewHolder(itemView);
        }
        return null;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        View itemView = null;
        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_consultation, parent, false);
        } else if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trans_consultation, parent, false);
        }
        return itemView;
    }

    @Override
    public int getItemCount() {
        return consultations.size();
    }

    @Override
    public int getItemViewType(int position) {
        //判断当前是哪类Item：转诊为1，普通会诊为0
        return consultations.get(position).isReferralMode() ? 1 : 0;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The listener is set again on every bind so a recycled holder always reports to the
        // current listener.
        if (holder instanceof ConsultationViewHolder) {
            ConsultationViewHolder vh1 = (ConsultationViewHolder) holder;
            vh1.setListener(listener);
            bindConsultation(vh1, position);
        } else if (holder instanceof TransConsultationViewHolder) {
            TransConsultationViewHolder vh2 = (TransConsultationViewHolder) holder;
            vh2.setListener(listener);
            bindReferral(vh2, position);
        }

    }

    /**
     * The id equals the position, so an item's id changes when items before it are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    private void bindConsultation(ConsultationViewHolder holder, int position) {


        final Consultation consultation = consultations.get(position);

        String payStatus = consultation.getPayStatus();

        // A blank or "0" pay status hides the badge; "1" is styled as unpaid and "2" as paid.
        holder.payStatusView.setVisibility(CommonUtil.isBlank(payStatus) || "0".equals(payStatus) ? View.GONE : View.VISIBLE);
        if ("1".equals(payStatus)) {    //支付状态 1:未支付 2:已支付
            holder.payStatusView.setBackgroundResource(R.drawable.shape_consultation_pay_state_1);
            UiUtils.setTextSafe(holder.payStatusView, "未支付");
            UiUtils.setTextColorRes(holder.payStatusView, R.color.network_failure_btn);
        } else if ("2".equals(payStatus)) {
            holder.payStatusView.setBackgroundResource(R.drawable.shape_consultation_pay_state_2);
            UiUtils.setTextSafe(holder.payStatusView, "已支付");
            UiUtils.setTextColorRes(holder.payStatusView, R.color.anesthesia_state);
        }


        //会诊圆环颜色展示
        if (!CommonUtil.isBlank(consultation.getRgb())) {
            // Rgb must be a string Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB";
            // anything else throws IllegalArgumentException while binding.
            holder.stateView.setBackgroundColor(Color.parseColor(consultation.getRgb()));
            holder.stateView.setTextColor(Color.parseColor(consultation.getRgb()));
        } else {
            // With no rgb, a gray ring and gray text are used.
            holder.stateView.setBackgroundColor(Color.parseColor("#D8D8D8"));
            UiUtils.setTextColorRes(holder.stateView, R.color.common_font_gray);
        }
        // "?" is shown when the state text is blank.
        String stateText = "?";
        if (!CommonUtil.isBlank(consultation.getStateText())) {
            stateText = consultation.getStateText();
        }

        UiUtils.setTextSafe(holder.stateView, stateText);
        // The title is dereferenced directly, so it must not be null; spaces are stripped before
        // display.
        UiUtils.setTextSafe(holder.memberView, consultation.getTitle().replace(" ", ""));
        UiUtils.setTextSafe(holder.purposeView, consultation.getPurpose());
        UiUtils.setTextSafe(holder.timeView, consultation.getApplyTime());
        // This text is replaced below when the count is positive.
        UiUtils.setTextSafe(holder.newNumsView, consultation.getConsultationNewNums());
        String members = consultation.getMemberNames();
        UiUtils.setTextSafe(holder.nameView, consultation.getMemberNames());
        // The member line collapses entirely when there are no member names.
        holder.nameView.setVisibility(CommonUtil.isBlank(members) ? View.GONE : View.VISIBLE);
        //转诊会诊按钮展示
        holder.transButton.setVisibility(UserSession.getUserId().equals(consultation.getUserId()) && "60".equals(consultation.getState()) ? View.VISIBLE : View.GONE);

        // 转会诊
        holder.transButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click handler is attached even while the button is hidden, so it
                        // fires only once the button becomes visible.
                        activity.transConsultation(consultation);
                    }
                }
        );

        //会诊红点
        int num = consultation.getConsultationNewNums();
        // INVISIBLE rather than GONE keeps the badge's space so the row layout does not shift.
        // Example: 5 gives news_num1 with "5", 42 gives news_num2 with "42", 150 gives news_num3
        // with "99+".
        if (num <= 0)
            holder.newNumsView.setVisibility(View.INVISIBLE);
        else {
            holder.newNumsView.setVisibility(View.VISIBLE);
            String s = String.valueOf(num);
            if (num < 10) {

                holder.newNumsView.setBackground(activity.getResources().getDrawable(R.drawable.news_num1));
            } else {
                holder.newNumsView.setBackground(activity.getResources().getDrawable(R.drawable.news_num2));
                if (num > 99) {
                    holder.newNumsView.setBackground(activity.getResources().getDrawable(R.drawable.news_num3));
                    s = "99+";
                }

            }
            holder.newNumsView.setText(s);
        }

    }


    /**
     * Binds a referral row; it has no pay badge and no transfer button, and shows the direction
     * and source organisation instead.
     */
    private void bindReferral(TransConsultationViewHolder holder, int position) {

        final Consultation consultation = consultations.get(position);
        //圆环
        //转诊转会诊圆环颜色展示
        String stateText = "?";
        if (!CommonUtil.isBlank(consultation.getStateText())) {
            stateText = consultation.getStateText();
        }
        // With a blank rgb, the ring colours are not set here.
        if (!CommonUtil.isBlank(consultation.getRgb())) {
            holder.stateView.setBackgroundColor(Color.parseColor(consultation.getRgb()));
            holder.stateView.setTextColor(Color.parseColor(consultation.getRgb()));
        }

        holder.typeView.setVisibility(View.VISIBLE);

        // Only "1" is shown as an upward referral; any other value, including null, is shown as
        // downward.
        UiUtils.setTextSafe(holder.typeView, "1".equals(consultation.getTransConsultationType()) ? "上转诊" : "下转诊");

        UiUtils.setTextSafe(holder.stateView, stateText);
        //非正常显示成员，转诊不需显示
        String members = consultation.getTitle();
        if (!CommonUtil.isBlank(members)) {
            UiUtils.setTextSafe(holder.memberView, members.replace(" ", ""));
        } else {
            UiUtils.setTextSafe(holder.memberView, "");
        }
        //会诊描述问题
        String purpose = consultation.getPurpose();
        // Purpose must not be null. When it already equals the common referral text it is shown as
        // is; otherwise the goal label is put in front.
        if (purpose.equals(CommonUtil.getStringRes(R.string.common_trans_consultation))) {
            UiUtils.setTextSafe(holder.purposeView, purpose);
        } else {
            UiUtils.setTextSafe(holder.purposeView, CommonUtil.getStringRes(R.string.trans_consultation_goal) + purpose);
        }

        UiUtils.setTextSafe(holder.timeView, consultation.getApplyTime());
        // The come_from label is put in front of the organisation name.
        UiUtils.setTextSafe(holder.nameView, CommonUtil.getStringRes(R.string.come_from) + consultation.getOrgName());
        int num = consultation.getConsultationNewNums();
        // The same badge rule as for consultations: hidden at zero or below, "99+" above 99.
        if (num <= 0)
            holder.newNumsView.setVisibility(View.INVISIBLE);
        else {
            holder.newNumsView.setVisibility(View.VISIBLE);
            String s = String.valueOf(num);
            if (num < 10) {
                holder.newNumsView.setBackground(activity.getResources().getDrawable(R.drawable.news_num1));
            } else {
                holder.newNumsView.setBackground(activity.getResources().getDrawable(R.drawable.news_num2));
                if (num > 99) {
                    holder.newNumsView.setBackground(activity.getResources().getDrawable(R.drawable.news_num3));
                    s = "99+";
                }
            }
            holder.newNumsView.setText(s);
        }
    }

    static class ConsultationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RingView stateView;
        TextView nameView;
        TextView memberView;
        TextView newNumsView;
        TextView purposeView;
        TextView timeView;
        TextView transButton;
        OnItemClickListener listener;
        //支付状态
        TextView payStatusView;

        ConsultationViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            stateView = itemView.findViewById(R.id.tv_consultation_state);
            newNumsView = itemView.findViewById(R.id.tv_consultation_new_nums);
            payStatusView = itemView.findViewById(R.id.tv_pay_status);
            memberView = itemView.findViewById(R.id.tv_consultation_member);
            timeView = itemView.findViewById(R.id.tv_consultation_time);
            purposeView = itemView.findViewById(R.id.tv_consultation_purpose);
            nameView = itemView.findViewById(R.id.tv_consultation_name);
            transButton = itemView.findViewById(R.id.tv_trans_consul_btn);
        }

        public void setListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) if the row is clicked
            // while it is being removed.
            if (listener != null)
                listener.onItemClick(getAdapterPosition());
        }
    }

    static class TransConsultationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RingView stateView;
        TextView nameView;
        TextView typeView;
        TextView memberView;
        TextView newNumsView;
        TextView purposeView;
        TextView timeView;
        OnItemClickListener listener;

        TransConsultationViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            stateView = itemView.findViewById(R.id.tv_trans_consultation_state);
            newNumsView = itemView.findViewById(R.id.tv_trans_consultation_new_nums);
            typeView = itemView.findViewById(R.id.tv_trans_type);

            memberView = itemView.findViewById(R.id.tv_trans_consultation_member);
            timeView = itemView.findViewById(R.id.tv_trans_consultation_time);
            purposeView = itemView.findViewById(R.id.tv_trans_consultation_purpose);
            nameView = itemView.findViewById(R.id.tv_trans_consultation_name);
        }

        public void setListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // The listener may receive NO_POSITION (-1) for a row that is being removed.
            if (listener != null)
                listener.onItemClick(getAdapterPosition());
        }
    }
}
