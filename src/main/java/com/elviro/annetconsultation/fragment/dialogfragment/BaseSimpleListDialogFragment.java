/*
 * Shows a full-screen dialog that lists items as centred, fixed-height text cells in a grid, and
 * leaves each subclass to fill a cell, load its data and handle a tap. The views are inflated and
 * wired only once, in onCreateView, and the cached root is returned on later calls. Wiring ends by
 * calling initData, so subclasses can call setItems, setSpanCount and setTitle from there.
 * Pull-to-refresh starts disabled, and a pull just ends the spinner through stopRefresh.
 */
package com.elviro.annetconsultation.fragment.dialogfragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.util2.ScreenUtils;
import com.elviro.annetconsultation.view.RecycleEmptyView;
import com.elviro.hospital.szykyy.R;

import java.util.List;

/**
 * 简单列表选择基类
 */
public abstract class BaseSimpleListDialogFragment<T> extends BaseFullScreenDialogFragment {

    private GridLayoutManager layoutManager;
    private View rootView;
    private ImageView closeButton;
    private TextView titleView;
    protected RecycleEmptyView recyclerView;
    private RecyclerView.Adapter adapter;

    private List<T> items;
    private SwipeRefreshLayout refreshLayout;

    private void initViews(View root) {

        closeButton = root.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this::closeDialog);
        titleView = root.findViewById(R.id.tv_title);
        recyclerView = root.findViewById(R.id.rv_list);
        recyclerView.setEmptyView(root.findViewById(R.id.ll_no_context));
        recyclerView.addItemDecoration(new GridDividerDecoration());
        adapter = new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                TextView tv = new TextView(viewGroup.getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setHeight(ScreenUtils.dpToPx(getActivity(), 44.0F));
                // The click handler reads the row position from the cell's tag instead of holding
                // it, because recycled cells are rebound to different positions.
                tv.setOnClickListener(this::onItemClicked);
                return new RecyclerView.ViewHolder(tv) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int i) {
                // The tag is rewritten on every bind, so onItemClicked always casts back the
                // cell's current position and looks up the item with it.
                TextView tv = (TextView) vh.itemView;
                ((TextView) vh.itemView).setTag(i);
                BaseSimpleListDialogFragment.this.bindItem(tv, items.get(i));
            }

            private void onItemClicked(View view) {

                // The tag is an Integer boxed from the bind position, so the int cast unboxes it.
                BaseSimpleListDialogFragment.this.onItemClick((int) view.getTag(),
                        items.get((int) view.getTag()));
            }

            @Override
            public int getItemCount() {
                // A null list counts as empty, so the grid can be laid out before setItems has
                // been called.
                return items == null ? 0 : items.size();
            }
        };
        recyclerView.setAdapter(adapter);
        // One column until setSpanCount changes it.
        layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout = root.findViewById(R.id.srl_refresh);
        refreshLayout.setColorSchemeResources(R.color.common_bg_blue);
        refreshLayout.setOnRefreshListener(() -> onRefresh());
        // Subclasses turn refresh on through setRefreshEnabled.
        refreshLayout.setEnabled(false);
        // Called last, once the adapter, layout manager and refresh layout all exist, because
        // subclasses use the setters below from inside initData.
        initData();
    }


    private void closeDialog(View view) {
        this.dismiss();
    }

    private void onRefresh() {
        stopRefresh(refreshLayout);
    }

    /**
     * Overridable hook that ends the refresh animation; the default only clears the refreshing
     * flag.
     */
    protected void stopRefresh(SwipeRefreshLayout refreshLayout) {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Needs initViews to have run, since the adapter is created there. The list is kept by
     * reference, so later edits to it appear only after another notify.
     */
    public void setItems(List<T> items) {
        this.items = items;
        adapter.notifyDataSetChanged();
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshLayout.setEnabled(enabled);
    }

    /**
     * Also needs initViews to have run. The full rebind makes the grid lay out again with the new
     * column count, and that relayout recomputes the divider gaps.
     */
    public void setSpanCount(int spanCount) {
        layoutManager.setSpanCount(spanCount);
        adapter.notifyDataSetChanged();
    }

    protected abstract void bindItem(TextView tv, T item);

    protected abstract void initData();

    protected abstract void onItemClick(int position, T item);

    /**
     * Does nothing before the view exists, since titleView is still null then.
     */
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void startRefresh() {
        refreshLayout.setRefreshing(true);
        stopRefresh(refreshLayout);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {

        // The views are inflated and wired only on the first call. Later calls return the same
        // root, so listeners and the adapter are not attached twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_fragmen_simple_list_base,
                    container, false);
            initViews(rootView);
        }

        return rootView;
    }

}
