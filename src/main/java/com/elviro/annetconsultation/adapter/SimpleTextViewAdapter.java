/*
 * Shows a list of strings as plain TextView rows built in code rather than inflated from a layout.
 * Each row stores its bound position as a tag. A single click listener, created together with the
 * view, reads that tag and passes the position to the registered listener.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.util2.ScreenUtils;

import java.util.List;

/**
 * 只显示文本的Adapter
 */
public class SimpleTextViewAdapter extends RecyclerView.Adapter<SimpleTextViewAdapter.ViewHolder> {

    /**
     * Item 点击事件接口
     */
    private OnRecyclerItemClickListener itemClickListener;

    /**
     * 数据源
     */
    private List<String> data;

    public SimpleTextViewAdapter() {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 16dp is converted to pixels and used as padding on all four sides.
        int margin = ScreenUtils.dip2px(CCPApplication.getInstance(), 16);
        textView.setPadding(margin, margin, margin, margin);
        // The tag is read at click time, so a recycled view reports the position it was most
        // recently bound to.
        textView.setOnClickListener(v -> {
            if(itemClickListener != null) {
                itemClickListener.onItemClick((Integer) v.getTag());
            }
        });
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The tag is set before the bounds check, so a row still reports its position when no text
        // is available for it.
        holder.itemView.setTag(position);
        if(holder.itemView instanceof TextView) {
            TextView tv = (TextView) holder.itemView;
            if(data != null && data.size() > position) {
                ViewTools.setTextViewText(tv, data.get(position));
            }
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(TextView itemView) {
            super(itemView);
        }
    }

    /**
     * 设置 item 点击事件
     *
     * @param itemClickListener item 点击事件监听
     */
    public void setItemClickListener(OnRecyclerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * This only swaps the reference and does not notify the adapter, so the caller has to trigger
     * a notify call for the list to redraw.
     */
    public void setData(List<String> data) {
        this.data = data;
    }
}
