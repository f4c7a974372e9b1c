/*
 * Lists a consultation center's experts grouped by department initial, optionally letting the user
 * pick them. The intent gives the center, single-select and need-select flags, and earlier picks.
 * The presenter loads experts by center id, and getExpertsSuccess marks already-picked ones and
 * builds an expandable adapter. The adapter shares selectMap with this screen and reports changes
 * so the right-hand button shows the count. Confirming returns the picks plus the center's control
 * settings.
 */
package com.elviro.annetconsultation.activity.consultationcenterexpertlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ExpandableListView;

import com.elviro.annetconsultation.adapter.ExpertCenterAdapter;
import com.elviro.annetconsultation.bean.ConsultationCenterBean;
import com.elviro.annetconsultation.bean.ConsultationCenterExpertBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 会诊中心的专家：按科室拼音首字母分组列出；可选时点选专家，点右上角“确定”把所选返回（结果码1001）
 */
public class ConsultationCenterExpertListActivity extends MVPBaseActivity<ConsultationCenterExpertListContract.View,
        ConsultationCenterExpertListPresenter> implements ConsultationCenterExpertListContract.View, View.OnClickListener {

    private ExpandableListView expertListView;
    private ConsultationCenterBean center;
    /**
     * Passed to the adapter; from here its only use is that hand-off.
     */
    private boolean singleSelect;
    private boolean needSelect;
    /** 已选专家，以用户ID为键；与适配器共用 */
    private final LinkedHashMap<String, Object> selectMap = new LinkedHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation_center_expert_list);
        Intent intent = getIntent();
        center = (ConsultationCenterBean) intent.getSerializableExtra("consultationCenter");
        singleSelect = intent.getBooleanExtra("isSingleSelect", false);
        needSelect = intent.getBooleanExtra("needSelect", false);
        HashMap<String, Object> selected = (HashMap<String, Object>) intent.getSerializableExtra("selectMap");
        if (selected != null) {
            // Earlier picks are copied into the shared map, so reopening the screen keeps them
            // selected.
            selectMap.putAll(selected);
        }
        initHead();
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        backButton.setOnClickListener(this);
        rightButton.setVisibility(View.GONE);
        UiUtils.setTextSafe(titleView, center == null ? "" : center.getName());
        rightText.setOnClickListener(this);
        // Called before loading so the button reflects the preset picks at once.
        refreshSelectedCount();
        expertListView = findViewById(R.id.elv_consultation_center_expert);
        expertListView.setGroupIndicator(null);
        // Without a center there is nothing to load; the list stays empty and only the header
        // works.
        if (center == null) {
            return;
        }
        DialogUtil.showWaitingDialog(this);
        presenter.getExperts(center.getId());
    }

    private void refreshSelectedCount() {
        // When picking isn't needed the confirm button is hidden, so returnResult can't be
        // reached.
        if (!needSelect) {
            rightText.setVisibility(View.GONE);
            return;
        }
        rightText.setVisibility(View.VISIBLE);
        // With no picks the button reads OK; with three picks it shows the count format filled
        // with 3.
        UiUtils.setTextSafe(rightText, selectMap.isEmpty() ? getString(R.string.annet_ok)
                : String.format(CommonUtil.getStringRes(R.string.select_member_num), selectMap.size()));
    }

    @Override
    public void getExpertsSuccess(List<ConsultationCenterExpertBean> experts) {
        DialogUtil.dismissAll();
        // An empty or null list shows a toast and sets no adapter.
        if (experts == null || experts.isEmpty()) {
            ToastUtils.show(getString(R.string.no_center_expert));
            return;
        }
        for (ConsultationCenterExpertBean expert : experts) {
            // Each expert's check state is rebuilt from the shared map by user id, so preset picks
            // appear checked.
            expert.setSelect(selectMap.containsKey(expert.getUserId()));
        }
        List<String> keys = new ArrayList<>();
        // keys is filled by the presenter as it groups, and its order sets group order in the
        // adapter.
        HashMap<String, List<ConsultationCenterExpertBean>> map = presenter.parseExpertMap(experts, keys);
        ExpertCenterAdapter adapter = new ExpertCenterAdapter(this, map, keys, selectMap);
        adapter.setSingleSelect(singleSelect);
        adapter.setNeedSelect(needSelect);
        // Each check change in the adapter updates the button count.
        adapter.setOnCheckedListener(size -> refreshSelectedCount());
        expertListView.setAdapter(adapter);
        // Every group is expanded after setting the adapter, so all experts are visible at once.
        for (int i = 0; i < keys.size(); i++) {
            expertListView.expandGroup(i);
        }
    }

    @Override
    public void getExpertsFail(String message) {
        DialogUtil.dismissAll();
        // A blank server message falls back to the no-experts text.
        ToastUtils.show(CommonUtil.isBlank(message) ? getString(R.string.no_center_expert) : message);
    }

    /**
     * 返回所选专家和中心的控制方式；与会诊中心列表约定的结果码为1001
     */
    private void returnResult() {
        // Confirming with nothing picked only shows a toast and stays on the page.
        if (selectMap.isEmpty()) {
            ToastUtils.show(getString(R.string.select_expert_first));
            return;
        }
        Intent data = new Intent();
        data.putExtra("selectMap", selectMap);
        // Each control flag is true only for the exact string "1"; null or any other value gives
        // false.
        data.putExtra("isAfterControl", "1".equals(center.getAfterControl()));
        data.putExtra("isPreControl", "1".equals(center.getPreControl()));
        data.putExtra("referralPreControl", "1".equals(center.getReferralPreControl()));
        data.putExtra("consultationEntrance", center.getConsultationEntrance());
        data.putExtra("confirmSelectMember", true);
        setResult(1001, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == rightText) {
            returnResult();
        }
    }
}
