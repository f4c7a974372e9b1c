/*
 * Lists the hospitals the signed-in doctor belongs to and switches the active one. setHospitals
 * supplies the list, and the adapter renders each entry's icon and name. A row click opens a
 * confirmation dialog whose positive button calls switchHospital. That method rebuilds the session
 * user info, logs the VPN in or out and sets the main server URL, and posts a PlaceholderEvent. It
 * may then show a safety check, asks MainActivity for department selection, and closes. The
 * hospitals field is shared by the adapter, the row click and switchHospital.
 */
package com.elviro.annetconsultation.fragment.consultingroom;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfoBO;
import com.elviro.annetconsultation.bean.nethospitaluser.Hospital;
import com.elviro.annetconsultation.bean.nethospitaluser.NetHospitalUserInfo;
import com.elviro.annetconsultation.bean.vpn.SangforVPNConfig;
import com.elviro.annetconsultation.engine.VpnManager;
import com.elviro.annetconsultation.engine.event.PlaceholderEvent;
import com.elviro.annetconsultation.fragment.SafetyCheck.SafetyCheckFragment;
import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.DividerItemDecoration;
import com.elviro.hospital.szykyy.R;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * 医院列表视图
 */
public class HospitalListFragment extends BaseFullScreenDialogFragment {

    // UI 组件
    private View rootView;
    private RecyclerView hospitalListView;
    private RecyclerView.Adapter<HospitalViewHolder> adapter;

    /**
     * Set only through setHospitals. It may be null, and getItemCount then reports zero rows.
     */
    private List<DoctorInfoBO> hospitals;

    /**
     * 显示切换对话框
     */
    private void showSwitchDialog(DoctorInfoBO organization) {
        // A null entry or null hospital makes the click do nothing. A blank name leaves only the
        // prefix text in the message.
        if (organization == null) {
            return;
        }

        Hospital hospital = organization.getHospital();
        if (hospital == null) {
            return;
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setTitle("切换当前互联网医院");
        builder.setLayout(R.layout.view_base_dialog);
        builder.setMessage("切换到" + (CommonUtil.isBlank(hospital.getName()) ? "" : hospital.getName()));
        builder.setNegativeButton("取消", (di, i) -> di.dismiss());
        builder.setPositiveButton("确定", (di, i) -> switchHospital(organization, di, i));
        builder.create().show();
    }

    /**
     * 医院 ViewHolder
     */
    private class HospitalViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final ImageView logoView;

        HospitalViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_org_hospital_name);
            logoView = itemView.findViewById(R.id.iv_org_url);
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            // NO_POSITION is returned while the row is being removed or laid out again. Returning
            // here avoids calling hospitals.get(-1).
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            DoctorInfoBO organization = hospitals.get(position);
            showSwitchDialog(organization);
        }
    }

    /**
     * 绑定视图
     */
    private void bindViews(View view) {
        view.findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        hospitalListView = view.findViewById(R.id.lv_list);
        hospitalListView.setLayoutManager(new LinearLayoutManager(getContext()));
        hospitalListView.addItemDecoration(new DividerItemDecoration());

        // 创建适配器
        adapter = new RecyclerView.Adapter<HospitalViewHolder>() {
            @Override
            public void onBindViewHolder(@NonNull HospitalViewHolder holder, int position) {
                // The icon URL is used first and the logo URL when the icon is blank, both with
                // the same placeholder. A null entry or hospital binds nothing, so the holder
                // keeps what it last showed.
                DoctorInfoBO organization = hospitals.get(position);
                if (organization != null) {
                    Hospital hospital = organization.getHospital();
                    if (null != hospital) {
                        String iconUrl = hospital.getIconUrl();
                        String name = hospital.getName();
                        if (!CommonUtil.isBlank(iconUrl)) {
                            UiUtils.loadImageWithPlaceholder(iconUrl, holder.logoView, R.drawable.ic_hospital_defalut);
                        } else {
                            UiUtils.loadImageWithPlaceholder(hospital.getLogoUrl(), holder.logoView, R.drawable.ic_hospital_defalut);
                        }
                        UiUtils.setTextSafe(holder.nameView, name);
                    }
                }
            }

            @NonNull
            @Override
            public HospitalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new HospitalViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hostipal_list, parent, false));
            }

            @Override
            public int getItemCount() {
                // A null list counts as empty, so the adapter can be attached before setHospitals
                // is called.
                return hospitals == null ? 0 : hospitals.size();
            }
        };
        hospitalListView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shrinks the window to wrap its content and centres it, instead of the full-screen layout
        // of the base class.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setGravity(Gravity.CENTER);
        }
    }

    /**
     * 切换医院
     */
    private void switchHospital(DoctorInfoBO organization, DialogInterface di, int i) {
        // The steps run in a fixed order. The session user info is replaced before the hospital
        // null check, so even a null hospital updates the session before the toast. The entry must
        // carry non-null doctor info. subDoctorId is set to the doctor's own id, and
        // loadSubDoctors in MySubDoctorFragment later reads it.
        di.dismiss();

        // 构建用户信息
        DoctorInfo doctorInfo = organization.getDoctorInfo();
        Hospital hospital = organization.getHospital();

        NetHospitalUserInfo netHospitalUserInfo = new NetHospitalUserInfo();
        doctorInfo.setSubDoctorId(doctorInfo.getDoctorId()); // 设置子账号id
        netHospitalUserInfo.setInfo(doctorInfo);
        netHospitalUserInfo.setHospital(hospital);
        netHospitalUserInfo.setVisitDepartmentList(organization.getVisitDepartmentList());
        // 更新用户会话
        UserSession.setUserInfo(netHospitalUserInfo);

        if (hospital == null) {
            ToastUtils.show("互联网医院信息为空！");
            dismiss();
            return;
        }

        // With VPN, it logs in using the hospital's address and credentials, casting the context
        // to Activity, and selects the VPN-side server URL. Without VPN, it logs out of any VPN
        // session and selects the direct server URL.
        if (hospital.isNeedVpn()) { // 医院需要VPN
            SangforVPNConfig sangforVPNConfig = SangforVPNConfig.builder()
                    .vpnUrl(hospital.getVpnAddress())
                    .userName(hospital.getVpnUsername())
                    .password(hospital.getVpnPassword())
                    .build();
            VpnManager.getInstance().login((Activity) getContext(), sangforVPNConfig);

            // 设置服务器URL为医院的VPN服务器地址
            ServerUrls.setMainUrl(hospital.getVpnHospitalServerUrl());
        } else {
            // 不需要VPN，退出VPN
            VpnManager.getInstance().logout();
            // 设置服务器URL为医院服务器地址
            ServerUrls.setMainUrl(hospital.getHospitalServerUrl());
        }
        // Posted only after the session and the server URL are updated, so any subscriber that
        // responds reads the new values.
        EventBus.getDefault().post(new PlaceholderEvent());

        String name = hospital.getName();
        String orgCode = hospital.getOrgCode();
        // The safety check opens only on an exact match with the fixed name. needShowUpdateTip is
        // false for a list of 1 entry and true for 2 or more.
        if ("广州医科大学附属第一医院".equals(name)) { // 如果是一院则弹出安全提示框
            boolean needShowUpdateTip = hospitals.size() > 1; // 如果已经不止一院了，显示更新提示框。
            SafetyCheckFragment.showSafetyCheck(getFragmentManager(), needShowUpdateTip);
        } else {
            Objects.equals("szlh", orgCode);
        }

        // Department selection is offered only when the host is MainActivity. The fragment is
        // dismissed in either case.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showSelectDepartmentDialog();
        }
        dismiss();
    }

    /**
     * 返回按钮点击事件
     */
    private void onBackClick(View view) {
        dismiss();
    }

    /**
     * Keeps the list reference. It refreshes only when the view and adapter already exist;
     * otherwise the adapter reads the list when it is first attached.
     */
    public void setHospitals(List<DoctorInfoBO> hospitals) {
        this.hospitals = hospitals;
        if (null != rootView && null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_hospital_list, container, false);
            bindViews(rootView);
        }
        return rootView;
    }
}
