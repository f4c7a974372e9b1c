/*
 * Lists a doctor's monthly bills, one row per month, showing a year-month title, total income and
 * order count. Bills arrive through setBills and the click listener through setListener. The inner
 * holder is not static, so its click handler reads the adapter's listener at click time. A
 * listener set later therefore applies even to rows already on screen.
 */
package com.elviro.annetconsultation.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.nethospitaluser.DoctorMonthBill;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class MonthBillAdapter extends RecyclerView.Adapter<MonthBillAdapter.BillViewHolder> {


    private List<DoctorMonthBill> bills;

    private OnItemClickListener listener;

    /**
     * Only the reference is replaced. No notify method is called here, so the caller must trigger
     * a refresh for visible rows to change.
     */
    public void setBills(List<DoctorMonthBill> list) {
        this.bills = list;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null list yields zero rows, so onBindViewHolder is never reached before setBills supplies
     * data.
     */
    @Override
    public int getItemCount() {
        return bills == null ? 0 : bills.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BillViewHolder holder, int position) {
        DoctorMonthBill bill = bills.get(position);
        // The title is the year, then 年, then the month, then 月, built by plain string
        // concatenation.
        UiUtils.setTextSafe(holder.titleView, bill.getYear() + "年" + bill.getMonth() + "月");
        // The balance text is cleared on every bind, so a recycled row never keeps text from an
        // earlier bill.
        UiUtils.setTextSafe(holder.balanceView, "");
        // The total passes through CommonUtil.formatCentsToYuan before being appended to the 总收入:￥
        // label. The order count is turned into text with String.valueOf.
        UiUtils.setTextSafe(holder.totalView, CommonUtil.joinStrings("总收入:￥", CommonUtil.formatCentsToYuan(bill.getTotalMoney())));
        UiUtils.setTextSafe(holder.countView, CommonUtil.joinStrings("总订单:", String.valueOf(bill.getOrderNumber())));
    }

    @NonNull
    @Override
    public BillViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_income, parent, false);
        return new BillViewHolder(view);
    }


    class BillViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView balanceView;
        TextView totalView;
        TextView countView;

        public BillViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> onItemClick(v));
            titleView = itemView.findViewById(R.id.tv_title);
            balanceView = itemView.findViewById(R.id.tv_balance);
            totalView = itemView.findViewById(R.id.tv_total);
            countView = itemView.findViewById(R.id.tv_count);
        }

        private void onItemClick(View v) {
            if (listener != null) {
                // The position is read at click time rather than captured at bind time, so it
                // reflects the row's current place in the adapter.
                int adapterPosition = getAdapterPosition();
                listener.onItemClick(adapterPosition);
            }
        }
    }
}
