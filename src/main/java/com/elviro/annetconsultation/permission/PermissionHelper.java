package com.elviro.annetconsultation.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.elviro.annetconsultation.activity.WelcomeActivity;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Tracks one request at a time: a new request replaces the stored callback, and the request code
 * is kept until the next confirmed dialog.
 */
public class PermissionHelper {
    /**
     * Shared by all callers; the latest request wins, so an earlier caller's pending result
     * reaches the newer callback.
     */
    private static PermissionCallback callback;

    /**
     * Stays -1 until the user taps the continue button, so system results arriving before that are
     * ignored.
     */
    private static int requestCode = -1;

    /**
     * Only Activities, support Fragments and platform Fragments are accepted, because getContext
     * and the request dispatch handle just these three.
     */
    private static void checkCallerType(Object caller) {
        Objects.requireNonNull(caller, "Activity or Fragment should not be null");
        final boolean isActivity = caller instanceof Activity;
        final boolean isSupportFragment = caller instanceof Fragment;
        final boolean isAppFragment = caller instanceof android.app.Fragment;
        final boolean isFragment = isAppFragment || isSupportFragment;
        if (!isActivity && !isFragment) {
            throw new IllegalArgumentException("Caller must be an Activity or a Fragment");
        }
    }

    private static boolean hasPermissions(Context context, String[] perms) {
        // Below API 23 permissions are granted at install, so every permission counts as held.
        if (isMarshmallowOrLater()) {
            for (String perm : perms) {
                // Compares against DENIED rather than GRANTED, so any result other than denied
                // counts as held.
                boolean hasPerm = ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_DENIED;
                if (!hasPerm) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Anything that is not a Fragment is cast to Activity, so a plain non-Activity Context throws
     * ClassCastException here.
     */
    private static Context getContext(Object caller) {
        if (caller instanceof android.app.Fragment) {
            return ((android.app.Fragment) caller).getActivity();
        } else if (caller instanceof Fragment) {
            return ((Fragment) caller).getActivity();
        } else {
            return ((Activity) caller);
        }
    }

    private static List<String> getDeniedPermissions(Context context, String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    /**
     * Only the four permissions in the switch add text; others are logged but contribute nothing,
     * so the message can be empty.
     */
    private static String buildRationale(List<String> permissions) {
        if (permissions == null) {
            return null;
        }
        StringBuilder rationalBuilder = new StringBuilder();
        for (String permission : permissions) {

            LogUtils.info("请求权限：" + permission);
            switch (permission) {
                case Manifest.permission.RECORD_AUDIO:
                    rationalBuilder.append("\n＊ 录音权限 \n\n 发送语音消息，音视频通话等场景需要录音权限。若不开启该权限，将无法正常使用语音消息，音视频等功能。\n");
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    rationalBuilder.append("\n＊ 存储权限 \n\n 发送照片给患者，上传头像，诊断照片上传，必须时保存个人信息到本地存储。若不开启该权限，将无法正常使用APP。\n");
                    break;
                case Manifest.permission.CAMERA:
                    rationalBuilder.append("\n＊ 相机权限 \n\n 拍摄照片给患者，音视频通话，其他使用相机的场景需要相机权限。若不开启该权限，将无法正常使用APP拍照，音视频等功能。\n");
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    rationalBuilder.append("\n＊ 设备状态 \n\n 访问设备权限，保障账号安全，若不开启则无法保护账号安全。\n");
                    break;
            }

        }
        return rationalBuilder.toString();
    }

    private static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Forward the platform result here. A code other than the one stored when the dialog was
     * confirmed is ignored.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        if (PermissionHelper.requestCode == -1) {
            return;
        }
        if (requestCode == PermissionHelper.requestCode) {
            PermissionCallback pending = callback;
            callback = null;
            if (allGranted(grantResults)) {
                if (pending != null) {
                    pending.onGranted();
                }
            } else {
                if (pending != null)
                    pending.onDenied();
            }

        }
    }

    /**
     * The dialog lists only the permissions still denied, and the system request asks only for
     * those, not the full array.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void requestPermissionsFor(Object caller, int requestCode, String[] perms, PermissionCallback callback) {
        checkCallerType(caller);
        // Stored before the check, so this request replaces any earlier caller's callback; the
        // already-granted path clears it again and calls this caller's callback directly.
        PermissionHelper.callback = callback;
        if (hasPermissions(getContext(caller), perms)) {
            //notify callback the permissions request success
            PermissionHelper.callback = null;
            if (callback != null) {
                callback.onGranted();
            }
        } else {
            List<String> deniedPermissions = getDeniedPermissions(getContext(caller), perms);
            String rationale = buildRationale(deniedPermissions);
            if (deniedPermissions.size() > 0) {
                CustomDialog.Builder builder = new CustomDialog.Builder(getContext(caller));
                builder.setTitle("将请求以下权限");
                builder.setContentLayout(R.layout.view_authority_dialog);
                builder.setMessage(rationale);
                builder.setPositiveButton("继续", (dialog, which) -> {
                    dialog.dismiss();
                    // Set only on confirmation, so a dismissed dialog leaves the previous code in
                    // place.
                    PermissionHelper.requestCode = requestCode;
                    if (caller instanceof Activity) {
                        ((Activity) caller).requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
                    } else if (caller instanceof android.app.Fragment) {
                        ((android.app.Fragment) caller).requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
                    } else if (caller instanceof Fragment) {
                        ((Fragment) caller).requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
                    } else {
                        PermissionHelper.requestCode = -1;
                    }
                });
                // Declining reports onDenied only for WelcomeActivity; every other caller gets no
                // callback at all.
                builder.setNegativeButton("再想想", (dialog, which) -> {
                    dialog.dismiss();
                    PermissionHelper.callback = null;
                    if (caller instanceof WelcomeActivity) {
                        callback.onDenied();
                    }
                });
                builder.create().show();
            }
        }
    }

    public static void requestPermissions3(Activity activity, int requestCode, String[] perms, PermissionCallback callback) {
        PermissionHelper.requestPermissionsFor(activity, requestCode, perms, callback);
    }

    public static void requestPermissions2(Fragment fragment, int requestCode, String[] perms, PermissionCallback callback) {
        PermissionHelper.requestPermissionsFor(fragment, requestCode, perms, callback);
    }

    /**
     * The context passes through getContext, so it must be an Activity; the settings button then
     * opens this app's details page.
     */
    public static void showPermissionFailDialog(Context context) {
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext(context));
        builder.setTitle("应用权限获取失败");
        builder.setContentLayout(R.layout.view_authority_fail_dialog);
        builder.setMessage("当前应用缺少必要权限，该功能暂时无法使用。如若需要，请单击【去设置】按钮前往设置中心进行权限授权。");
        builder.setPositiveButton("去设置", (dialog, which) -> {
            dialog.dismiss();
            openAppSettings(context);

        });
        builder.setNegativeButton("再想想", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    public static void showPermissionFailDialogWithMessage(Context context, String message) {
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext(context));
        builder.setTitle("应用权限获取失败");
        builder.setContentLayout(R.layout.view_authority_fail_dialog);
        builder.setMessage(message);
        builder.setPositiveButton("去设置", (dialog, which) -> {
            dialog.dismiss();
            openAppSettings(context);

        });
        builder.setNegativeButton("再想想", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    private static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * An empty array is false, so a result with no entries counts as denied.
     */
    private static boolean allGranted(int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            granted = grantResult == PackageManager.PERMISSION_GRANTED;
            if (!granted) break;
        }
        return granted;
    }

    // ---- 调用方使用的其他名称 ----

    public static void requestPermissions(Activity activity, int requestCode, String[] perms, PermissionCallback callback) {
        requestPermissions3(activity, requestCode, perms, callback);
    }

    public static void requestPermissions(Fragment fragment, int requestCode, String[] perms, PermissionCallback callback) {
        requestPermissions2(fragment, requestCode, perms, callback);
    }

    public static void showDefaultDeniedDialog(Context context) {
        showPermissionFailDialog(context);
    }

    public static void showDeniedDialog(Context context, String message) {
        showPermissionFailDialogWithMessage(context, message);
    }

    public static void showDeniedTip(Context context, String message) {
        showPermissionFailDialogWithMessage(context, message);
    }
}
