/*
 * Runs a password login to an SSL VPN through the SDK's SangforAuthManager singleton and reports
 * the outcome as a VPNDataEvent on the default EventBus. loginVPN moves the work onto the main
 * thread. deal then shows a waiting dialog, registers this object as the login result listener,
 * adds a status listener once, builds the server URL and starts the login. The SDK later calls
 * onLoginSuccess or onLoginFailed, which close the dialog and post true or false. Callers forward
 * activity results through onActivityResult, and logout ends the session.
 */
package com.elviro.annetconsultation.engine;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.vpn.SangforVPNConfig;
import com.elviro.annetconsultation.engine.event.VPNDataEvent;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.util2.MainHandler;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.sangfor.ssl.BaseMessage;
import com.sangfor.ssl.IConstants;
import com.sangfor.ssl.LoginResultListener;
import com.sangfor.ssl.SangforAuthManager;
import com.sangfor.ssl.common.ErrorCode;

import java.lang.ref.WeakReference;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

public class SangforVPNEngine implements LoginResultListener {

    /**
     * Eager singleton, so every caller shares mSFManager, mContext and the status-listener flag.
     */
    private static final SangforVPNEngine instance = new SangforVPNEngine();
    private SangforAuthManager mSFManager = null;
    /**
     * Held weakly so the engine does not keep the login Activity alive;
     * createWaitingProgressDialog reads it right after deal sets it.
     */
    private WeakReference<Context> mContext;
    private final IConstants.VPNMode mVpnMode = IConstants.VPNMode.L3VPN;
    /**
     * Set only after addStatusChangedListener returns without throwing, so repeated logins
     * register the logging listener once per process.
     */
    private boolean mStatusListenerAdded = false;

    public static SangforVPNEngine getInstance() {
        return instance;
    }

    public void loginVPN(Activity context, SangforVPNConfig config) {
        // The dialog and SDK calls must run on the main thread. From any other thread the work is
        // posted to MainHandler, and loginVPN returns before the login has started.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            MainHandler.getInstance().post(() -> {
                deal(context, config);
            });
        } else {
            deal(context, config);
        }

    }

    private void deal(Activity context, SangforVPNConfig config) {
        if (config == null) {
            LogUtil.info("VPN 账号信息为空！");
            ToastUtil.showMessage("VPN 账号信息为空！");
            return;
        }
        // Must be assigned before createWaitingProgressDialog, which casts mContext.get() to
        // Activity.
        mContext = new WeakReference<>(context);
        createWaitingProgressDialog();
        // Order matters: initLoginParams assigns mSFManager, which addStatusChangedListener and
        // startPasswordAuthLogin below dereference.
        initLoginParams();
        addStatusChangedListener();
        try {
            // If the address is invalid or starting the login throws, the dialog is closed and a failed VPNDataEvent is posted.
            URL vpnURL = parseVpnAddressURL(config);
            if (vpnURL == null) {
                cancelWaitingProgressDialog();
                EventBus.getDefault().post(new VPNDataEvent(false));
                return;
            }
            // Returns at once; the result arrives later through onLoginSuccess or onLoginFailed on
            // this listener.
            mSFManager.startPasswordAuthLogin(CCPApplication.getInstance(), context, mVpnMode, vpnURL, config.getUserName(), config.getPassword());
        } catch (Exception e) {
            LogUtil.info(e);
            cancelWaitingProgressDialog();
            EventBus.getDefault().post(new VPNDataEvent(false));
        }
    }

    private URL parseVpnAddressURL(SangforVPNConfig config) {
        LogUtil.info("解析VPN地址 = " + config.toString());
        String ip = config.getIp();
        String port = config.getPort();
        String vpnUrl = config.getVpnUrl();
        String url = StringUtil.StringisEmpty(vpnUrl) ? ip + ":" + port : vpnUrl;
        URL vpnURL = null;
        try {
            if (!url.startsWith("https://")) {
                if (url.indexOf("//") == -1) {
                    url = "https://" + url;
                } else {
                    ToastUtil.showMessage("不支持当前协议头");
                    return vpnURL;
                }
            }
            vpnURL = new URL(url);
        } catch (Exception e) {
            LogUtil.info(e);
            ToastUtil.showMessage("vpn地址不符合url规范");
        }
        return vpnURL;
    }


    /**
     * 初始化VPN登录相关参数
     */
    private void initLoginParams() {
        // The SDK singleton is fetched and the listener re-set on every login. If
        // setLoginResultListener throws, the dialog closes but deal still goes on to start the
        // login.
        mSFManager = SangforAuthManager.getInstance();
        try {
            mSFManager.setLoginResultListener(this);
        } catch (Exception e) {
            LogUtil.info(e);
            cancelWaitingProgressDialog();
        }
        // 认证过程中的超时时间
        mSFManager.setAuthConnectTimeOut(3);
    }

    private void addStatusChangedListener() {
        if (mStatusListenerAdded) {
            return;
        }
        try {
            // Only logs online or offline; no event is posted for status changes.
            mSFManager.addStatusChangedListener((vpnStatus, reason) -> {
                if (vpnStatus == IConstants.VPNStatus.VPNONLINE) {
                    LogUtil.info("vpn在线");
                } else {
                    LogUtil.info("vpn离线");
                }
            });
            mStatusListenerAdded = true;
        } catch (Exception e) {
            LogUtil.info(e);
        }
    }

    /**
     * Progress is only logged, and the waiting dialog stays open until success or failure.
     */
    @Override
    public void onLoginProcess(int processCode, BaseMessage baseMessage) {
        LogUtil.info("登录VPN进度：" + processCode + "BaseMessage：" + baseMessage);
    }

    /**
     * Subscribers see the same false event here as for deal's early failures, so they cannot tell
     * the two apart.
     */
    @Override
    public void onLoginFailed(ErrorCode errorCode, String s) {
        LogUtil.info(errorCode + "", s);
        cancelWaitingProgressDialog();
        EventBus.getDefault().post(new VPNDataEvent(false));
    }

    @Override
    public void onLoginSuccess() {
        LogUtil.info("登录VPN成功！");
        cancelWaitingProgressDialog();
        EventBus.getDefault().post(new VPNDataEvent(true));
    }

    /**
     * Closes any existing dialog first, so repeated logins never stack waiting dialogs.
     */
    private void createWaitingProgressDialog() {
        CommandTools.closeProgressDialog();
        CommandTools.showProgressDialog((Activity)mContext.get(), "正在准备VPN，请稍后...", true);
    }

    private void cancelWaitingProgressDialog() {
        CommandTools.closeProgressDialog();
    }

    /**
     * Does nothing until the first deal has assigned mSFManager.
     */
    public void logout() {
        if (mSFManager != null) {
            mSFManager.vpnLogout();
        }
    }

    /**
     * Only request code 1 is forwarded, and only after a login attempt has created the manager;
     * other results are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode) {
        if (1 == requestCode && mSFManager != null) {
            mSFManager.onActivityResult(requestCode, resultCode);
        }
    }

}
