/*
 * A right-swipe menu on each row holds one delete item; tapping it asks the presenter to delete by
 * position, and deleteRecordSuccess then removes that row locally. Tapping a row either returns
 * the record to the caller, when started with isSelectRecord, or opens CustomRecordPhotoActivity.
 * refresh keeps the empty view in step with the list after every change.
 */
package com.elviro.annetconsultation.activity.customrecordlist;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.activity.customrecordphoto.CustomRecordPhotoActivity;
import com.elviro.annetconsultation.adapter.CustomRecordAdapter;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的自定义病历：列出当前用户建的病历，左滑删除一条，点一条查看病历详情
 */
public class CustomRecordListActivity extends MVPBaseActivity<CustomRecordListContract.View, CustomRecordListPresenter>
        implements CustomRecordListContract.View {

    /**
     * Final and changed only in place, since this object is the one given to the adapter and to
     * deleteRecord.
     */
    private final List<MedicalRecordBean> records = new ArrayList<>();
    private CustomRecordAdapter adapter;
    private View emptyView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_record_list);
        initHead();
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        backButton.setOnClickListener(v -> finish());
        rightButton.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        UiUtils.setTextSafe(titleView, getString(R.string.custom_record_list_title));
        emptyView = findViewById(R.id.ll_no_data);

        SwipeMenuRecyclerView recyclerView = findViewById(R.id.rv_custom_record);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Every view type gets the same right menu with one delete item, as wide as the
        // item_height dimension and as tall as the row.
        recyclerView.setSwipeMenuCreator((leftMenu, rightMenu, viewType) -> {
            SwipeMenuItem deleteItem = new SwipeMenuItem(this);
            deleteItem.setBackground(R.drawable.selector_red);
            deleteItem.setImage(R.drawable.ic_action_delete);
            deleteItem.setText(CommonUtil.getStringRes(R.string.delete_news_str));
            deleteItem.setTextColor(Color.WHITE);
            deleteItem.setWidth(getResources().getDimensionPixelSize(R.dimen.item_height));
            deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rightMenu.addMenuItem(deleteItem);
        });
        recyclerView.setSwipeMenuItemClickListener((closeable, adapterPosition, menuPosition, direction) -> {
            // The menu closes before the delete request; the row itself is removed only in
            // deleteRecordSuccess.
            closeable.smoothCloseMenu();
            presenter.deleteRecord(records, adapterPosition);
        });
        adapter = new CustomRecordAdapter(this, records);
        adapter.setListener(this::openRecord);
        recyclerView.setAdapter(adapter);

        // A progress dialog is shown before the list request is made.
        CommandTools.showProgressDialog(this);
        presenter.getCustomRecordList();
    }

    private void openRecord(int position) {
        // Positions outside the list are ignored instead of throwing.
        if (position < 0 || position >= records.size()) {
            return;
        }
        // In select mode the tapped record is returned with RESULT_OK under "medicalRecordBean"
        // and the page closes instead of opening the details page.
        if (getIntent().getBooleanExtra("isSelectRecord", false)) {
            setResult(RESULT_OK, new Intent().putExtra("medicalRecordBean", records.get(position)));
            finish();
            return;
        }
        Intent intent = new Intent(this, CustomRecordPhotoActivity.class);
        intent.putExtra("medicalRecordBean", records.get(position));
        startActivity(intent);
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        // The empty view is shown exactly when the list has no records.
        emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void getRecordListSuccess(List<MedicalRecordBean> recordList) {
        records.clear();
        // A null result is treated as an empty list.
        if (recordList != null) {
            records.addAll(recordList);
        }
        refresh();
    }

    @Override
    public void getRecordListFail(String error) {
        // A blank error falls back to the default failure text; refresh still runs so the empty
        // view matches whatever rows were already there.
        ToastUtils.show(CommonUtil.isBlank(error) ? getString(R.string.custom_record_list_fail) : error);
        refresh();
    }

    @Override
    public void deleteRecordSuccess(int position) {
        // The position is checked against the current list; one that no longer fits only triggers
        // a refresh.
        if (position >= 0 && position < records.size()) {
            records.remove(position);
        }
        refresh();
    }
}
