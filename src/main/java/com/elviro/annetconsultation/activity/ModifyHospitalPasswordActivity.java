/*
 * Changes the password of a hospital data account, then registers the new password with the app
 * server as that account's data token. onCreate builds the views, reads the hospital, the optional
 * doctor profile and the isBindModify flag from the intent, and subscribes to EventBus. For a VPN
 * hospital it starts a VPN login, and a successful login event enables the submit button. Typing
 * in the two new-password fields updates the strength tips and enables the submit button.
 * Submitting validates the input, changes the password through HospitalBindingEngine, then posts
 * the new token to /users/addDataAccount. passwordChangedOnServer and dataAccountSynced record how
 * far this chain got, and onDestroy combines them with isBindModify to decide whether to call
 * unbindHospital.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.DoctorBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.vpn.SangforVPNConfig;
import com.elviro.annetconsultation.engine.HospitalBindingEngine;
import com.elviro.annetconsultation.engine.VpnManager;
import com.elviro.annetconsultation.engine.event.BindHospitalEvent;
import com.elviro.annetconsultation.engine.event.PasswordModifiedHolder;
import com.elviro.annetconsultation.engine.event.VpnLoginResultHolder;
import com.elviro.annetconsultation.request.ConsultationBinder;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.ActivityStack;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.hospital.szykyy.R;
import com.google.gson.reflect.TypeToken;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Modify hospital password.
 */
public class ModifyHospitalPasswordActivity extends BaseActivity implements TextWatcher {
    /**
     * Set only by onBindResponse, after the server accepts the new data token. onDestroy reads it.
     */
    boolean dataAccountSynced = false;
    /**
     * Set once the engine reports the password change succeeded, even if the later data-account
     * call fails. onDestroy compares it with dataAccountSynced to find a half-finished change.
     */
    boolean passwordChangedOnServer = false;
    private  TextView confirmPwdTip;
    private EditText currentPwdEdit;
    private EditText newPwdEdit;
    private DoctorBean doctorBean;
    private TextView hospitalNameText;
    private EditText accountEdit;
    private TextView newPwdTip;
    private EditText repeatPwdEdit;
    private TextView submitButton;
    private NewHospitalBean hospital;
    /**
     * Taken from the intent's isBindModify extra. When true, the current-password field is
     * prefilled with the stored data token and cannot be focused, success posts the bind events,
     * and onDestroy unbinds unless both steps finished.
     */
    private boolean isBindModify = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_hospital_account_password);
        initViews();
        readIntentData();
        registerEventBus();
    }

    /**
     * Turns the integer parsed from a failure message into a dialog. 5 shows the old-password
     * dialog. 6 falls through to 55 and shows the same verification dialog as 57. Any other value
     * offers a retry through showRetryDialog.
     */
    private void handleModifyError(int errorCodeInt) {
        switch (errorCodeInt) {
            case 5:
                DialogUtil.showConfirmDialog(
                        this,
                        CommonUtil.getStringRes(R.string.old_password_error),
                        getResources().getString(R.string.old_password_err)
                );
                break;
            case 6:

            // Case 6 has no break, so it runs this branch.
            case 55:

                DialogUtil.showConfirmDialog(
                        this,
                        CommonUtil.getStringRes(R.string.power_verify_fail),
                        CommonUtil.getStringRes(R.string.server_outtime_err)
                );
                break;
            case 57:
                DialogUtil.showConfirmDialog(
                        this,
                        CommonUtil.getStringRes(R.string.power_verify_fail),
                        CommonUtil.getStringRes(R.string.server_outtime_err)
                );
                break;
            default:

                showRetryDialog();
        }
    }

    /**
     * Reads both password fields at call time, so a retry resends whatever they hold then. On
     * failure it closes all dialogs, including the progress shown by onSubmitModify, logs the
     * message and dispatches on its parsed code. On success it starts the data-account sync.
     */
    private void submitPasswordChange() {
        final String currentPassword = currentPwdEdit.getText().toString();
        final String newPassword = newPwdEdit.getText().toString();

        HospitalBindingEngine.getInstance()
                           .modifyUserPassword(
                                   hospital,
                                   currentPassword,
                                   newPassword,
                                   isBindModify,
                                   new ResponseCallBack() {
                                       @Override
                                       public void failCallBack(String msg) {
                                           DialogUtil.dismissAll();
                                           LogUtils.logMessage(CommonUtil.getErrorMessageByCode(msg));

                                           int errorCodeInt = CommonUtil.parseRoundedInt(msg);
                                           handleModifyError(errorCodeInt);
                                       }

                                       @Override
                                       public void successCallBack(Object obj) {
                                           // The sync request is started before the flag is set;
                                           // its response arrives asynchronously through
                                           // onBindResponse or onBindError.
                                           bindDataAccount(newPassword);
                                           passwordChangedOnServer = true;
                                       }
                                   }
                           );
    }

    /**
     * Builds the form for /users/addDataAccount, with the MD5 hex of the new password as
     * dataToken. Without a doctor profile from the intent, every profile field is sent as an empty
     * string. With one, the fields are copied from doctorBean: the office code goes as deptCode
     * and the role goes as office. The retry in showBindFailDialog calls this method again.
     */
    private void bindDataAccount(final String newPassword) {
        String apiUrl = ServerUrls.getAppUrl() + "/users/addDataAccount";
        HashMap<String, String> paramsMap = new HashMap<>();
        if (doctorBean == null) {
            paramsMap.put("userId", UserSession.getUserId());
            paramsMap.put("orgCode", hospital.getOrgCode());
            paramsMap.put("dataAccount", hospital.getUserDataAccount().getDataAccount());
            paramsMap.put("dataToken", CommonUtil.md5Hex(newPassword));
            paramsMap.put("gender", "");
            paramsMap.put("name", "");
            paramsMap.put("orgName", hospital.getOrgName());
            paramsMap.put("deptCode", "");
            paramsMap.put("deptName", "");
            paramsMap.put("office", "");
            paramsMap.put("goodAt", "");
            paramsMap.put("idNumber", "");
            paramsMap.put("licenceNo", "");
        } else {
            paramsMap.put("userId", UserSession.getUserId());
            paramsMap.put("orgCode", hospital.getOrgCode());
            paramsMap.put("dataAccount", hospital.getUserDataAccount().getDataAccount());
            paramsMap.put("dataToken", CommonUtil.md5Hex(newPassword));
            paramsMap.put("gender", doctorBean.getGender());
            paramsMap.put("name", doctorBean.getName());
            paramsMap.put("orgName", hospital.getOrgName());
            paramsMap.put("deptCode", doctorBean.getOffice());
            paramsMap.put("deptName", doctorBean.getOfficeName());
            paramsMap.put("office", doctorBean.getRole());
            paramsMap.put("goodAt", doctorBean.getGoodAt());
            paramsMap.put("idNumber", doctorBean.getIdNumber());
            paramsMap.put("licenceNo", doctorBean.getLicenceNo());
        }
        VolleyRequestManager.getInstance()
                            .postJsonWithBody(
                                    apiUrl,
                                    (resp) -> onBindResponse(newPassword, resp),
                                    (error) -> onBindError(error),
                                    paramsMap
                            );
    }

    /**
     * Rewrites the cached token only when orgCode matches both the session's current org code and
     * the cached current hospital's org code. Changing the password of a hospital other than the
     * active one leaves the cache untouched. The token is stored as MD5 hex, the same form sent to
     * the server.
     */
    private void updateCachedToken(String newPassword, String orgCode) {
        if (null == orgCode) {
            return;
        }

        if (!UserSession.getCurrentOrgCode().equals(orgCode)) {
            return;
        }

        NewHospitalBean currentHospital = HospitalCache.getCurrentHospital();
        if (null == currentHospital) {
            return;
        }

        if (!currentHospital.getOrgCode().equals(orgCode)) {
            return;
        }

        currentHospital.getUserDataAccount().setDataToken(CommonUtil.md5Hex(newPassword));
        HospitalCache.saveCurrentHospital(currentHospital);
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * Shown for failure codes without their own dialog. The positive button reruns
     * submitPasswordChange directly, without showing the progress dialog again.
     */
    private void showRetryDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setContentLayout(R.layout.view_base_dialog);
        builder.setPositiveButton(
                CommonUtil.getStringRes(R.string.retry_test),
                (d, w) -> {
                    d.dismiss();
                    submitPasswordChange();
                }
        );
        builder.setTitle(CommonUtil.getStringRes(R.string.modify_fail));
        builder.setMessage(CommonUtil.getStringRes(R.string.confirm_link_right_network));
        builder.create().show();
    }

    /**
     * Shown when the password was changed but registering the new token failed. Retry resends the
     * new-password field's current text. Cancel only logs and closes the dialog, leaving
     * dataAccountSynced false so that onDestroy may unbind.
     */
    private void showBindFailDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setContentLayout(R.layout.view_base_dialog);
        builder.setPositiveButton(
                CommonUtil.getStringRes(R.string.binding_again),
                (d, w) -> {
                    d.dismiss();
                    bindDataAccount(newPwdEdit.getText().toString());
                }
        );
        builder.setNegativeButton(
                CommonUtil.getStringRes(R.string.cancel_binding),
                (d, w) -> {
                    LogUtils.logMessage("修改主机后台密码失败，并选择了否");
                    d.dismiss();
                }
        );
        builder.setTitle(CommonUtil.getStringRes(R.string.bind_fail));
        builder.setMessage(CommonUtil.getStringRes(R.string.account_password_modify_success));
        builder.create().show();
    }

    /**
     * Runs the checks before any network call: field rules first, then strength and length, then
     * the progress dialog, then the password change.
     */
    private void onSubmitModify() {
        // 输入框检验
        if (!validateInput()) {
            // 提示已在validateInput()里给出
            return;
        }

        // 强度校验
        if (!checkPasswordStrength()) {
            // Reached when either field is shorter than 8 characters or rated 0 by the native
            // check.
            ToastUtils.showToast(CommonUtil.getStringRes(R.string.password_weak));
            return;
        }

        // 开始修改鉴权账号密码操作
        DialogUtil.showProgressWithText(this, CommonUtil.getStringRes(R.string.on_modify_hospital_account));

        submitPasswordChange();
    }

    /**
     * The first failing rule wins: blank new or confirm field, then a mismatch, then a new
     * password equal to the current one. In bind-modify mode the current field holds the prefilled
     * stored token, so the comparison is against that token.
     */
    private boolean validateInput() {
        boolean isValid = false;

        String currentPassword = currentPwdEdit.getText().toString();
        String newPassword = newPwdEdit.getText().toString();
        String confirmPassword = repeatPwdEdit.getText().toString();

        if (CommonUtil.isBlank(newPassword) || CommonUtil.isBlank(confirmPassword)) {
            ToastUtils.showToast(CommonUtil.getStringRes(R.string.password_not_empty));
        } else if (!confirmPassword.equals(newPassword)) {
            ToastUtils.showToast(CommonUtil.getStringRes(R.string.twice_password_not_same));
        } else if (currentPassword.equals(newPassword)) {
            ToastUtils.showToast(CommonUtil.getStringRes(R.string.new_password_equals_old));
        } else {
            // 输入校验通过
            isValid = true;
        }

        return isValid;
    }

    /**
     * Verifies the account again with the MD5 of the new-password field against the hospital's CDS
     * address and port. On success it dismisses dialogs and clears the cached current hospital
     * when its org code equals this screen's hospital. On failure it only logs the message.
     */
    private void unbindHospital() {
        String loginName = hospital.getUserDataAccount().getDataAccount();
        String hospitalPassword = CommonUtil.md5Hex(newPwdEdit.getText().toString());

        if (null == hospital) {
            LogUtils.logMessage("hospital == null");
            return;
        }
        NewHospitalBean.OrganizationConfigBean organizationConfig = hospital.getOrganizationConfig();
        if (null == organizationConfig) {
            LogUtils.logMessage("organizationConfig == null");
            return;
        }
        String ip = organizationConfig.getCdsIp();
        int port = organizationConfig.getCdsPort();
        // Passed to verifyDataToken together with the engine's phone-binding answer.
        Boolean isThirdValid = organizationConfig.getIsThirdPartyValidation();

        DialogUtil.showProgressWithText(this, CommonUtil.getStringRes(R.string.on_identify_account));

        Boolean isPhoneBinding = HospitalBindingEngine.getInstance().isPhoneBindingRequired(hospital);
        HospitalBindingEngine.getInstance()
                           .verifyDataToken(
                                   loginName,
                                   hospitalPassword,
                                   ip,
                                   port,
                                   false,
                                   isThirdValid,
                                   isPhoneBinding,
                                   new ResponseCallBack() {
                                       @Override
                                       public void failCallBack(String msg) {
                                           LogUtils.logMessage(msg);
                                       }

                                       @Override
                                       public void successCallBack(Object obj) {
                                           DialogUtil.dismissAll();

                                           LogUtils.logMessage("取消绑定医院成功");

                                           // This local variable shadows the field, so the
                                           // comparison reaches the screen's hospital through the
                                           // qualified this.
                                           NewHospitalBean hospital = HospitalCache.getCurrentHospital();
                                           if ((hospital != null)
                                                   && Objects.equals(
                                                   ModifyHospitalPasswordActivity.this.hospital
                                                           .getOrgCode(),
                                                   hospital.getOrgCode()
                                           )
                                                   ) {
                                               HospitalCache.clearCurrentHospital();
                                           }
                                       }
                                   }
                           );
    }

    /**
     * Rates each non-empty field with the native check and shows level 0, 1 or 2 in that field's
     * tip. It returns true only if both fields rate 1 or 2 and both have at least 8 characters.
     * Example: "abc12345" in both fields rated 1 gives true, while a 7-character password rated 2
     * gives false. Any other returned level leaves the tip text as it was but visible, and the
     * field invalid.
     */
    private boolean checkPasswordStrength() {
        Boolean isNewPwdValid = false;
        Boolean isRepeatPwdValid = false;

        int newPwdLen = newPwdEdit.length();
        int repeatPwdLen = repeatPwdEdit.length();

        // A new native wrapper is created on every call, and onTextChanged calls this method on
        // every edit.
        DcmtkJni dcmtkJni = new DcmtkJni();

        if (newPwdLen > 0) {
            int strength = dcmtkJni.CheckPasswordSafetyLevel(newPwdEdit.getText().toString());
            if (strength == 0) {
                newPwdTip.setText(CommonUtil.getStringRes(R.string.password_no));
                newPwdTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle0);
                isNewPwdValid = false;
            } else if (strength == 1) {
                newPwdTip.setText(CommonUtil.getStringRes(R.string.password_mid));
                newPwdTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle1);
                isNewPwdValid = true;
            } else if (strength == 2) {
                newPwdTip.setText(CommonUtil.getStringRes(R.string.password_good));
                newPwdTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle2);
                isNewPwdValid = true;
            }
            newPwdTip.setVisibility(View.VISIBLE);
        } else {
            newPwdTip.setVisibility(View.GONE);
            isNewPwdValid = false;
        }

        if (repeatPwdLen > 0) {
            int strength = dcmtkJni.CheckPasswordSafetyLevel(repeatPwdEdit.getText().toString());
            if (strength == 0) {
                confirmPwdTip.setText(CommonUtil.getStringRes(R.string.password_no));
                confirmPwdTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle0);
                isRepeatPwdValid = false;
            } else if (strength == 1) {
                confirmPwdTip.setText(CommonUtil.getStringRes(R.string.password_mid));
                confirmPwdTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle1);
                isRepeatPwdValid = true;
            } else if (strength == 2) {
                confirmPwdTip.setText(CommonUtil.getStringRes(R.string.password_good));
                confirmPwdTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle2);
                isRepeatPwdValid = true;
            }
            confirmPwdTip.setVisibility(View.VISIBLE);
        } else {
            confirmPwdTip.setVisibility(View.GONE);
            isRepeatPwdValid = false;
        }

        // Both fields must pass, so a strong new password with a weak confirmation still fails.
        Boolean isStrengthValid = isNewPwdValid && isRepeatPwdValid;
        Boolean isLenValid = (newPwdLen >= 8) && (repeatPwdLen >= 8);

        return isStrengthValid && isLenValid;
    }

    /**
     * Stops at the first missing piece: intent, hospital, organization config, then user data
     * account. An early return leaves isBindModify false and doctorBean null. The VPN login starts
     * before the account fields are filled.
     */
    private void readIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        hospital = (NewHospitalBean)intent.getSerializableExtra("hospital");
        if (null == hospital) {
            return;
        }

        UiUtils.setTextSafe(hospitalNameText, hospital.getOrgName());

        NewHospitalBean.OrganizationConfigBean organizationConfig = hospital.getOrganizationConfig();
        if (null == organizationConfig) {
            return;
        }

        if (organizationConfig.getIsVpn()) {
            switchToVpn(hospital);
        }

        NewHospitalBean.UserDataAccountBean userDataAccount = hospital.getUserDataAccount();
        if (null == userDataAccount) {
            return;
        }

        String accountNum = userDataAccount.getDataAccount();
        String encryptedCurrentPwd = userDataAccount.getDataToken();

        UiUtils.setEditText(accountEdit, accountNum);

        // Read only after the account is shown, so a hospital without a user data account never
        // enters bind-modify mode.
        isBindModify = intent.getBooleanExtra("isBindModify", false);
        if (isBindModify) {
            UiUtils.setEditText(currentPwdEdit, encryptedCurrentPwd);
        }
        // In bind-modify mode the prefilled token cannot be edited. Otherwise the user types the
        // current password.
        currentPwdEdit.setFocusable(!isBindModify);

        // Can be null. bindDataAccount then sends empty profile fields.
        doctorBean = (DoctorBean) intent.getSerializableExtra("doctorBean");
        if (doctorBean == null) {
            LogUtils.logMessage("主动修改密码时，doctorBean传入为空，后续判断");
        }
    }

    /**
     * Must run before readIntentData, which writes into these views and may disable submitButton
     * through switchToVpn.
     */
    private void initViews() {
        initBaseHead();
        baseHead.setBackgroundResource(R.color.common_base_head);
        headBack.setImageResource(R.drawable.annet_nav_back_black);
        headRight.setVisibility(View.INVISIBLE);
        headTitle.setText(CommonUtil.getStringRes(R.string.modify_hospital_password));
        headTitle.setTextColor(getResources().getColor(R.color.common_font_black));

        headBack.setOnClickListener(v -> onBackClick(v));

        hospitalNameText = (TextView) findViewById(R.id.et_hospital_name);
        accountEdit = (EditText) findViewById(R.id.et_current_hospital_account);
        currentPwdEdit = (EditText) findViewById(R.id.et_current_hospital_pwd);
        newPwdEdit = (EditText) findViewById(R.id.et_new_hospital_password);
        // The activity is the watcher for both new-password fields, so onTextChanged cannot tell
        // which one changed and always rechecks both.
        newPwdEdit.addTextChangedListener(this);

        repeatPwdEdit = (EditText) findViewById(R.id.et_repeat_hospital_password);
        repeatPwdEdit.addTextChangedListener(this);

        newPwdTip = (TextView) findViewById(R.id.tv_account_new_password_tip);
        confirmPwdTip = (TextView) findViewById(R.id.tv_account_confirm_password_tip);

        submitButton = (TextView) findViewById(R.id.tv_btn_submit);
        // Starts disabled. onTextChanged or a successful VPN login enables it.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(v -> onSubmitClick(v));
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onSubmitClick(View v) {
        onSubmitModify();
    }

    /**
     * Parses the body as ResponseMessage. Success requires code "OK" and message "success". On
     * success it binds consultation for the org, updates the cached token, sets dataAccountSynced,
     * posts the bind and modified events in bind-modify mode, and closes the current activity
     * through ActivityStack. Any other body shows the bind-fail dialog and a toast.
     */
    private void onBindResponse(String newPassword, JSONObject resp) {
        LogUtils.logMessage(resp.toString());
        ResponseMessage<Object> response = JsonUtils.fromJson(
                resp,
                new TypeToken<ResponseMessage<Object>>() {
                }.getType()
        );
        DialogUtil.dismissAll();
        if ("OK".equals(response.getCode()) && "success".equals(response.getMessage())) {
            ConsultationBinder.bind(hospital.getOrgCode());
            ToastUtils.showToast(CommonUtil.getStringRes(R.string.modify_password_success));
            updateCachedToken(newPassword, hospital.getOrgCode());
            // Set before the activity is closed, so onDestroy sees the sync as finished.
            dataAccountSynced = true;
            if (isBindModify) {
                EventBus.getDefault().post(new BindHospitalEvent(hospital));
                EventBus.getDefault().post(new PasswordModifiedHolder("ModifySuccess"));
            }
            ActivityStack.getInstance().finishCurrentActivity();
        } else {
            showBindFailDialog();
            ToastUtils.showToast(CommonUtil.getStringRes(R.string.modify_password_fail));
        }
    }

    /**
     * Network failures offer the same rebind or cancel choice as a rejected response.
     */
    private void onBindError(VolleyError error) {
        LogUtils.logMessage(error.getMessage());
        showBindFailDialog();
    }

    /**
     * Disables submit until onVPNCallBack reports success. The config is built from the
     * organization's VPN address, port, user name and password, and this activity is the context.
     * onActivityResult forwards results to VpnManager.
     */
    private void switchToVpn(NewHospitalBean hospitalBean) {
        submitButton.setEnabled(false);
        NewHospitalBean.OrganizationConfigBean orgConfig = hospitalBean.getOrganizationConfig();
        LogUtils.logMessage("修改医院权限账号密码页面，切换VPN");
        SangforVPNConfig sangforVPNConfig = SangforVPNConfig.builder()
                                                    .ip(orgConfig.getVpnIp())
                                                    .port(orgConfig.getVpnPort())
                                                    .userName(orgConfig.getVpnUsername())
                                                    .password(orgConfig.getVpnPassword())
                                                    .build();

        VpnManager.getInstance().login(this, sangforVPNConfig);
    }

    /**
     * Logs out of the VPN after every finish, whichever path closes the screen.
     */
    @Override
    public void finish() {
        super.finish();

        VpnManager.getInstance().logout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the request and result codes, but not the data, to VpnManager.
        VpnManager.getInstance().onActivityResult(requestCode, resultCode);
    }

    /**
     * In bind-modify mode it unbinds unless both the server change and the sync succeeded. In
     * normal mode it unbinds only when the password changed but the sync never succeeded. For
     * example, leaving before submitting unbinds in bind-modify mode and does nothing otherwise.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        if (isBindModify) {
            if (!passwordChangedOnServer || !dataAccountSynced) {
                unbindHospital();
            }
        } else {
            if (passwordChangedOnServer && !dataAccountSynced) {
                unbindHospital();
            }
        }
    }

    /**
     * Routes back through the iv_basehead_back view's click listener. It returns true for every
     * key, so no key-up reaches the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            findViewById(R.id.iv_basehead_back).performClick();
        }
        return true;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    /**
     * On any edit of either new-password field, tips are hidden for empty fields and submit needs
     * all three fields non-empty. The tips are then recomputed.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int newPwdLen = newPwdEdit.length();
        int repeatPwdLen = repeatPwdEdit.length();
        int currentPwdLen = currentPwdEdit.length();

        if (newPwdLen == 0) {
            newPwdTip.setVisibility(View.GONE);
        }

        if (repeatPwdLen == 0) {
            confirmPwdTip.setVisibility(View.GONE);
        }

        submitButton.setEnabled((repeatPwdLen != 0) && (newPwdLen != 0) && (currentPwdLen != 0));

        checkPasswordStrength();
    }
    @Override
    public void afterTextChanged(Editable s) {
    }
    /**
     * EventBus delivers this on the main thread. Only a Boolean value is accepted. Success
     * dismisses dialogs and enables submit, while failure only logs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVPNCallBack(VpnLoginResultHolder holder) {
        Object obj = holder.getValue();
        if ((obj instanceof Boolean)) {
            boolean isSuccess = (boolean)obj;
            LogUtils.logMessage("VPN连接：" + (isSuccess ? "成功！" : "失败！"));
            if (isSuccess) {
                DialogUtil.dismissAll();
                submitButton.setEnabled(true);
            }
        } else {
            LogUtils.logMessage("VPN回调参数类型错误！");
        }
    }
}
