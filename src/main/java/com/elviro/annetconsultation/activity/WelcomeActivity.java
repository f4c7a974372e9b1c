/*
 * Runs the launch sequence: it loads a native library and preferences, may request storage and
 * phone permissions, and then either checks for updates or handles a launch from another app.
 * handleAppJump registers a doctor passed in the DoctorData extra and goes to the main screen.
 * Without usable data, readLaunchState records the version and install id and calls enterNextPage,
 * which shows the guide, restores a stored session through tryAutoLogin, or logs in with stored
 * credentials through the presenter. The presenter reports back through the LoginView methods:
 * hideLoading is treated as a finished login and showCodeSent as a switch to verification login.
 */
package com.elviro.annetconsultation.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.ThemeResources;
import com.elviro.annetconsultation.activity.login.LoginActivity;
import com.elviro.annetconsultation.activity.login.LoginPresenter;
import com.elviro.annetconsultation.activity.login.LoginPrefs;
import com.elviro.annetconsultation.activity.login.LoginView;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.bean.DoctorData;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.channel.ChannelHelper;
import com.elviro.annetconsultation.engine.event.VpnLoginResultHolder;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.permission.PermissionCallback;
import com.elviro.annetconsultation.permission.PermissionHelper;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.tencent.IMLoginManager;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.tencent.TencentMessageHandler;
import com.elviro.annetconsultation.track.ActionLogger;
import com.elviro.annetconsultation.update.AppUpdater;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.SharedPrefs;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.ApiUrls;
import com.elviro.annetconsultation.util2.CacheUtil;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.DoctorBindHelper;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WelcomeActivity extends MVPBaseActivity<LoginView, LoginPresenter> implements LoginView {

    /**
     * Filled by readLaunchState from first_boot (default true) and login_state (default false),
     * and read by enterNextPage to decide whether the guide is shown.
     */
    private boolean firstBoot;
    private boolean loggedIn;
    /**
     * Read only for one app name, where enterNextPage waits for the stored agreement flag.
     */
    private boolean agreedUserAgreement;

    /**
     * 当前应用版本
     */
    private int currentVersionCode;

    /**
     * 上次使用的应用版本
     */
    private int oldVersionCode;

    /**
     * 保存应用版本、登录用户、输入密码等基础数据
     */
    private SharedPrefs sharedPrefs;

    /**
     * Set to this in initViews and cleared in onDestroy. readLaunchState passes it to
     * getVersionCode, so it relies on initViews having run.
     */
    private Context currentContext;

    /**
     * Kept by installApk so that onActivityResult can retry the install with the same file.
     */
    private File downloadFile;

    private TextView versionNameView;  //技术支持说明
    private TextView versionInfoView;  //版权信息


    /**
     * 检查运行环境，三项检查均不成立时提示应用在后台运行
     */
    private void checkRunEnvironment() {
        if (ApiUrls.isProxyEnabled(getApplicationContext()) || ApiUrls.isDebugging(getApplicationContext()) || ApiUrls.isEmulator(getApplicationContext())) {
            return;
        }

        // Posted to the main looper because onStop runs this method on a new background thread,
        // and the toast must be shown from a looper thread.
        new Handler(Looper.getMainLooper()).post(() ->
                ToastUtils.show(CCPApplication.getAppName() + "在后台运行，请注意当前运行环境是否安全"));
    }


    /**
     * Restores a stored session only when the master authorization, hospital token, user info and
     * its user id are all present; any missing piece returns false, and the caller then falls back
     * to credential login. On success it sets the tokens for requests and the session user, starts
     * the message handler and IM login, opens MainActivity and returns true so the caller stops.
     */
    private boolean tryAutoLogin() {

        //从本地获取用户数据
        LoginPrefs prefs = new LoginPrefs();
        String token = prefs.getMasterAuthorization();
        if (TextUtils.isEmpty(token)) {
            return false;
        }

        String hospitalToken = prefs.getHospitalToken();
        if (TextUtils.isEmpty(hospitalToken)) {
            return false;
        }

        UserBaseInfoBean user = prefs.getUserBaseInfo();
        if (user == null) {
            return false;
        }

        String userId = user.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }

        //设置保存的用户
        JsonObjectRequest.setToken(hospitalToken);
        JsonObjectRequest.setMasterAuthorization(token);
        UserSession.setUserId(userId);
        // The return value is discarded; the instance is obtained before the IM login below.
        TencentMessageHandler.getInstance();

        //登录IM
        IMLoginManager.getInstance().login();

        startActivity(new Intent(this, MainActivity.class));
        finish();
        return true;

    }

    /**
     * 当前应用是否为云游
     */
    private boolean isYunyouApp() {
        // Compares the application name with one fixed name; readLaunchState uses this check to
        // require the user agreement.
        return CCPApplication.getAppName().equals("云游粤医");
    }

    private void registerEventBus() {
        // Unregistering first keeps the register call from failing when this instance is already
        // registered, because EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().unregister(this);//取消在EventBus注册
        EventBus.getDefault().register(this);
    }


    /**
     * Handles a launch that carries DoctorData JSON from another app. A missing bundle, blank or
     * unparseable data, or a blank account each fall back to readLaunchState. Otherwise the
     * account is registered with the IM helper, and the returned user id is stored in the
     * DoctorData, cached, used to log in and checked for binding.
     */
    private void handleAppJump() {

        // 获取App跳转启动数据
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            String data = bundle.getString("DoctorData");
            if (CommonUtil.isBlank(data)) {
                LogUtils.logMessage("获取其他App启动参数为空！");
                readLaunchState();
                return;
            }

            // 获取DoctorData
            final DoctorData doctorData = JsonUtils.parseObject(data, DoctorData.class);
            if (doctorData == null) {
                LogUtils.logMessage("App跳转启动数据不能为空！");
                ToastUtils.show("App跳转启动数据不能为空！");
                readLaunchState();
                return;
            }

            LogUtils.logMessage(doctorData.toString());
            // 获取医生工号
            String doctorCode = doctorData.getDataAccount();

            // 判断医生工号是否为空
            if (CommonUtil.isBlank(doctorCode)) {
                LogUtils.logMessage("App跳转启动医生工号不能为空");
                ToastUtils.show("App跳转启动医生工号不能为空");
                readLaunchState();
                return;
            }

            // The registration completes through the callback below; each failure branch falls
            // back to the normal launch through readLaunchState.
            TencentImHelper.registerUser("wxsy", doctorCode, new ResponseCallBack() {

                @Override
                public void failCallBack(String message) {
                    LogUtils.logMessage("获取App跳转启动userId失败：" + message);
                    readLaunchState();
                }

                @Override
                public void successCallBack(Object o) {
                    if (o instanceof String) {
                        String userId = (String) o;
                        if (CommonUtil.isBlank(userId)) {
                            LogUtils.logMessage("App跳转启动userId为空");
                            readLaunchState();
                            DialogUtil.dismissAll();
                            return;
                        }

                        // 设置userId
                        doctorData.setUserId(userId);
                        // The organisation code is set to a fixed value before caching, so the
                        // cached record carries it for the login and binding calls that follow.
                        doctorData.setOrgCode("123202004662860124");
                        // 保存DoctorData
                        CacheUtil.put(doctorData, "wxsyDoctorData");

                        //登录医生账号
                        DoctorBindHelper.loginDoctor(doctorData);

                        // 检查医生绑定状态
                        DoctorBindHelper.checkBinding(doctorData, new ResponseCallBack() {

                            // A binding failure is only logged, and the doctor still reaches the
                            // main screen, as on success.
                            @Override
                            public void failCallBack(String message) {
                                DialogUtil.dismissAll();
                                LogUtils.logMessage(message);
                                goToMain();
                            }

                            @Override
                            public void successCallBack(Object o) {
                                DialogUtil.dismissAll();
                                LogUtils.logMessage((String) o);
                                goToMain();
                            }
                        });
                    } else {
                        LogUtils.logMessage("App跳转启动userId类型出错");
                        readLaunchState();
                    }
                }
            });
        } else {
            LogUtils.logMessage("获取其他App启动参数：bundle == null！");
            readLaunchState();
        }
    }


    /**
     * 登录流程
     */
    private void loginWithCredentials(String userName, String password, boolean isOneKeyLogin) {

        // A stored session takes precedence over stored credentials; when it succeeds, the
        // activity is already finishing and nothing more is done.
        if (tryAutoLogin()) {//尝试自动登录
            return;
        }

        // A blank user name or password sends the user to verification login. Otherwise the
        // presenter logs in with the stored pair, and its outcome arrives through the LoginView
        // callbacks below.
        if (CommonUtil.isBlank(userName) || CommonUtil.isBlank(password)) {
            LoginActivity.startVerificationLogin(WelcomeActivity.this);
            finish();
        } else {
            presenter.loginByPhone(userName, password,
                    false,
                    true,
                    isOneKeyLogin);
        }
    }

    /**
     * 设置网络超时提示并检查更新
     */
    private void showNetworkTimeout() {

        // A single-element array lets the delayed lambda read a flag. The dialog's button routes
        // to goToLogin, and after 8000 ms the flag and the dialog are handed to
        // dismissTimeoutDialog.
        final boolean[] isWaiting = {true};

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("请求网络时间过长，可能是VPN未启动")
                .setPositiveButton("确定", this::goToLogin).create();

        new Handler().postDelayed(() -> dismissTimeoutDialog(isWaiting, dialog), 8000);

        // The update check starts at once, and its result drives the rest of startup through
        // onUpdateResult.
        AppUpdater.checkUpdate(this, this::onUpdateResult);
    }


    /**
     * 不支持本产品对话框的确定：抛出异常终止应用
     */
    static void onMessageDialogClick(String message, DialogInterface dialog, int which) {
        throw new RuntimeException(message);
    }

    /**
     * 提示不支持本产品
     *
     * @param message 异常信息
     */
    private void showUnsupportedDialog(String message) {
        final AlertDialog.Builder ab = new AlertDialog.Builder(this);
        // Not cancelable, so the back key cannot dismiss it. Pressing OK throws a RuntimeException
        // carrying the original message on the main thread, which ends the app.
        ab.setCancelable(false);
        ab.setTitle(CommonUtil.getStringRes(R.string.annet_prompt));
        ab.setMessage(CommonUtil.getStringRes(R.string.welcome_no_support));
        // 点击确定后抛出异常终止应用
        ab.setPositiveButton(CommonUtil.getStringRes(R.string.annet_ok), (dialog, which) -> {
            throw new RuntimeException(message);
        });
        ab.create().show();
    }


    /**
     * oldVersionCode was read before readLaunchState overwrote the stored value, so this test sees
     * the previous version. For example, a fresh install stores 0, so with current version 6 the
     * guide opens; a stored 5 with current 6 also opens it, and first_boot is cleared.
     */
    private void enterNextPage() {
        // 首次启动，或版本有更新 进入引导页
        if ((firstBoot && !loggedIn) || oldVersionCode < currentVersionCode) {
            sharedPrefs.putBoolean("first_boot", false);
            startActivity(new Intent(this, WelcomeGuideActivity.class));
            finish();
            return;
        }

        String userName = sharedPrefs.getString("userName", "");
        String password = sharedPrefs.getString("password", "");

        DialogUtil.showWaitingDialog(this);
        loginWithCredentials(userName, password, true);
    }


    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * The inner try lets startup continue without the dicom native library. Any other exception
     * from the steps below shows the unsupported dialog.
     */
    private void requestPermissionsAndInit() {
        try {
            try { System.loadLibrary("dicom"); } catch (UnsatisfiedLinkError e) { LogUtils.logMessage("dicom库未加载：" + e.getMessage()); }

            // Must run before any path that reaches readLaunchState, enterNextPage or hideLoading,
            // all of which use sharedPrefs.
            initPrefs();

            // One fixed app name skips the permission request. All others request storage and
            // phone-state permissions with request code 1, and both grant and denial continue in
            // the same way.
            if (CCPApplication.getAppName().equals("粤健康医生端")) {
                // When the feature is enabled, startup goes through the update check; otherwise it
                // goes straight to handleAppJump.
                if (CommonUtil.isFeatureEnabled()) {
                    showNetworkTimeout();
                } else {
                    handleAppJump();
                }
            }
            // 其他App
            else {

                // 申请权限
                PermissionHelper.requestPermissions3(this, 1,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                        new PermissionCallback() {

                            @Override
                            public void onGranted() {
                                if (CommonUtil.isFeatureEnabled()) {
                                    showNetworkTimeout();
                                } else {
                                    handleAppJump();
                                }
                            }

                            @Override
                            public void onDenied() {
                                if (CommonUtil.isFeatureEnabled()) {
                                    showNetworkTimeout();
                                } else {
                                    handleAppJump();
                                }
                            }
                        });
            }
        } catch (Exception me) {
            showUnsupportedDialog(me.getMessage());
            LogUtils.logException(me);
        }
    }

    /**
     * 初始化用户数据保存
     */
    private void initPrefs() {
        // The user_info store backs every key this activity reads or writes through sharedPrefs:
        // first_boot, login_state, version_code, strUniqueID, agree_user_agreement, userName and
        // password.
        sharedPrefs = SharedPrefs.getInstance();
        sharedPrefs.init(this, "user_info");
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        // 显示应用图标
        UiUtils.showAppIcon((ImageView) findViewById(R.id.iv_welcome_app_icon));

        // 获取控件
        versionNameView = (TextView) findViewById(R.id.tv_power_by);
        versionInfoView = (TextView) findViewById(R.id.tv_copyright);


        // 初始化textview
        versionNameView.setText(ThemeResources.getAppTitleRes());
        versionInfoView.setText(ThemeResources.getVersionLabel());

        // 初始化欢迎页面版本说明
        if (DialogUtil.isSpecialHospitalVersion()) {
            versionNameView.setText("示例科技提供技术支持");
            versionInfoView.setText("Example Technology Co.,Ltd @示例科技有限公司");
        }

        // 定义动画效果
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

        // 初始化context
        currentContext = this;

    }


    /**
     * 安装最新版APP
     */
    private void installApk(File uploadFile) {
        // Since Android N, file URIs cannot be passed to other apps, so the APK is shared through
        // the app's FileProvider authority with temporary URI grants; older versions use the raw
        // file URI. If no installer is present, a toast reports the failure.
        this.downloadFile = uploadFile;//保存引用供onActivityResult使用
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            fileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".zhihuMatisseFileProvider", uploadFile);
        } else {
            fileUri = Uri.fromFile(uploadFile);
        }
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.logMessage("安装最新版APP失败" + e);
            ToastUtils.show("安装最新版APP失败");
        }
    }


    /**
     * Reads the launch flags, then stores the current version so that the next launch compares
     * against it. A unique id is generated only when none is stored yet.
     */
    private void readLaunchState() {
        firstBoot = sharedPrefs.getBoolean("first_boot", true);
        loggedIn = sharedPrefs.getBoolean("login_state", false);
        // 取出保存在本地的版本号，区分当前为初次启动还是升级后第一次启动
        oldVersionCode = sharedPrefs.getInt("version_code", 0);

        // 取出当前版本号
        currentVersionCode = CommonUtil.getVersionCode(currentContext);
        // 存储版本号到本地
        sharedPrefs.putInt("version_code", currentVersionCode);
        //生成并保存UUID
        if (CommonUtil.isBlank(sharedPrefs.getString("strUniqueID", ""))) {
            sharedPrefs.putString("strUniqueID", CommonUtil.generateUuid());
        }

        // For one app name, enterNextPage runs only after the user agreement was accepted;
        // otherwise this method leaves the activity on the welcome screen.
        if (isYunyouApp()) {
            agreedUserAgreement = sharedPrefs.getBoolean("agree_user_agreement", false);
            // 已同意用户协议才继续
            if (agreedUserAgreement) {
                enterNextPage();
            }
        } else {
            //进入登录页/首页
            enterNextPage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVPNCallBack(VpnLoginResultHolder holder) {
        // Delivered on the main thread. The result is only logged, and a value that is not Boolean
        // is logged as a type error.
        Object object = holder.getValue();
        if (object instanceof Boolean) {
            LogUtils.logMessage("VPN连接：" + ((boolean) object ? "成功！" : "失败！"));
        } else {
            LogUtils.logMessage("VPN回调参数类型错误！");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 123456 with RESULT_OK retries installApk on the remembered file; any other
        // result is ignored.
        if (resultCode == RESULT_OK && 123456 == requestCode) {// 请求安装
            installApk(downloadFile);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        initViews();
        ChannelHelper.getInstance().init(CCPApplication.getInstance());// 初始化channel数据

        // Registration comes before startup so that onVPNCallBack can receive events raised during
        // it; onDestroy unregisters.
        registerEventBus();
        requestPermissionsAndInit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//移除注册
        // 释放内存资源
        currentContext = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Every requested permission must be granted. For example, if READ_PHONE_STATE is refused
        // while both storage permissions are granted, the failure dialog shows instead of startup
        // continuing.
        if (requestCode == 1) {
            Boolean isSuc = true;
            for (int i = 0; i < permissions.length; i++) {
                LogUtils.logMessage("申请的权限为：" + permissions[i] + "，申请结果：" + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? "同意！" : "拒绝！"));
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isSuc = false;
                }
            }
            if (isSuc) {
                if (CommonUtil.isFeatureEnabled()) {
                    showNetworkTimeout();
                } else {
                    handleAppJump();
                }
            } else {
                PermissionHelper.showPermissionFailDialogWithMessage(this, CommonUtil.getStringRes(R.string.write_external_storage_fail_tip));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume writes prohibit_capture as true into the screen_capture preferences; apply
        // writes the value asynchronously.
        SharedPreferences sharedPreferences = CCPApplication.getInstance().getSharedPreferences("screen_capture", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("prohibit_capture", true);
        editor.apply();
    }

    @Override
    protected void onStop() {
        super.onStop();

        //检查当前运行环境是否安全
        new Thread(this::checkRunEnvironment).start();
    }

    @Override
    public void showCodeSent(String account, String message) {
        // Logs event 2, closes the dialogs and moves to verification login.
        ActionLogger.logEvent(2, "Phone");
        DialogUtil.dismissAll();
        LoginActivity.startVerificationLogin(WelcomeActivity.this);
        finish();
    }


    @Override
    public void hideLoading() {
        // Treated as a finished login: it logs event 1 and sets first_boot to false and
        // login_state to true, so the next launch skips the guide, then opens MainActivity.
        ActionLogger.logEvent(1, "Phone");
        sharedPrefs.putBoolean("first_boot", false);
        sharedPrefs.putBoolean("login_state", true);
        DialogUtil.dismissAll();
        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
        finish();
    }

    /**
     * These LoginView callbacks are left empty and trigger no navigation from this screen.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void showLoginResult(String account, String message) {
    }

    @Override
    public void showLoginFailure(String type, String message, String slideToken) {

    }

    /**
     * 超时回调，只读取等待状态
     */
    private void dismissTimeoutDialog(boolean[] isWaiting, AlertDialog dialog) {
        boolean waiting = isWaiting[0];
    }

    /**
     * 处理更新检查结果
     *
     * @param integer 更新回调参数
     */
    private void onUpdateResult(Integer integer) {
        // Results -1, -2 and 0 all continue to handleAppJump; any other value, for example 1, is
        // only logged, and startup goes no further from here.
        if (integer == -1) {
            handleAppJump();
        } else if (integer == -2) {
            handleAppJump();
        } else if (integer == 0) {
            handleAppJump();
        } else {
            LogUtils.logMessage("更新成功");
        }
    }

    /**
     * 跳转登录页
     */
    private void goToLogin(DialogInterface dialog, int i) {
        // Bound as the timeout dialog's button listener; both arguments are ignored.
        LoginActivity.startVerificationLogin(WelcomeActivity.this);
        finish();
    }

}
