/*
 * Base for fragments that show a pull-to-refresh list. onCreateView inflates the layout once, asks
 * the subclass for an adapter over the shared dataList, wires refresh, load-more, divider and
 * empty view, and then starts a refresh. Both gestures call the subclass's loadData with dataList,
 * and stopRefreshing ends either animation when loading finishes.
 */
package com.elviro.annetconsultation.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.view.ListDividerDecoration;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;
import com.elviro.annetconsultation.view.recycle.EmptyViewObserver;
import com.elviro.annetconsultation.view.refresh.RefreshHeaderView;
import com.elviro.hospital.szykyy.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Data is the item type held in dataList and shown by the adapter.
 */
public abstract class ListDataFragment<Data> extends Fragment {
    protected final List<Data> dataList = new ArrayList<>();
    protected BaseRecyclerAdapter<Data> adapter;
    protected TwinklingRefreshLayout refreshLayout;
    protected View rootView;
    /**
     * Read in initRefreshLayout, so a subclass must set it before onCreateView runs.
     */
    protected boolean showDivider = true;

    private void initRefreshLayout() {
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setHeaderView(new RefreshHeaderView(getContext()));
        // Pulling down asks for a fresh load (refresh true) and pulling up for a further page
        // (refresh false), both into dataList.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                loadData(false, dataList);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                loadData(true, dataList);
            }
        });

        RecyclerView recyclerView = rootView.findViewById(R.id.rv_nursing_order);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (showDivider) recyclerView.addItemDecoration(new ListDividerDecoration());
        recyclerView.setAdapter(adapter);
        // If createAdapter returns null, the list gets no adapter and no no-data observer.
        if (adapter != null) {
            adapter.registerAdapterDataObserver(new EmptyViewObserver(recyclerView, rootView.findViewById(R.id.ll_no_data)));
        }
    }

    /**
     * Called once per inflated view with the list the adapter must show; loadData fills that same
     * list.
     */
    protected abstract BaseRecyclerAdapter<Data> createAdapter(List<Data> dataList);

    /**
     * Ends both the pull-down and the pull-up animation, and does nothing before the view exists.
     */
    public void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
        }
    }

    /**
     * refresh is true for a pull-down or the first load, and false for load-more.
     */
    protected abstract void loadData(boolean refresh, List<Data> dataList);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and returned on later calls, so setup and the first refresh
        // happen only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_list_data, container, false);
            adapter = createAdapter(dataList);
            initRefreshLayout();
            refreshLayout.startRefresh();
        }
        return rootView;
    }
}
