/*
 * Lists the operation schedule for the current hospital. The list starts with an empty adapter,
 * and a background thread fetches the orders through CdsOperationEngine. The result goes back on
 * the UI thread to showOrders, which fills the adapter and toggles the empty view.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.elviro.annetconsultation.adapter.PatientOperationOrderAdapter;
import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.PatientOperationOrderBean;
import com.elviro.annetconsultation.engine.CdsOperationEngine;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手术单：当前医院、当前科室的手术安排，按手术时间排列
 */
public class OperationOrderActivity extends BaseActivity {

    private PatientOperationOrderAdapter adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_order);
        initHeadView();
        titleText.setText(CommonUtil.getStringRes(R.string.operation_order_title));
        backImage.setOnClickListener(v -> finish());
        emptyView = findViewById(R.id.tv_operation_order_empty);
        adapter = new PatientOperationOrderAdapter(this, new ArrayList<>(), R.layout.item_patient_operation_order);
        ((ListView) findViewById(R.id.lv_operation_order)).setAdapter(adapter);
        // getOperationOrders returns its result directly, so it runs off the main thread; only the
        // adapter update goes back to the UI thread.
        new Thread(() -> {
            CDSRequestResult result = CdsOperationEngine.getInstance().getOperationOrders(HospitalCache.getCurrentHospital());
            runOnUiThread(() -> showOrders(result.getOperationOrderList()));
        }).start();
    }

    private void showOrders(List<PatientOperationOrderBean> orders) {
        adapter.setData(orders);
        // A null or empty list shows the empty view; any other list hides it.
        emptyView.setVisibility(orders == null || orders.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
