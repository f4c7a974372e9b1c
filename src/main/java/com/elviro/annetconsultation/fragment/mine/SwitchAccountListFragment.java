/*
 * Shows a full-screen dialog that lists switchable accounts and, once the user confirms a row,
 * logs the current user out and logs in as that account. The caller passes the list in through
 * setAccounts, and the adapter built in initViews reads that shared field. Tapping a row opens a
 * confirm dialog. switchAccount then clears the stored login state, the IM session and the VPN
 * session and requests the switch. handleSwitchResult stores hospital details from the reply, and
 * loginWithUserInfo saves the new identity and restarts LoginActivity. isSubAccount, set in
 * onCreateView, chooses the URL, the id passed on and each row's label.
 */
package com.elviro.annetconsultation.fragment.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.login.LoginActivity;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.bean.UserCertificationBean;
import com.elviro.annetconsultation.bean.UserInfoBean;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfoBO;
import com.elviro.annetconsultation.bean.nethospitaluser.Hospital;
import com.elviro.annetconsultation.bean.nethospitaluser.NetHospitalUserInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.SwitchAccount;
import com.elviro.annetconsultation.bean.nethospitaluser.UserInfoBO;
import com.elviro.annetconsultation.engine.VpnManager;
import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.track.AppManager;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.annetconsultation.track.UserInfoManager2;
import com.elviro.annetconsultation.track.CertificationService;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.SharedPrefs;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.tencent.TencentMessageHandler;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.tencent.IMLoginManager;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.ListDividerDecoration;
import com.elviro.hospital.szykyy.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换账号界面.
 *
 */
public class SwitchAccountListFragment extends BaseFullScreenDialogFragment {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter<AccountViewHolder> adapter;
    /**
     * Set by setAccounts and may still be null when the list is first drawn; getItemCount treats
     * null as an empty list.
     */
    private List<SwitchAccount> accounts;
    private View rootView;
    /**
     * This and certificationStore are filled by loadUserManagers and stay null until
     * loginWithUserInfo calls it.
     */
    private UserInfoManager2 userInfoStore;
    private CertificationService certificationStore;
    private SharedPrefs preferences;
    /**
     * Boxed flag read in onCreateView. It picks the sub or main login URL, the id stored as the
     * new user id, the status text of every row and the stored main_account value, which is its
     * negation.
     */
    private Boolean isSubAccount;

    /**
     * Turns a successful switch reply into the active session. It parses the user info, makes
     * phone the UserSession user id, persists the certification and base info, closes the app
     * session, logs in to IM, sets login_state back to true and hands off to LoginActivity.
     */
    private void loginWithUserInfo(JSONObject data, final String phone, String password) {
        UserInfoBean newUserInfo = JsonUtils.parseUserInfo(data);
        UserSession.setUserId(phone);
        UserCertificationBean newCertification = new UserCertificationBean();
        UserBaseInfoBean basicInfo = newUserInfo.getUserBaseInfoBean();
        //load managers
        loadUserManagers();
        //save persistent data
        newCertification.setUserId(phone);
        certificationStore.saveCertification(newCertification);
        userInfoStore.saveUserBaseInfo(basicInfo);
        //close services
        clearSessionData();
        IMLoginManager.getInstance().login();
        //reopen user preferences
        SharedPrefs prefs = SharedPrefs.getInstance();
        prefs.init(CCPApplication.getInstance(), "user_info");
        //change state
        prefs.putBoolean("login_state", true);
        // Starts LoginActivity with FROM=SwitchAccount and finishes the host activity, so the
        // fragment must still be attached when the network reply arrives.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("FROM", "SwitchAccount");
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    private void onHospitalLoaded(Hospital hosipital) {
    }

    /**
     * When code is 0, parses data into a UserInfoBO. Only if it holds exactly one DoctorInfoBO
     * does it store a new NetHospitalUserInfo built from that entry's doctor, hospital and visit
     * departments. With zero or several entries, or a non-zero code (optInt defaults to -1), the
     * session keeps the value the caller set. A missing or non-object data field throws
     * JSONException, which is caught and printed.
     */
    private void saveHospitalInfo(JSONObject data) {
        try {
            int code = data.optInt("code", -1);
            if (code == 0) {
                JSONObject dataObject = data.getJSONObject("data");
                UserInfoBO userInfoBo = JsonUtils.fromJson(dataObject.toString(), UserInfoBO.class);
                if (userInfoBo != null) {
                    List<DoctorInfoBO> doctorInfoBOList = userInfoBo.getDoctorInfoBOList();
                    if (doctorInfoBOList == null || doctorInfoBOList.size() == 0) {
                        return;
                    }
                    if (doctorInfoBOList.size() == 1) {
                        DoctorInfoBO doctorInfoBO = doctorInfoBOList.get(0);
                        DoctorInfo doctorInfo = doctorInfoBO.getDoctorInfo();
                        Hospital hospital = doctorInfoBO.getHospital();
                        NetHospitalUserInfo info = new NetHospitalUserInfo();
                        info.setInfo(doctorInfo);
                        info.setHospital(hospital);
                        info.setVisitDepartmentList(doctorInfoBO.getVisitDepartmentList());
                        UserSession.setNetHospitalUserInfo(info);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Wires the back arrow to dismiss and builds the adapter. The adapter reads the accounts field
     * on every bind, so setAccounts only has to swap the reference and notify.
     */
    private void initViews(View view) {
        //toolbar
        ImageView iv_back = view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this::onCloseClicked);

        //content
        recyclerView = view.findViewById(R.id.lv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new ListDividerDecoration());
        adapter = new RecyclerView.Adapter<AccountViewHolder>() {
            @Override
            public void onBindViewHolder(@NonNull AccountViewHolder viewHolder, int position) {
                SwitchAccount subAccount = accounts.get(position);
                if (subAccount != null) {
                    String mName = subAccount.getUsersBaseInfo().getName();
                    String mRole = subAccount.getUsersBaseInfo().getRole();
                    String mDept = subAccount.getUsersBaseInfo().getDepartmentName();
                    UiUtils.setText(viewHolder.nameView, mName);
                    UiUtils.setText(viewHolder.deptView, mRole);
                    UiUtils.setText(viewHolder.idView, mDept);
                    // Every row gets the same label, since it depends on isSubAccount rather than
                    // on the account.
                    UiUtils.setText(viewHolder.statusView, isSubAccount ? "子账号":"主账号");
                }
            }

            @NonNull
            @Override
            public AccountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new AccountViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_list, parent, false));
            }

            @Override
            public int getItemCount() {
                if (accounts == null) {
                    return 0;
                }
                return accounts.size();
            }
        };
        recyclerView.setAdapter(adapter);
    }

    private void onCloseClicked(View view) {
        this.dismiss();
    }

    /**
     * Acts only when code is 0 and the data string is non-empty. It first puts an empty
     * NetHospitalUserInfo into UserSession, so getHospital below always has an object even when
     * saveHospitalInfo stores nothing. For example, a reply with two doctor entries leaves that
     * empty info in place, and the hospital is null. It then logs in with the sub user id if
     * isSubAccount is true, otherwise with the main user id.
     */
    private void handleSwitchResult(String userIdSub, String userId, String phone, JSONObject data) {
        int code = data.optInt("code", -1);
        if (code == 0) {
            String info = data.optString("data");
            if (!CommonUtil.isEmpty(info)) {
                NetHospitalUserInfo userInfo = new NetHospitalUserInfo();
                UserSession.setNetHospitalUserInfo(userInfo);
                saveHospitalInfo(data);
                Hospital hosipital = UserSession.getNetHospitalUserInfo().getHospital();
                onHospitalLoaded(hosipital);
                String phoneNewOne = "";
                if( isSubAccount ) {
                    phoneNewOne = userIdSub;
                } else {
                    phoneNewOne = userId;
                }
                loginWithUserInfo(data, phoneNewOne, phone);
            }
        } else {
            LogUtils.log(data.toString());
        }
        LogUtils.log(data.toString());
    }


    /**
     * Reads both ids and the phone first, then clears the login state and password and records
     * whether the target is the main account. Next it tears down the IM local data, the IM login
     * and the VPN, and requests the switch. The reply is handled later in handleSwitchResult; a
     * request error is only logged.
     */
    private void switchAccount(SwitchAccount subAccount) {
        String mSubUserId = subAccount.getSubAccount().getSubUserId();
        String mUserId = subAccount.getUsersBaseInfo().getUserId();

        String phone = subAccount.getUsersBaseInfo().getPhone();
        preferences = SharedPrefs.getInstance();
        preferences.init(getActivity(), "user_info");
        preferences.putBoolean("login_state", false);
        preferences.putString("password", "");
        preferences.putBoolean("main_account", !isSubAccount);

        TencentImHelper.clearLocalData();
        IMLoginManager manager = IMLoginManager.getInstance();
        // logout2 may throw; catching it keeps the VPN logout and the switch request running.
        if (manager != null) {
            try {
                manager.logout2();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        VpnManager.getInstance().logout();
        String url = "";
        if (isSubAccount) {
            url = "https://api.example/doctorSubAccount/login/" + mSubUserId;
        } else {
            url = "https://api.example/doctorSubAccount/loginMain/" + mUserId;
        }

        // The lambda captures the ids and phone read above, so later changes to the list do not
        // affect how this reply is handled.
        VolleyRequestManager.getInstance().getJson(url,
                data -> handleSwitchResult(mSubUserId, mUserId, phone, data), LogUtils::logError);

    }

    /**
     * 载入管理者
     */
    public void loadUserManagers(){
        UserInfoManager userInfoManager = UserInfoManager.getInstance();
        userInfoStore = userInfoManager.getUserInfoStore();
        certificationStore = userInfoManager.getCertificationStore();
    }

    /**
     * A failure in the AppManager logout is logged and swallowed, so loginWithUserInfo still goes
     * on to the IM login.
     */
    public void clearSessionData(){
        try {
            //登出APP
            AppManager.getInstance().logout();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        TencentMessageHandler.getInstance();
    }

    /**
     * Holds the four text views of one item_account_list row; the whole row is clickable and opens
     * the confirm dialog.
     */
    private class AccountViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final TextView deptView;
        private final TextView idView;
        private final TextView statusView;

        AccountViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            deptView = itemView.findViewById(R.id.tv_dept);
            idView = itemView.findViewById(R.id.tv_id);
            statusView = itemView.findViewById(R.id.tv_status);
            itemView.setOnClickListener(v -> {
                showSwitchDialog(v);
            });
        }

        private void showSwitchDialog(View v) {
            int position = getAdapterPosition();
            // NO_POSITION means the row is being removed or is not yet laid out, so the tap is
            // ignored rather than indexing accounts with -1.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            SwitchAccount subAccount = accounts.get(position);
            CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
            builder.setTitle("提示");
            builder.setContentLayout(R.layout.view_base_dialog);
            builder.setMessage("确定切换账号:" + subAccount.getUsersBaseInfo().getName());
            builder.setNegativeButton("取消", (dialog, which) -> {
                dialog.dismiss();
            });
            // Only the positive button goes on with the switch, and it dismisses the dialog before
            // starting it.
            builder.setPositiveButton("确定", (dialog, which) -> {
                confirmSwitch(subAccount, dialog, which);
            });
            builder.create().show();
        }

        private void confirmSwitch(SwitchAccount subAccount, DialogInterface dialog, int which) {
            dialog.dismiss();
            switchAccount(subAccount);
        }
    }

    /**
     * Can be called before or after the view exists. Before, it only stores the list, and the
     * adapter picks it up once it is created. After, it forces a full redraw.
     */
    public void setAccounts(List<SwitchAccount> accounts) {
        this.accounts = accounts;
        if (rootView != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sizes the window to its content and centres it, guarded because the dialog window can be
        // null.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setGravity(Gravity.CENTER);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isSubAccount = CCPApplication.getInstance().isMainAccount();
        // The cached view is reused on later calls, so the views and adapter are built once, while
        // isSubAccount above is re-read every time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_account_list, container, false);
            initViews(rootView);
        }
        return rootView;
    }
}
