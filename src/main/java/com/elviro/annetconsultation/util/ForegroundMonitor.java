/*
 * Reports when the app moves between foreground and background by counting started and stopped
 * activities in one lifecycle callback object. A singleton holds the listener list, the count and
 * a registration flag, and register must receive the Application before any events arrive.
 * Listeners are notified only on the 0-to-1 and 1-to-0 transitions of the count.
 */
package com.elviro.annetconsultation.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ForegroundMonitor {

    // 单例
    private static final ForegroundMonitor instance = new ForegroundMonitor();

    // 前台监听者集合
    private final List<ForegroundListener> listeners;
    // activty个数
    private int activityCount;
    // 是否已经注册
    private boolean registered;


    private ForegroundMonitor() {
        listeners = new ArrayList<>();
        registered = false;
    }

    public static ForegroundMonitor getInstance() {
        return instance;
    }

    // 添加监听者
    public void addListener(ForegroundListener listener) {
        // listeners is final and set in the constructor, so the check always passes; duplicates
        // are not filtered, and a listener added twice is called twice.
        if (listeners != null) {
            listeners.add(listener);
        }
    }

    /**
     * 注册方法，只注册一次，
     * @param application Application
     * @param listener 如果当前注册过，就把listener加入监听者队列里
     */
    public void register(Application application, ForegroundListener listener) {
        // Only the first call hooks into the Application; later calls just add their listener.
        if (!registered) {
            registered = true;
            addListener(listener);
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        } else {
            addListener(listener);
        }
    }

    /**
     * 修改activity个数
     * @param count activity个数
     */
    public void setActivityCount(int count) {
        // The foreground and background checks depend on this value, e.g. setting 2 while one
        // activity is started makes the next stop leave 1 and no background event fires.
        this.activityCount = count;
    }


    public void unregister(Application application) {
        if (registered) {
            registered = false;
            // Listeners are dropped, so re-registering needs them added again; the activity count
            // is not reset.
            listeners.clear();
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    // 前台切换到后台，和后台切到前台，回调的接口
    public interface ForegroundListener {
        void onForeground();

        void onBackground();
    }

    /**
     * 默认所有活动都为0
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        {
            // Runs when the singleton is built, since this object is created as part of its field
            // initialization.
            activityCount = 0;
        }

        /**
         * 每次启动Activity时候加1，回到前台后，count数就是1
         */
        @Override
        public void onActivityStarted(Activity activity) {
            activityCount++;
            // Moving from activity A to B gives B start (2) then A stop (1), so neither transition
            // fires.
            if (activityCount == 1) {
                Log.d(getClass().getName(), "从后台切到前台");
                if (listeners != null && listeners.size() > 0) {
                    for (ForegroundListener listener: listeners)
                        listener.onForeground();
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }
        @Override
        public void onActivityPaused(Activity activity) {
        }

        /**
         * 每次停止Activity时候当前activity减1，切到后台时候count等于0
         */
        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;
            // Only the last stopped activity brings the count to 0 and reports the background
            // switch.
            if (activityCount == 0) {
                Log.d(getClass().getName(), "从前台切到后台");
                if (listeners != null && listeners.size() > 0) {
                    for (ForegroundListener listener: listeners)
                        listener.onBackground();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
