/*
 * Shows a doctor's bill entries in a RecyclerView using the item_my_income layout. Each row gets
 * the department, a signed amount converted from fen to yuan, the consulting patient's card name
 * and the time part of the creation time. Rows report clicks by adapter position through the
 * optional item listener.
 */
package com.elviro.annetconsultation.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.nethospitaluser.DoctorBill;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.List;
import java.util.Objects;

public class DoctorBillAdapter extends RecyclerView.Adapter<DoctorBillAdapter.DoctorBillViewHolder> {
    /**
     * Set through setBills; a null list yields zero rows.
     */
    private List<DoctorBill> bills;
    private OnItemClickListener itemClickListener;

    @NonNull
    @Override
    public DoctorBillViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_my_income, viewGroup, false);
        return new DoctorBillViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DoctorBillViewHolder viewHolder, int position) {
        DoctorBill bill = bills.get(position);
        UiUtils.setTextSafe(viewHolder.titleView, bill.getDepartment());
        String amountInFen = bill.getMoney();
        // The stored money is in fen, and CommonUtil.formatCentsToYuan turns it into the yuan text
        // that then gets the sign prefix.
        String formattedAmount = CommonUtil.formatCentsToYuan(amountInFen);
        // billWay 1 is a refund: money out.
        String sign = Objects.equals(bill.getBillWay(), 1) ? "-" : "+";
        String displayText = sign + formattedAmount;
        UiUtils.setTextSafe(viewHolder.balanceView, displayText);
        UiUtils.setTextSafe(viewHolder.totalView,
                CommonUtil.joinStrings("线上问诊人:",String.valueOf(bill.getPatientCardName())));
        String createTime = bill.getCreateTime();
        // Only the text from the last space onward is shown, space included, so a creation time
        // written as a date, a space and a time displays just its time part.
        UiUtils.setTextSafe(viewHolder.countView, createTime.substring(createTime.lastIndexOf(" ")));
    }

    @Override
    public int getItemCount() {
        return bills == null ? 0 : bills.size();
    }

    public void setBills(List<DoctorBill> bills) {
        // Only swaps the reference; the RecyclerView redraws after the caller notifies the
        // adapter.
        this.bills = bills;
    }

    class DoctorBillViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView balanceView;
        TextView totalView;
        TextView countView;

        public DoctorBillViewHolder(View view) {
            super(view);
            view.setOnClickListener(this::onItemClick);
            titleView = view.findViewById(R.id.tv_title);
            balanceView = view.findViewById(R.id.tv_balance);
            totalView = view.findViewById(R.id.tv_total);
            countView = view.findViewById(R.id.tv_count);
        }

        private void onItemClick(View view) {
            if (itemClickListener != null) {
                // The position is read at click time, so it reflects the row's current place in
                // the adapter.
                int position = getAdapterPosition();
                itemClickListener.onItemClick(position);
            }
        }

    }
}
