/*
 * Tells whether the app's own process runs at foreground importance, and gives an MD5 hex digest
 * for naming files through CommonUtil.
 */
package com.elviro.annetconsultation.util;

import android.app.ActivityManager;
import android.content.Context;

import com.elviro.annetconsultation.util2.CommonUtil;

import java.util.List;

/**
 * Whether the app is what the user sees, and the short hashed names the app gives received files.
 */
public class AppForegroundUtil {

    /** 本应用的进程是否在前台 */
    public static boolean isAppForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service or a null process list counts as not foreground instead of throwing.
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process whose name equals the package name exactly can match, and the first
            // match decides the result.
            if (process.processName.equals(context.getPackageName())) {
                // Only IMPORTANCE_FOREGROUND counts; any other importance, such as visible, gives
                // false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** 文件名用的摘要（MD5 十六进制） */
    public static String encode(String text) {
        return CommonUtil.md5Hex(text);
    }
}
