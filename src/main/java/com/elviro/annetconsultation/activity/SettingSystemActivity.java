/*
 * Settings screen covering the sound and vibration switches for messages, the gesture lock status,
 * cache clearing, log upload, links to other settings pages and logout. onCreate runs initViews
 * before initPreferences, because initPreferences sets images on the switch views and the gesture
 * lock label that initViews looks up. The sound and vibration flags are read from the
 * "chatMsgOption" preferences, and every toggle in onClick writes its new value back through the
 * same editor at once. onResume re-reads the gesture lock state, so a change made on the lock
 * settings page shows on return.
 */
package com.elviro.annetconsultation.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.ThemeResources;
import com.elviro.annetconsultation.activity.gesturelocksetting.GestureLockSettingActivity;
import com.elviro.annetconsultation.activity.login.LoginActivity;
import com.elviro.annetconsultation.activity.login.LoginPrefs;
import com.elviro.annetconsultation.activity.netservicesettings.NetServiceSettingsActivity;
import com.elviro.annetconsultation.activity.pacsorder.PacsOrderActivity;
import com.elviro.annetconsultation.bean.nethospitaluser.NetHospitalUserInfo;
import com.elviro.annetconsultation.engine.VpnManager;
import com.elviro.annetconsultation.fragment.AutomaticResponseFragment;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.track.ActionLogger;
import com.elviro.annetconsultation.util.FileCache;
import com.elviro.annetconsultation.util.FileUploadHelper;
import com.elviro.annetconsultation.util.FileUtils;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.GestureLockPreferences;
import com.elviro.annetconsultation.util.PreferenceUtils;
import com.elviro.annetconsultation.util.SharedPrefs;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.ActivityStack;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.tencent.IMLoginManager;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.hospital.szykyy.R;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class SettingSystemActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the last value read from GestureLockPreferences; 0, 1 and 2 select the three label
     * strings in refreshGestureLockStatus.
     */
    private int gestureLockState = 0;

    private boolean sound = true;// 声音提醒开关
    private boolean shake = true;// 震动提醒开关
    private TextView tv_gesture_lock_is_use;
    private Button btn_account_logout;
    private TextView tv_auto_response;
    private ImageView iv_auto_reponse;
    private View ll_image_sequence;
    private View ll_image_clear;
    private View ll_updata_log;
    private View ll_gesture;
    private ImageView iv_voice_option;
    private ImageView iv_shock_option;
    private SharedPreferences.Editor mEditor;
    private GestureLockPreferences mPrefsManager;
    private SharedPrefs mSharedPrefs;

    private void refreshGestureLockStatus() {
        // Any value other than 0, 1 or 2 leaves the label text as it was.
        gestureLockState = mPrefsManager.getUseState();
        if (gestureLockState == 0) {
            UiUtils.setTextSafe(tv_gesture_lock_is_use, getString(R.string.gesture_lock_not_set));
        } else if (gestureLockState == 1) {
            UiUtils.setTextSafe(tv_gesture_lock_is_use, getString(R.string.gesture_lock_not_use));
        } else if (gestureLockState == 2) {
            UiUtils.setTextSafe(tv_gesture_lock_is_use, getString(R.string.gesture_lock_use));
        }
    }

    /**
     * 清理缓存的
     */
    private void showClearCacheDialog() {
        //1.清理缓存，
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayout(R.layout.view_base_dialog);
        builder.setTitle(CommonUtil.getStringRes(R.string.clear_cache));
        builder.setMessage(CommonUtil.getStringRes(R.string.confirm_to_clear_cache));
        // Cancel only closes the dialog; OK hands the dialog to clearCache, which closes it
        // itself.
        builder.setNegativeButton(CommonUtil.getStringRes(R.string.annet_cancel), (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(CommonUtil.getStringRes(R.string.annet_ok), (dialog, which) -> clearCache(dialog, which));
        builder.create().show();

    }

    private void initPreferences() {
        mSharedPrefs = SharedPrefs.getInstance();
        // Opens the "user_info" store, which logout later uses to clear the login state and the
        // password.
        mSharedPrefs.init(this, "user_info");
        mEditor = PreferenceUtils.getEditor(this, "chatMsgOption");
        SharedPreferences preferences = PreferenceUtils.getPreferences(CCPApplication.getInstance(), "chatMsgOption");
        // Missing keys default to on, and writing both values back below means the keys exist
        // after the first visit.
        sound = preferences.getBoolean("sound", true);
        shake = preferences.getBoolean("shake", true);
        // These branches replace the images that initViews set from the field defaults, which are
        // both true before this point.
        if (sound) {
            iv_voice_option.setImageResource(R.drawable.annet_setting_on_switch_android);
        } else {
            iv_voice_option.setImageResource(R.drawable.annet_setting_off_switch_android);
        }

        if (shake) {
            iv_shock_option.setImageResource(R.drawable.annet_setting_on_switch_android);
        } else {
            iv_shock_option.setImageResource(R.drawable.annet_setting_off_switch_android);
        }
        mEditor.putBoolean("sound", sound);
        mEditor.putBoolean("shake", shake);
        mEditor.commit();

        mPrefsManager = GestureLockPreferences.getInstance(this);
        refreshGestureLockStatus();
    }

    private void initViews() {
        initBaseHeadView();
        baseHeadView.setBackgroundResource(R.color.common_base_head);
        ivBaseHeadBack.setImageResource(R.drawable.annet_nav_back_black);
        baseHeadRightView.setVisibility(View.INVISIBLE);
        UiUtils.setTextSafe(tvBaseHeadTitle, CommonUtil.getStringRes(R.string.config_str));
        tvBaseHeadTitle.setTextColor(getResources().getColor(R.color.common_font_black));
        ivBaseHeadBack.setOnClickListener(this);

        tv_auto_response = (TextView) findViewById(R.id.tv_automatic_response);
        tv_auto_response.setOnClickListener(v -> showAutomaticResponse(v));
        iv_auto_reponse = (ImageView) findViewById(R.id.iv_automatic_response);
        iv_auto_reponse.setOnClickListener(v -> {
        });
        ll_image_sequence = findViewById(R.id.ll_system_setting_image_sequence);
        ll_image_clear = findViewById(R.id.ll_system_setting_image_clear);
        ll_updata_log = findViewById(R.id.ll_system_setting_updata_log);
        iv_voice_option = (ImageView) findViewById(R.id.iv_system_setting_voice_option);
        iv_shock_option = (ImageView) findViewById(R.id.iv_system_setting_shock_option);
        ll_image_sequence.setOnClickListener(this);
        ll_image_clear.setOnClickListener(this);
        ll_updata_log.setOnClickListener(this);
        iv_voice_option.setOnClickListener(this);
        iv_shock_option.setOnClickListener(this);
        //关于服务的
        findViewById(R.id.ll_net_service_settings).setOnClickListener(v -> openNetServiceSettings(v));
        ll_gesture = findViewById(R.id.ll_system_setting_gesture_lock);
        ll_gesture.setOnClickListener(this);
        tv_gesture_lock_is_use = (TextView) findViewById(R.id.tv_gesture_lock_is_use);
        // Theme style 1 hides the image-sequence row and the gesture-lock row.
        if (ThemeResources.getThemeStyle() == 1) {
            ll_image_sequence.setVisibility(View.GONE);
            ll_gesture.setVisibility(View.GONE);
        }

        // For one specific application name, the image-sequence row is hidden as well.
        if (CCPApplication.getAppName().equals("粤健康医生端")) {
            ll_image_sequence.setVisibility(View.GONE);
        }
        // sound and shake still hold their initial value of true here, so both switches show as on
        // until initPreferences reads the saved values.
        if (sound) {
            iv_voice_option.setImageResource(R.drawable.annet_setting_on_switch_android);
        } else {
            iv_voice_option.setImageResource(R.drawable.annet_setting_off_switch_android);
        }
        if (shake) {
            iv_shock_option.setImageResource(R.drawable.annet_setting_on_switch_android);
        } else {
            iv_shock_option.setImageResource(R.drawable.annet_setting_off_switch_android);
        }

        //退出登录
        btn_account_logout = (Button) findViewById(R.id.btn_account_logout);
        btn_account_logout.setOnClickListener(this);
    }

    /**
     * 清理图片/缓存等目录
     */
    private void clearCache(DialogInterface dialog, int which) {
        dialog.dismiss();
        // All deletion runs here on the calling thread, and the progress dialog is dismissed in
        // finally whether the clearing succeeds, fails or throws.
        DialogUtil.showProgressWithText(this, "正在清理缓存，请稍后！");
        FileCache.clearCache();
        try {
            File cacheDir = AppPaths.getCacheDirectory();
            // If the cache directory cannot be resolved, nothing is deleted, including the image
            // and file cache paths.
            if (cacheDir != null) {
                FileUtils.deleteRecursively(cacheDir.getPath());
                FileUtils.deleteRecursively(AppPaths.imageCachePath);
                FileUtils.deleteRecursively(AppPaths.fileCachePath);
                ToastUtils.showToast(CommonUtil.getStringRes(R.string.clear_success_str));
            } else {
                ToastUtils.showToast("缓存清理失败！");

            }
        } catch (Exception e) {
            // An exception is only logged; no toast is shown for it.
            LogUtils.logExceptionMessage(e);
        } finally {
            DialogUtil.dismissAll();
        }
    }

    /**
     * 自动回复的
     */
    private void showAutomaticResponse(View v) {
        AutomaticResponseFragment.showAutomaticResponse(getSupportFragmentManager(), "AutomaticResponseFragment");
    }


    /**
     * 打开网络服务设置页面
     */
    private void openNetServiceSettings(View v) {
        NetServiceSettingsActivity.start(this);
    }

    /**
     * 上传log文件，只上传3天的文件
     */
    private void uploadLogs() {
        String logDirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/MedApp/log/";
        File logFiles = new File(logDirPath);
        // A missing directory is created and the method returns, because there is nothing to
        // upload yet.
        if (!logFiles.exists()) {
            logFiles.mkdirs();
            return;
        }
        final File[] files = logFiles.listFiles();
        if (files == null) {
            return;
        }
        DialogUtil.showProgressWithText(this, getString(R.string.annet_updata_log_info));
        int len = files.length;
        // Counts the files still pending: each deleted old file and each finished upload, whether
        // it succeeded or failed, takes one off. For 5 files with 2 older than three days, the
        // count drops from 5 to 3 in the loop. The third upload callback then takes it to 0,
        // dismisses the dialog and shows the thank-you toast.
        final AtomicInteger refCount = new AtomicInteger(len);
        for (File f : files) {
            String datestr = f.getName();
            try {
                // Names shorter than ten characters throw here; the error is logged and the whole
                // name is used as the date string.
                datestr = datestr.substring(0, 10); // 只取前10个字母
            } catch (Exception e) {
                LogUtils.logExceptionMessage(e);
            }
            int dayago = CommonUtil.parseIntSafe(CommonUtil
                    .getDaysSince(datestr));
            // Files more than three days old are deleted instead of uploaded.
            if (dayago > 3) {
                f.delete();
                refCount.getAndAdd(-1);
                continue;
            }
            // The upload path is built from the user id plus the date string and the device model.
            String url = FileUploadHelper.userLogPath(UserSession.getUserId(),
                    (datestr + "(" + Build.MODEL + ")"));
            FileUploadHelper.uploadCompressed(url, f.toString(), (uploadRequest, currentSize, totalSize) -> {
            }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                // Only the callback that brings the count to zero posts the dialog dismissal and
                // the toast to the UI thread.
                private void down() {
                    if (refCount.addAndGet(-1) == 0) {
                        runOnUiThread(()->{
                            DialogUtil.dismissAll();
                            ToastUtils.showToast("上传结束\n感谢您的支持反馈");
                        });
                    }
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    LogUtils.error("onFailure" + clientException + "-----" + serviceException);
                    down();
                }

                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    down();
                }
            });
        }
        // Covers an empty directory, or one where every file was old: no callback will run, so the
        // dialog shown above is closed here.
        if (refCount.get() == 0) {
            DialogUtil.dismissAll();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back: // 返回
                finish();
                break;
            case R.id.ll_system_setting_image_sequence: // 判图序列
                ActionLogger.logAction(59);
                startActivity(new Intent(this, PacsOrderActivity.class));
                break;
            case R.id.ll_system_setting_image_clear: // 清理缓存的
                ActionLogger.logAction(60);
                showClearCacheDialog();
                break;
            case R.id.ll_system_setting_updata_log: // 上传日志
                ActionLogger.logAction(64);
                uploadLogs();
                break;
            case R.id.iv_system_setting_voice_option: //声音的
                // Each switch flips its field, commits the new value right away and swaps the
                // image to match.
                if (sound) {
                    ActionLogger.logActionDetail(61,"声音关");
                    sound = false;
                    mEditor.putBoolean("sound", false);
                    mEditor.commit();
                    iv_voice_option.setImageResource(R.drawable.annet_setting_off_switch_android);
                } else {
                    ActionLogger.logActionDetail(61,"声音开");
                    sound = true;
                    mEditor.putBoolean("sound", true);
                    mEditor.commit();
                    iv_voice_option.setImageResource(R.drawable.annet_setting_on_switch_android);
                }
                break;
            case R.id.iv_system_setting_shock_option: // 震动的
                if (shake) {
                    ActionLogger.logActionDetail(62,"震动关");
                    shake = false;
                    mEditor.putBoolean("shake", false);
                    mEditor.commit();
                    iv_shock_option.setImageResource(R.drawable.annet_setting_off_switch_android);
                } else {
                    ActionLogger.logActionDetail(62,"震动开");
                    shake = true;
                    mEditor.putBoolean("shake", true);
                    mEditor.commit();
                    iv_shock_option.setImageResource(R.drawable.annet_setting_on_switch_android);
                }
                break;
            case R.id.ll_system_setting_gesture_lock: //手势锁
                ActionLogger.logAction(63);
                startActivity(new Intent(this, GestureLockSettingActivity.class));
                break;
            case R.id.btn_account_logout:
                ActionLogger.logAction(65);
                // Logout clears the saved login state and password, the IM local data and every
                // open activity. It then signs out of the IM service and the VPN, wipes the login
                // preferences, replaces the hospital user info with an empty object and opens the
                // verification login screen.
                mSharedPrefs.putBoolean("login_state", false);
                mSharedPrefs.putString("password", "");
                TencentImHelper.clearLocalData();
                ActivityStack.getInstance().finishAll();
                IMLoginManager imLoginManager = IMLoginManager.getInstance();
                // IM logout errors are printed and do not stop the rest of the logout.
                if (imLoginManager!=null) {
                    try {
                        imLoginManager.logout2();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                VpnManager.getInstance().logout();
                LoginPrefs loginPrefs = new LoginPrefs();
                loginPrefs.clearAll();
                UserSession.setNetHospitalUserInfo(new NetHospitalUserInfo());
                LoginActivity.startVerificationLogin(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        initViews();
        initPreferences();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the label after returning from GestureLockSettingActivity; on first start this
        // repeats the read done in initPreferences.
        refreshGestureLockStatus();
    }
}
