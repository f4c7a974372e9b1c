/*
 * Base ListView adapter that binds every row through a CommonViewHolder built from one layout.
 * getView reuses or creates the holder and passes it, with the row's item, to the subclass's
 * convert. mDatas is never null after construction or notifyDataChanged, and setData simply
 * forwards to notifyDataChanged.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView 的通用适配器：每行用同一个布局，子类在 {@link #convert} 里填写一行。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    protected final int mLayoutId;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        // Null becomes an empty list, so getCount and getItem never see null.
        this.mDatas = datas == null ? new ArrayList<T>() : datas;
        this.mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the holder stored on convertView when there is one, so each row's views are
        // looked up once.
        CommonViewHolder holder = CommonViewHolder.get(mContext, convertView, parent, mLayoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(CommonViewHolder holder, T t);

    /** 换成新数据并刷新 */
    public void notifyDataChanged(List<T> datas) {
        // Keeps the caller's list by reference. Subclasses such as AttachmentAdapter3 remove from
        // this same list.
        this.mDatas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    public void setData(List<T> datas) {
        notifyDataChanged(datas);
    }

    public List<T> getData() {
        return mDatas;
    }
}
