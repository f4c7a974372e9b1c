/*
 * Checks whether the app may draw overlays and, when it may not, opens the system settings page
 * for it. Both request methods build the same intent through settingsIntent. The Activity form
 * waits for a result under REQUEST_OVERLAY_PERMISSION, and the Context form starts the page
 * without one.
 */
package com.elviro.annetconsultation.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.elviro.annetconsultation.CCPApplication;

/**
 * 悬浮窗权限：视频通话缩小为悬浮窗前检查，没有时打开系统设置页申请。
 */
public class PermissionUtils {
    /**
     * The request code the calling Activity's onActivityResult should match after
     * requestOverlayPermission.
     */
    public static final int REQUEST_OVERLAY_PERMISSION = 1001;

    /** 是否还需要申请悬浮窗权限 */
    public static boolean needsOverlayPermissionCheck() {
        return !OverlayPermissionUtils.canDrawOverlays(CCPApplication.getInstance());
    }

    public static boolean isCheckRequired() {
        return needsOverlayPermissionCheck();
    }

    private static Intent settingsIntent(Context context) {
        // The overlay settings screen exists only from API 23, so older devices open the app's
        // details page instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        }
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
    }

    public static void requestOverlayPermission(Activity activity) {
        activity.startActivityForResult(settingsIntent(activity), REQUEST_OVERLAY_PERMISSION);
    }

    public static void requestPermission(Context context) {
        Intent intent = settingsIntent(context);
        // Android needs FLAG_ACTIVITY_NEW_TASK when a non-Activity context starts an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
