package com.elviro.annetconsultation.util2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;

/**
 * 运行环境检查：是否设置了网络代理、是否被调试、是否运行在模拟器上。
 */
public class ApiUrls {

    public static boolean isProxyEnabled(Context context) {
        return NetworkUtils2.isProxySet();
    }

    /** 可调试的安装包或已连接调试器 */
    public static boolean isDebugging(Context context) {
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return debuggable || Debug.isDebuggerConnected();
    }

    public static boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk");
    }
}
