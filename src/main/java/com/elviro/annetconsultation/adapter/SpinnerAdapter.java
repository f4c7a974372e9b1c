/*
 * Shows a list of any item type in a Spinner by asking a caller-supplied Label for each item's
 * text. The closed spinner and its drop-down both go through one helper and differ only in the
 * platform layout they inflate. The list is held as passed, so its size and items are read fresh
 * on every call.
 */
package com.elviro.annetconsultation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 下拉框的适配器：每项显示 Label 给出的文字（系统的单行下拉样式）。
 */
public class SpinnerAdapter<T> extends BaseAdapter {

    /**
     * Turns an item and its position into the text shown, so the list need not hold strings.
     */
    public interface Label<T> {
        String of(T item, int position);
    }

    private final List<T> items;
    private final Label<T> label;

    public SpinnerAdapter(List<T> items, Label<T> label) {
        this.items = items;
        this.label = label;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return text(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return text(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View text(int position, View convertView, ViewGroup parent, int layout) {
        // A recycled view is reused as is. This works because the root of both platform layouts is
        // a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        // getItem reads straight from the list, so a position outside it throws
        // IndexOutOfBoundsException.
        view.setText(label.of(getItem(position), position));
        return view;
    }
}
