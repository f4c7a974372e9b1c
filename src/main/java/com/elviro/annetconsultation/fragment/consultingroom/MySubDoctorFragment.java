/*
 * Shows the sub-accounts under the current main account and switches to one of them. Each
 * onCreateView call posts a request keyed by the session's subDoctorId. onSubDoctorsLoaded parses
 * the data array into subDoctors and refreshes the adapter. A row tap opens a confirmation dialog
 * whose positive button writes the chosen doctorId into the session, posts a PlaceholderEvent, and
 * closes both the dialog and the fragment. UserSession must hold user info before the view is
 * created.
 */
package com.elviro.annetconsultation.fragment.consultingroom;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.engine.event.PlaceholderEvent;
import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.DividerItemDecoration;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 我的子账号列表Fragment
 */
public class MySubDoctorFragment extends BaseFullScreenDialogFragment {

    // UI 组件
    private View rootView;
    private RecyclerView subDoctorListView;
    private RecyclerView.Adapter<SubDoctorViewHolder> adapter;

    /**
     * Starts empty, so zero rows show until a response arrives. A successful load assigns a new
     * list rather than filling this one.
     */
    private List<DoctorInfo> subDoctors = new ArrayList<>();


    /**
     * 子账号 ViewHolder
     */
    private class SubDoctorViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView deptView;
        private final TextView idView;
        private final TextView statusView;

        SubDoctorViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            deptView = itemView.findViewById(R.id.tv_dept);
            idView = itemView.findViewById(R.id.tv_id);
            statusView = itemView.findViewById(R.id.tv_status);
            itemView.setOnClickListener(this::showSwitchConfirm);
        }

        /**
         * Changes only doctorId. subDoctorId keeps the main account's id, so reopening the list
         * still fetches the same main account's sub-accounts.
         */
        private void switchAccount(DoctorInfo doctorInfo, DialogInterface dialog, int which) {
            // 切换账号
            UserSession.getUserInfo().getInfo().setDoctorId(doctorInfo.getDoctorId());
            // 通知其他组件账号切换
            EventBus.getDefault().post(new PlaceholderEvent());
            dialog.dismiss();
            MySubDoctorFragment.this.dismiss();
        }

        private void showSwitchConfirm(View view) {
            // Returning on NO_POSITION avoids calling subDoctors.get(-1) while the row is being
            // laid out again.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            DoctorInfo doctorInfo = subDoctors.get(position);

            CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
            builder.setTitle("提示");
            builder.setLayout(R.layout.view_base_dialog);
            builder.setMessage("确定切换账号:" + doctorInfo.getName());
            builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
            builder.setPositiveButton("确定", (dialog, which) -> switchAccount(doctorInfo, dialog, which));
            builder.create().show();
        }
    }

    /**
     * 绑定视图
     */
    private void bindViews(View view) {

        // Reads rootView rather than the parameter. They are the same object, because onCreateView
        // assigns rootView before calling bindViews.
        subDoctorListView = rootView.findViewById(R.id.rv_doctor_list);
        subDoctorListView.setLayoutManager(new LinearLayoutManager(getContext()));
        subDoctorListView.addItemDecoration(new DividerItemDecoration());

        // 创建适配器
        adapter = new RecyclerView.Adapter<SubDoctorViewHolder>() {
            @Override
            public void onBindViewHolder(@NonNull SubDoctorViewHolder holder, int position) {
                // Every row gets the same fixed sub-account status label, whatever the entry
                // holds. A null entry binds nothing.
                DoctorInfo doctorInfo = subDoctors.get(position);
                if (doctorInfo != null) {
                    String name = doctorInfo.getName();
                    String jobNumber = doctorInfo.getJobNumber();
                    String department = doctorInfo.getDepartment();

                    UiUtils.setTextSafe(holder.nameView, name);
                    UiUtils.setTextSafe(holder.deptView, department);
                    UiUtils.setTextSafe(holder.idView, jobNumber);
                    UiUtils.setTextSafe(holder.statusView, "子账号");
                }
            }

            @NonNull
            @Override
            public SubDoctorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new SubDoctorViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_list, parent, false));
            }

            @Override
            public int getItemCount() {
                return subDoctors == null ? 0 : subDoctors.size();
            }
        };
        subDoctorListView.setAdapter(adapter);
    }

    /**
     * 加载子账号数据
     */
    private void loadSubDoctors() {
        DoctorInfo info = UserSession.getUserInfo().getInfo();
        // Keyed by subDoctorId, which switchHospital sets to the main doctor's id. On a request
        // error the failure is only logged, and the current list stays.
        String url = "https://api.example/doctorSubAccount/getMainAccountSubs/" + info.getSubDoctorId();
        VolleyRequestManager.getInstance().postJson(
                url,
                this::onSubDoctorsLoaded,
                error -> LogUtils.handleVolleyError(error)
        );
    }

    private void onSubDoctorsLoaded(JSONObject response) {
        // 解析响应数据
        int code = response.optInt("code", -1);
        if (code == 0) {
            String data = response.optString("data");
            if (!CommonUtil.isBlank(data)) {
                List<DoctorInfo> list = JsonUtils.parseList(data, DoctorInfo[].class);
                // If parsing yields null, the null check in getItemCount turns it into zero rows.
                subDoctors = list;
                adapter.notifyDataSetChanged();
            }
        } else {
            LogUtils.logMessage(response.toString());
        }
        LogUtils.logMessage(response.toString());
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sub_doctor, container, false);
            bindViews(rootView);
        }
        // 加载子账号数据
        loadSubDoctors();
        return rootView;
    }
}
