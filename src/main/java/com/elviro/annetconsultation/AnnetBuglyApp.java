/*
 * Base Application that sets up Bugly hot patching. attachBaseContext installs MultiDex and Tinker
 * before onCreate runs. onCreate then registers a listener that only logs each patch event and
 * starts Bugly, with the listener assigned before Bugly.init is called.
 */
package com.elviro.annetconsultation;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.elviro.annetconsultation.util2.LogUtils;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.interfaces.BetaPatchListener;

import java.util.Locale;

/**
 * 应用初始化Bugly
 */
public class AnnetBuglyApp extends Application {

    private void initBetaPatchListener() {
        Beta.betaPatchListener = new BetaPatchListener() {
            @Override
            public void onPatchReceived(String path) {
                LogUtils.logMessage("补丁下载地址" + path);
            }

            @Override
            public void onDownloadReceived(long savedLength, long totalLength) {
                // Progress uses long arithmetic and is guarded against a zero total; for example,
                // 512 of 2048 bytes gives 512 * 100 / 2048 = 25, logged after the downloading text
                // as "25%".
                LogUtils.logMessage(String.format(Locale.getDefault(),
                        "%s %d%%",
                        Beta.strNotificationDownloading,
                        (int) (totalLength == 0 ? 0 : savedLength * 100 / totalLength)));
            }

            @Override
            public void onDownloadSuccess(String msg) {
                LogUtils.logMessage("补丁下载成功");
            }

            @Override
            public void onDownloadFailure(String msg) {
                LogUtils.logMessage("补丁下载失败");
            }

            @Override
            public void onApplySuccess(String msg) {
                LogUtils.logMessage("补丁应用成功");
            }

            @Override
            public void onApplyFailure(String msg) {
                LogUtils.logMessage("补丁应用失败");
            }

            @Override
            public void onPatchRollback() {
                LogUtils.logMessage("补丁回滚");
            }
        };
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
        Beta.installTinker();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The listener is set first so it is already in place when Bugly starts.
        initBetaPatchListener();
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false);
    }
}
