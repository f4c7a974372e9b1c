/*
 * Shows the hospitals bound to the current user and lets the user pick one. onCreate builds the
 * list around an adapter that holds the same hospitals list, then requests the organisation data
 * for the user id. The callback parses the data, marks the hospital stored earlier under the
 * "selectedHospital" key and refreshes the adapter. Tapping a row makes it the only selected
 * entry, stores it under that same key and returns it to the caller with result code 200 before
 * closing. initViews must run before the request, because the callback uses the adapter.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elviro.annetconsultation.adapter.SelectedHospitalAdapter;
import com.elviro.annetconsultation.bean.OrgDataInfo;
import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.elviro.annetconsultation.bean.SelectedHospital;
import com.elviro.annetconsultation.network.WebServiceTask;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SelectHospitalActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView lv;
    private ImageView iv_cannnel;
    private SelectedHospitalAdapter adapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled rather than replaced, and
     * notifyDataSetChanged then redraws from it.
     */
    private final List<SelectedHospital> hospitals = new ArrayList<>();

    /**
     * Selection is exclusive: every row is reset to "0" before the tapped one gets "1". The stored
     * copy lets markSelected restore the choice the next time the list loads, and the Intent extra
     * hands it straight to the caller.
     */
    private void toggleHospitalSelection(int position) {
        SelectedHospital hospital = hospitals.get(position);
        clearAllSelections();
        hospital.setIsSelected("1");
        adapter.notifyDataSetChanged();
        JsonUtils.putObject("selectedHospital", hospital);
        Intent data = new Intent();
        data.putExtra("selectedHospital", hospital);
        setResult(200, data);
        finish();
    }

    private void clearAllSelections() {
        for (SelectedHospital listBean : hospitals) {
            listBean.setIsSelected("0");
        }
    }

    private void loadHospitalList() {
        requestHospitalData();
    }

    /**
     * 获取用户绑定的医院机构信息
     */
    private void requestHospitalData() {
        String[] keys = {"userId"};
        // The only parameter is the current user id, paired by index with its key.
        String[] values = {UserSession.getUserId()};
        DialogUtil.showProgressWithText(this, CommonUtil.getStringRes(R.string.on_loading_hospital_data));
        new WebServiceTask<Object>() {
            @Override
            protected void onPostExecute(String s) {
                RequestNetDataBean requestNetDataBean = JsonUtils.parseRequestNetData(s);
                // The progress dialog shown before the request is closed here, whichever branch
                // follows.
                DialogUtil.dismissAll();
                if (requestNetDataBean != null && requestNetDataBean.checkRequestSucces()) {
                    String dataInfo = requestNetDataBean.getData();
                    hospitals.clear();
                    if (!CommonUtil.isBlank(dataInfo)) {
                        List<SelectedHospital> hospitalList = parseHospitals(requestNetDataBean);
                        // parseHospitals returns null when no hospital could be built, which
                        // leaves the list empty.
                        if (hospitalList != null) {
                            hospitals.addAll(hospitalList);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A failed or unparsable response is treated as having no bound hospital, and
                    // any rows shown before are removed.
                    ToastUtils.showToast(CommonUtil.getStringRes(R.string.no_bind_hospital_info));
                    hospitals.clear();
                    adapter.notifyDataSetChanged();
                }
            }

        }.executeProxy(10110, keys, values);

    }

    private void initViews() {
        lv = (ListView) findViewById(R.id.lv_select_hospital_list);
        iv_cannnel = (ImageView) findViewById(R.id.iv_select_hospital_cancel);

        lv.setOnItemClickListener(this);
        iv_cannnel.setOnClickListener(this);

        // The adapter is created only once, so repeated calls keep a single adapter bound to the
        // same list.
        if (adapter == null) {
            adapter = new SelectedHospitalAdapter(this, hospitals, R.layout.item_select_hospital);
        }
        lv.setAdapter(adapter);
    }

    /**
     * 标记用户选中的项目
     *
     * @param loadList 医院列表
     */
    private List<SelectedHospital> markSelected(List<SelectedHospital> loadList) {
        if (loadList == null || loadList.size() < 1) {
            return null;
        }
        //1.用户选中的医院
        SelectedHospital bean = (SelectedHospital) JsonUtils.getObject("selectedHospital", SelectedHospital.class);
        // With no stored choice, or a stored choice with a blank org code, the list is returned
        // with its flags as parsed.
        if (bean == null || CommonUtil.isBlank(bean.getOrgCode())) {
            return loadList;
        }
        // Entries are matched by org code, and every entry sharing the stored code is marked; for
        // example, a stored code equal to the code of two entries marks both.
        for (SelectedHospital listBean : loadList) {
            if (listBean.getOrgCode().equals(bean.getOrgCode())) {
                listBean.setIsSelected("1");
            }

        }
        return loadList;
    }

    /**
     * 机构信息
     */
    public List<SelectedHospital> parseHospitals(RequestNetDataBean object) {
        // This local list shadows the field; the caller copies the result into the field.
        List<SelectedHospital> hospitals = new ArrayList<>();
        String dataInfo = object.getData();
        if (!CommonUtil.isBlank(dataInfo)) {
            // The data string is a JSON array of org records, and each record's orgInfo is itself
            // a JSON string decoded into a SelectedHospital. The record's account and token are
            // then copied onto it. Records whose orgInfo decodes to null are skipped.
            List<OrgDataInfo> dataList = new Gson().fromJson(dataInfo, new TypeToken<List<OrgDataInfo>>() {
            }.getType());
            for (int i = 0; i < dataList.size(); i++) {
                OrgDataInfo dataInfoBean = dataList.get(i);
                String orgInfo = dataInfoBean.getOrgInfo();
                SelectedHospital bean = new Gson().fromJson(orgInfo, new TypeToken<SelectedHospital>() {
                }.getType());
                if (bean != null) {
                    bean.setDataAccount(dataInfoBean.getDataAccount());
                    bean.setDataToken(dataInfoBean.getDataToken());
                    hospitals.add(bean);
                }
            }
        }
        return markSelected(hospitals);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_select_hospital_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_hospital);
        initViews();
        loadHospitalList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        toggleHospitalSelection(position);
    }
}
