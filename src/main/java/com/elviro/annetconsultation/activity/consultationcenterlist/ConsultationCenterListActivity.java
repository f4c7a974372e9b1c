/*
 * Shows one organization's consultation centers as an expandable list grouped by org code, and
 * passes the member selection made in the expert list back to the caller. onCreate builds the
 * views first, then initData reads the consultation and selection flags from the launching intent
 * and asks the presenter to load centers for an org code. The presenter answers through
 * showConsultationCenters or showError. Tapping a center opens the expert list for a result,
 * carrying the current selection. When that screen returns, the selection is stored and the count
 * label is refreshed. If confirmation is requested, the whole result is passed up to this screen's
 * caller and the activity finishes.
 */
package com.elviro.annetconsultation.activity.consultationcenterlist;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ExpandableListView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.consultationcenterexpertlist.ConsultationCenterExpertListActivity;
import com.elviro.annetconsultation.adapter.OrgCenterAdapter;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationCenterBean;
import com.elviro.annetconsultation.bean.OrgCenterBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 会诊中心列表
 */

public class ConsultationCenterListActivity extends MVPBaseActivity<ConsultationCenterView, ConsultationCenterPresenter> implements ConsultationCenterView, View.OnClickListener, ExpandableListView.OnChildClickListener {
    private ExpandableListView centerListView;
    /**
     * Created once over orgCenters. showConsultationCenters refills that same list in place and
     * then notifies this adapter, so orgCenters must be changed through clear and addAll, never
     * reassigned.
     */
    private OrgCenterAdapter adapter;
    //会诊中心列表
    private final List<OrgCenterBean> orgCenters = new ArrayList<>();
    private Consultation consultation;
    //是否选择一个会诊专家
    private static boolean singleSelect;
    /**
     * Both flags are static fields. initData sets them from the launching intent, and onChildClick
     * forwards them unchanged to every expert list it opens.
     */
    private static boolean needSelect;
    //已选会诊成员
    private final LinkedHashMap<String, Object> selectedMembers = new LinkedHashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation_center_list);
        // initView must run before initData, because the presenter's answer calls
        // notifyDataSetChanged on the adapter that initView creates.
        initView();
        initData();
    }

    private void initView() {
        initHead();
        // headLayout, backButton, rightButton and titleView are inherited from the base activity
        // and are usable only after initHead has run.
        headLayout.setBackgroundResource(R.color.common_base_head);
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        rightButton.setVisibility(View.INVISIBLE);
        UiUtils.setTextSafe(titleView, CommonUtil.getStringRes(R.string.select_org));
        titleView.setTextColor(getResources().getColor(R.color.common_font_black));
        backButton.setOnClickListener(this);
        centerListView = (ExpandableListView) findViewById(R.id.elv_consultation_center);
        // adapter is assigned only here, so it is null on the first call and the adapter is
        // attached to the list exactly once.
        if (adapter == null) {
            adapter = new OrgCenterAdapter(this, orgCenters);
            centerListView.setAdapter(adapter);
        }
        centerListView.setOnChildClickListener(this);
        // A transparent selector means a tapped row shows no highlight.
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        centerListView.setSelector(colorDrawable);
    }

    private void initData() {
        Intent intent = getIntent();
        // Each early return in initData leaves the list empty and sends no request, so no waiting
        // dialog is shown either.
        if (intent == null) {
            LogUtils.logWithTag(ConsultationCenterListActivity.class, "initData ---- intent == null");
            return;
        }
        consultation = (Consultation) intent.getSerializableExtra("consultation");
        // When the extras are missing, both flags default to false.
        singleSelect = intent.getBooleanExtra("isSingleSelect", false);
        needSelect = intent.getBooleanExtra("needSelect", false);
        if (consultation == null) {
            LogUtils.logWithTag(ConsultationCenterListActivity.class, "initData ---- consultation == null");
            return;
        }
        String orgCode = consultation.getOrgCode();
        // For one particular app name, a fixed org code replaces the consultation's own code; the
        // blank check below still applies afterwards.
        if (CCPApplication.getAppName().equals("示例医院")) {
            orgCode = "12440000455350680K";
        }
        if (CommonUtil.isBlank(orgCode)) {
            LogUtils.logWithTag(ConsultationCenterListActivity.class, "initData ---- StringUtil.StringisEmpty(orgCode)");
            return;
        }
        // The waiting dialog stays up until the presenter's response or error handler calls
        // DialogUtil.dismissAll.
        DialogUtil.showWaitingDialog(ConsultationCenterListActivity.this);
        presenter.loadExpertPackage(orgCode);
    }

    /**
     * 返回选择结果
     */
    private void returnResult(LinkedHashMap<String, Object> selectMap, boolean isAfterControl, boolean isPreControl, boolean referralPreControl, String consultationEntrance) {
        // Sends the selection back with result code 1001, the same code onActivityResult expects
        // from the expert list, so a confirmed result can travel up the chain. The control flags
        // and entrance string are the ones echoed back by the expert list.
        Intent data = new Intent();
        data.putExtra("isAfterControl", isAfterControl);
        data.putExtra("isPreControl", isPreControl);
        data.putExtra("referralPreControl", referralPreControl);
        data.putExtra("selectMap", selectMap);
        data.putExtra("consultationEntrance", consultationEntrance);
        //设置返回码和返回携带的数据
        ConsultationCenterListActivity.this.setResult(1001, data);
        //关闭Activity
        ConsultationCenterListActivity.this.finish();
    }

    //刷新已选的成员人数
    private void refreshSelectedCount() {
        // With nothing selected, the count label is hidden. Otherwise it shows the formatted count
        // and registers this activity as its click listener.
        if (selectedMembers == null || selectedMembers.size() < 1) {
            memberCountView.setVisibility(View.GONE);
            return;
        }
        String numText = String.format(CommonUtil.getStringRes(R.string.select_member_num), selectedMembers.size());
        UiUtils.setTextSafe(memberCountView, numText);
        UiUtils.setTextColorRes(memberCountView, R.color.common_font_black);
        memberCountView.setVisibility(View.VISIBLE);
        memberCountView.setOnClickListener(this);
    }

    @Override
    public void showConsultationCenters(List<ConsultationCenterBean> centers) {
        // The list is cleared first, so a null or empty response empties it instead of leaving
        // stale rows on screen.
        orgCenters.clear();
        if (centers != null && centers.size() > 0) {
            // groupByOrg returns one group per distinct org code, in the order each code first
            // appears.
            List<OrgCenterBean> list = presenter.groupByOrg(centers);
            if (list != null && list.size() > 0) {
                orgCenters.addAll(list);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(String errorMsg) {
        LogUtils.logWithTag(ConsultationCenterListActivity.class, "getExpertPackageFail ---- message：" + errorMsg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            LogUtils.logWithTag(ConsultationCenterListActivity.class, "onActivityResult ---- data == null");
            return;
        }
        // 1002 is the request code passed by onChildClick. 1001 is the result code that
        // returnResult also uses.
        if (requestCode == 1002 && resultCode == 1001) {
            //选择的会诊成员
            HashMap<String, Object> selectMap = (HashMap<String, Object>) data.getSerializableExtra("selectMap");
            boolean isAfterControl = data.getBooleanExtra("isAfterControl", false);
            boolean isPreControl = data.getBooleanExtra("isPreControl", false);
            boolean referralPreControl = data.getBooleanExtra("referralPreControl", false);
            //是否需要确认选择的成员
            boolean confirmSelectMember = data.getBooleanExtra("confirmSelectMember", false);
            String consultationEntrance = data.getStringExtra("consultationEntrance");
            if (selectMap != null) {
                //存储已选的成员
                selectedMembers.clear();
                selectedMembers.putAll(selectMap);
                refreshSelectedCount();
                // When confirmSelectMember is false, the screen stays open so members can be
                // picked from other centers, and the updated map is carried into the next expert
                // list.
                if (confirmSelectMember) {
                    //确认选择的成员
                    returnResult(selectedMembers, isAfterControl, isPreControl, referralPreControl, consultationEntrance);
                }
            }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The group index selects the organization and the child index selects a center inside it,
        // matching the nesting that groupByOrg builds.
        ConsultationCenterBean bean = orgCenters.get(groupPosition).getCenterList().get(childPosition);
        if (bean == null) {
            LogUtils.logWithTag(ConsultationCenterListActivity.class, "onChildClick ---- bean == null");
            return false;
        }
        Intent intent = new Intent(ConsultationCenterListActivity.this, ConsultationCenterExpertListActivity.class);
        intent.putExtra("consultationCenter", bean);
        intent.putExtra("isSingleSelect", singleSelect);
        intent.putExtra("needSelect", needSelect);
        intent.putExtra("selectMap", selectedMembers);
        // The request code 1002 is what onActivityResult checks for.
        startActivityForResult(intent, 1002);
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
        }
    }
}
