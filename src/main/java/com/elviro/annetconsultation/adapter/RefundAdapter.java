/*
 * Lists refund applications in a RecyclerView. Each RefundInfo supplies an application (time,
 * amount, approval state), a patient (avatar and applicant name) and an order (patient card name).
 * Each of these parts is drawn only when it is present. The view holder reports a click by the
 * item's current adapter position to the OnItemClickListener set through setOnItemClickListener.
 */
package com.elviro.annetconsultation.adapter;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.Order;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientInfo;
import com.elviro.annetconsultation.bean.refund.RefundApply;
import com.elviro.annetconsultation.bean.refund.RefundInfo;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

import java.util.List;

/**
 * the implementation of adapter for refund application list.
 *
 * @see RecyclerView.Adapter for more detail.
 */
public class RefundAdapter extends RecyclerView.Adapter<RefundAdapter.RefundViewHolder> {

    private final List<RefundInfo> refundList;

    private OnItemClickListener listener;

    public RefundAdapter(List<RefundInfo> list) {
        this.refundList = list;
    }

    /**
     * 绑定数据
     */
    @Override
    public void onBindViewHolder(@NonNull RefundViewHolder holder, int position) {
        RefundInfo refundInfo = refundList.get(position);
        RefundApply refundApply = refundInfo.getApply();
        /*退款申请数据*/
        if (null != refundApply) {
            UiUtils.setTextSafe(holder.timeView, refundApply.getCreateTime());
            // The amount is divided by 100 and printed as a float, e.g. 1234 shows "12.34" and
            // 1200 shows "12.0".
            if (null != refundApply.getMoney()) {
                holder.moneyView.setText(String.valueOf(refundApply.getMoney() / 100f));
            }
            //审批状态
            Integer state = refundApply.getState();
            // A null state leaves the state view's text and visibility as they were.
            if (null != state) {
                holder.stateView.setVisibility(View.VISIBLE);
                // 10 shows 待审核 in white on a blue background; 20 (审核通过), 30 (已驳回) and 40 (已取消) all
                // show gray text on a gray background.
                switch (state) {
                    case 10:
                        holder.stateView.setText("待审核");
                        //白色
                        holder.stateView.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.common_font_white));
                        //蓝色背景
                        holder.stateView.setBackgroundResource(R.drawable.shape_blue_corners_12);
                        break;
                    case 20:
                        holder.stateView.setText("审核通过");
                        //灰色
                        holder.stateView.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.common_font_gray));
                        //灰色背景
                        holder.stateView.setBackgroundResource(R.drawable.shape_gray_corners_12);
                        break;
                    case 30:
                        holder.stateView.setText("已驳回");
                        //灰色
                        holder.stateView.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.common_font_gray));
                        //灰色背景
                        holder.stateView.setBackgroundResource(R.drawable.shape_gray_corners_12);
                        break;
                    case 40:
                        holder.stateView.setText("已取消");
                        //灰色
                        holder.stateView.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.common_font_gray));
                        //灰色背景
                        holder.stateView.setBackgroundResource(R.drawable.shape_gray_corners_12);
                        break;
                    default:
                        // Unknown codes make the label INVISIBLE, so it still takes up its space
                        // in the layout.
                        holder.stateView.setVisibility(View.INVISIBLE);
                }
            }
        }
        /*病人数据*/
        PatientInfo patientInfo = refundInfo.getPatient();
        if (null != patientInfo) {
            // The avatar is loaded with annet_chat_male as its placeholder.
            UiUtils.loadImageWithPlaceholder(patientInfo.getHeadImage(), holder.logoView, R.drawable.annet_chat_male);
            // applyNameView shows the patient account's name, while patientNameView below shows
            // the name on the order's patient card.
            UiUtils.setTextSafe(holder.applyNameView, patientInfo.getName());
        }
        Order order = refundInfo.getOrder();
        if (null != order) {
            UiUtils.setTextSafe(holder.patientNameView, order.getPatientCardName());
        }
    }

    @NonNull
    @Override
    public RefundViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_refund_application, viewGroup, false);
        return new RefundViewHolder(v);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return null == refundList ? 0 : refundList.size();
    }

    /**
     * the implementation of layout container.
     */
    class RefundViewHolder extends RecyclerView.ViewHolder {

        ImageView logoView;

        TextView applyNameView;

        TextView timeView;

        TextView patientNameView;

        TextView moneyView;

        TextView stateView;

        RefundViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> this.onItemClick(v));
            logoView = itemView.findViewById(R.id.iv_face);
            applyNameView = itemView.findViewById(R.id.tv_apply_name);
            timeView = itemView.findViewById(R.id.tv_time);
            patientNameView = itemView.findViewById(R.id.tv_patient_name);
            moneyView = itemView.findViewById(R.id.tv_money);
            stateView = itemView.findViewById(R.id.tv_approval_state);
        }

        /**
         * set the item click.
         *
         * @param v the view on click.
         */
        private void onItemClick(View v) {
            if (null != listener) {
                // getAdapterPosition is read at click time, so it takes account of inserts and
                // removals since the last bind; it can be RecyclerView.NO_POSITION (-1) while the
                // item is being removed.
                listener.onItemClick(getAdapterPosition());
            }
        }
    }
}
