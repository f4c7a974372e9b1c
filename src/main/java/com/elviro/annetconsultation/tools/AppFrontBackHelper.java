/*
 * Decides whether the app is in the foreground by counting started activities through a lifecycle
 * callback registered on the Application. When the count goes from 0 to 1, onFront is called on
 * every listener; when it goes from 1 to 0, onBack is called. A single eager instance holds the
 * count, the listener list and the registration flag. register attaches the callback only once and
 * afterwards just adds listeners, while unRegister detaches it and drops all listeners.
 */
package com.elviro.annetconsultation.tools;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 功	能: 判断app是否在前台还是后台
 */
public class AppFrontBackHelper {

    /**
     * Started minus stopped activities; zero means no activity is visible, which is treated as
     * background.
     */
    private int activityStartCount;//开启的activity数量

    private AppFrontBackHelper() {
        activityStartCount = 0;
    }

    private static final AppFrontBackHelper instance = new AppFrontBackHelper();

    public static AppFrontBackHelper getInstance() {
        return instance;
    }

    /**
     * 注册监听前后台切换
     *
     * @param application
     * @param listener
     */
    public void register(Application application, OnAppStatusListener listener) {
        // The flag keeps the lifecycle callback from being registered twice. The same listener
        // added twice is kept twice and is notified twice.
        if (!isRegister) {
            isRegister = true;
            addListener(listener);
            application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        } else {
            addListener(listener);
        }
    }

    /**
     * 注册监听app前后台切换的回调
     *
     * @param listener
     */
    public void addListener(OnAppStatusListener listener) {
        if (listeners != null) {
            listeners.add(listener);
        }
    }

    private final List<OnAppStatusListener> listeners = new ArrayList<>();

    /**
     * 监听app前后台切换的回调
     */
    public interface OnAppStatusListener {
        void onFront();

        void onBack();
    }

    private boolean isRegister = false;

    /**
     * 取消注册监听前后台切换
     *
     * @param application
     */
    public void unRegister(Application application) {
        // Clears every listener, so after a later register only newly passed listeners are
        // notified.
        if (isRegister) {
            isRegister = false;
            listeners.clear();
            application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
    }

    /**
     * 添加activity的监听事件
     */
    private final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            activityStartCount++;
            // Only the 0 to 1 transition fires. Android starts the next activity before stopping
            // the previous one, so moving between screens keeps the count at 1 or more.
            if (activityStartCount == 1) {
                Log.d(getClass().getName(), "从后台切到前台");
                if (listeners != null && listeners.size() > 0) {
                    for (OnAppStatusListener listener : listeners) {//通知前台的回调
                        listener.onFront();
                    }
                }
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
            activityStartCount--;
            // Only the 1 to 0 transition fires onBack; any other decrement is silent.
            if (activityStartCount == 0) {
                Log.d(getClass().getName(), "从前台切到后台");
                if (listeners != null && listeners.size() > 0) {
                    for (OnAppStatusListener listener : listeners) {//通知后台的回调
                        listener.onBack();
                    }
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

    /**
     * Overwrites the count directly. For example, setting 0 while one activity is started makes
     * its stop drive the count to -1, so onBack is not fired.
     */
    public void setActivityStart(int activityStartCount) {
        this.activityStartCount = activityStartCount;
    }
}
