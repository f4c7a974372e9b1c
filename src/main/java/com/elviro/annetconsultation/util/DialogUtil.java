/*
 * Static dialog helpers shared across the app, plus a few small utilities. Two dialogs are kept in
 * static fields: a horizontal progress dialog and a custom loading dialog. Showing either one
 * first dismisses the one already open, and dismissAll closes both, so at most one of each is live
 * through these helpers. The tip, confirm, callback, delete-account and password dialogs are built
 * per call and not stored, so dismissAll does not touch them. The file also holds dp/px
 * conversion, app-name lookup, a fixed-name check for the special hospital build and aliases kept
 * for callers.
 */
package com.elviro.annetconsultation.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.hospital.szykyy.R;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 与对话框显示有关的工具类
 */
@SuppressWarnings({"unused", "JavaDoc"})
public class DialogUtil {

    // The single tracked progress dialog; showProgressDialog replaces it, setProgressValue updates
    // it and dismissAll closes it. It stays referenced after dismissal until replaced.
    private static ProgressDialog progressDialog;
    // The single tracked loading dialog, replaced by showLoadingDialog. Every waiting or
    // progress-with-text call ends up here, not in progressDialog.
    private static CustomDialog loadingDialog;

    // Each dialog is dismissed only if it exists and is showing. Dismissing a dialog whose
    // activity window is already gone can throw, so each dismiss is caught separately and one
    // failure does not stop the other.
    public static void dismissAll() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Runs only from the positive button of showDeleteAccountDialog. It posts the session user id
    // and the hospital's org code, and on success it only logs, with no result returned to the UI.
    private static void deleteHospitalAccount(NewHospitalBean newHospitalBean) {
        String url = ServerUrls.getAppUrl() + "/users/deleteDataAccount";
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserSession.getUserId());
        params.put("orgCode", newHospitalBean.getOrgCode());
        VolleyRequestManager.getInstance().postJsonWithBody(url, response -> {
            LogUtils.logWithTag(DialogUtil.class, response.toString());
            ResponseMessage<Object> hospitalBean = JsonUtils.fromJson(response, new TypeToken<ResponseMessage<Object>>() {
            }.getType());
            // Success requires both code "OK" and message "success"; any other reply is silently
            // ignored.
            if (hospitalBean.getCode().equals("OK")
                    && "success".equals(hospitalBean.getMessage())) {
                LogUtils.logMessage("医院删除成功");
            }

        }, error -> LogUtils.handleVolleyErrorFor(DialogUtil.class, error), params);
    }

    /**
     * 根据屏幕尺寸把dp转化为px
     *
     * @param dpValue dp值
     */
    public static int dpToPx(float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 11 dp at density 1.5 gives
        // 16.5 + 0.5 = 17.
        float scale = CCPApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据屏幕尺寸把dp转化为px
     *
     * @param dpValue dp值
     */
    public static int dpToPxForContext(Context context, float dpValue) {
        // Scale stays 0 when the activity is finishing, so the method then returns 0 whatever
        // dpValue is.
        float scale = 0;
        if (context instanceof BaseActivity) {
            if (!((BaseActivity) context).isFinishing()) {
                scale = context.getResources().getDisplayMetrics().density;
            }
        } else if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                scale = context.getResources().getDisplayMetrics().density;
            }
        } else {
            LogUtils.logWithTag(DialogUtil.class, "context instanceof BaseActivity");
            // Non-activity contexts, such as the application context, use their own resources
            // directly.
            scale = context.getResources().getDisplayMetrics().density;
        }
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取应用的名字
     *
     * @param context context
     * @return 应用的名字
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // labelRes is 0 when the label is not a string resource; getString(0) then throws, and
            // the catch returns an empty string.
            int nameId = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(nameId);
        } catch (Exception e) {
            String error = e.getMessage();
            LogUtils.logWithTag(DialogUtil.class, "getAppName ---- " + error);
            e.printStackTrace();
            return "";
        }
    }

    // Exact string match of the application name against thirteen fixed names; any other name,
    // including a near match, returns false.
    public static boolean isSpecialHospitalVersion() {
        return "示例应用一（专用版）".equals(CCPApplication.getAppName()) ||
                "示例应用一".equals(CCPApplication.getAppName())||
                "示例应用二".equals(CCPApplication.getAppName())||
                "示例应用三".equals(CCPApplication.getAppName()) ||
                "示例应用四".equals(CCPApplication.getAppName()) ||
                "示例应用五".equals(CCPApplication.getAppName()) ||
                "示例应用六".equals(CCPApplication.getAppName()) ||
                "示例应用七".equals(CCPApplication.getAppName()) ||
                "示例应用八".equals(CCPApplication.getAppName()) ||
                "示例应用九".equals(CCPApplication.getAppName()) ||
                "示例应用十".equals(CCPApplication.getAppName()) ||
                "示例应用十一".equals(CCPApplication.getAppName()) ||
                "示例应用十二".equals(CCPApplication.getAppName());
    }

    /**
     * 主动测量View的大小
     */
    public static void measureView(View view) {
        // A size of 0 with UNSPECIFIED lets the view report its preferred size, so
        // getMeasuredWidth and getMeasuredHeight are usable before layout.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);
    }

    /**
     * 根据屏幕尺寸把px转化为dp
     *
     * @param pxValue px值
     */
    public static int pxToDp(float pxValue) {
        float scale = CCPApplication.getInstance().getResources().getDisplayMetrics().density;
        // Same rounding as dpToPx in reverse: 48 px at density 3 gives 16 + 0.5, truncated to 16.
        return (int) (pxValue / scale + 0.5f);
    }

    // Affects only the tracked progress dialog. It returns false when that dialog is absent or not
    // showing, so the caller knows the value was dropped.
    public static boolean setProgressValue(int value) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(value);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 显示删除医院帐号的确认对话框
     *
     * @param title    标题
     * @param msg      消息
     * @param activity Activity
     */
    public static void showDeleteAccountDialog(Activity activity, String title, String msg,
                                               NewHospitalBean newHospitalBean, boolean isCancel) {
        // A null activity or hospital returns without showing anything.
        if (activity == null || newHospitalBean == null) {
            return;
        }
        CustomDialog.Builder Builder = new CustomDialog.Builder(activity);
        Builder.setLayout(R.layout.view_base_dialog);
        Builder.setPositiveButton(CommonUtil.getStringRes(R.string.commandtools_know), (dialog, which) -> {
            try {
                // The delete request is sent before the dialog closes; if it throws, the exception
                // is caught and the dialog stays open.
                deleteHospitalAccount(newHospitalBean);
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        Builder.setTitle(CommonUtil.isEmpty(title) ? CommonUtil.getStringRes(R.string.annet_dialog_progress) : title);
        // An empty message becomes a single space rather than an empty string.
        Builder.setMessage(CommonUtil.isEmpty(msg) ? " " : msg);
        Dialog confirmDialog = Builder.create();
        //dialog以外的区域是否可以取消
        confirmDialog.setCancelable(isCancel);
        // The check comes after the dialog is built, so a finishing activity simply never shows
        // it.
        if (activity.isFinishing()) {
            return;
        }
        confirmDialog.show();
    }

    public static void showProgressDialog(Activity context) {
        // Throws NullPointerException with this message for a null activity, before the old dialog
        // is touched.
        Objects.requireNonNull(context, "showProgressDialog context is null");
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The new dialog is stored even when the activity is finishing and it is never shown;
        // setProgressValue then returns false for it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setIcon(null);
        progressDialog.setTitle(null);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable by back or outside touch; only dismissAll or one of its aliases closes
        // it.
        progressDialog.setCancelable(false);
        if (context.isFinishing()) {
            return;
        }
        progressDialog.show();
    }

    /**
     * 显示密码输入框对话框
     *
     * @param context 上下文
     */
    public static void showPasswordDialog(final Context context) {
        if (context == null) {
            return;
        }
        CustomDialog.Builder Builder = new CustomDialog.Builder(context);
        Builder.setLayout(R.layout.view_password_edittext_dialog);
        Builder.setPositiveButton("验 证", (dialog, which) -> {
            String correctPassword = UserSession.getPassword();
            // The typed text goes through convertPassword before it is compared with the stored
            // session password, so both must be in the same converted form.
            String password = CommonUtil.convertPassword(Builder.getPasswordText());
            if (password.equals(correctPassword)) {
                ToastUtils.show("解锁成功");
                // A match clears the app's login flag and closes the dialog; a mismatch sets the
                // flag, clears the field and leaves the dialog open for another try.
                CCPApplication.getInstance().setLoginFlag(false);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.show("密码错误,请重新输入");
                Builder.setPasswordText("");
                CCPApplication.getInstance().setLoginFlag(true);
            }
        });
        Builder.setTitle("长时间未使用或切换医院帐号请您重新验证医院帐号密码");
        String masterHousekeeperTel = UserSession.getMasterHousekeeperTel();
        // Each contact number is passed to the builder only when it is non-empty.
        if (!CommonUtil.isEmpty(masterHousekeeperTel)) {
            Builder.setMasterHousekeeperTel(masterHousekeeperTel);
        }
        String inpatientHousekeeperTel = UserSession.getInpatientHousekeeperTel();
        if (!CommonUtil.isEmpty(inpatientHousekeeperTel)) {
            Builder.setInpatientHousekeeperTel(inpatientHousekeeperTel);
        }
        // This dialog is not kept in a static field, so dismissAll cannot close it.
        Builder.createPasswordDialog().show();
    }

    /**
     * 关闭对话框并提示网络错误
     *
     * @param context context
     */
    public static void showNetError(Context context) {
        // Closes both tracked dialogs before showing the network-error toast.
        dismissAll();
        ToastUtils.show(CommonUtil.getStringRes(R.string.net_error));
    }

    /**
     * 显示进度条，这种情况下的对话框是不能关闭的，也没有取消按钮。
     */
    public static void showWaitingDialog(Activity context) {
        // Chain: waiting dialog, then showProgressWithText, then showLoadingDialog with
        // outside-touch cancel off.
        showProgressWithText(context, context.getResources().getString(R.string.commandtools_waiting));
    }

    /**
     * 显示进度条，这种情况下的对话框是不能关闭的，也没有取消按钮。
     */
    public static void showProgressWithText(Activity context, String text) {
        showLoadingDialog(context, text, false);
    }

    /**
     * 显示载入中
     *
     * @param context       context
     * @param msg           提示消息（当前未使用，固定显示“加载中...”）
     * @param cancelOutside 是否可以点击屏幕外取消
     */
    public static synchronized void showLoadingDialog(Activity context, String msg,
                                                      Boolean cancelOutside) {
        // Fails fast with a NullPointerException, the same effect as showProgressDialog's
        // requireNonNull.
        if (context == null) {
            throw new NullPointerException("showProgressDialog context is null");
        }
        // Synchronized on the class so two callers cannot both replace the shared loadingDialog at
        // once; the old one is dismissed first.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setLayout(R.layout.view_loding_dialog);
        builder.setMessage("加载中...");
        //设置点击外面是否可以退出
        builder.setCancelOutside(cancelOutside);
        // Stored before the finishing check, so a dialog built for a finishing activity is kept
        // but never shown.
        loadingDialog = builder.createLoadingDialog();
        if (!context.isFinishing()) {
            try {
                // Failures to show are caught and ignored; the field still refers to the unshown
                // dialog.
                loadingDialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 显示提示对话框
     */
    public static void showTipDialog(Activity activity, String title, String msg, boolean isCancel) {
        if (activity == null) {
            return;
        }
        CustomDialog.Builder Builder = new CustomDialog.Builder(activity);
        Builder.setLayout(R.layout.view_base_tip_dialog);
        Builder.setPositiveButton("知道了", (dialog, which) -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // An empty title falls back to a fixed default and an empty message to a single space.
        Builder.setTitle(CommonUtil.isEmpty(title) ? "提示" : title);
        Builder.setMessage(CommonUtil.isEmpty(msg) ? " " : msg);
        Dialog confirmDialog = Builder.create();
        //dialog以外的区域是否可以取消
        confirmDialog.setCancelable(isCancel);
        if (activity.isFinishing()) {
            return;
        }
        confirmDialog.show();
    }

    /**
     * 只有一个确定按钮
     */
    public static void showConfirmDialog(Context context, String params, String msg) {
        if (context == null) {
            return;
        }

        // Shown at once with no finishing check and default cancel behaviour; an empty title uses
        // the prompt string resource.
        CustomDialog.Builder Builder = new CustomDialog.Builder(context);
        Builder.setLayout(R.layout.view_base_tip_dialog);
        Builder.setPositiveButton("确定", (dialog, which) -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        Builder.setTitle(CommonUtil.isEmpty(params) ? CommonUtil.getStringRes(R.string.annet_prompt) : params);
        Builder.setMessage(CommonUtil.isEmpty(msg) ? " " : msg);
        Dialog confirmDialog = Builder.create();
        confirmDialog.show();
    }

    public static void showCallbackDialog(Context context, String params, String msg, ResponseCallBack
            responseCallBack) {
        if (context == null) {
            return;
        }
        CustomDialog.Builder Builder = new CustomDialog.Builder(context);
        Builder.setLayout(R.layout.view_base_tip_dialog);
        Builder.setPositiveButton("确定", (dialog, which) -> {
            try {
                // The callback receives null and runs before dismiss; if it throws, the catch
                // skips the dismiss and the dialog stays open.
                responseCallBack.successCallBack(null);
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        Builder.setTitle(CommonUtil.isEmpty(params) ? CommonUtil.getStringRes(R.string.annet_prompt) : params);
        Builder.setMessage(CommonUtil.isEmpty(msg) ? " " : msg);
        Dialog confirmDialog = Builder.create();
        confirmDialog.show();
    }

    // ---- 调用方使用的其他名称 ----

    public static void dismiss() {
        // All four dismiss aliases call dismissAll, so each one closes both the progress and the
        // loading dialog.
        dismissAll();
    }

    public static void dismissDialog() {
        dismissAll();
    }

    public static void dismissLoading() {
        dismissAll();
    }

    public static void dismissProgress() {
        dismissAll();
    }

    public static void showLoading(Activity context) {
        // The show aliases all reach showLoadingDialog, so they display the loading dialog, never
        // the horizontal progress dialog.
        showWaitingDialog(context);
    }

    public static void showLoading(Activity context, String text) {
        showProgressWithText(context, text);
    }

    public static void showProgress(Activity context, String text) {
        showProgressWithText(context, text);
    }

    public static void showDefaultProgress(Activity context) {
        showWaitingDialog(context);
    }

    public static void showAlert(Activity activity, String title, String msg) {
        // Always cancelable, by back key or outside touch.
        showTipDialog(activity, title, msg, true);
    }

    public static int dp2px(float dpValue) {
        return dpToPx(dpValue);
    }

    public static String getApplicationLabel(Context context) {
        return getAppName(context);
    }

    /** 医院专用版显示“技术支持”一栏 */
    public static boolean isPoweredBy() {
        // True exactly when isSpecialHospitalVersion matches the app name.
        return isSpecialHospitalVersion();
    }
}
