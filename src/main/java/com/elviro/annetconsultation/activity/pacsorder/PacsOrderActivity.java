/*
 * Shows the exam types in their saved order and lets the user drag them into a new order while
 * sorting mode is on. When sorting mode is turned off, the new order is written back to the cache.
 * The order is kept as a plain list of names under SORT_FILE; when nothing usable is cached, the
 * default order is shown.
 */
package com.elviro.annetconsultation.activity.pacsorder;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.PacsOrderAdapter;
import com.elviro.annetconsultation.bean.PacsOrderBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util2.CacheUtil;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 判图序列：设置影像页按检查类型排列的先后顺序。点"排序"后拖动调整，点"完成"保存；
 * 影像页（HoloMedicalPacsFragment）从缓存 "paceSortFileName" 读取该顺序。
 */
public class PacsOrderActivity extends MVPBaseActivity<PacsOrderContract.View, PacsOrderPresenter>
        implements PacsOrderContract.View {
    static final String SORT_FILE = "paceSortFileName";
    /** 未设置时的顺序，与影像页的默认顺序相同 */
    private static final String[] DEFAULT_SORT = {"CT", "MR", "US", "DR"};

    private final List<PacsOrderBean> orders = new ArrayList<>();
    private PacsOrderAdapter adapter;
    private boolean sorting = false;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pacs_order);
        findViewById(R.id.iv_pacs_order_back).setOnClickListener(v -> finish());
        TextView sortButton = findViewById(R.id.tv_pacs_order_sort);
        sortButton.setOnClickListener(v -> toggleSorting(sortButton));

        Object saved = CacheUtil.readObject(SORT_FILE);
        // A cached value that is not a list, or is an empty list, falls back to DEFAULT_SORT; the
        // list elements are taken to be strings.
        List<String> names = saved instanceof List && !((List<?>) saved).isEmpty()
                ? (List<String>) saved : java.util.Arrays.asList(DEFAULT_SORT);
        for (int i = 0; i < names.size(); i++) {
            PacsOrderBean bean = new PacsOrderBean();
            bean.setName(names.get(i));
            // Serial numbers are 1-based and follow the loaded order.
            bean.setSerial(i + 1);
            orders.add(bean);
        }

        RecyclerView recyclerView = findViewById(R.id.rv_pacs_order);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PacsOrderAdapter(orders);
        recyclerView.setAdapter(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean isLongPressDragEnabled() {
                // Long-press drag is off. Drags start only from the adapter's down listener, and
                // only in sorting mode.
                return false;
            }

            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                // Each call swaps neighbours as the dragged row crosses one. Dragging DR from last
                // to first in CT, MR, US, DR swaps 3-2, then 2-1, then 1-0, and ends as DR, CT,
                // MR, US.
                Collections.swap(orders, from.getAdapterPosition(), to.getAdapterPosition());
                adapter.notifyItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            // Swipe directions are 0, so rows cannot be swiped away.
            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);
        adapter.setOnDownListener(holder -> {
            if (sorting) {
                touchHelper.startDrag(holder);
            }
        });
    }

    private void toggleSorting(TextView sortButton) {
        sorting = !sorting;
        adapter.setSorting(sorting);
        adapter.notifyDataSetChanged();
        sortButton.setText(sorting ? R.string.pacs_order_done : R.string.pacs_order_sort);
        // Only leaving sorting mode saves; finishing while still sorting keeps the previously
        // cached order.
        if (!sorting) {
            ArrayList<String> names = new ArrayList<>();
            for (PacsOrderBean bean : orders) {
                names.add(bean.getName());
            }
            CacheUtil.put(names, SORT_FILE);
        }
    }
}
