/*
 * Runs a password login to an L3 VPN through SangforAuthManager and reports the outcome app-wide
 * by posting a VpnLoginResultHolder on the default EventBus. login (or connect) moves to the main
 * thread if needed. startLogin then keeps the Activity weakly, shows a loading dialog, sets this
 * object as the result listener, adds a one-time status logger and starts authentication with a
 * URL built from the config. onLoginSuccess or onLoginFailed close the dialog and post true or
 * false. authManager stays null until the first login, so logout and onActivityResult do nothing
 * before it.
 */
package com.elviro.annetconsultation.engine;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.vpn.SangforVPNConfig;
import com.elviro.annetconsultation.engine.event.VpnLoginResultHolder;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.MainHandler;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.sangfor.ssl.BaseMessage;
import com.sangfor.ssl.IConstants;
import com.sangfor.ssl.LoginResultListener;
import com.sangfor.ssl.SangforAuthManager;
import com.sangfor.ssl.common.ErrorCode;

import java.lang.ref.WeakReference;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

/**
 * VPN 连接管理；
 *
 */
public class VpnManager implements LoginResultListener {
    private static final VpnManager instance = new VpnManager();
    private SangforAuthManager authManager = null;
    /**
     * Weak so the singleton does not hold the Activity. showLoadingDialog reads it right after
     * startLogin sets it.
     */
    private WeakReference<Context> activityRef;
    /**
     * Once true it stays true, so repeated logins add the status listener only once.
     */
    private boolean statusListenerRegistered = false;

    public static VpnManager getInstance() {
        return instance;
    }

    /**
     * Runs on every login and re-sets this object as the listener. The connect timeout is still
     * applied when setting the listener throws.
     */
    private void initAuthManager() {
        authManager = SangforAuthManager.getInstance();
        try {
            authManager.setLoginResultListener(this);
        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
            hideLoadingDialog();
        }
        authManager.setAuthConnectTimeOut(3);
    }

    public void login(Activity activity, SangforVPNConfig vpnConfig) {
        // Off the main thread, the login is posted to MainHandler, so this method returns before
        // the login starts.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            MainHandler.getInstance().post(() -> postLogin(activity,vpnConfig));
        } else {
            startLogin(activity,vpnConfig);
        }
    }

    private void postLogin(Activity activity, SangforVPNConfig vpnConfig) {
        startLogin(activity,vpnConfig);
    }

    private void startLogin(Activity activity, SangforVPNConfig vpnConfig) {
        // A null config only shows a toast; no dialog opens and no result event is posted.
        if (vpnConfig == null) {
            LogUtils.logMessage("VPN 账号信息为空！");
            ToastUtils.show("VPN 账号信息为空！");
            return;
        }
        activityRef = new WeakReference<>(activity);
        showLoadingDialog();
        initAuthManager();
        registerStatusListener();
        try {
            authManager.startPasswordAuthLogin(CCPApplication.getInstance(),activity, vpnMode, parseVpnUrl(vpnConfig),
                    vpnConfig.getUserName(), vpnConfig.getPassword());
        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
            // A login that throws here closes the dialog and posts a failed VpnLoginResultHolder, as
            // onLoginFailed does.
            hideLoadingDialog();
            EventBus.getDefault().post(new VpnLoginResultHolder(Boolean.FALSE));
        }
    }

    private URL parseVpnUrl(SangforVPNConfig vpnConfig) {
        LogUtils.logMessage("解析VPN地址 = " + vpnConfig.toString());
        String initIP = vpnConfig.getIp();
        String initPort = vpnConfig.getPort();
        String vpnUrl = vpnConfig.getVpnUrl();
        if (CommonUtil.isBlank(vpnUrl)) {
            vpnUrl = initIP + ":" + initPort;
        }
        try {
            if (vpnUrl.startsWith("https://")){
                //do nothing;
            }else{
                if (vpnUrl.indexOf("//") == -1){
                    vpnUrl = "https://"+vpnUrl;
                }else{
                    ToastUtils.show("不支持当前协议头");
                    return null;
                }
            }
            return new URL(vpnUrl);
        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
            ToastUtils.show("vpn地址不符合url规范");
            return null;
        }
    }

    private final IConstants.VPNMode vpnMode = IConstants.VPNMode.L3VPN;
    /**
     * @param requestCode 请求码。
     * @param resultCode  Activity 执行结果。
     */
    public void onActivityResult(int requestCode, int resultCode) {
        // Only request code 1 is passed to the auth manager; other codes are ignored.
        if (1 == requestCode) {
            if (authManager != null) {
                authManager.onActivityResult(requestCode, resultCode);
            }
        }
    }

    public void logout(){
        if (authManager != null){
            authManager.vpnLogout();
        }
    }

    private void hideLoadingDialog() {
        DialogUtil.dismissAll();
    }

    private void showLoadingDialog() {
        DialogUtil.dismissAll();
        // The cast requires activityRef to hold an Activity, which startLogin ensures by setting
        // it first.
        DialogUtil.showLoadingDialog((Activity) activityRef.get(),"正在准备VPN，请稍后...",Boolean.TRUE);
    }

    private void registerStatusListener() {
        if (statusListenerRegistered) {
            return;
        }
        try {
            // The listener only logs online or offline; nothing else reacts to status changes.
            authManager.addStatusChangedListener((vpnStatus, statusChangedReason) -> LogUtils.logMessage(vpnStatus == IConstants.VPNStatus.VPNONLINE ? "vpn在线" : "vpn离线"));
            statusListenerRegistered = true;
        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
        }
    }

    /**
     * @param errorCode    登录失败的错误码
     * @param errorMessage 登录失败的错误信息
     */
    @Override
    public void onLoginFailed(ErrorCode errorCode, String errorMessage) {
        // Like the exception path in startLogin, this closes the dialog and posts a false result.
        LogUtils.logErrorCodeAndDesc("" + errorCode,errorMessage);
        hideLoadingDialog();
        EventBus.getDefault().post(new VpnLoginResultHolder(Boolean.FALSE));
    }

    /**
     * @param step        登录进度
     * @param baseMessage 当前进度的提示信息
     */
    @Override
    public void onLoginProcess(int step, BaseMessage baseMessage) {
        LogUtils.logMessage("登录VPN进度："+step+"BaseMessage："+baseMessage);
    }

    /**
     * 登录成功时回调。
     */
    @Override
    public void onLoginSuccess() {
        LogUtils.logMessage("登录VPN成功！");
        hideLoadingDialog();
        EventBus.getDefault().post(new VpnLoginResultHolder(Boolean.TRUE));
    }

    /**
     * connect and disconnect are plain aliases of login and logout.
     */
    public void connect(Activity activity, SangforVPNConfig vpnConfig) {
        login(activity, vpnConfig);
    }

    public void disconnect() {
        logout();
    }
}
