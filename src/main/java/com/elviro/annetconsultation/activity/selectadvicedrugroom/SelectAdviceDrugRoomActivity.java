/*
 * Picker for drug stores. onCreate asks the presenter for data with no arguments, the success
 * callback refills the list behind the adapter, and tapping a row returns that store bean with a
 * custom result code and closes the screen.
 */
package com.elviro.annetconsultation.activity.selectadvicedrugroom;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elviro.annetconsultation.bean.DrugStoreBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选药房：列出 extra "adviceDrugBean" 这味药有货的药房，点一项以 "drugStoreBean"（结果码 200）返回。
 */
public class SelectAdviceDrugRoomActivity extends MVPBaseActivity<SelectAdviceDrugRoomContract.View, SelectAdviceDrugRoomPresenter>
        implements SelectAdviceDrugRoomContract.View {

    /**
     * This is a custom code, not RESULT_OK; callers must compare against 200.
     */
    private static final int RESULT_DRUG_STORE = 200;

    private final List<DrugStoreBean> stores = new ArrayList<>();
    private DrugStoreAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_advice_drug_room);
        initBaseHead();
        UiUtils.setTextSafe(tvTitle, getString(R.string.select_drug_room_title));
        ivBack.setOnClickListener(v -> finish());
        ListView listView = findViewById(R.id.lv_drug_room);
        adapter = new DrugStoreAdapter(this, stores, R.layout.item_drug_store);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onStoreClick);
        // Loading starts only after the adapter is attached, so the success callback can notify
        // it.
        presenter.initData();
    }

    private void onStoreClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The row index maps directly into stores, which changes only in the success callback.
        intent.putExtra("drugStoreBean", stores.get(position));
        setResult(RESULT_DRUG_STORE, intent);
        finish();
    }

    @Override
    public void getDrugStoreSuccess(List<DrugStoreBean> drugStoreBeans) {
        // A null list leaves the screen empty.
        stores.clear();
        if (drugStoreBeans != null) {
            stores.addAll(drugStoreBeans);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void getDrugStoreFailed(String errInfo) {
        // Failure leaves the current list as it is and only shows a toast.
        ToastUtils.show("获取药房失败");
    }
}
