/*
 * Full-screen dialog for picking a department in two levels: a left list of parent groups and a
 * right list of the selected group's child departments. loadDepartments fetches the hospital's
 * departments, and bindDepartments groups them by superId into childIdsByParent, stores each
 * Department in departmentMap by id and hands the group ids to the primary adapter. Tapping a
 * group sets selectedDepartmentId and swaps the right list; tapping a child writes its id into the
 * host activity's search parameters, shows its name there, applies the filter and dismisses. Both
 * adapters hold ids only and look them up in departmentMap while binding.
 */
package com.elviro.annetconsultation.fragment.finddoctor;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.nethospitaluser.Department;
import com.elviro.annetconsultation.bean.nethospitaluser.Hospital;
import com.elviro.annetconsultation.bean.nethospitaluser.NetHospitalUserInfo;
import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.DividerItemDecoration;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;
import com.elviro.annetconsultation.view.recycle.ViewHolderHelper;
import com.elviro.hospital.szykyy.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择科室界面, 两级科室
 */
public class SelectDepartmentFragment extends BaseFullScreenDialogFragment {

    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Both adapters are created without a list and receive id lists later through setItems.
     */
    private BaseRecyclerAdapter<Long> primaryAdapter, secondaryAdapter;

    /**
     * Ids missing from this map, including the synthetic id 0, are bound from a placeholder
     * Department in the adapters.
     */
    private final Map<Long, Department> departmentMap = new HashMap<>();
    /**
     * Parent id to child ids; key 0 holds the synthetic all-departments group, which also collects
     * every department whose superId is non-zero.
     */
    private final Map<Long, List<Long>> childIdsByParent = new HashMap<>();

    /**
     * Starts at 0, so the all-departments group is highlighted and its children are shown after
     * the first load.
     */
    private long selectedDepartmentId = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stretches the dialog window to full width and height; this runs after the dialog has
        // been created, so getDialog has a window to size.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment is kept and shown again by SelectDoctorActivity, so the view, the loaded
        // tree and the selection are reused rather than rebuilt.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_select_department, container, false);
            initViews();

            // setRefreshing(true) shows the spinner without calling the refresh listener, so the
            // load is started directly.
            refreshLayout.setRefreshing(true);
            loadDepartments();
        } else {
            // A reused view may still be attached to the previous dialog's container, and a view
            // with a parent cannot be added to another one, so it is detached first.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    private void initViews() {
        TextView navTitle = rootView.findViewById(R.id.tv_nav_title);
        navTitle.setText("选择科室");

        ImageView navClose = rootView.findViewById(R.id.iv_nav_close);
        navClose.setOnClickListener(this::onCloseClick);

        refreshLayout = rootView.findViewById(R.id.srl_refresh);
        refreshLayout.setOnRefreshListener(this::loadDepartments);

        RecyclerView primaryList = rootView.findViewById(R.id.rv_list_1);
        primaryList.addItemDecoration(new DividerItemDecoration());
        primaryAdapter = new BaseRecyclerAdapter<Long>(R.layout.simple_list_item_2) {
            @Override
            public void bindItem(RecyclerView.ViewHolder holder, Long item, int position) {
                // Id 0 is not a real department, so it gets a placeholder named as the
                // all-departments entry; any other id missing from the map binds as a nameless
                // row.
                Department department = departmentMap.get(item);
                if (department == null) {
                    department = new Department();
                    if (item == 0) {
                        department.setName("全部科室");
                    }
                }

                ViewHolderHelper helper = ViewHolderHelper.from(holder);
                helper.setText(R.id.text1, department.getName());
                // The left list shows names only, so the second text line is hidden.
                helper.setVisible(com.elviro.hospital.szykyy.R.id.text2, false);
                helper.forView(-1, view -> updateBackground(item, view));
                helper.setItemClickListener(pos -> selectDepartment(item, pos));
            }

            // Paints the selected group white and every other group gray; refreshSecondaryList
            // notifies this adapter so the colors follow a new selection.
            private void updateBackground(Long item, View view) {
                if (selectedDepartmentId == item) {
                    view.setBackgroundResource(R.color.common_bg_white);
                } else {
                    view.setBackgroundResource(R.color.common_bg_gray);
                }
            }

            // Changing the selection rebinds the left list and swaps the right list to the
            // children of the tapped group.
            private void selectDepartment(Long item, int pos) {
                selectedDepartmentId = item;
                refreshSecondaryList();
            }
        };
        primaryList.setAdapter(primaryAdapter);

        RecyclerView secondaryView = rootView.findViewById(R.id.rv_list_2);
        secondaryView.addItemDecoration(new DividerItemDecoration());
        secondaryAdapter = new BaseRecyclerAdapter<Long>(R.layout.simple_list_item_2) {
            @Override
            public void bindItem(RecyclerView.ViewHolder holder, Long item, int position) {
                Department department = departmentMap.get(item);
                if (department == null) {
                    department = new Department();
                    // The id is set only for id 0, so choosing that entry writes 0 as the
                    // department id, which leaves the search unscoped by department.
                    if (item == 0) {
                        department.setId(0L);
                        department.setName("全部科室");
                    }
                }

                ViewHolderHelper helper = ViewHolderHelper.from(holder);
                helper.setText(R.id.text1, department.getName());
                helper.setText(com.elviro.hospital.szykyy.R.id.text2, department.getIntroduction());
                // The introduction line is shown only when it has text.
                helper.setVisible(com.elviro.hospital.szykyy.R.id.text2, !CommonUtil.isEmpty(department.getIntroduction()));
                helper.forView(-1, view -> view.setBackgroundResource(R.color.common_bg_white));
                // The lambda needs an effectively final reference, and department may have been
                // reassigned above.
                Department finalDepartment = department;
                helper.setItemClickListener(pos -> onSecondarySelected(finalDepartment, pos));
            }

            private void onSecondarySelected(Department department, int pos) {
                // Acts only when hosted by SelectDoctorActivity, otherwise the tap does nothing
                // and the dialog stays open; the department id is written before applyFilter so
                // the reload uses it.
                if (getActivity() instanceof SelectDoctorActivity) {
                    ((SearchDoctorHost) getActivity()).getSearchDoctorParam().getSearchParam().setDepartmentId(department.getId());
                    ((SelectDoctorActivity) getActivity()).setDepartmentName(department.getName());
                    ((SearchDoctorHost) getActivity()).applyFilter();
                    dismiss();
                }
            }
        };
        secondaryView.setAdapter(secondaryAdapter);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * The spinner is stopped first; a non-zero code returns early and leaves both lists as they
     * were.
     */
    private void onDepartmentsLoaded(JSONObject response) {
        refreshLayout.setRefreshing(false);
        int code = response.optInt("code", -1);
        if (code != 0) {
            return;
        }

        JSONArray jsonArray = response.optJSONArray("data");
        List<Department> list = JsonUtils.parseArray(jsonArray.toString(), Department[].class);
        bindDepartments(list);
    }

    private void onDepartmentsError(VolleyError error) {
        refreshLayout.setRefreshing(false);
        ToastUtils.show("加载部门失败");
        LogUtils.logError(error);
    }

    /**
     * Runs at creation and on pull-to-refresh; without a session user or hospital it only stops
     * the spinner.
     */
    private void loadDepartments() {
        NetHospitalUserInfo userInfo = UserSession.getUserInfo();
        if (userInfo == null) {
            refreshLayout.setRefreshing(false);
            return;
        }
        Hospital hospital = userInfo.getHospital();
        if (hospital == null) {
            refreshLayout.setRefreshing(false);
            return;
        }

        // The hospital's org code is the last path segment of the request address.
        String url = "https://netclinic.example/department/all/" + hospital.getOrgCode();
        VolleyRequestManager.getInstance().postJson(url, this::onDepartmentsLoaded, this::onDepartmentsError);
    }

    /**
     * Example: A(id 5, no superId), B(id 7, superId 5), C(id 8, superId 5) gives groups {0: [0, 5,
     * 7, 8], 5: [7, 8]} and a left list of [0, 5]; A falls under group 0 because a null superId
     * counts as 0, and group 0 is not given A a second time.
     */
    private void bindDepartments(List<Department> list) {
        childIdsByParent.clear();

        List<Long> topAdapterIdList = new ArrayList<>();
        // A null or empty result leaves the left list empty and childIdsByParent cleared.
        if (list != null && list.size() > 0) {
            // Group 0 is at the front of the top list. Its child list starts with id 0, which the
            // secondary list shows as "全部科室".
            List<Long> allIdList = new ArrayList<>();
            allIdList.add(0L);
            childIdsByParent.put(0L, allIdList);
            topAdapterIdList.add(0L);
            for (Department department : list) {
                Long superId = department.getSuperId();
                if (superId == null) {
                    superId = 0L;
                }

                List<Long> childIdList = childIdsByParent.get(superId);
                if (childIdList == null) {
                    childIdList = new ArrayList<>();
                    childIdsByParent.put(superId, childIdList);
                    // A parent id enters the left list the first time any child names it, so
                    // groups appear in the order their first child arrives.
                    topAdapterIdList.add(superId);
                }
                childIdList.add(department.getId());
                if (superId != 0) {
                    //同时加入全部科室列表
                    allIdList.add(department.getId());
                }

                departmentMap.put(department.getId(), department);
            }
        }

        // The right list is rebuilt for the current selection; if that group no longer exists, the
        // lookup below returns null.
        primaryAdapter.setItems(topAdapterIdList);
        refreshSecondaryList();
    }

    private void refreshSecondaryList() {
        // The left list is notified first so each group's background matches selectedDepartmentId.
        primaryAdapter.notifyDataSetChanged();

        List<Long> adapterIdList = childIdsByParent.get(selectedDepartmentId);
        secondaryAdapter.setItems(adapterIdList);
    }
}
