/*
 * Maps IPermissionListener callbacks onto PermissionHelper's permission request and its fail
 * dialog.
 */
package com.elviro.annetconsultation.permission;

import android.app.Activity;

/**
 * The older name of {@link PermissionHelper}, with its {@link IPermissionListener}.
 */
public class MPermissionUtils {

    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                final IPermissionListener listener) {
        // Granted and denied results are forwarded one to one. The listener must not be null,
        // since neither callback checks it.
        PermissionHelper.requestPermissions3(activity, requestCode, permissions, new PermissionCallback() {
            @Override
            public void onGranted() {
                listener.onPermissionGranted();
            }

            @Override
            public void onDenied() {
                listener.onPermissionDenied();
            }
        });
    }

    /** 权限被拒时的提示（可去设置页打开） */
    public static void showTipsDialog(Activity activity, String message) {
        PermissionHelper.showPermissionFailDialogWithMessage(activity, message);
    }
}
