/*
 * Counts activities that are started but not yet stopped to tell whether any screen of the app is
 * visible. When that count goes from zero to one it posts an EventBus ForegroundEvent
 * "OnForeground", and when it drops back to zero it posts "OnBackground". register makes the
 * single instance on its first call, resets the counter and flag, and hooks the instance into the
 * Application's lifecycle callbacks. getInstance returns null until register has run.
 */
package com.elviro.annetconsultation.tencent;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.elviro.annetconsultation.engine.event.ForegroundEvent;
import com.elviro.annetconsultation.util2.LogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 前后台切换监听器
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    private static ForegroundTracker instance;
    private int activityCount = 0;
    private boolean isForeground = false;

    public static ForegroundTracker getInstance() {
        return instance;
    }

    public static void register(Application app) {
        if (instance == null) {
            synchronized (ForegroundTracker.class) {
                if (instance == null) {
                    instance = new ForegroundTracker();
                }
            }
        }
        ForegroundTracker self = instance;
        // Each call to register restarts the counter at zero and the flag at false.
        self.activityCount = 0;
        self.isForeground = false;

        app.registerActivityLifecycleCallbacks(self);
    }

    private ForegroundTracker() {
    }

    public boolean isForeground() {
        return isForeground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Starts are counted, not resumes. A newly opened activity starts before the old one
        // stops, so the count goes 1→2→1 and no background event fires.
        this.activityCount++;
        if (activity != null) {
            String className = activity.getClass().getSimpleName();
        }
        // first started activity: the app came to the foreground
        if (this.activityCount == 1) {
            this.isForeground = true;
            LogUtils.logMessage("程序待在前台");
            EventBus.getDefault().post(new ForegroundEvent("OnForeground"));
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        this.activityCount--;
        // Only the step down to zero posts. With two activities started, the first stop leaves 1
        // and posts nothing.
        if (this.activityCount == 0) {
            isForeground = false;
            LogUtils.logMessage("程序前往后台");
            EventBus.getDefault().post(new ForegroundEvent("OnBackground"));
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
