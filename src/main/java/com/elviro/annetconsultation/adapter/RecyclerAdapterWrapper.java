/*
 * Forwards view creation, binding, view types and item count to a single inner adapter. Whatever
 * the inner adapter reports is therefore what the RecyclerView sees.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * 包装一个RecyclerView适配器：列表/卡片两种模式的适配器经它交给同一个RecyclerView，
 * 刷新（notifyDataSetChanged）时按被包装的适配器重新绑定。
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RecyclerAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Held raw so that holders of any type pass through. The unchecked bind relies on inner having
    // built the holders it is later asked to bind.
    private final RecyclerView.Adapter inner;

    public RecyclerAdapterWrapper(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> inner) {
        this.inner = inner;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        inner.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Passing the inner view type through keeps list and card holders apart in the
        // RecyclerView's recycling pool.
        return inner.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount();
    }
}
