/*
 * Lets the user search for doctors to invite, with department, title and sort spinners above a
 * doctor list. Each spinner list starts with a null entry at index 0, which its label function
 * turns into a hint such as 选择科室, so real items begin at index 1. onCreate sets up the views first
 * and then requests the department list, whose response replaces the entries behind the hint slot.
 * The button beside the search box closes the screen while the box is empty and starts a doctor
 * search once text is entered.
 */
package com.elviro.annetconsultation.activity.consultationchat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.prescribe.SimpleTextWatcher;
import com.elviro.annetconsultation.adapter.SpinnerAdapter;
import com.elviro.annetconsultation.bean.Interface.InternetHospitalResponse;
import com.elviro.annetconsultation.bean.nethospitaluser.Department;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.NetHospitalUserInfo;
import com.elviro.annetconsultation.request.FeatureSwitch;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.view.DividerItemDecoration;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;
import com.elviro.annetconsultation.view.recycle.EmptyViewObserver;
import com.elviro.annetconsultation.view.recycle.ViewHolderHelper;
import com.elviro.hospital.szykyy.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 已废弃
 */
@Deprecated
public class InviteDoctorActivity extends AppCompatActivity {
    private EditText searchEdit;
    private TextView cancelText;

    private final List<Department> departments = new ArrayList<>();
    /**
     * Position 0 never reaches item.getName(), which matters because the item there is the null
     * placeholder.
     */
    private final SpinnerAdapter<Department> departmentAdapter = new SpinnerAdapter<>(departments, (item, pos) -> {
        if (pos == 0) {
            return "选择科室";
        }
        return item.getName();
    });
    private final List<String> roles = new ArrayList<>();
    /**
     * Same scheme as the department labels: position 0 shows 选择职称 for the null placeholder, and
     * later positions show the title string itself.
     */
    private final SpinnerAdapter<String> roleAdapter = new SpinnerAdapter<>(roles, (item, pos) -> {
        if (pos == 0) {
            return "选择职称";
        }
        return item;
    });
    private final List<String> sortOptions = new ArrayList<>();
    /**
     * Position 0 shows 选择排序 for the null placeholder; other positions show the option text.
     */
    private final SpinnerAdapter<String> sortAdapter = new SpinnerAdapter<>(sortOptions, (item, pos) -> {
        if (pos == 0) {
            return "选择排序";
        }
        return item;
    });
    private final List<NetHospitalUserInfo> doctors = new ArrayList<>();
    /**
     * Binds each doctor row from the DoctorInfo inside the user info and puts the 擅长 label before
     * the speciality.
     */
    private final BaseRecyclerAdapter<NetHospitalUserInfo> doctorAdapter = new BaseRecyclerAdapter<NetHospitalUserInfo>(R.layout.item_doctor_info, doctors) {
        @Override
        public void bindItem(RecyclerView.ViewHolder holder, NetHospitalUserInfo item, int position) {
            DoctorInfo doctor = item.getInfo();
            ViewHolderHelper helper = ViewHolderHelper.from(holder);

            helper.setText(R.id.tv_name, doctor.getName());
            helper.setText(R.id.tv_role, doctor.getPosition());
            helper.setText(R.id.tv_department, doctor.getDepartment());
            helper.setText(R.id.tv_good_at, "擅长：" + doctor.getSpeciality());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_doctor);

        initViews();
        loadDepartments();
        setupData();
        setupListeners();
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        searchEdit = findViewById(R.id.et_search);
        // The watcher reads cancelText, which is assigned a few lines below; it fires only on
        // later edits, so the field is set by then. An empty box labels the button 取消, and any
        // text labels it 搜索.
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (searchEdit.getText().length() == 0) {
                    cancelText.setText("取消");
                } else {
                    cancelText.setText("搜索");
                }
            }
        });
        cancelText = findViewById(R.id.tv_cancel);
        cancelText.setOnClickListener(this::onCancelClick);
        // Inserts the null hint entries before the adapters are attached, so each spinner starts
        // with its hint at position 0.
        departments.add(0, null);
        Spinner departmentSelector = findViewById(R.id.spinner_department);
        departmentSelector.setAdapter(departmentAdapter);
        roles.add(0, null);
        Spinner roleSelector = findViewById(R.id.spinner_role);
        roleSelector.setAdapter(roleAdapter);
        sortOptions.add(0, null);
        Spinner sortSelector = findViewById(R.id.spinner_comprehensive);
        sortSelector.setAdapter(sortAdapter);

        RecyclerView doctorList = findViewById(R.id.rv_doctor_list);
        doctorList.addItemDecoration(new DividerItemDecoration());
        doctorList.setLayoutManager(new LinearLayoutManager(this));
        // The observer is registered before the adapter is set, together with the list and the
        // no-content view, so it is notified of every change to the doctor data.
        doctorAdapter.registerAdapterDataObserver(new EmptyViewObserver(doctorList, findViewById(R.id.ll_no_context)));
        doctorList.setAdapter(doctorAdapter);
    }

    private void setupData() {

    }

    private void setupListeners() {

    }

    private void onBackClick(View view) {
        finish();
    }

    private void onCancelClick(View view) {
        // Matches the label set by the watcher: with an empty box the tap closes the screen, and
        // with text such as "li" it runs searchDoctor.
        if (searchEdit.getText().length() == 0) {
            finish();
        } else {
            searchDoctor();
        }
    }

    private void onDepartmentsLoaded(JSONObject response) {
        String departmentResult = response.toString();
        InternetHospitalResponse<List<Department>> mResponse = (InternetHospitalResponse<List<Department>>) JsonUtils.fromJson(departmentResult,
                new TypeToken<InternetHospitalResponse<List<Department>>>() {
                }.getType());
        // A null response or null data leaves the spinner as it was. Otherwise the list is rebuilt
        // with a fresh null at index 0 so the hint slot survives; for example, three departments
        // give four entries.
        if (mResponse != null && null != mResponse.getData()) {
            List<Department> list = mResponse.getData();
            departments.clear();
            departments.add(null);
            departments.addAll(list);
            departmentAdapter.notifyDataSetChanged();
        }
    }

    private void loadDepartments() {
        // The department list is requested for the organisation id from FeatureSwitch, and
        // failures are only logged.
        String departmentUrl = "https://hospital.example/department/all/" + FeatureSwitch.getOrgId();

        VolleyRequestManager.getInstance().postJson(departmentUrl,
                this::onDepartmentsLoaded,
                error -> {
                    LogUtils.debug("请求异常" + String.valueOf(error));
                });
    }

    private void searchDoctor() {
        // Returns without sending a request when the box is empty.
        if (TextUtils.isEmpty(searchEdit.getText().toString())) {
            return;
        }

        String doctorUrl = "https://hospital.example/doctor/searchDoctor";

        VolleyRequestManager.getInstance().getJson(doctorUrl,
                response -> {

                },
                error -> {
                    ToastUtils.show("请求异常");
                    LogUtils.debug(error);
                });
    }
}
