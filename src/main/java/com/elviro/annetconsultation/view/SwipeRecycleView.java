/*
 * Adds an empty view to the swipe-menu list: an observer on the current adapter and the
 * setEmptyView and setAdapter calls each run updateEmptyState, which shows the empty view while
 * the item count is zero and hides it otherwise. The list's own visibility is never changed here.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

/**
 * A list whose rows slide open a menu (the swipe-menu library's list) and that shows an "empty"
 * view while its adapter holds no items.
 */
public class SwipeRecycleView extends SwipeMenuRecyclerView {

    private View emptyView;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    public SwipeRecycleView(Context context) {
        super(context);
    }

    public SwipeRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyState();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        // The old adapter loses the observer before the new one gains it, so only the current
        // adapter drives the empty view.
        if (old != null) {
            old.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        updateEmptyState();
    }

    private void updateEmptyState() {
        // Until both an empty view and an adapter are set there is nothing to update.
        if (emptyView == null || getAdapter() == null) {
            return;
        }
        emptyView.setVisibility(getAdapter().getItemCount() == 0 ? VISIBLE : GONE);
    }
}
