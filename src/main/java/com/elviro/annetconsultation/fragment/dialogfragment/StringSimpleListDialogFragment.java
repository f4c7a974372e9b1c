/*
 * Specialises the simple list dialog for plain strings. setData stores a heading, the items, a
 * column count and an extra int, and initData applies them; the base class calls initData while
 * building the view. A tap reports the position, the string and the extra int to the set listener
 * or, failing that, to a hosting activity that implements SelectionListener, and then closes the
 * dialog.
 */
package com.elviro.annetconsultation.fragment.dialogfragment;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import java.util.ArrayList;

public class StringSimpleListDialogFragment extends BaseSimpleListDialogFragment<String> {

    private int spanCount = 1;
    private ArrayList<String> items;
    private SelectionListener listener;
    /**
     * Handed back unchanged with every selection; it stays -1 unless setData sets it.
     */
    private int extraValue = -1;
    private String title = "";

    @Override
    protected void initData() {
        setRefreshEnabled(false);
        applyArguments();
    }

    private void applyArguments() {
        setTitle(title);
        setSpanCount(spanCount);
        setItems(items);
    }

    public static StringSimpleListDialogFragment newInstance() {
        return new StringSimpleListDialogFragment();
    }

    @Override
    protected void bindItem(TextView tv, String item) {
        if (tv != null) {
            // A null entry is shown as an empty cell.
            tv.setText(item == null ? "" : item);
        }
    }

    @Override
    protected void onItemClick(int position, String item) {
        if (listener != null) {
            listener.onSelected(position, item, extraValue);
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof SelectionListener) {
                ((SelectionListener) activity).onSelected(position, item, extraValue);
            }
        }
        dismiss();
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the values; they reach the views when initData runs, so call this before the
     * dialog builds its view.
     */
    public void setData(String title, ArrayList<String> items, int spanCount, int extraValue) {
       this.title = title;
       this.items = items;
       this.spanCount = spanCount;
       this.extraValue = extraValue;
    }

    public interface SelectionListener {
        void onSelected(int position, String item, int extraValue);
    }
}
