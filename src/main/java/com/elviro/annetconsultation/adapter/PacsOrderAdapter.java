/*
 * Shows an ordered list of PACS items with a serial number and a name, and has a sorting mode
 * switched by setSorting. Outside sorting, each bind rewrites the item's serial to its position
 * plus one, so stored serials follow the list order. During sorting, the stored serial is shown
 * unchanged and a drag handle appears. A touch on any row passes its holder to the registered
 * onDownListener.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PacsOrderBean;

import java.util.List;

public class PacsOrderAdapter extends RecyclerView.Adapter<PacsOrderAdapter.ViewHolder> {

    private final List<PacsOrderBean> orderBeans;
    //拖动排序
    private boolean isSorting = false;

    public PacsOrderAdapter(List<PacsOrderBean> orderBeans) {
        this.orderBeans = orderBeans;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pacs_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        if(null == orderBeans || orderBeans.size() < position){ return;}

        // 检查量表 对象
        PacsOrderBean pacsOrderBean = orderBeans.get(position);
        holder.tv_name.setText(pacsOrderBean.getName());

        //一般展示
        if (!isSorting) {
            // Position 0 gets serial 1 and position 4 gets serial 5. The bean itself is changed,
            // not only the shown text.
            pacsOrderBean.setSerial(position + 1);
            holder.tv_order_no.setText(String.valueOf(pacsOrderBean.getSerial()));
            holder.iv_sort.setVisibility(View.GONE);
        } else { //拖动排序
            // Serials are left alone while sorting, so moved rows keep their old number until
            // sorting ends and the rows are bound again.
            holder.tv_order_no.setText(String.valueOf(pacsOrderBean.getSerial()));
            holder.iv_sort.setVisibility(View.VISIBLE);
        }
        return;
    }

    public interface onDownListener {
        void onDown(ViewHolder holder);
    }

    /**
     * Does not refresh the list, so rows already bound keep their look until they are bound again.
     */
    public void setSorting(boolean sorting) {
        isSorting = sorting;
    }

    private onDownListener onDownListener;

    public void setOnDownListener(PacsOrderAdapter.onDownListener onDownListener) {
        this.onDownListener = onDownListener;
    }


    @Override
    public int getItemCount() {
        return orderBeans != null ? orderBeans.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_order_no;
        TextView tv_name;
        ImageView iv_sort;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_order_no = itemView.findViewById(R.id.tv_order_no);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_sort = itemView.findViewById(R.id.iv_sort);
            // Called for every touch event, not only the first press. Returning false leaves the
            // event unconsumed, so the row's other touch handling still gets it.
            itemView.setOnTouchListener((v, event) -> {
                if (null != onDownListener)
                    onDownListener.onDown(ViewHolder.this);
                return false;
            });
        }
    }

}
