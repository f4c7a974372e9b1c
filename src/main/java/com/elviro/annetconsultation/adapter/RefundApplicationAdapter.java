/*
 * Binds a list of refund records into RecyclerView rows showing the applicant's avatar and name,
 * the creation time, the amount, the patient card name and a colored approval badge.
 * onCreateViewHolder inflates the row layout, and the ViewHolder looks up its views and attaches a
 * row click handler once. onBindViewHolder then fills those views from the RefundInfo at that
 * position, reading the nested apply, patient and order parts independently and skipping any that
 * are null. Row clicks are forwarded by adapter position to the listener given to
 * setOnItemClickListener.
 */
package com.elviro.annetconsultation.adapter;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.Order;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientInfo;
import com.elviro.annetconsultation.bean.refund.RefundApply;
import com.elviro.annetconsultation.bean.refund.RefundInfo;
import android.widget.ImageView;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

public class RefundApplicationAdapter extends RecyclerView.Adapter<RefundApplicationAdapter.ViewHolder> {

    /**
     * Held by reference as passed in; a null list counts as zero rows in getItemCount, but
     * onBindViewHolder reads it without a null check.
     */
    private final List<RefundInfo> list;
    /**
     * Read at click time rather than captured when a holder is created, so a listener set after
     * rows exist still receives their clicks; while null, clicks are ignored.
     */
    private OnItemClickListener onItemClickListener;

    public RefundApplicationAdapter(List<RefundInfo> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_refund_application, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        RefundInfo refundInfo = list.get(i);
        RefundApply apply = refundInfo.getApply();
        if (apply != null) {
            ViewTools.setTextViewText(viewHolder.tv_time, apply.getCreateTime());
            if (apply.getMoney() != null) {
                // The amount is stored in hundredths: intValue drops any fraction, then dividing
                // by 100f gives the shown value, e.g. 1250 becomes "12.5" and 1200 becomes "12.0".
                viewHolder.tv_money.setText(String.valueOf(apply.getMoney().intValue() / 100f));
            }
            Integer state = apply.getState();
            if (state != null) {
                // Made visible before the switch because a recycled row may have been hidden by
                // the default branch on an earlier bind.
                viewHolder.tv_approval_state.setVisibility(View.VISIBLE);
                switch (state) {
                    // State 10 shows "pending review" and is the only state drawn in white on the
                    // blue badge; 20 (approved), 30 (rejected) and 40 (cancelled) share the gray
                    // text and gray badge.
                    case 10:
                        viewHolder.tv_approval_state.setText("待审核");
                        viewHolder.tv_approval_state.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.common_font_white));
                        viewHolder.tv_approval_state.setBackgroundResource(R.drawable.shape_blue_corners_12);
                        break;
                    case 20:
                        viewHolder.tv_approval_state.setText("审核通过");
                        viewHolder.tv_approval_state.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.common_font_gray));
                        viewHolder.tv_approval_state.setBackgroundResource(R.drawable.shape_gray_corners_12);
                        break;
                    case 30:
                        viewHolder.tv_approval_state.setText("已驳回");
                        viewHolder.tv_approval_state.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.common_font_gray));
                        viewHolder.tv_approval_state.setBackgroundResource(R.drawable.shape_gray_corners_12);
                        break;
                    case 40:
                        viewHolder.tv_approval_state.setText("已取消");
                        viewHolder.tv_approval_state.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.common_font_gray));
                        viewHolder.tv_approval_state.setBackgroundResource(R.drawable.shape_gray_corners_12);
                        break;
                    default:
                        // Unknown state codes hide the badge with INVISIBLE, which keeps its
                        // layout space so the rest of the row does not shift.
                        viewHolder.tv_approval_state.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        }
        PatientInfo patient = refundInfo.getPatient();
        if (patient != null) {
            // The male chat avatar drawable is passed as the fallback image for the applicant's
            // head image.
            ViewTools.showImage(patient.getHeadImage(), viewHolder.iv_face, R.drawable.annet_chat_male);
            ViewTools.setTextViewText(viewHolder.tv_apply_name, patient.getName());
        }
        Order order = refundInfo.getOrder();
        if (order != null) {
            // The patient name shown here comes from the order's patient card, while the applicant
            // name comes from the patient record.
            ViewTools.setTextViewText(viewHolder.tv_patient_name, order.getPatientCardName());
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_face;
        TextView tv_apply_name;
        TextView tv_time;
        TextView tv_patient_name;
        TextView tv_money;
        TextView tv_approval_state;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                if (null != RefundApplicationAdapter.this.onItemClickListener) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row is
                    // being removed or is not yet laid out, and that value is passed to the
                    // listener unchanged.
                    onItemClickListener.onItemClick(getAdapterPosition());
                }
            });
            iv_face = itemView.findViewById(R.id.iv_face);
            tv_apply_name = itemView.findViewById(R.id.tv_apply_name);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_patient_name = itemView.findViewById(R.id.tv_patient_name);
            tv_money = itemView.findViewById(R.id.tv_money);
            tv_approval_state = itemView.findViewById(R.id.tv_approval_state);
        }
    }
}
