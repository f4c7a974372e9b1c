/*
 * Screen for reviewing a patient's orders before saving them, split into two tabs by order flag:
 * flag "1" goes to longAdvices, flag "2" goes to tempAdvices, and beans with any other flag appear
 * in neither. Orders come from the "adviceModelBeanList" intent extra. When "showAddAdvice" is
 * set, they are also fetched through the presenter's loadOrders, which calls back showAdvices, and
 * the confirm bar is hidden. displayedAdvices is the one list the adapter holds, refilled in place
 * from whichever tab showTemp selects. Swipe-deleting a row asks the presenter to stop that order
 * and removes it locally. Save sends both tab lists through the presenter, whichever tab is shown.
 */
package com.elviro.annetconsultation.activity.confirmadvice;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.ConfirmAdviceMenuAdapter;
import com.elviro.annetconsultation.adapter.OnItemClickListener;
import com.elviro.annetconsultation.bean.AdviceModelBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.DividerItemDecoration;
import com.elviro.annetconsultation.view.SwipeRecycleView;
import com.elviro.hospital.szykyy.R;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts both as the presenter's view and as the click handler for the header, tab and save
 * controls.
 */
public class ConfirmAdviceActivity extends MVPBaseActivity<ConfirmAdviceView, ConfirmAdvicePresenter> implements ConfirmAdviceView, View.OnClickListener {
    private SwipeRecycleView recyclerView;
    private ConfirmAdviceMenuAdapter adapter;
    /**
     * final and shared with the adapter, so it is changed only through clear and addAll;
     * reassigning it would detach the adapter.
     */
    private final List<AdviceModelBean> displayedAdvices = new ArrayList<>();
    private final List<AdviceModelBean> tempAdvices = new ArrayList<>();
    private final List<AdviceModelBean> longAdvices = new ArrayList<>();
    private NewHospitalBean hospitalBean;
    private ImageView quitView;
    private TextView tempNumView, longNumView, saveView;
    private View tempIndexView, longIndexView;
    private RelativeLayout tempSelectLayout, longSelectLayout;
    private LinearLayout emptyView;
    private LinearLayout confirmLayout;
    private ImageView addImage;
    /**
     * true shows the temp tab; it starts true, so the temp tab is shown first.
     */
    private boolean showTemp = true;
    /**
     * Read from the intent. When true, orders are fetched from the server and the confirm bar is
     * hidden.
     */
    private boolean showAddAdvice = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_advice);
        initViews();
        // Must follow initViews, because loading the data uses the adapter, the count text views
        // and confirmLayout.
        loadIntentData();
    }

    private void loadIntentData() { // get data from intent extra
        Intent intent = getIntent();
        if (intent != null) {
            // Unchecked cast of the serialized extra; a missing extra gives null and skips the
            // split.
            List<AdviceModelBean> adviceModelBeanList = (List<AdviceModelBean>) intent.getSerializableExtra("adviceModelBeanList");
            hospitalBean = (NewHospitalBean) intent.getSerializableExtra("hospitalBean");
            if (adviceModelBeanList != null && adviceModelBeanList.size() > 0) {
                splitAdvices(adviceModelBeanList);
                // Fills the display from the temp list, matching the initial showTemp value of
                // true.
                displayedAdvices.addAll(tempAdvices);
                adapter.notifyDataSetChanged();
            }
            this.showAddAdvice = intent.getBooleanExtra("showAddAdvice", false);
            if (this.showAddAdvice) {
                // The fetched orders later replace whatever the extra supplied, through
                // showAdvices and splitAdvices.
                this.mPresenter.loadOrders(hospitalBean);
                hideConfirmLayout();
            }
        }
    }

    private void hideConfirmLayout (){
        this.confirmLayout.setVisibility(View.GONE);
    }

    private void initViews() {
        this.confirmLayout = findViewById(R.id.ll_confirm_advice_view);
        quitView = findViewById(R.id.iv_advice_quit);
        tempNumView = findViewById(R.id.tv_temp_advice_num);
        longNumView = findViewById(R.id.tv_long_advice_num);
        saveView = findViewById(R.id.tv_confirm_save_advice);
        tempIndexView = findViewById(R.id.v_temp_index);
        tempSelectLayout = findViewById(R.id.rl_select_temp_advice);
        longIndexView = findViewById(R.id.v_long_index);
        longSelectLayout = findViewById(R.id.rl_select_long_advice);
        addImage = findViewById(R.id.iv_advice_add);
        emptyView = findViewById(R.id.ll_no_context);
        tempSelectLayout.setOnClickListener(this);
        longSelectLayout.setOnClickListener(this);
        quitView.setOnClickListener(this);
        addImage.setOnClickListener(this);
        saveView.setOnClickListener(this);
        // recyclerView
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration());
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setSwipeMenuItemClickListener(swipeItemClickListener);
        recyclerView.setEmptyView(emptyView);
        // adapter is null only on the first call, so a repeated call doesn't replace it.
        if (adapter == null) {
            adapter = new ConfirmAdviceMenuAdapter(this, displayedAdvices);
            adapter.setOnItemClickListener(itemClickListener);
            recyclerView.setAdapter(adapter);
        }
    }
    // create menu
    private final SwipeMenuCreator swipeMenuCreator = (swipeLeftMenu, swipeRightMenu, viewType) -> {
        // The delete button's width is taken from the item_height dimension.
        int width = getResources().getDimensionPixelSize(R.dimen.item_height);
        SwipeMenuItem deleteItem = new SwipeMenuItem(this);
        deleteItem.setBackground(R.drawable.selector_red);
        deleteItem.setImage(R.drawable.ic_action_delete);
        deleteItem.setText(CommonUtil.getStringRes(R.string.delete_news_str));
        deleteItem.setTextColor(Color.WHITE);
        deleteItem.setWidth(width);
        deleteItem.setHeight(-1);
        // Only the right-side menu gets the delete item, and the left menu stays empty.
        swipeRightMenu.addMenuItem(deleteItem);
    };
    // click item
    private final OnItemClickListener itemClickListener = position -> {
        // Guards against a stale position: with 3 displayed items, position 3 gives 3 < 4, so it
        // is logged and ignored.
        if (displayedAdvices == null || displayedAdvices.size() < (position + 1)) {
            LogUtils.logMessage("onItemClick ---- mData == null || mData.size() < (position + 1)");
            return;
        }
        try {
            AdviceModelBean bean = displayedAdvices.get(position);
            // A tap only logs the bean; it does not open or change anything.
            LogUtils.logWithTag(ConfirmAdviceActivity.class, bean.toString());
        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
        }
    };

    // delete adviceItem
    private final OnSwipeMenuItemClickListener swipeItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Closeable menuBridge, int adapterPosition, int direction, int position) {
            menuBridge.smoothCloseMenu(); // close the swipe menu
            // Only a direction value of 0 triggers the stop.
            if (direction == 0) {
                // The stop request is sent before the local removal. The row is removed locally
                // whatever the server later answers.
                mPresenter.stopAdvice(hospitalBean, displayedAdvices.get(adapterPosition));
                // The stopped order leaves its list too, so a tab switch or a save does not bring it back.
                (showTemp ? tempAdvices : longAdvices).remove(displayedAdvices.remove(adapterPosition));
                // Counts are recomputed from the source lists, which have just lost the removed
                // bean.
                updateCountText();
                adapter.notifyItemRemoved(adapterPosition);
                // A full refresh follows the single-item removal so that the positions of later
                // rows are rebound.
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Split advice into temp / long lists
     */
    private void splitAdvices(List<AdviceModelBean> list) {
        // Both lists are cleared first, so each load replaces the earlier split rather than adding
        // to it.
        longAdvices.clear();
        tempAdvices.clear();
        for (AdviceModelBean bean : list) {
            // Flags are compared as strings: "1" is long, "2" is temp, and any other value is
            // skipped.
            if (bean.getOrderFlag().equals("1")) {
                longAdvices.add(bean);
            } else if (bean.getOrderFlag().equals("2")) {
                tempAdvices.add(bean);
            }
        }
        // Refreshes both tab counts after every split.
        updateCountText();
    }

    /**
     * Show long advices
     */
    private void showLongAdvices() {
        displayedAdvices.clear();
        if (longAdvices != null && longAdvices.size() > 0) {
            displayedAdvices.addAll(longAdvices);
        }
        adapter.notifyDataSetChanged();
        // showTemp is set after the refill because updateIndicator reads it.
        showTemp = false;
        updateIndicator();
    }

    /**
     * show temp advices
     */
    private void showTempAdvices() {
        // The temp tab is refilled from the source list, so rows removed earlier stay gone.
        displayedAdvices.clear();
        if (tempAdvices != null && tempAdvices.size() > 0) {
            displayedAdvices.addAll(tempAdvices);
        }
        adapter.notifyDataSetChanged();
        showTemp = true;
        updateIndicator();
    }

    /**
     * update the temp/long advice count text
     */
    private void updateCountText() {
        // The count text shows list sizes, for example 2 temp beans give a temp count of 2.
        UiUtils.setTextSafe(tempNumView, "临嘱：" + tempAdvices.size());
        UiUtils.setTextSafe(longNumView, "长嘱：" + longAdvices.size());
    }

    /**
     * change temp/long advice indicator's visibility
     */
    private void updateIndicator() {
        // Exactly one of the two indicators is visible at a time, chosen by showTemp.
        tempIndexView.setVisibility(showTemp ? View.VISIBLE : View.GONE);
        longIndexView.setVisibility(showTemp ? View.GONE : View.VISIBLE);
    }

    /**
     * presenter callback
     */
    @Override
    public void showAdvices(List<AdviceModelBean> adviceModelBeanList) {
        // If the new list is null or empty, only the display is cleared; tempAdvices, longAdvices
        // and the counts keep their previous contents.
        displayedAdvices.clear();
        if (adviceModelBeanList != null && adviceModelBeanList.size() > 0) {
            splitAdvices(adviceModelBeanList);
            // Keeps the tab the user is on rather than switching back to temp.
            displayedAdvices.addAll(showTemp ? tempAdvices : longAdvices);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveSuccess() {
        LogUtils.logWithTag(ConfirmAdviceActivity.class, "保存成功");
        // Reports success only; the lists on screen stay as they were.
        ToastUtils.show("保存成功，请勿反复提交");
    }

    @Override
    public void onSaveError(String errorMsg) {
        LogUtils.logWithTag(ConfirmAdviceActivity.class, errorMsg);
        ToastUtils.show("保存失败");
    }

    @Override
    public void onClick(View v) {
        // Every case returns, and ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.iv_advice_add:
                this.mPresenter.openAdvice(hospitalBean);
                return;
            case R.id.rl_select_temp_advice: // 显示临嘱
                showTempAdvices();
                return;
            case R.id.rl_select_long_advice: // 显示长嘱
                showLongAdvices();
                return;
            case R.id.iv_advice_quit: // 取消确认医嘱，退出页面
                this.finish();
                return;
            case R.id.tv_confirm_save_advice:
                ConfirmAdvicePresenter presenter = mPresenter;
                // Sends both full lists, including the tab that isn't displayed.
                presenter.saveAdvices(tempAdvices, longAdvices, hospitalBean);
                return;
        }
    }
}
