/*
 * Tracks whether the app is in the foreground by counting activities between their start and stop
 * callbacks. init creates the single shared instance, resets its counter and flag, and registers
 * it with the Application, so getInstance returns null until init has run. When the count goes
 * from zero to one, the flag is set and a ConnectionEvent "OnForeground" is posted on the default
 * EventBus. When the count falls back to zero, the flag is cleared and "OnBackground" is posted.
 * It also remembers the simple class name of the most recently started activity.
 */
package com.elviro.annetconsultation.tencent;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.elviro.annetconsultation.engine.event.ConnectionEvent;
import com.elviro.annetconsultation.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 程序进入前台或者后台的监听类
 */

public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static Foreground instance;
    private boolean appOnForeground = false;// 程序是否在前台
    private int activityCount = 0; //Activity个数
    private String currentActivity;

    private Foreground() {};

    public String getCurrentActivity() {
        return currentActivity;
    }

    public static void init(Application application) {
        if (instance == null) {
            synchronized (Foreground.class) {
                if (instance == null) {
                    instance = new Foreground();
                }
            }
        }
        // Resetting here means a repeated init starts counting from zero rather than keeping stale
        // counts.
        instance.activityCount = 0;
        instance.appOnForeground = false;
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static Foreground getInstance() {
        return instance;
    }

    /**
     * 返回程序是否在前台
     *
     * @return True if app on foreground.
     */
    public boolean isAppOnForeground() {
        return appOnForeground;
    }


    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: A starts (1, foreground event), B starts before A stops (2, no event), A stops
        // (1), B stops (0, background event); moving between activities therefore never reports
        // background.
        activityCount++;
        if (activity != null) {
            // A null activity still counts but leaves the previously recorded name in place.
            currentActivity = activity.getClass().getSimpleName();
        }
        //第一个Activity启动，表示进入前台
        if (activityCount == 1) {
            this.appOnForeground = true;
            LogUtil.info("程序待在前台");
            EventBus.getDefault().post(new ConnectionEvent("OnForeground"));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityCount--;
        if (activityCount == 0) {
            this.appOnForeground = false;
            LogUtil.info("程序前往后台");
            EventBus.getDefault().post(new ConnectionEvent("OnBackground"));
        }
    }
}
