/*
 * Base ListView adapter that binds every row through a CommonViewHolder2 built from one layout.
 * getView reuses or creates the holder, then calls convert. By default convert passes to bindItem,
 * which passes to the empty bindView, so the outermost override a subclass provides does the
 * binding. The data list is never null after construction or setData, and the four renamed setters
 * all go through setData.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView 的通用适配器：每行用同一个布局。子类以 convert、bindItem 或 bindView 中的一个填写一行，
 * 依次调用，子类覆写哪个就由哪个填写。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> data;
    protected final int resourceId;

    public BaseListAdapter(Context context, List<T> data, int resourceId) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 and getView is never asked for a
        // row.
        this.data = data == null ? new ArrayList<T>() : data;
        this.resourceId = resourceId;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder2 holder = CommonViewHolder2.get(context, convertView, parent, resourceId, position);
        // The call chain convert, then bindItem, then bindView means that overriding convert
        // bypasses the other two.
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public void convert(CommonViewHolder2 viewHolder, T item) {
        bindItem(viewHolder, item);
    }

    public void bindItem(CommonViewHolder2 viewHolder, T item) {
        bindView(viewHolder, item);
    }

    /**
     * Empty, so a subclass that overrides none of the three hooks leaves each row as inflated.
     */
    public void bindView(CommonViewHolder2 viewHolder, T item) {
    }

    /** 换成新数据并刷新 */
    public void setData(List<T> data) {
        // Stores the given list itself, not a copy, so later changes the caller makes to it show
        // up after the next refresh.
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void notifyDataChanged(List<T> data) {
        setData(data);
    }

    public void setItems(List<T> items) {
        setData(items);
    }

    public void updateItems(List<T> items) {
        setData(items);
    }

    public void setDataList(List<T> list) {
        setData(list);
    }

    public List<T> getData() {
        return data;
    }
}
