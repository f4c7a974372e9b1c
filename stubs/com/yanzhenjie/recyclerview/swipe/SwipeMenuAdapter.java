// Stand-in for SwipeRecyclerView 1.0.x (com.yanzhenjie.recyclerview.swipe): Central serves only 1.1.4, whose
// API differs (no SwipeMenuAdapter, another click listener), so the 1.0.x API the app calls is written here.
// The adapter wraps each item's content in a SwipeMenuLayout carrying the menu that the RecyclerView's
// SwipeMenuCreator makes, and hands the wrapper to onCompatCreateViewHolder, as 1.0.x did.
package com.yanzhenjie.recyclerview.swipe;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class SwipeMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract View onCreateContentView(ViewGroup parent, int viewType);

    public abstract VH onCompatCreateViewHolder(View realContentView, int viewType);

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View content = onCreateContentView(parent, viewType);
        if (parent instanceof SwipeMenuRecyclerView) {
            SwipeMenuRecyclerView recyclerView = (SwipeMenuRecyclerView) parent;
            SwipeMenuCreator creator = recyclerView.menuCreator;
            if (creator != null) {
                SwipeMenu left = new SwipeMenu();
                SwipeMenu right = new SwipeMenu();
                creator.onCreateMenu(left, right, viewType);
                if (!right.items.isEmpty()) {
                    content = new SwipeMenuLayout(recyclerView, content, right);
                }
            }
        }
        return onCompatCreateViewHolder(content, viewType);
    }
}
