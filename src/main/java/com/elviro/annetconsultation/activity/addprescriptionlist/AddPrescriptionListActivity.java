/*
 * Builds a list of medical orders and submits it. The two add buttons start
 * SearchPrescriptionTypeActivity or PrescriptionGroupActivity for a result. onActivityResult takes
 * the "prescriptionKey" extra, either one MedicalOrder or a list of them, and appends it to orders
 * before refreshing the list and the counter. Commit hands the whole list to the presenter behind
 * a progress dialog. The presenter answers through commitSuccess, which clears the list and
 * returns RESULT_OK, or through commitFail, which only shows a toast.
 */
package com.elviro.annetconsultation.activity.addprescriptionlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.prescriptiongroup.PrescriptionGroupActivity;
import com.elviro.annetconsultation.activity.searchprescriptiontype.SearchPrescriptionTypeActivity;
import com.elviro.annetconsultation.adapter.PrescriptionEditAdapter;
import com.elviro.annetconsultation.bean.commit.MedicalOrder;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 新增医嘱：逐条添加（SearchPrescriptionTypeActivity → DrugDetailActivity）或从组套添加
 * （PrescriptionGroupActivity），两者都以 "prescriptionKey" 交回医嘱；提交时整单发给医嘱服务。
 */
public class AddPrescriptionListActivity extends MVPBaseActivity<AddPrescriptionListContract.View, AddPrescriptionListPresenter>
        implements AddPrescriptionListContract.View, View.OnClickListener {

    /**
     * Both request codes get the same handling in onActivityResult, which does not check which one
     * came back.
     */
    private static final int REQUEST_ADD_ITEM = 101;
    private static final int REQUEST_ADD_GROUP = 102;

    /**
     * The one list the adapter shows. It is changed in place and never replaced, so
     * notifyDataSetChanged is enough after each edit.
     */
    private final ArrayList<MedicalOrder> orders = new ArrayList<>();
    private PrescriptionEditAdapter adapter;
    private TextView countView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_prescription_list);
        initBaseHead();
        UiUtils.setTextSafe(tvTitle, getString(R.string.add_prescription_title));
        ivBack.setOnClickListener(this);
        countView = findViewById(R.id.tv_count);
        findViewById(R.id.tv_add_item).setOnClickListener(this);
        findViewById(R.id.tv_add_group).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.rv_prescription);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PrescriptionEditAdapter();
        adapter.setOrders(orders);
        recyclerView.setAdapter(adapter);
        showCount();
    }

    private void showCount() {
        UiUtils.setTextSafe(countView, String.valueOf(orders.size()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_basehead_back) {
            finish();
        } else if (id == R.id.tv_add_item) {
            Intent intent = new Intent(this, SearchPrescriptionTypeActivity.class);
            // The current orders go along to the search page; an ArrayList is Serializable, so it
            // fits the extra.
            intent.putExtra("PRESCRIPTION_LIST_KEY", orders);
            startActivityForResult(intent, REQUEST_ADD_ITEM);
        } else if (id == R.id.tv_add_group) {
            startActivityForResult(new Intent(this, PrescriptionGroupActivity.class), REQUEST_ADD_GROUP);
        } else if (id == R.id.tv_commit) {
            // An empty list is refused here, before any request is made.
            if (orders.isEmpty()) {
                ToastUtils.show("请添加医嘱");
                return;
            }
            CommandTools.showProgressDialog(this);
            presenter.commitRequest(orders);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or one without data changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Serializable result = data.getSerializableExtra("prescriptionKey");
        // One MedicalOrder adds one row, and a list of three adds three. Any other type adds
        // nothing, but the list and counter are still refreshed.
        if (result instanceof MedicalOrder) {
            orders.add((MedicalOrder) result);
        } else if (result instanceof List) {
            orders.addAll((List<MedicalOrder>) result);
        }
        adapter.notifyDataSetChanged();
        showCount();
    }

    @Override
    public void commitSuccess() {
        ToastUtils.show("提交成功");
        // The list is cleared before finish so the adapter and the counter stay in step with it.
        orders.clear();
        adapter.notifyDataSetChanged();
        showCount();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void commitFail() {
        // The orders are kept on failure, so the user can commit again.
        ToastUtils.show("提交失败");
    }
}
