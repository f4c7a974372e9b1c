/*
 * Shows a placeholder view instead of a RecyclerView whenever the adapter has no items,
 * re-checking the count on each data notification it receives. It must be registered as an
 * observer on the adapter to get updates.
 */
package com.elviro.annetconsultation.view.recycle;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EmptyViewObserver extends RecyclerView.AdapterDataObserver {
  private final RecyclerView recyclerView;
  private final View emptyView;

  public EmptyViewObserver(RecyclerView recyclerView, View emptyView) {
    this.recyclerView = recyclerView;
    this.emptyView = emptyView;
    // The first check happens at construction, so the adapter should already be set on the
    // RecyclerView. Otherwise this check does nothing.
    updateEmptyState();
  }

  protected void updateEmptyState() {
    // Does nothing without both views or without an adapter, leaving the visibility unchanged.
    if (emptyView == null || recyclerView == null) return;
    final RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
    if (adapter == null) return;
    if (adapter.getItemCount() == 0) {
      emptyView.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
    } else {
      emptyView.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onChanged() {
    updateEmptyState();
  }

  @Override
  public void onItemRangeInserted(int positionStart, int itemCount) {
    updateEmptyState();
  }

  @Override
  public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
    updateEmptyState();
  }

  @Override
  public void onItemRangeRemoved(int positionStart, int itemCount) {
    updateEmptyState();
  }
}
