/*
 * Links the logged-in doctor to a hospital account. The hospital is loaded from the launching
 * intent, from a keyword search or from a returned activity result. Loading fills the hospital
 * name and connects or drops the VPN according to the hospital's config. A tap on the associate
 * button checks the inputs, may show a disclaimer, and then calls bindCds. bindCds hands a
 * CdsBindCallBack to the binding engine, which runs a password check through a DoctorBindCallBack
 * and then calls back into bindHospitalAccount or showModifyPasswordDialog. The flags cdsBound,
 * passwordModified and modifySucceeded are shared with those callbacks, the EventBus handlers and
 * onResume, and onDestroy uses them to decide whether to run bindCds(false).
 */
package com.elviro.annetconsultation.activity.associatedhospital;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.ApplyPermissionActivity;
import com.elviro.annetconsultation.activity.ModifyHospitalPasswordActivity;
import com.elviro.annetconsultation.activity.SearchActivity;
import com.elviro.annetconsultation.bean.DoctorBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.vpn.SangforVPNConfig;
import com.elviro.annetconsultation.engine.HospitalEngineImpl;
import com.elviro.annetconsultation.engine.VpnManager;
import com.elviro.annetconsultation.engine.event.PasswordModifiedHolder;
import com.elviro.annetconsultation.engine.event.BindHospitalEvent;
import com.elviro.annetconsultation.engine.event.VpnLoginResultHolder;
import com.elviro.annetconsultation.engine.HospitalBindingEngine;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.request.ConsultationBinder;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.mvp.BaseView;
import com.elviro.annetconsultation.util2.ActivityStack;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.hospital.szykyy.R;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 关联医院管理
 */
public class AssociatedHospitalActivity extends MVPBaseActivity<Object, Object> implements BaseView, TextWatcher {
    /**
     * CDS平台是否绑定完成
     */
    boolean cdsBound = false;
    /**
     * 修改完成是否执行了绑定医院操作
     */
    boolean passwordModified = false;
    /**
     * 是否收到修改密码成功事件
     */
    private boolean modifySucceeded = false;
    private LinearLayout searchLayout;
    private TextView hospitalNameView;
    private ImageView searchIconView;
    /**
     * Enabled by onTextChanged only while the account, password and hospital name all have text.
     * connectVpn also disables it during a VPN login, and onVPNCallBack enables it again when the
     * login succeeds.
     */
    private TextView associateButton;
    private EditText accountInput;
    private EditText passwordInput;
    private TextView applyPermissionView;
    private TextView userDataNameView;
    /**
     * The hospital being bound. It is replaced by intent data, search results, returned activity
     * results and the refreshed details after a successful bind, and it is read by the bind,
     * disclaimer, password-change and teardown paths.
     */
    private NewHospitalBean hospitalBean;

    private void onAssociateClick(View view) {
        checkDisclaimerAndBind();
    }

    private void onApplyPermissionClick(View view) {
        gotoApplyPermission();
    }


    /**
     * 触发修改密码的操作
     */
    private void startModifyPassword(String account, String password, DoctorBean doctorBean, DialogInterface dialog, int which) {
        // Writes the typed account and the MD5 hex of the typed password onto the current
        // hospital's user account before passing the hospital on. It also sets passwordModified so
        // that leaving for the password screen does not count as an abandoned CDS-only binding.
        // When this screen resumes, onResume clears the flag again unless a ModifySuccess event
        // has arrived.
        dialog.dismiss();
        // 走之前的修改密码流程
        Intent intent = new Intent();
        intent.setClass(this, ModifyHospitalPasswordActivity.class);
        hospitalBean.getUserDataAccount().setDataAccount(account);
        hospitalBean.getUserDataAccount().setDataToken(CommonUtil.md5Hex(password));
        intent.putExtra("hospital", hospitalBean);
        intent.putExtra("doctorBean", doctorBean);
        intent.putExtra("isBindModify", true);
        passwordModified = true;
        startActivity(intent);
    }

    private void connectVpn(NewHospitalBean.OrganizationConfigBean organizationConfigBean) {
        // A null config does nothing. When isVpn is true, the associate button is disabled until
        // onVPNCallBack reports a successful login; otherwise VpnManager.logout is called.
        if (organizationConfigBean == null) {
            return;
        }
        boolean isVpn = organizationConfigBean.getIsVpn();
        if (isVpn) {
            associateButton.setEnabled(false);
            String ip = organizationConfigBean.getVpnIp();
            String port = organizationConfigBean.getVpnPort();
            String userName = organizationConfigBean.getVpnUsername();
            String password = organizationConfigBean.getVpnPassword();
            SangforVPNConfig config = SangforVPNConfig.builder()
                    .ip(ip)
                    .port(port)
                    .userName(userName)
                    .password(password)
                    .build();
            VpnManager.getInstance().login(this, config);
        } else {
            VpnManager.getInstance().logout();
        }

    }

    /**
     * 注册EventBus
     */
    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * 填充已关联的医院信息
     */
    private void fillHospitalInfo(NewHospitalBean hospital) {
        // Returns without touching the VPN or the UI if the hospital, its user account or its org
        // config is missing. Only complete hospital data triggers connectVpn.
        if (hospital == null) {
            return;
        }
        NewHospitalBean.UserDataAccountBean account = hospital.getUserDataAccount();
        if (account == null) {
            return;
        }
        NewHospitalBean.OrganizationConfigBean organizationConfig = hospital.getOrganizationConfig();
        if (organizationConfig == null) {
            return;
        }
        // 连接VPN
        connectVpn(organizationConfig);

        String orgName = hospital.getOrgName();

        if (!CommonUtil.isBlank(orgName)) {
            UiUtils.setTextSafe(hospitalNameView, orgName);
            // Calls onTextChanged directly so the associate button state is recomputed now that
            // the hospital name view has text. The arguments are ignored by that method.
            onTextChanged("", 0, 0, 0);
            searchIconView.setVisibility(View.GONE);
            hospitalNameView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示提示对话框
     */
    final void showMessageDialog(String title, String message) {
        // Package-private so that CdsBindCallBack can report CDS failures. The single OK button
        // only dismisses the dialog.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayout(R.layout.view_base_dialog);
        builder.setPositiveButton(CommonUtil.getStringRes(R.string.annet_ok),
                (dialog, which) -> dialog.dismiss());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.create().show();
    }

    /**
     * 显示修改密码的Dialog
     */
    final void showModifyPasswordDialog(String account, String password, DoctorBean doctorBean) {
        // Called from DoctorBindCallBack when the password strength check fails. The positive
        // button passes the same account, password and doctor on to startModifyPassword.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayout(R.layout.view_base_dialog);
        builder.setPositiveButton(CommonUtil.getStringRes(R.string.modify_password),
                (dialog, which) -> startModifyPassword(account, password, doctorBean, dialog, which));
        builder.setTitle(CommonUtil.getStringRes(R.string.annet_dialog_progress));
        builder.setMessage(CommonUtil.getStringRes(R.string.password_is_bad));
        builder.create().show();
    }

    /***
     * 校验输入框信息不能为空,且必须同意免责声明
     */
    private void checkDisclaimerAndBind() {
        // Order of checks: a blank field shows a toast; otherwise the disclaimer dialog opens only
        // when the config's disclaimer flag is exactly "1"; otherwise binding starts at once. For
        // example, a disclaimer flag of "0" with all three fields filled calls bindCds(true)
        // immediately.
        NewHospitalBean _hospital = hospitalBean;
        if (_hospital == null) {
            return;
        }
        NewHospitalBean.OrganizationConfigBean organizationConfig = _hospital.getOrganizationConfig();
        if (organizationConfig == null) {
            return;
        }
        // 免责申明
        String disclaimer = organizationConfig.getDisclaimer();
        boolean isNotEmpty = !hasEmptyInput();
        // 输入框不能为空
        if (!isNotEmpty) {
            ToastUtils.show(CommonUtil.getStringRes(R.string.hospital_not_empty));
        } else if ("1".equals(disclaimer)) {
            // 需要弹出医院的免责声明
            showDisclaimerDialog();
        } else {
            bindCds(true);
        }
    }

    /**
     * CDS绑定
     */
    private void bindCds(boolean bindDoctor) {
        // With bindDoctor true, the typed credentials are verified and CdsBindCallBack goes on to
        // the password check and the account insert. With false (after a failed insert, or from
        // onDestroy), CdsBindCallBack ignores the success result. The progress dialog is shown
        // before the null checks below.
        DialogUtil.showProgressWithText(this, CommonUtil.getStringRes(R.string.on_identify_account));
        NewHospitalBean _hospital = hospitalBean;
        if (_hospital == null) {
            LogUtils.logMessage("hospitalBean == null");
            return;
        }
        NewHospitalBean.OrganizationConfigBean organizationConfig = _hospital.getOrganizationConfig();
        if (organizationConfig == null) {
            LogUtils.logMessage("organizationConfig == null");
            return;
        }
        String ip = organizationConfig.getCdsIp();
        int port = organizationConfig.getCdsPort();
        Boolean isThirdParty = organizationConfig.getIsThirdPartyValidation();
        // 输入的医院账号
        String account = accountInput.getText().toString();
        // 输入的医院密码
        String password = passwordInput.getText().toString();
        // 后台绑定
        Boolean isPhoneBind = HospitalBindingEngine.getInstance().isPhoneBindingRequired(_hospital);
        HospitalBindingEngine.getInstance().verifyDataToken(account, password, ip, port, bindDoctor, isThirdParty, isPhoneBind,
                new CdsBindCallBack(this, bindDoctor, isThirdParty, password, account));
    }

    /**
     * 插入加密后的账号密码
     */
    final void bindHospitalAccount(final DoctorBean doctorBean) {
        // Second stage, reached from DoctorBindCallBack only after CDS verification and the
        // password check have both succeeded. Missing doctor or hospital data is only logged.
        if (doctorBean == null) {
            LogUtils.logMessage("doctorBean == null");
            return;
        }
        if (hospitalBean == null) {
            LogUtils.logMessage("hospitalBean == null");
            return;
        }
        // 输入的医院账号
        final String account = accountInput.getText().toString();
        // 输入的医院密码
        final String password = passwordInput.getText().toString();
        // 插入后台
        HospitalBindingEngine.getInstance().bindHospital(hospitalBean, doctorBean, account, password, new ResponseCallBack() {
            // 失败的回调
            @Override
            public void failCallBack(String errInfo) {
                ToastUtils.show(CommonUtil.getStringRes(R.string.binding_hospital_fail));
                // 插入失败，设置未修改标识并解绑CDS
                passwordModified = false;
                LogUtils.logMessage(errInfo);
                bindCds(false);
            }

            /**
             * 绑定成功的回调
             */
            @Override
            public void successCallBack(Object result) {
                // Marks the full binding as done, so onDestroy leaves the CDS binding in place.
                passwordModified = true;
                ConsultationBinder.saveOrgCode(hospitalBean.getOrgCode());
                ToastUtils.show(CommonUtil.getStringRes(R.string.binding_hospital_success));
                // 获取Hospital详情
                getHospitalInfo(hospitalBean.getOrgCode());
            }

            /**
             * 获取Hospital详情
             */
            private void getHospitalInfo(String orgCode) {
                HospitalEngineImpl.getInstance().getHospitalInfo(orgCode, new ResponseCallBack() {

                    @Override
                    public void failCallBack(String errInfo) {
                        DialogUtil.dismissAll();
                        LogUtils.logMessage("获取医院列表 errInfo：" + errInfo);
                    }

                    @Override
                    public void successCallBack(Object result) {
                        // Results that are not a NewHospitalBean skip the refresh, the event and
                        // the cache step, but the dialogs are still dismissed below.
                        if (result instanceof NewHospitalBean) {
                            //刷新当前医院信息
                            hospitalBean = (NewHospitalBean) result;
                            //发送医院信息更新事件
                            EventBus.getDefault().post(new BindHospitalEvent(hospitalBean));
                            // Runs after the event is posted; the cache step below still runs
                            // inside this callback.
                            ActivityStack.getInstance().finishAll();
                            // 未缓存信息，进行缓存
                            if (HospitalCache.getCachedHospital() == null) {
                                // 获取用户账号信息
                                NewHospitalBean.UserDataAccountBean userDataAccount = hospitalBean.getUserDataAccount();
                                if (userDataAccount != null) {
                                    // The cached copy gets the typed account, the session user id,
                                    // the doctor's name and the MD5 hex of the typed password,
                                    // never the plain password.
                                    userDataAccount.setDataAccount(account);
                                    userDataAccount.setUserId(UserSession.getUserId());
                                    userDataAccount.setName(doctorBean.getName());
                                    userDataAccount.setDataToken(CommonUtil.md5Hex(password));
                                }
                                // 保存更新后的医院信息
                                HospitalCache.saveHospital(hospitalBean);
                            }
                        }
                        DialogUtil.dismissAll();
                    }
                });
            }
        });
    }

    /**
     * 按关键字查询医院
     */
    private void searchHospital(String keyword) {
        // The keyword is URL-encoded as UTF-8 because it becomes a path segment. An exception
        // while encoding or setting up the request only dismisses the waiting dialog. Responses go
        // to onSearchResult; Volley errors are logged and also dismiss the dialog.
        try {
            // 关键字URL编码
            String encode = URLEncoder.encode(keyword, "utf-8");
            String url = ServerUrls.getAppUrl() + "/org/searchOrg/" + encode;
            // 执行请求
            VolleyRequestManager.getInstance().getJson(url,
                    this::onSearchResult,
                    error -> {
                        LogUtils.handleVolleyError(error);
                        DialogUtil.dismissAll();
                    });
        } catch (Exception e) {
            DialogUtil.dismissAll();
            e.printStackTrace();
        }
    }

    /**
     * 弹出医院的免责声明
     */
    private void showDisclaimerDialog() {
        // The builder is created before the null checks, so a missing hospital or config only logs
        // and shows nothing. The shared disclaimer string is used when the hospital's own content
        // is blank.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(CommonUtil.getStringRes(R.string.hospital_declare));
        NewHospitalBean _hospital = hospitalBean;
        if (_hospital == null) {
            LogUtils.logMessage("hospitalBean == null");
            return;
        }
        NewHospitalBean.OrganizationConfigBean organizationConfig = _hospital.getOrganizationConfig();
        if (organizationConfig == null) {
            LogUtils.logMessage("organizationConfig == null");
            return;
        }
        String hospitalDeclare = organizationConfig.getDisclaimerContent();
        if (CommonUtil.isBlank(hospitalDeclare)) {
            // 使用统一的声明内容
            builder.setMessage(CommonUtil.getStringRes(R.string.hospital_declare_str));
        } else {
            // 使用医院的声明
            builder.setMessage(hospitalDeclare);
        }
        // Agreeing binds with bindDoctor true. Disagreeing only closes the dialog and leaves the
        // inputs unchanged.
        builder.setPositiveButton(CommonUtil.getStringRes(R.string.annet_agree),
                (dialog, which) -> onDisclaimerAgreed(dialog, which));
        builder.setNegativeButton(CommonUtil.getStringRes(R.string.annet_no_agree),
                (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 跳转到申请权限
     */
    private void gotoApplyPermission() {
        // Finishing this screen after starting the permission screen runs onDestroy, including its
        // CDS and VPN teardown.
        Intent intent = new Intent(this, ApplyPermissionActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 检测是否有为空的输入框
     */
    private boolean hasEmptyInput() {
        // Returns true if the hospital name, account or password is blank. The hospital name is
        // included because it stays empty until a search or a returned result fills it.
        String hospitalName = hospitalNameView.getText().toString();
        // 输入的医院账号
        String account = accountInput.getText().toString();
        // 输入的医院密码
        String password = passwordInput.getText().toString();
        return CommonUtil.isBlank(hospitalName) || CommonUtil.isBlank(account) || CommonUtil.isBlank(password);
    }

    /**
     * 加载传入的医院信息
     */
    private void loadIntentData() {
        // hospitalBean is assigned before the account and config checks. A hospital missing either
        // is kept for binding, but nothing is displayed. Unlike fillHospitalInfo, this pre-fills
        // the saved data account and does not start the VPN.
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        NewHospitalBean hospital = (NewHospitalBean) intent.getSerializableExtra("hospital");
        hospitalBean = hospital;
        if (hospital == null) {
            return;
        }
        NewHospitalBean.UserDataAccountBean account = hospital.getUserDataAccount();
        // 账号为空，不加载数据
        if (account == null) {
            return;
        }
        // 配置为空，不加载数据
        if (hospitalBean.getOrganizationConfig() == null) {
            return;
        }
        // 获取医院名称和账号
        String hospitalName = hospitalBean.getOrgName();
        String dataAccount = account.getDataAccount();
        // 设置数据
        UiUtils.setTextSafe(hospitalNameView, hospitalName);
        searchIconView.setVisibility(View.GONE);
        hospitalNameView.setVisibility(View.VISIBLE);
        UiUtils.setEditText(accountInput, dataAccount);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // Wires the views and click handlers that loadIntentData and the search results write to,
        // so it must run first in onCreate.
        initTitleBar();
        titleBarLayout.setBackgroundResource(R.color.common_base_head);
        backImageView.setImageResource(R.drawable.annet_nav_back_black);
        titleRightView.setVisibility(View.INVISIBLE);
        titleTextView.setText(CommonUtil.getStringRes(R.string.binding_hospital_manage));
        titleTextView.setTextColor(getResources().getColor(R.color.common_font_black));

        backImageView.setOnClickListener(this::onBackClick);

        // 搜索医院的Layout
        searchLayout = findViewById(R.id.ll_search_hospital);
        // 搜索到的医院名称
        hospitalNameView = findViewById(R.id.tv_hospital_name);
        // 搜索图标
        searchIconView = findViewById(R.id.iv_search_icon);
        // 授权关联按钮
        associateButton = findViewById(R.id.tv_btn_associated);
        // 输入关联医院账号
        accountInput = findViewById(R.id.et_hospital_account);
        // 输入关联医院密码
        passwordInput = findViewById(R.id.et_hospital_password);
        // 申请关联权限
        applyPermissionView = findViewById(R.id.tv_apply_permission);
        // 用户名
        userDataNameView = findViewById(R.id.tv_user_data_name);

        // 监听EditView的输入，控制关联按钮状态
        accountInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);

        // 根据应用名称，决定显示何种界面
        if ("示范平台".equals(CCPApplication.getAppName())) {
            DialogUtil.showWaitingDialog(this);
            searchHospital("示例诊疗中心");
        } else {
            searchLayout.setOnClickListener(v -> {
                ToastUtils.show("功能暂未开放");
            });
        }
        //进行关联认证
        associateButton.setOnClickListener(this::onAssociateClick);
        //获取关联操作权限
        applyPermissionView.setOnClickListener(this::onApplyPermissionClick);
        // 设置已经登录的用户姓名
        UiUtils.setTextSafe(userDataNameView, UserSession.getUserName());
    }

    /**
     * 查询到医院列表的处理
     */
    private void onSearchResult(JSONObject response) {
        // Only the first hospital of a response whose code is OK and whose message is success is
        // used. An empty list or any other response shows a load-failure toast. The dialogs are
        // dismissed at the end in every branch.
        LogUtils.logWithTag(SearchActivity.class, response.toString());
        ResponseMessage<List<NewHospitalBean>> message = JsonUtils.fromJson(response,
                new TypeToken<ResponseMessage<List<NewHospitalBean>>>() {
                }.getType());
        if (message.getCode().equals("OK") && "success".equals(message.getMessage())) {
            List<NewHospitalBean> list = message.getData();
            if (list.size() > 0) {
                NewHospitalBean hospital = list.get(0);
                this.hospitalBean = hospital;
                fillHospitalInfo(this.hospitalBean);
            } else {
                ToastUtils.show("加载数据失败");
                LogUtils.debug("数据的size为空");
            }
        } else {
            ToastUtils.show("加载数据失败");
            LogUtils.debug("加载数据失败" + response.toString());
        }
        DialogUtil.dismissAll();
    }

    /**
     * 点击了同意按钮后
     */
    private void onDisclaimerAgreed(DialogInterface dialog, int which) {
        // Starts the bind, which shows its own progress dialog, and then closes the disclaimer.
        bindCds(true);
        dialog.dismiss();
    }

    private void onBackClick(View view) {
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The VPN manager receives every result first, even one with null data. Request 100 with
        // result 200 carrying a hospital replaces the current hospital and refills the UI; that
        // refill also reconnects or logs out the VPN per its config.
        VpnManager.getInstance().onActivityResult(requestCode, resultCode);
        if (data == null) {
            return;
        }
        if (100 == requestCode && 200 == resultCode) {
            NewHospitalBean hospital = (NewHospitalBean) data.getSerializableExtra("hospital");
            this.hospitalBean = hospital;
            fillHospitalInfo(hospital);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views must exist before loadIntentData writes to them, and EventBus
        // registration comes after the views its handlers update are set up.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_associated_hospital);
        // 初始化界面
        initViews();
        // 加载传入的医院信息
        loadIntentData();
        // 注册事件监听
        registerEventBus();
    }

    @Override
    protected void onDestroy() {
        // Unregisters first, then acts only if a hospital is loaded. For example, if CDS
        // verification succeeded but the password check failed and the user backed out, cdsBound
        // is true and passwordModified is false, so bindCds(false) runs. After that, the VPN is
        // logged out when the config uses one.
        super.onDestroy();
        // 注销事件监听
        EventBus.getDefault().unregister(this);
        // 医院数据未加载的时候，什么都不做
        if (hospitalBean == null) {
            return;
        }
        // CDS绑定成功，并且未执行绑定医院的操作，解绑CDS
        // 修改密码成功后返回不执行此操作
        if (cdsBound && !passwordModified) {
            LogUtils.logMessage("未修改密码前提下，退出绑定界面，即只绑定了CDS，没有绑定主机后台，解绑CDS");
            // 解绑CDS
            bindCds(false);
        }

        NewHospitalBean.OrganizationConfigBean organizationConfig = hospitalBean.getOrganizationConfig();
        if (organizationConfig == null) {
            return;
        }

        // 退出VPN连接
        boolean isVpn = organizationConfig.getIsVpn();
        if (isVpn) {
            LogUtils.logMessage("关联医院界面销毁时，退出VPN连接");
            VpnManager.getInstance().logout();
        }
    }

    /**
     * 接受到事件的处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PasswordModifiedHolder holder) {
        // Only the exact string ModifySuccess sets both flags. modifySucceeded stops onResume from
        // clearing passwordModified later, so the CDS binding survives onDestroy.
        Object value = holder.getValue();
        if (value == null) {
            return;
        }
        // 数据为String类型
        if (value instanceof String) {
            // 修改密码成功
            if (value.equals("ModifySuccess")) {
                modifySucceeded = true;
                passwordModified = true;
            }
        }
    }

    @Override
    protected void onResume() {
        // Undoes the passwordModified set by startModifyPassword when the user comes back without
        // a successful change, so leaving the screen afterwards unbinds CDS.
        super.onResume();
        // 进入此页面时，若未收到修改密码成功事件，重置修改密码标识为false
        if (!modifySucceeded) {
            passwordModified = false;
        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Called for both inputs and directly from fillHospitalInfo. It ignores its arguments and
        // recomputes from the view lengths: for example, account "a", an empty password and a set
        // name give a disabled button.
        boolean flag = accountInput.length() >= 1 && passwordInput.length() >= 1;
        boolean hasFilledHospital = hospitalNameView.length() >= 1;
        associateButton.setEnabled(flag && hasFilledHospital);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVPNCallBack(VpnLoginResultHolder holder) {

        // Only a Boolean true dismisses the dialogs and enables the associate button. A false
        // leaves the button disabled, as connectVpn set it, and any non-Boolean value is only
        // logged.
        Object value = holder.getValue();
        if (value instanceof Boolean) {
            boolean isSuccess = (Boolean) value;
            LogUtils.logMessage("VPN连接：" + (isSuccess ? "成功！" : "失败！"));
            if (isSuccess) {
                // 关闭等待对话框
                DialogUtil.dismissAll();
                // 启用关联按钮
                associateButton.setEnabled(true);
            }
        } else {
            LogUtils.logMessage("VPN回调参数类型错误！");
        }

    }

    /*-----------------------------------不关心的事件-----------------------------------------*/
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
