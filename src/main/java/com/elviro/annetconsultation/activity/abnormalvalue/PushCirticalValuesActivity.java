/*
 * Lists push messages of one kind, either critical lab values (pushType 0) or medical-insurance
 * updates (pushType 1), with one row per patient. The kind comes from the "pushType" intent extra.
 * loadPushData asks the push manager for that kind, and groupByPatient buckets the messages by
 * patient number. The result replaces the contents of the patients list, which the adapter was
 * built with, so notifyDataSetChanged redraws from it. Loading runs in onCreate and again in every
 * onResume, so coming back from PushDetailActivity shows updated read states. Tapping a row marks
 * that patient's messages read and opens the detail screen.
 */
package com.elviro.annetconsultation.activity.abnormalvalue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.activity.PushDetailActivity;
import com.elviro.annetconsultation.adapter.CriticalValueAdapter;
import com.elviro.annetconsultation.bean.CriticalValueBean;
import com.elviro.annetconsultation.bean.MedicalInsuranceBean;
import com.elviro.annetconsultation.bean.PushBaseBean;
import com.elviro.annetconsultation.bean.PushSamePatientBean;
import com.elviro.annetconsultation.track.AppManager;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送列表，按患者分组显示
 */

public class PushCirticalValuesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;    // push list
    private CriticalValueAdapter adapter;
    /**
     * The adapter holds this same list instance, so it must be changed in place and never
     * reassigned.
     */
    List<PushSamePatientBean> patients = new ArrayList();    // 当前用户的push

    private int pushType = 0;    // 0：异常检验值，1：医保

    private int showUnread = 1;    // 显示模式（0/1），点击右上角切换

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_cirtical_values_list);

        // initViews must come first: parsePushType sets the title view and loadPushData calls the
        // adapter, both created there.
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadPushData();
    }

    private void initData() {
        parsePushType();
        loadPushData();
    }

    /**
     * 从Push Manager 获取Push数据，并显示在List中
     */
    private void loadPushData() {
        List<PushBaseBean> beanList = AppManager.getInstance().getPushManager().getPushList(pushType);
        // group by patient id
        List<PushSamePatientBean> samePatientBeans = groupByPatient(beanList);
        // If nothing groups, the method returns before clearing, so the rows loaded earlier stay
        // on screen.
        if (samePatientBeans == null || samePatientBeans.size() < 1) {
            return;
        }

        patients.clear();
        patients.addAll(samePatientBeans);

        adapter.setShowMode(showUnread);
        adapter.notifyDataSetChanged();
    }

    /**
     * group by patient inpatient no
     */
    private List<PushSamePatientBean> groupByPatient(List<PushBaseBean> beanList) {
        List<PushSamePatientBean> samePatientBeans = new ArrayList<>();
        // First pass: collects each distinct non-null patient number in first-seen order; messages
        // with a null number are never shown.
        List<String> patientSnoList = new ArrayList<>();
        for (PushBaseBean beanTmp : beanList) {
            String patientSnoTmp = beanTmp.getPatientSno();
            if (patientSnoTmp != null && !patientSnoList.contains(patientSnoTmp)) {
                patientSnoList.add(patientSnoTmp);
            }
        }
        // Second pass scans every message once per patient. Unread messages (isRead "0") are
        // inserted at index 0 and read ones appended. For example, A-read then A-unread then
        // A-unread2 gives [A-unread2, A-unread, A-read].
        for (String patientSnoTmp : patientSnoList) {
            PushSamePatientBean samePatientBean = new PushSamePatientBean();
            List<PushBaseBean> beans = new ArrayList<>();
            List<MedicalInsuranceBean> medicalInsurances = new ArrayList<>();
            for (PushBaseBean bean : beanList) {
                List<CriticalValueBean> criticalValues = bean.getCriticalValues();
                medicalInsurances = bean.getMedicalInsurances();
                String isRead = bean.getPushFlag();
                // Sorts each message's own critical-value and insurance lists in place, once per
                // patient pass.
                CommonUtil.sortCriticalValues(criticalValues);
                CommonUtil.sortInsuranceByTime(medicalInsurances);
                if (bean.getPatientSno() != null) {
                    if (patientSnoTmp.equals(bean.getPatientSno())) {
                        // 显示全部、先把未读信息显示出来
                        if ("0".equals(bean.getIsRead())) {
                            beans.add(0, bean);
                        } else {
                            beans.add(bean);
                        }
                    }
                }
            }
            samePatientBean.setPushBaseBeanList(beans);
            samePatientBeans.add(samePatientBean);
        }

        return samePatientBeans;
    }

    private void initViews() {
        initBaseHead();
        baseHead.setBackgroundResource(R.color.common_base_head);
        ivBaseheadBack.setImageResource(R.drawable.annet_nav_back_black);
        ivBaseheadRight.setImageResource(R.drawable.annet_nav_scan_grey);
        ivBaseheadRight.setVisibility(View.INVISIBLE);
        tvBaseheadRightText.setVisibility(View.GONE);
        // Default title; parsePushType replaces it when the extra names the insurance kind.
        tvBaseheadTitle.setText(CommonUtil.getStringRes(R.string.examine_values));
        tvBaseheadTitle.setTextColor(getResources().getColor(R.color.common_font_black));

        ivBaseheadBack.setOnClickListener(this);
        tvBaseheadRightText.setOnClickListener(this);

        listView = findViewById(R.id.lv_push_msg_list);
        listView.setOnItemClickListener(this);
        adapter = new CriticalValueAdapter(this, patients, R.layout.item_push_critical_values);
        listView.setAdapter(adapter);
    }

    /**
     * 获取当前是异常检验值push 还是 医保卡push
     */
    private void parsePushType() {
        // A missing or unrecognised extra leaves pushType at 0 and keeps the critical-value title.
        String pushTypeIntent = getIntent().getStringExtra("pushType");
        if ("AnnetPushCirticalValues".equals(pushTypeIntent)) {
            pushType = 0;
            tvBaseheadTitle.setText(CommonUtil.getStringRes(R.string.examine_values));
        } else if ("AnnetPushMedicalInsurance".equals(pushTypeIntent)) {
            pushType = 1;
            tvBaseheadTitle.setText(CommonUtil.getStringRes(R.string.medical_insurance_update));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.tv_basehead_right_text:
                // Flips between the two display modes and redraws the current rows without
                // reloading from the push manager.
                if (showUnread == 0) {
                    showUnread = 1;
                } else {
                    showUnread = 0;
                }
                adapter.setShowMode(showUnread);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PushSamePatientBean patientBean;
        // The row position indexes the patients list directly, one entry per row.
        patientBean = patients.get(position);
        List<PushBaseBean> pushBaseBeanList = patientBean.getPushBaseBeanList();
        if (pushBaseBeanList == null || pushBaseBeanList.size() < 1) {
            return;
        }
        // Name and number come from the first message; all messages in a group share the patient
        // number.
        String patientSno = pushBaseBeanList.get(0).getPatientSno();
        String patientName = pushBaseBeanList.get(0).getName();

        // The push type is passed as its string form, "0" or "1".
        AppManager.getInstance().getPushManager().markAsRead(patientSno, "" + pushType);

        // 跳转到PushDetail界面
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("samePatientBean", patientBean);
        intent.putExtras(bundle);

        Intent getIntent = getIntent();
        if (getIntent != null) {
            String pushTypeTmp = getIntent.getStringExtra("pushType");
            // The push type and the patient name are forwarded only when this screen received a
            // non-blank type.
            if (!CommonUtil.isBlank(pushTypeTmp)) {
                intent.putExtra("pushType", pushTypeTmp);
                intent.putExtra("patientName", patientName);
            }
        }
        intent.setClass(this, PushDetailActivity.class);
        startActivity(intent);
    }
}
