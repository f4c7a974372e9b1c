/*
 * Checks a hosted version service for a newer build of this app and, when the user agrees,
 * downloads and installs the APK. checkUpdate posts the platform and the app-name string resource,
 * then compares the returned version code with the installed one. If the remote code is higher, it
 * shows a popup. Confirming fetches a signed URL (requestDownloadUrl), stores it on the same
 * VersionUpdateBean and downloads it (downloadApk), which hands the file to the system installer.
 * Every step reports to one RunnableWithParam<Integer>; fetchVersionInfo runs the same query but
 * only returns the parsed bean.
 */
package com.elviro.annetconsultation.update;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.Interface.ValueCallBack;
import com.elviro.annetconsultation.bean.RunnableWithParam;
import com.elviro.annetconsultation.bean.VersionUpdateBean;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.popup.PopupBuilder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;
import com.elviro.hospital.szykyy.R;

/**
 * Static helpers only. The integer passed to the callback means: 1 when the download finished, 0
 * when there is no newer version or the remote code is unreadable, -1 for request or parse
 * failures, and -2 when the user declined or cancelled the download.
 */
@SuppressLint("SetTextI18n")
public class AppUpdater {

    /**
     * Shows the shared waiting dialog for the request; both the success and error listeners
     * dismiss it before anything else runs.
     */
    public static void checkUpdate(Activity activity, RunnableWithParam<Integer> callback) {
        DialogUtil.showWaitingDialog(activity);
        String appName = CCPApplication.getInstance().getResources().getString(R.string.app_name);
        Map<String, String> map = new HashMap<>();
        map.put("platform", "Android");
        map.put("app_name", appName);
        String url = "https://ci.versionhost.example/version_hosting/app/index/";
        VolleyRequestManager.getInstance().postJsonWithBody(url, response -> {
            LogUtils.logMessage(response.toString());
            DialogUtil.dismissAll();
            // optString yields an empty string when "data" is absent, so a missing payload reaches
            // the -1 branch below rather than throwing.
            String responseData = response.optString("data");
            if (!CommonUtil.isEmpty(responseData)) {
                VersionUpdateBean versionBean = JsonUtils.parseObject(responseData, VersionUpdateBean.class);
                if (versionBean != null) {
                    int localVersion = CommonUtil.getVersionCode(activity);
                    int remoteVersion;
                    try {
                        // The server sends the code as a string; a value such as "abc" throws here
                        // and is reported as 0, the same as "no update".
                        remoteVersion = Integer.parseInt(versionBean.getVersion_code());
                    } catch (Exception e) {
                        LogUtils.debug(e);
                        callback.run(0);
                        return;
                    }
                    // Only a strictly higher remote code shows the popup: local 12 with remote 12
                    // reports 0, while remote 13 goes on to the popup.
                    if (localVersion >= remoteVersion) {
                        // no update
                        callback.run(0);
                        return;
                    }
                    // The popup inflates views, so it is posted to the UI thread; the callback
                    // stays pending until the user picks a button.
                    activity.runOnUiThread(() -> showUpdatePopup(activity, versionBean, callback));
                } else {
                    callback.run(-1);
                }
            } else {
                callback.run(-1);
            }
        }, error -> {
            LogUtils.handleVolleyError(error);
            DialogUtil.dismissAll();
            callback.run(-1);
        }, map);
    }

    /**
     * The caller must already have stored the signed URL on the bean, because the download reads
     * it from there.
     */
    private static void downloadApk(Context context, VersionUpdateBean versionBean, RunnableWithParam<Integer> callback) {
        // Progress runs on a 0..100 scale; the dialog may be cancelled, which aborts the request
        // through the cancel listener below.
        final ProgressDialog mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);//允许取消
        mProgressDialog.setTitle("正在下载最新版APP");
        mProgressDialog.show();
        String url = versionBean.getSigned_url();
        // The bean is the request tag, so the cancel listener can abort this exact download with
        // cancelTag on the same object.
        OkHttpUtils
                .get()
                .url(url)
                .tag(versionBean)
                .build()
                .execute(new FileCallBack(AppPaths.downloadDir, versionBean.getUuid() + ".apk") {
                    @Override
                    public void onResponse(File response, int id) {
                        mProgressDialog.dismiss();
                        // Success is reported before the installer starts, so the callback gets 1
                        // even if the install intent later fails.
                        callback.run(1);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // NEW_TASK is required because the context passed in may not be an
                        // Activity; the grant flags let the installer read the content URI.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        try {
                            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                    ? FileProvider.getUriForFile(context,
                                    context.getApplicationContext()
                                            .getPackageName() + ".zhihuMatisseFileProvider", response)
                                    : Uri.fromFile(response);
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            context.startActivity(intent);
                        } catch (Exception e) {//有些手机无法安装
                            LogUtils.logMessage("安装最新版APP失败" + e);
                            ToastUtils.show("安装最新版APP失败");
                        }
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // The fraction is scaled to the dialog's 0..100 range: 0.42 becomes 42.
                        mProgressDialog.setProgress((int) (100 * progress));
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A cancelled call already went through the cancel listener, which
                        // reported -2, so returning here avoids a second report of -1.
                        if (call.isCanceled()) {
                            return;
                        }
                        mProgressDialog.dismiss();
                        callback.run(-1);
                        ToastUtils.show(e.getMessage());
                        LogUtils.logMessage(e.toString());
                    }
                });

        // 取消下载对话框时停止下载并执行callback
        mProgressDialog.setOnCancelListener(dialog -> {
            // Cancelling the dialog aborts the in-flight request by its tag; onError then sees a
            // cancelled call and stays silent.
            OkHttpUtils.getInstance().cancelTag(versionBean);
            callback.run(-2);
        });
    }

    // 获取下载地址
    private static void requestDownloadUrl(Activity activity, VersionUpdateBean versionBean, RunnableWithParam<Integer> callback) {
        DialogUtil.showWaitingDialog(activity);
        Map<String, String> map = new HashMap<>();
        // The request names the stored package object and the version uuid; the server answers
        // with a signed download URL in data.signed_url.
        map.put("object_name", versionBean.getVersion_package_url());
        map.put("is_download", "1");
        map.put("version_uuid", versionBean.getUuid());
        String url = "https://ci.versionhost.example/version_hosting/app/get_signed_url";
        VolleyRequestManager.getInstance().postJsonWithBody(url, response -> {
            DialogUtil.dismissAll();
            LogUtils.debug(response);
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                String signed_url = data.optString("signed_url");
                if (!CommonUtil.isEmpty(signed_url)) {
                    // The URL must be written to the bean before downloadApk, which reads it back
                    // with getSigned_url.
                    versionBean.setSigned_url(signed_url);
                    downloadApk(activity, versionBean, callback);
                    return;
                }
            }
            // Reached when data is missing or signed_url is empty; both count as failure.
            callback.run(-1);
        }, error -> {
            DialogUtil.dismissAll();
            LogUtils.debug(error);
            callback.run(-1);
        }, map);
    }

    /**
     * Same request as checkUpdate, but with no version comparison. The parsed bean goes to
     * onSuccess unchecked, so it is whatever parseObject returned.
     */
    public static void fetchVersionInfo(Activity activity, ValueCallBack<VersionUpdateBean> valueCallBack) {
        DialogUtil.showWaitingDialog(activity);
        String appName = CCPApplication.getInstance().getResources().getString(R.string.app_name);
        Map<String, String> map = new HashMap<>();
        map.put("platform", "Android");
        map.put("app_name", appName);
        String url = "https://ci.versionhost.example/version_hosting/app/index/";
        VolleyRequestManager.getInstance().postJsonWithBody(url, response -> {
            LogUtils.logMessage(response.toString());
            DialogUtil.dismissAll();
            String responseData = response.optString("data");
            if (!CommonUtil.isEmpty(responseData)) {
                VersionUpdateBean versionBean = JsonUtils.parseObject(responseData, VersionUpdateBean.class);
                valueCallBack.onSuccess(versionBean);
            } else {
                // An empty or absent "data" field is reported as a parse error with code -1;
                // network failures below use the same code with a different message.
                valueCallBack.onError(-1, "解析错误");
            }
        }, error -> {
            LogUtils.handleVolleyError(error);
            DialogUtil.dismissAll();
            valueCallBack.onError(-1, "请求错误");
        }, map);
    }

    // 显示更新弹窗
    @SuppressLint("InflateParams")
    private static void showUpdatePopup(Activity activity, VersionUpdateBean versionBean, RunnableWithParam<Integer> callback) {
        View popupView = LayoutInflater.from(activity)
                .inflate(com.elviro.hospital.szykyy.R.layout.popup_window_update, null, false);
        PopupBuilder.Builder builder = new PopupBuilder.Builder(activity);
        builder.setContentView(popupView);
        // Touches outside are ignored, so the popup closes only through its two buttons, and each
        // of them reports to the callback.
        builder.setOutsideTouchable(false);
        builder.setSize(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        builder.setBackgroundAlpha(1.0f);
        builder.setAnimationStyle(com.elviro.hospital.szykyy.R.style.AnimUp);
        PopupBuilder popupBuilder = builder.build();

        // 初始化控件
        TextView tv_version_name = (TextView) popupView.findViewById(com.elviro.hospital.szykyy.R.id.tv_version_name);
        TextView tv_update_time = (TextView) popupView.findViewById(com.elviro.hospital.szykyy.R.id.tv_update_time);
        TextView tv_update_content = (TextView) popupView.findViewById(com.elviro.hospital.szykyy.R.id.tv_update_content);

        UiUtils.setTextSafe(tv_version_name, versionBean.getVersion_number());

        UiUtils.setTextSafe(tv_update_time, versionBean.getVersion_update_time());
        UiUtils.setTextSafe(tv_update_content, versionBean.getVersion_description());
        // 取消使用新版
        popupView.findViewById(com.elviro.hospital.szykyy.R.id.tv_cancel_update).setOnClickListener(v -> {
            // Declining closes the popup and reports -2; nothing is downloaded.
            popupBuilder.dismiss();
            callback.run(-2);
        });
        // 升级至最新版
        popupView.findViewById(com.elviro.hospital.szykyy.R.id.tv_confirm_update).setOnClickListener(v -> {
            // The download-URL request starts first and shows its own waiting dialog; the popup is
            // dismissed afterwards.
            requestDownloadUrl(activity, versionBean, callback);
            popupBuilder.dismiss();
        });

        // Anchored to the activity's content view and centred with no offset.
        popupBuilder.showAtLocation((View) activity.getWindow().getDecorView().findViewById(android.R.id.content),
                Gravity.CENTER, 0, 0);
    }
}
