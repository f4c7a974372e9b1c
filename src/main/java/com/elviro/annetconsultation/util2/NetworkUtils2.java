/*
 * Answers three network questions: whether an active network is available, whether an HTTP proxy
 * is configured, and whether the native DcmtkJni.CreateDataToken call reports success for the
 * current session.
 */
package com.elviro.annetconsultation.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.jni.DcmtkJni;

public class NetworkUtils2 {

    /**
     * 检测网络是否连接
     */
    public static boolean isNetworkAvailable(Context context) {

        return checkNetworkConnected(context);
    }

    /**
     * 检测网络是否连接
     *
     * @return 是否连接上了，true 连接，false 未连接
     */
    public static boolean checkNetworkConnected(Context context) {
        // A null context, a missing ConnectivityManager or no active network each give false;
        // otherwise the result is the active network's isAvailable flag.
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

    /**
     * 检测是否设置了代理.
     *
     * @return 是否设置了代理
     */
    public static boolean isProxySet() {
        String host;
        int port;

        // From Ice Cream Sandwich on, the proxy comes from the http.proxyHost and http.proxyPort
        // system properties. An absent port becomes -1, and a non-numeric one makes parseInt throw
        // NumberFormatException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            host = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            if (portStr == null) {
                portStr = "-1";
            }
            port = Integer.parseInt(portStr);

        } else {
            host = Proxy.getHost(CCPApplication.getInstance().getApplicationContext());
            port = Proxy.getPort(CCPApplication.getInstance().getApplicationContext());

        }

        return TextUtils.isEmpty(host) || port == -1 ? false : true;
    }

    public static boolean isLongConnectionConnected() {
        // The terminal id is md5Hex of "orgCode;userId;" taken from the session.
        String terminal_id = CommonUtil.md5Hex(UserSession.getOrgCode() + ";" + UserSession.getUserId() + ";");
        String login_date = System.currentTimeMillis() + "";
        String method = "2";
        String token_params = UserSession.getTokenParams() + ",patientSno";

        // The trailing 90L makes the product a long: 86,400,000 ms per day times 90 is
        // 7,776,000,000, which would not fit in an int.
        long endTime = System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 90L; // token过期时间90天
        String endTimeStr = endTime + "";

        // success is a one-element array that the native call fills in; 0 counts as success, and
        // the code is turned into a message only for the log.
        int[] success = new int[1];
        DcmtkJni jni = new DcmtkJni();
        try {
            jni.CreateDataToken(terminal_id, login_date, method, token_params, endTimeStr, "", success);
            String errorMessage = CommonUtil.getErrorMessage(success[0]);

            LogUtils.logAll("判断长连接是否联通", errorMessage);
            return success[0] == 0;
        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
        }
        return false;
    }
}
