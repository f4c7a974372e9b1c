// Stand-in for the Sangfor SSL-VPN SDK (com.sangfor.ssl): see IConstants. There is no VPN gateway here:
// a password login goes online at once and reports success through the listener the app registered, and a
// logout goes offline, reported to the status listeners whether the VPN was online or not (quitting waits for
// that report); status listeners hear each change. Callbacks come on the main thread,
// after the call, as the SDK's do.
package com.sangfor.ssl;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SangforAuthManager {
    private static final SangforAuthManager instance = new SangforAuthManager();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<IVpnStatusChangedListener> statusListeners = new CopyOnWriteArrayList<>();
    private LoginResultListener loginListener;
    private IConstants.VPNStatus status = IConstants.VPNStatus.VPNOFFLINE;

    public static SangforAuthManager getInstance() {
        return instance;
    }

    public void setLoginResultListener(LoginResultListener listener) {
        loginListener = listener;
    }

    public void setAuthConnectTimeOut(int seconds) {
    }

    public void addStatusChangedListener(IVpnStatusChangedListener listener) {
        statusListeners.add(listener);
    }

    public void startPasswordAuthLogin(Application app, Activity activity, IConstants.VPNMode mode, URL vpnUrl,
                                       String user, String password) {
        if (vpnUrl == null) {
            throw new IllegalArgumentException("vpn address is null");
        }
        LoginResultListener listener = loginListener;
        main.post(() -> {
            setStatus(IConstants.VPNStatus.VPNONLINE);
            if (listener != null) {
                listener.onLoginSuccess();
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode) {
    }

    public void vpnLogout() {
        main.post(() -> setStatus(IConstants.VPNStatus.VPNOFFLINE));
    }

    private void setStatus(IConstants.VPNStatus newStatus) {
        status = newStatus;
        for (IVpnStatusChangedListener l : statusListeners) {
            l.onVpnStatusChanged(newStatus, 0);
        }
    }
}
