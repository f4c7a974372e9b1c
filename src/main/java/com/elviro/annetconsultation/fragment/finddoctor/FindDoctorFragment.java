/*
 * Shows the find-doctor home screen: a flow of department names and a list of doctors for the
 * session user's hospital, both fetched when the view is first created and again on
 * pull-to-refresh. refreshData clears two loaded flags and fires two independent requests; each
 * success, error or early return sets its own flag and calls stopRefreshIfLoaded, so the spinner
 * stops only once both sides have finished. Successful responses replace the contents of the
 * departments and doctors lists, which the adapters were built with, and then notify the matching
 * adapter. Tapping the search box or the select-doctor text opens SelectDoctorActivity.
 */
package com.elviro.annetconsultation.fragment.finddoctor;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.nethospitaluser.Department;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.Hospital;
import com.elviro.annetconsultation.bean.nethospitaluser.NetHospitalUserInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.SearchDoctorFilterCondition;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.StatusBarUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.DividerItemDecoration;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;
import com.elviro.annetconsultation.view.recycle.FlowLayoutManager;
import com.elviro.annetconsultation.view.recycle.ViewHolderHelper;
import com.elviro.hospital.szykyy.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 找医生页面
 */
public class FindDoctorFragment extends Fragment {

    /**
     * Inflated once and kept, so a later onCreateView call returns the same view without
     * initializing it again or reloading data.
     */
    private View rootView;
    private SwipeRefreshLayout refreshLayout; // 全局刷新

    private TextView selectDoctorView;

    private LinearLayout moreDepartmentLayout;
    private RecyclerView departmentList;
    private BaseRecyclerAdapter<Department> departmentAdapter;

    private LinearLayout moreDoctorLayout;
    private RecyclerView doctorList;
    private BaseRecyclerAdapter<NetHospitalUserInfo> doctorAdapter;

    /**
     * Handed to the adapters at construction and only cleared and refilled in place, followed by
     * notifyDataSetChanged, so the adapters keep reading the same list objects.
     */
    private final List<Department> departments = new ArrayList<>();
    private final List<NetHospitalUserInfo> doctors = new ArrayList<>();

    /**
     * True means that side has no request in flight; both start true so the screen begins idle,
     * and refreshData sets both to false before loading.
     */
    private boolean departmentLoaded = true;
    private boolean doctorLoaded = true;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Views are set up and the first load runs only on the first call; refreshData needs
        // refreshLayout, so initViews must come before it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_find_doctor, container, false);
            StatusBarUtils.fitStatusBar(getActivity(), rootView.findViewById(R.id.consultation_room_nav_view));

            initViews();

            refreshData();
        }

        return rootView;
    }

    /**
     * Each loader calls this when it finishes; with departments done but doctors still pending,
     * doctorLoaded is false and the spinner keeps going until the doctor callback also calls this.
     */
    private void stopRefreshIfLoaded() {
        if (departmentLoaded && doctorLoaded) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void initViews() {
        // One listener serves both the search box and the select-doctor text, and both open
        // SelectDoctorActivity.
        View.OnClickListener onClickListener = this::onSearchClick;

        rootView.findViewById(R.id.ll_search_input).setOnClickListener(onClickListener);

        refreshLayout = rootView.findViewById(R.id.srl_refresh);
        refreshLayout.setOnRefreshListener(this::refreshData);

        selectDoctorView = rootView.findViewById(R.id.tv_select_doctor);
        selectDoctorView.setOnClickListener(onClickListener);

        moreDepartmentLayout = rootView.findViewById(R.id.ll_more_department);
        moreDepartmentLayout.setOnClickListener(v ->
        {

        });

        departmentList = rootView.findViewById(R.id.rv_department_list);
        // With nested scrolling off, the list sends no nested scroll events to the screen's
        // scrolling parent.
        departmentList.setNestedScrollingEnabled(false);
        departmentList.setLayoutManager(new FlowLayoutManager());

        departmentAdapter = new BaseRecyclerAdapter<Department>(R.layout.item_simple_text_2, departments) {
            @Override
            public void bindItem(RecyclerView.ViewHolder holder, Department item, int position) {
                // A row is filled only when the inflated item view is itself a TextView; otherwise
                // the row is left unbound.
                if (holder.itemView instanceof TextView) {
                    UiUtils.setTextSafe((TextView) holder.itemView, item.getName());
                }
            }
        };
        departmentList.setAdapter(departmentAdapter);

        moreDoctorLayout = rootView.findViewById(R.id.ll_more_doctor);
        moreDoctorLayout.setOnClickListener(v -> {

        });

        doctorList = rootView.findViewById(R.id.rv_doctor_list);
        doctorList.setNestedScrollingEnabled(false);
        doctorList.addItemDecoration(new DividerItemDecoration());
        doctorList.setLayoutManager(new LinearLayoutManager(getContext()));

        doctorAdapter = new BaseRecyclerAdapter<NetHospitalUserInfo>(R.layout.item_search_doctor, doctors) {
            @Override
            public void bindItem(RecyclerView.ViewHolder holder, NetHospitalUserInfo item, int position) {
                DoctorInfo doctorInfo = item.getInfo();
                // Rows whose doctor info is null are left unbound; otherwise each text field and
                // the head image are filled, with a male placeholder drawable while the image
                // loads.
                if (doctorInfo != null) {
                    ViewHolderHelper helper = ViewHolderHelper.from(holder);
                    helper.setText(R.id.tv_name, doctorInfo.getName());
                    helper.setText(R.id.tv_position, doctorInfo.getPosition());
                    helper.setText(R.id.tv_department, doctorInfo.getDepartment());
                    helper.setText(R.id.tv_speciality, doctorInfo.getSpeciality());
                    helper.forView(R.id.iv_image, (ImageView iv) -> UiUtils.loadImageWithPlaceholder(doctorInfo.getHeadImage(), iv, R.drawable.annet_chat_male));
                }
            }
        };
        doctorList.setAdapter(doctorAdapter);
        doctorAdapter.setOnItemClickListener(position -> {

        });
    }

    private void onSearchClick(View view) {
        SelectDoctorActivity.start(getContext());
    }

    /**
     * The flag is set and the spinner checked before the body is read, so the spinner can stop
     * even when the response carries no usable data.
     */
    private void onDepartmentsLoaded(JSONObject response) {
        departmentLoaded = true;
        stopRefreshIfLoaded();

        // A missing code reads as -1; any non-zero code leaves the list empty because it was
        // cleared just above, e.g. {"code":1} empties the department flow.
        int code = response.optInt("code", -1);
        departments.clear();

        if (code == 0) {
            // The data field is read as a string and parsed into an array; a null or empty result
            // also leaves the list empty.
            List<Department> list = JsonUtils.parseArray(response.optString("data"), Department[].class);
            if (list != null && list.size() > 0) {
                departments.addAll(list);
            }
        }
        departmentAdapter.notifyDataSetChanged();
    }

    /**
     * Unlike the success path, an error does not clear the list, so the departments from the last
     * good load stay visible.
     */
    private void onDepartmentsError(VolleyError error) {
        departmentLoaded = true;
        stopRefreshIfLoaded();
        ToastUtils.show("加载部门失败");
        LogUtils.logError(error);
    }

    private void onDoctorsLoaded(JSONObject response) {
        doctorLoaded = true;
        stopRefreshIfLoaded();

        int code = response.optInt("code", -1);
        doctors.clear();

        if (code == 0) {
            List<NetHospitalUserInfo> list = JsonUtils.parseArray(response.optString("data"), NetHospitalUserInfo[].class);
            if (list != null && list.size() > 0) {
                doctors.addAll(list);
            }
        }
        doctorAdapter.notifyDataSetChanged();
    }

    /**
     * Same as the department error path: the flag is set, the spinner checked, and the current
     * doctor list is kept.
     */
    private void onDoctorsError(VolleyError error) {
        doctorLoaded = true;
        stopRefreshIfLoaded();
        ToastUtils.show("加载医生失败");
        LogUtils.logError(error);
    }

    /**
     * Both flags are reset before either load starts because a loader may finish at once; with no
     * session user both loaders return early, set their flags back to true and stop the spinner
     * immediately.
     */
    private void refreshData() {
        departmentLoaded = false;
        doctorLoaded = false;
        refreshLayout.setRefreshing(true);

        loadDepartments();
        loadDoctors();
    }

    /**
     * Without a session user or hospital no request is sent, but the flag is still set so the
     * spinner can stop.
     */
    private void loadDepartments() {
        NetHospitalUserInfo userInfo = UserSession.getUserInfo();
        if (userInfo == null) {
            departmentLoaded = true;
            stopRefreshIfLoaded();
            return;
        }
        Hospital hospital = userInfo.getHospital();
        if (hospital == null) {
            departmentLoaded = true;
            stopRefreshIfLoaded();
            return;
        }
        // The body asks for page 0 with a size of 100, scoped by the hospital's org code.
        Map<String, Object> data = new HashMap<>();
        data.put("orgCode", hospital.getOrgCode());
        data.put("number", 0);
        data.put("size", 100);

        String url = "https://netclinic.example/department/all/smsyy";
        VolleyRequestManager.getInstance().postJsonWithBody(url,
                this::onDepartmentsLoaded,
                this::onDepartmentsError,
                data);
    }

    private void loadDoctors() {
        NetHospitalUserInfo userInfo = UserSession.getUserInfo();
        if (userInfo == null) {
            doctorLoaded = true;
            stopRefreshIfLoaded();
            return;
        }
        Hospital hospital = userInfo.getHospital();
        if (hospital == null) {
            doctorLoaded = true;
            stopRefreshIfLoaded();
            return;
        }

        // The doctor search sends a filter object with only the org code and a size of 100 set.
        SearchDoctorFilterCondition filterCondition = new SearchDoctorFilterCondition();
        filterCondition.setOrgCode(hospital.getOrgCode());
        filterCondition.setSize(100);

        String url = "https://netclinic.example/doctor/searchDoctor";
        VolleyRequestManager.getInstance().postJsonWithBody(url,
                this::onDoctorsLoaded,
                this::onDoctorsError,
                filterCondition);
    }
}
