/*
 * Shows one row per monthly income bill in a RecyclerView. Each row shows the year and month as a
 * title, the total income in yuan and the order count, and leaves the balance field empty. The
 * owner supplies the list and an optional click listener through setters. A click reports the
 * row's adapter position.
 */
package com.elviro.annetconsultation.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorMonthBill;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

public class MyIncomeAdapter extends RecyclerView.Adapter<MyIncomeAdapter.ViewHolder> {

    private List<DoctorMonthBill> doctorMonthBillList;
    private OnItemClickListener onItemClickListener;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_income, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DoctorMonthBill doctorMonthBill = doctorMonthBillList.get(position);
        // The title is built as year, then 年, then month, then 月.
        ViewTools.setTextViewText(holder.tv_title, doctorMonthBill.getYear() + "年" + doctorMonthBill.getMonth() + "月");
        // The balance field is always set empty, so a reused row never shows a stale value.
        ViewTools.setTextViewText(holder.tv_balance, "");
        // The total goes through StringUtil.penny2Yuan before the 总收入:￥ prefix is added.
        ViewTools.setTextViewText(holder.tv_total, StringUtil.stringStitching("总收入:￥", StringUtil.penny2Yuan(doctorMonthBill.getTotalMoney())));
        ViewTools.setTextViewText(holder.tv_count, StringUtil.stringStitching("总订单:", String.valueOf(doctorMonthBill.getOrderNumber())));
    }

    @Override
    public int getItemCount() {
        return doctorMonthBillList == null ? 0 : doctorMonthBillList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_title, tv_balance, tv_total, tv_count;

        public ViewHolder(View itemView) {
            super(itemView);
            // The listener is read when the click happens, not when the holder is made. So
            // setOnItemClickListener also works for rows already on screen. getAdapterPosition can
            // be RecyclerView.NO_POSITION while the layout is changing.
            itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    final int position = getAdapterPosition();
                    onItemClickListener.onItemClick(position);
                }
            });

            tv_title = itemView.findViewById(R.id.tv_title);
            tv_balance = itemView.findViewById(R.id.tv_balance);
            tv_total = itemView.findViewById(R.id.tv_total);
            tv_count = itemView.findViewById(R.id.tv_count);
        }
    }

    /**
     * Stores the list reference but does not notify the adapter. The caller must call
     * notifyDataSetChanged or a similar method for the rows to update. Null shows no rows.
     */
    public void setDoctorMonthBillList(List<DoctorMonthBill> doctorMonthBillList) {
        this.doctorMonthBillList = doctorMonthBillList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
