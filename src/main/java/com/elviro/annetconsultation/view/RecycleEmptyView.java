/*
 * Keeps an optional empty view in step with the adapter's item count: an observer registered on
 * the current adapter calls updateEmptyState on changes, inserts and removals, and setEmptyView
 * and setAdapter call it too, so either may be called first. With hideListWhenEmpty set, the list
 * itself is hidden as well while the count is zero.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView that shows an "empty" view while its adapter holds no items.
 */
public class RecycleEmptyView extends RecyclerView {

    private View emptyView;
    /** true: the list itself is hidden while it is empty (else it stays, under the empty view). */
    private boolean hideListWhenEmpty;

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

    public RecycleEmptyView(Context context) {
        super(context);
    }

    public RecycleEmptyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleEmptyView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEmptyView(View emptyView) {
        setEmptyView(emptyView, false);
    }

    public void setEmptyView(View emptyView, boolean hideListWhenEmpty) {
        this.emptyView = emptyView;
        this.hideListWhenEmpty = hideListWhenEmpty;
        updateEmptyState();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            // Unregistering from the old adapter keeps its later changes from toggling this view's
            // empty state.
            old.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        updateEmptyState();
    }

    private void updateEmptyState() {
        // Does nothing until both the empty view and an adapter are set; the later of the two
        // calls settles the state.
        if (emptyView == null || getAdapter() == null) {
            return;
        }
        boolean empty = getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        if (hideListWhenEmpty) {
            // Only with the flag set does the list change its own visibility; otherwise it stays
            // visible whatever the count.
            setVisibility(empty ? GONE : VISIBLE);
        }
    }
}
