/*
 * Binds a list of DoctorBill records to RecyclerView rows, each showing the department, the amount
 * passed through StringUtil.penny2Yuan, the patient card name after a fixed label, and the tail of
 * the creation time. The caller supplies the list with setDoctorBill and a click callback with
 * setOnItemClickListener. Neither setter refreshes the view, so the caller must notify the adapter
 * after changing data.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorBill;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

public class MyIncomeMonthAdapter extends RecyclerView.Adapter<MyIncomeMonthAdapter.ViewHolder> {

    private List<DoctorBill> doctorMonthBillList;

    private OnItemClickListener onItemClickListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_income, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Requires a non-null createTime that contains a space, because lastIndexOf returns -1
        // otherwise and substring(-1) throws.
        DoctorBill doctorBill = doctorMonthBillList.get(position);
        ViewTools.setTextViewText(holder.tv_title, doctorBill.getDepartment());
        ViewTools.setTextViewText(holder.tv_balance, StringUtil.penny2Yuan(doctorBill.getMoney()));
        ViewTools.setTextViewText(holder.tv_total, StringUtil.stringStitching("线上问诊人:", String.valueOf(doctorBill.getPatientCardName())));
        String createTime = doctorBill.getCreateTime();
        // The cut starts at the last space and keeps it, so "X 12:30" shows " 12:30".
        ViewTools.setTextViewText(holder.tv_count, createTime.substring(createTime.lastIndexOf(" ")));
    }

    @Override
    public int getItemCount() {
        // A list that was never set gives zero rows, so nothing is bound until setDoctorBill
        // supplies one.
        return doctorMonthBillList == null ? 0 : doctorMonthBillList.size();
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show up on the next
     * bind.
     */
    public void setDoctorBill(List<DoctorBill> doctorMonthBillList){
        this.doctorMonthBillList = doctorMonthBillList;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title,tv_balance,tv_total,tv_count;
        public ViewHolder(View itemView) {
            super(itemView);
            // The listener is attached once per holder but reads the field at click time, so a
            // listener set later still takes effect.
            itemView.setOnClickListener(v -> {
                if(onItemClickListener != null){
                    // Can be RecyclerView.NO_POSITION (-1) if the row is being removed, and it is
                    // passed on unchanged.
                    int adapterPosition = getAdapterPosition();
                    onItemClickListener.onItemClick(adapterPosition);
                }
            });
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_balance = (TextView) itemView.findViewById(R.id.tv_balance);
            tv_total = (TextView) itemView.findViewById(R.id.tv_total);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
