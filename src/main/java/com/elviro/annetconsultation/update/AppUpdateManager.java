/*
 * Checks a server for a newer app build and, if the user agrees, fetches a signed download
 * address, downloads the APK with progress and opens the system installer. checkUpdate posts the
 * platform and app name, compares the returned version code with the installed one and shows a
 * popup. Its confirm button chains getApkUrl and then downLoadApk, and each request is wrapped in
 * a progress dialog. checkUpdate and its chain report to the caller as integers through one
 * runnable: 0 for up to date or an unreadable version code, -1 for a request, parse or download
 * failure, -2 for a user cancel, and 1 when the download finishes. requestUpdate sends the same
 * query but hands the parsed bean to a ValueCallBack without comparing versions.
 */
package com.elviro.annetconsultation.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.Interface.ValueCallBack;
import com.elviro.annetconsultation.bean.RunnableWithParam;
import com.elviro.annetconsultation.bean.VersionUpdateBean;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.FileAccessor;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.elviro.annetconsultation.view.PopupWindow.CommonPopupWindow;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class AppUpdateManager {

    public static void checkUpdate(Activity activity, RunnableWithParam<Integer> runnable) {
        String url = "https://updates.example/version_hosting/app/index/";
        // This progress dialog is closed at the start of both the success and the error callback,
        // before any outcome is reported.
        CommandTools.showProgressDialog(activity);

        String appName = CCPApplication.getInstance().getResources().getString(R.string.app_name);
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("platform", "Android");
        mHashMap.put("app_name", appName);
        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            LogUtil.info(response.toString());
            CommandTools.closeProgressDialog();
            String dataStr = response.optString("data");
            if (!StringUtil.StringisEmpty(dataStr)) {
                VersionUpdateBean versionUpdateBean = JsonUtil.json2Bean(dataStr, VersionUpdateBean.class);
                if (versionUpdateBean != null) {
                    // The installed code is compared with the server's code. With installed 12 and
                    // server "13" the popup is shown; with server "12" or lower, or a value that
                    // is not an integer such as "1.3", the caller gets 0.
                    int versionCodeInt = StringUtil.getVersionCodeInt(activity);
                    int newVersionCode;
                    try {
                        newVersionCode = Integer.parseInt(versionUpdateBean.getVersion_code());
                    } catch (Exception e) {
                        LogUtil.d(e);
                        runnable.run(0);
                        return;
                    }
                    if (versionCodeInt >= newVersionCode) {
                        runnable.run(0);
                        return;
                    }
                    // Building and showing the popup are view operations, so they are posted to
                    // the UI thread.
                    activity.runOnUiThread(() -> {
                        showUpdateDialog(activity, versionUpdateBean, runnable);
                    });
                } else {
                    runnable.run(-1);
                }
            } else {
                runnable.run(-1);
            }
        }, error -> {
            LogUtil.info(error);
            CommandTools.closeProgressDialog();
            runnable.run(-1);
        }, mHashMap);
    }

    private static void showUpdateDialog(Activity activity, VersionUpdateBean versionUpdateBean, RunnableWithParam<Integer> runnable) {
        View updateView = LayoutInflater.from(activity).inflate(R.layout.popup_window_update, null, false);
        // Outside touches are disabled, so the popup closes only through its cancel or confirm
        // button.
        CommonPopupWindow shortNumPopupWindow = new CommonPopupWindow.Builder(activity).setView(updateView)
                .setOutsideTouchable(false)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackGroundLevel(1.0f)
                .setAnimationStyle(R.style.AnimUp).create();

        TextView tv_version_name = updateView.findViewById(R.id.tv_version_name);
        ViewTools.setTextViewText(tv_version_name, versionUpdateBean.getVersion_number());
        TextView tv_update_time = updateView.findViewById(R.id.tv_update_time);
        ViewTools.setTextViewText(tv_update_time, versionUpdateBean.getVersion_update_time());
        TextView tv_update_content = updateView.findViewById(R.id.tv_update_content);
        ViewTools.setTextViewText(tv_update_content, versionUpdateBean.getVersion_description());

        updateView.findViewById(R.id.tv_cancel_update).setOnClickListener(v -> {
            shortNumPopupWindow.dismiss();
            runnable.run(-2);
        });
        // The popup is dismissed only after getApkUrl has opened its progress dialog and sent its
        // request.
        updateView.findViewById(R.id.tv_confirm_update).setOnClickListener(v -> {
            getApkUrl(activity, versionUpdateBean, runnable);
            shortNumPopupWindow.dismiss();
        });

        View parent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        shortNumPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * 获取下载地址
     */
    private static void getApkUrl(Activity activity, VersionUpdateBean versionUpdateBean, RunnableWithParam<Integer> runnable) {
        // The package path from the version data is exchanged here for a signed URL. downLoadApk
        // reads only that URL, which is stored back on the same bean.
        String url = "https://updates.example/version_hosting/app/get_signed_url";
        CommandTools.showProgressDialog(activity);
        Map<String, String> params = new HashMap<>();
        params.put("object_name", versionUpdateBean.getVersion_package_url());
        params.put("is_download", "1");
        params.put("version_uuid", versionUpdateBean.getUuid());
        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            CommandTools.closeProgressDialog();
            LogUtil.d(response);
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                String signed_url = data.optString("signed_url");
                if (!StringUtil.StringisEmpty(signed_url)) {
                    versionUpdateBean.setSigned_url(signed_url);
                    downLoadApk(activity, versionUpdateBean, runnable);
                    return;
                }
            }
            // Reached when data is missing or signed_url is empty.
            runnable.run(-1);
        }, error -> {
            CommandTools.closeProgressDialog();
            LogUtil.d(error);
            runnable.run(-1);
        }, (Object) params);
    }

    /**
     * 下载APP
     */
    private static void downLoadApk(Context context, VersionUpdateBean versionUpdateBean, RunnableWithParam<Integer> runnable) {
        ProgressDialog mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setIndeterminate(false);
        // The maximum of 100 matches the percentage computed in inProgress.
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setTitle("\u6b63\u5728\u4e0b\u8f7d\u6700\u65b0\u7248APP");
        mProgressDialog.show();

        // The bean object serves as the request tag, which the cancel listener below passes to
        // cancelTag to stop this download.
        OkHttpUtils.get().url(versionUpdateBean.getSigned_url()).tag(versionUpdateBean).build()
                .execute(new FileCallBack(FileAccessor.DOWNLOAD_APK, versionUpdateBean.getUuid() + ".apk") {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A cancelled call has already been reported as -2 by the cancel listener,
                        // and the cancel has closed the dialog. Returning here keeps the caller
                        // from also receiving -1.
                        if (call.isCanceled()) {
                            return;
                        }
                        mProgressDialog.dismiss();
                        runnable.run(-1);
                        ToastUtil.showMessage(e.getMessage());
                        LogUtil.info(e.toString());
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        mProgressDialog.dismiss();
                        // Success is reported before the installer opens. An install failure below
                        // only logs and shows a toast, so the caller still holds 1.
                        runnable.run(1);
                        //直接安装
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // NEW_TASK is needed because context is typed as a plain Context and may
                        // not be an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".zhihuMatisseFileProvider", response);
                            } else {
                                uri = Uri.fromFile(response);
                            }
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            context.startActivity(intent);
                        } catch (Exception e) {
                            LogUtil.info("\u5b89\u88c5\u6700\u65b0\u7248APP\u5931\u8d25" + e);
                            ToastUtil.showMessage("\u5b89\u88c5\u6700\u65b0\u7248APP\u5931\u8d25");
                        }
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // progress is a fraction from 0 to 1. For 0.375 the bar shows 37, because
                        // the int cast truncates.
                        mProgressDialog.setProgress((int) (100 * progress));
                    }
                });
        // setCancelable(true) above lets the back key cancel the dialog. Cancelling stops the
        // request by its tag and reports -2.
        mProgressDialog.setOnCancelListener(dialog -> {
            OkHttpUtils.getInstance().cancelTag(versionUpdateBean);
            runnable.run(-2);
        });
    }


    /**
     * Unlike checkUpdate, this passes the parsed bean to onSuccess without a null check or version
     * comparison, so the caller decides what to do with it. An empty data field or a failed
     * request calls onError with code -1.
     */
    public static void requestUpdate(Activity activity, ValueCallBack<VersionUpdateBean> valueCallBack) {

        String url = "https://updates.example/version_hosting/app/index/";
        CommandTools.showProgressDialog(activity);

        String appName = CCPApplication.getInstance().getResources().getString(R.string.app_name);
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("platform", "Android");
        mHashMap.put("app_name", appName);
        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            LogUtil.info(response.toString());
            CommandTools.closeProgressDialog();
            String dataStr = response.optString("data");
            if (!StringUtil.StringisEmpty(dataStr)) {
                VersionUpdateBean versionUpdateBean = JsonUtil.json2Bean(dataStr, VersionUpdateBean.class);
                valueCallBack.onSuccess(versionUpdateBean);
            } else {
                valueCallBack.onError(-1, "\u89e3\u6790\u9519\u8bef");
            }
        }, error -> {
            LogUtil.info(error);
            CommandTools.closeProgressDialog();
            valueCallBack.onError(-1, "\u8bf7\u6c42\u9519\u8bef");
        }, mHashMap);
    }
}
