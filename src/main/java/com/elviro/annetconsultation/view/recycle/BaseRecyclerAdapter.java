/*
 * A generic list adapter: subclasses supply only bindItem, and it handles the data list, row
 * inflation and click reporting. Each row is inflated from the single layout id given to the
 * constructor. Clicks on the row root are reported to the listener by adapter position.
 */
package com.elviro.annetconsultation.view.recycle;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 基础列表适配器
 *
 * @param <T>
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<T> items;
    private final int layoutId;
    private OnItemClickListener listener;

    public BaseRecyclerAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    public BaseRecyclerAdapter(int layoutId, List<T> items) {
        this.items = items;
        this.layoutId = layoutId;
    }

    /**
     * Reports the holder's current adapter position at click time, not the position it was bound
     * with, so it stays correct after items move.
     */
    private void notifyItemClick(RecyclerView.ViewHolder holder, View view) {
        if (listener == null) return;
        listener.onItemClick(holder.getAdapterPosition());
    }

    /**
     * 为列表更新数据
     *
     * @param items 列表数据
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<T> items) {
        // Keeps the caller's list reference and does a full refresh. A null list shows zero rows.
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * 设置项的点击事件
     *
     * @param listener 点击事件
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Called only for positions below getItemCount, so items is non-null here.
        bindItem(holder, items.get(position), position);
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        // The click handler is attached once per created holder and keeps working when the holder
        // is rebound.
        view.setOnClickListener(v -> this.notifyItemClick(holder, v));
        return holder;
    }

    /**
     * 绑定视图控件
     *
     * @param holder   视图持有者
     * @param item 列表项
     * @param position 列表项目索引号
     */
    public abstract void bindItem(RecyclerView.ViewHolder holder, T item, int position);
}
