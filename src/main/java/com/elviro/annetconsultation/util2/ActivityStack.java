/*
 * Keeps a registry of live Activity instances, keyed by their simple class name, so that other
 * code can look one up, close it, or close many at once. Activities enter through addActivity and
 * leave through the delActivity overloads, which finish the activity and drop its entry. The bulk
 * methods only call finish() and leave the entries in the map. getCurrentActivity joins this
 * registry with the name that Foreground reports, and the many public aliases forward to these
 * same few methods on one shared instance.
 */
package com.elviro.annetconsultation.util2;

import android.app.Activity;

import com.elviro.annetconsultation.activity.ilvlive.ILVLiveActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.tencent.Foreground;
import com.elviro.annetconsultation.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 用来记录TaskStack中的Activity实例，用来辅助退出
 */
public class ActivityStack {

    /**
     * Keyed by getSimpleName(), so at most one instance per class is held, and adding a second
     * instance of the same class replaces the first.
     */
    private final Map<String, Activity> activityMap = new HashMap<>();

    /**
     * Returns the map itself, so changes made by callers affect the registry directly.
     */
    public Map<String, Activity> getActivityMap() {
        return activityMap;
    }

    /**
     * 获取当前栈顶Activity
     * @return currentActivity
     */
    public Activity getCurrentActivity() {
        // Resolves to an instance only if Foreground's name matches a registered key; a blank or
        // unregistered name yields null.
        String currentActivityName = Foreground.getInstance().getCurrentActivity();
        if (CommonUtil.isBlank(currentActivityName)) {
            LogUtil.info("当前栈顶Activity不能为空！");
            return null;
        }
        return findActivityByName(currentActivityName);
    }

    private static ActivityStack activityUtils;

    public static ActivityStack getInstance() {
        // Created on the first call and reused by every later call.
        if (activityUtils == null) {
            activityUtils = new ActivityStack();
        }
        return activityUtils;
    }

    /**
     * 添加Activity
     */
    public void addActivity(Activity activity) {
        if (activity != null) {
            String key = activity.getClass().getSimpleName();
            LogUtil.info("addActivity ---- " + key);
            addActivity(key, activity);
        }
    }

    /**
     * 添加Activity
     */
    private void addActivity(String key, Activity activity) {
        activityMap.put(key, activity);
    }

    /**
     * 删除指定key的activity
     */
    public void delActivity(String key) {
        // Finishes the activity unless it is already finishing, and removes the entry either way;
        // an unknown key does nothing.
        Activity ac = activityMap.get(key);
        if (ac != null) {
            LogUtil.info("delActivity ---- " + key);
            if (ac.isFinishing()) {
                activityMap.remove(key);
            } else {
                ac.finish();
                activityMap.remove(key);
            }
        }
    }

    /**
     * 删除指定activity
     *
     * @param activity
     */
    public void delActivity(Activity activity) {
        if (activity != null) {
            String cls_name = activity.getClass().getSimpleName();
            // Identity check: the entry is removed only when this exact instance is the registered
            // one, so finishing an older instance never drops the newer one that replaced it. An
            // unregistered instance is just finished.
            if (activityMap.get(cls_name) == activity) {
                delActivity(cls_name);
            } else if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 退出所有
     */
    public void finishAllActivity() {
        // Only calls finish(); entries stay in the map until delActivity removes them.
        for (Map.Entry<String, Activity> entry : activityMap.entrySet()) {
            Activity activity = entry.getValue();
            if (activity != null) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * 除MainActivity及ILVLiveActivities之外的Activity
     */
    public void removeElseMainActivity() {
        for (Map.Entry<String, Activity> entry : activityMap.entrySet()) {
            Activity activity = entry.getValue();
            if (activity != null) {
                if (!activity.isFinishing()) {
                    // instanceof also spares subclasses. For example, a registry holding
                    // MainActivity, ILVLiveActivity and one other activity finishes only the
                    // third, and no entries are removed here.
                    if (activity instanceof MainActivity) {
                        LogUtil.info("MainActivity 不移除");
                        continue;
                    }
                    if (activity instanceof ILVLiveActivity) {
                        LogUtil.info("ILVLiveActivity 不移除");
                        continue;
                    }
                    activity.finish();
                }
            }
        }
    }

    /**
     * 查找Activtiy
     *
     * @param cls_name
     */
    public Activity findActivityByName(String cls_name) {
        if (CommonUtil.isBlank(cls_name)) {
            LogUtil.info("查找的ActivityName不能为空！");
            return null;
        }
        return activityMap.get(cls_name);
    }

    public Map<String, Activity> getActivities() {
        return getActivityMap();
    }

    public Activity getActivityByName(String clsName) {
        return findActivityByName(clsName);
    }

    public void removeActivity(String key) {
        delActivity(key);
    }

    public void removeActivity(Activity activity) {
        delActivity(activity);
    }

    public void finishActivity(String key) {
        delActivity(key);
    }

    public void finishAll() {
        finishAllActivity();
    }

    public void finishAllActivities() {
        finishAllActivity();
    }

    /**
     * 关闭当前栈顶Activity
     */
    public void finishCurrentActivity() {
        // Goes through delActivity(Activity), so the entry is dropped only when the current
        // activity is the registered instance.
        Activity activity = getCurrentActivity();
        if (activity != null) {
            delActivity(activity);
        }
    }

    /**
     * 关闭MainActivity及视频界面之外的Activity
     */
    public void finishActivities() {
        removeElseMainActivity();
    }

    public void clear() {
        removeElseMainActivity();
    }
}
