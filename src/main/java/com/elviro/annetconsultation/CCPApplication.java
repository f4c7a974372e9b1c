/*
 * Application for the whole process, built on AnnetBuglyApp's patch setup. onCreate starts the X5
 * web core, LitePal, app paths, foreground tracking, speech recognition on a background thread, a
 * screenshot observer and a LocationService, and publishes itself as the static instance. Shared
 * state lives in static Boolean flags for foreground, login and enabled status, which are read and
 * written through instance methods. Screen helpers look up and close activities in ActivityStack
 * by simple class name, and the alias methods at the end only delegate to the members above.
 */
package com.elviro.annetconsultation;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.support.multidex.MultiDex;

import com.elviro.annetconsultation.activity.UdiskDisclaimerActivity;
import com.elviro.annetconsultation.activity.UdiskPacsActivity;
import com.elviro.annetconsultation.activity.ilvlive.ILVLiveActivity;
import com.elviro.annetconsultation.av.activity.CallInVedioLodingWindows;
import com.elviro.annetconsultation.engine.ScreenshotGuard;
import com.elviro.annetconsultation.engine.VpnManager;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.tencent.Foreground;
import com.elviro.annetconsultation.util.FileUtils;
import com.elviro.annetconsultation.util.SharedPrefs;
import com.elviro.annetconsultation.util2.ActivityStack;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.DoctorBindHelper;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.p.location.LocationService;
import com.iflytek.cloud.SpeechUtility;
import com.sangfor.ssl.IConstants;
import com.sangfor.ssl.SangforAuthManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;
import com.elviro.hospital.szykyy.R;

public class CCPApplication extends AnnetBuglyApp {

    /**
     * Default shown until initAppName replaces it with the app_name string resource during
     * onCreate.
     */
    private static String appName = "示例应用";
    /**
     * Assigned in onCreate, so getInstance, getAppContext and getContext return null before then.
     */
    private static CCPApplication instance;

    /**
     * These flags are static, so the instance setters change them for every caller.
     */
    public static Boolean foregroundFlag = false;

    public static Boolean loginFlag = false;

    public static Boolean enabledFlag = true;

    /**
     * Reinitialized on each isMainAccount call, so it carries no state between calls.
     */
    private SharedPrefs userInfoStore;

    /**
     * Created last in onCreate and null until then.
     */
    public LocationService appManager;


    /**
     * Runs only on API 27 and higher. The first block looks up the hidden PackageParser$Package
     * constructor and makes it accessible. The second sets mHiddenApiWarningShown to true on the
     * current ActivityThread. Each block has its own catch, so a failure in the first still lets
     * the second run.
     */
    private void disableHiddenApiWarning() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) { // 8.1及以上
            try {
                Class clazz = Class.forName("android.content.pm.PackageParser$Package");
                Constructor constructor = clazz.getDeclaredConstructor(String.class);
                constructor.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Class cls = Class.forName("android.app.ActivityThread");
                Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
                declaredMethod.setAccessible(true);
                Object activityThread = declaredMethod.invoke(null);
                Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
                mHiddenApiWarningShown.setAccessible(true);
                mHiddenApiWarningShown.setBoolean(activityThread, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static CCPApplication getInstance() {
        return instance;
    }

    private void initAppName() {
        String name = getString(R.string.app_name);
        appName = name;
    }

    public static String getAppName() {
        return appName;
    }

    private void initX5() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                LogUtils.logMessage("x5 初始化" + b);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    /**
     * 初始化语音识别
     */
    private void initSpeech() {
        new Thread(() -> {
            // Runs on its own thread so engine setup does not hold up onCreate, and a null utility
            // is logged as a failure.
            SpeechUtility speechUtility = SpeechUtility.createUtility(getInstance(), "appid=YOUR_IFLYTEK_APP_ID,force_login=true");
            if (speechUtility == null) {
                LogUtils.logMessage("讯飞语音引擎初始化失败。。。");
            } else {
                LogUtils.logMessage("讯飞语音引擎初始化成功。。。");
            }
        }).start();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The super call runs the parent's MultiDex and Tinker installation before this MultiDex
        // call.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Finishes every tracked activity and logs out of the VPN, then registers a listener that ends
     * the process on any status change, online or offline. Any exception during these steps also
     * ends the process.
     */
    public void initVpnListener() {
        try {
            ActivityStack.getInstance().finishAll();
            VpnManager.getInstance().logout();
            SangforAuthManager.getInstance().addStatusChangedListener((status, reason) -> {
                if (status == IConstants.VPNStatus.VPNONLINE) {
                    LogUtils.logMessage("vpn在线");
                } else {
                    LogUtils.logMessage("vpn离线");
                }
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            });
        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * 移除页面
     */
    public void removeActivity(Class<?> activityClass) {
        // Activities are keyed by simple class name, so two classes with the same simple name in
        // different packages share one key.
        String activityKey = activityClass.getSimpleName();

        ActivityStack.getInstance().removeActivity(activityKey);
    }

    public Boolean isEnabled() {
        return enabledFlag;
    }

    public Boolean getForegroundFlag() {
        return foregroundFlag;
    }

    public Boolean getLoginFlag() {
        return loginFlag;
    }

    public Boolean isMainAccount() {
        // The user_info preferences are reopened on every call, and an account with no stored
        // main_account value counts as the main account.
        userInfoStore = SharedPrefs.getInstance();
        userInfoStore.init(this, "user_info");

        return userInfoStore.get("main_account", true);
    }

    public LocationService getAppManager() {
        return appManager;
    }

    public synchronized Vibrator getVibrator() {
        return (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initX5();
        // instance must be set before initSpeech, whose thread calls getInstance(); initX5 runs
        // earlier and uses getApplicationContext instead.
        instance = this;
        LitePal.initialize(getApplicationContext());
        AppPaths.init();

        Foreground.init(this);

        DoctorBindHelper.noop();

        // 初始化讯飞语音
        initSpeech();

        ScreenshotGuard.registerScreenshotObserver(this.getContentResolver());

        // 修改appName
        initAppName();

        // 解除隐藏api优化
        disableHiddenApiWarning();
        LogUtils.info("IM版本号：" + TIMManager.getInstance().getVersion());

        appManager = new LocationService(getApplicationContext());
    }

    public boolean isIlvLiveRunning() {
        Map<String, Activity> stack = ActivityStack.getInstance().getActivities();

        // An absent or empty stack means no call screen can be open.
        if (stack == null || stack.size() < 1) return false;

        // The video screen counts when it is present and not finishing; otherwise the call
        // reminder screen is checked the same way, so either one being open gives true.
        Activity currActivity = stack.get(ILVLiveActivity.class.getSimpleName());// 视频界面
        if (currActivity == null || currActivity.isFinishing()) {
            currActivity = stack.get(CallInVedioLodingWindows.class.getSimpleName());// 视频提醒界面
            return currActivity != null && !currActivity.isFinishing();
        }

        return true;
    }

    public boolean isTopActivity(String activityClassName) {
        ActivityManager activityManager = (ActivityManager) instance.getSystemService(ACTIVITY_SERVICE);

        if (activityManager == null) {
            return false;
        }
        // Only the topmost task is requested, and its top activity is the one compared.
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(1);

        if (runningTaskInfoList == null) {
            return false;
        }
        String cmpNameTemp = runningTaskInfoList.get(0).topActivity.toString();

        // The check is a substring test on the component string, so "MainActivity" also matches a
        // top activity named HomeMainActivity.
        return !CommonUtil.isBlank(cmpNameTemp) && cmpNameTemp.contains(activityClassName);
    }

    public void closeIlvLive() {
        ActivityStack.getInstance().removeActivity(ILVLiveActivity.class.getSimpleName());// 视频界面
    }

    public void cleanUDisk() {
        // File deletion and the native cleanup share one try, so a failure in deletion skips
        // CleanUDiskData. Either failure is only logged, and the U-disk screens are still closed.
        try {
            // 删除本地存储文件
            FileUtils.deleteRecursively(AppPaths.uDiskPath + File.separator);
            new DcmtkJni().CleanUDiskData();
        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
        }
        // 退出相应页面
        ActivityStack.getInstance().removeActivity(UdiskPacsActivity.class.getSimpleName());
        ActivityStack.getInstance().removeActivity(UdiskDisclaimerActivity.class.getSimpleName());
    }

    /**
     * 关闭U盘PACS页面
     */
    public void removeUdiskPacsActivity() {
        ActivityStack.getInstance().removeActivity(UdiskPacsActivity.class.getSimpleName());
    }

    public void setEnabledFlag(Boolean enabledFlag) {
        // Writes the static field, so every caller sees the change, not just this instance.
        CCPApplication.enabledFlag = enabledFlag;
    }

    public void setForegroundFlag(Boolean foregroundFlag) {
        CCPApplication.foregroundFlag = foregroundFlag;
    }

    public void setLoginFlag(Boolean loginFlag) {
        CCPApplication.loginFlag = loginFlag;
    }

    // The names other callers use for the members above.

    public static String getAppKey() {
        return getAppName();
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /** 会诊模式：前台标志 */
    public boolean isConsultationMode() {
        // Unboxes the static Boolean, so it returns whatever setForegroundFlag last stored.
        return getForegroundFlag();
    }

    public boolean isAVConsultationing() {
        return isIlvLiveRunning();
    }

    public boolean isInAvActivity() {
        return isIlvLiveRunning();
    }

    public void removeAVActivity() {
        closeIlvLive();
    }

    public void finishAvActivity() {
        closeIlvLive();
    }

    public void setIsLock(boolean isLock) {
        // Lock state is stored in the login flag; there is no separate lock field.
        setLoginFlag(isLock);
    }
}
