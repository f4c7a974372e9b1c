/*
 * Shows a list of strings in RecyclerView rows made of bare TextViews created in code. Each row
 * fills the parent's width at a fixed 28dp height, with its text centred vertically. The list is
 * supplied through setmDataList.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.tools.CommandTools;

import java.util.List;

/**
 * 数组列队
 */
public class StringArrayAdapter extends RecyclerView.Adapter<StringArrayAdapter.TextViewHolder> {

    private List<String> mDataList;

    public StringArrayAdapter() {
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommandTools.dip2px(28));
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return new TextViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {

        // For a position beyond the list, the recycled row keeps whatever text it showed before.
        if(null != mDataList && mDataList.size() >position ){
            holder.textView.setText(mDataList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return null == mDataList ? 0 : mDataList.size();
    }

    class TextViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        TextViewHolder(TextView itemView) {
            super(itemView);
            textView = itemView;

        }

    }

    /**
     * This stores the reference without notifying the adapter, so the caller must refresh the list
     * afterwards.
     */
    public void setmDataList(List<String> mDataList) {
        this.mDataList = mDataList;
    }
}
