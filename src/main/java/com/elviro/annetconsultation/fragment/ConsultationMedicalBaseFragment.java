/*
 * Relays screen-share tasks to a single registered callback and logs each one. A later setCallback
 * replaces the earlier callback.
 */
package com.elviro.annetconsultation.fragment;

import com.elviro.annetconsultation.bean.ScreenTask;
import com.elviro.annetconsultation.util2.LogUtils;

/**
 * 说明：负责同屏任务转发的基础视图。
 */
public class ConsultationMedicalBaseFragment extends BaseFragment {
    public static int instanceCount;

    private ScreenTaskCallback callback;


    public interface ScreenTaskCallback {
        void onScreenTask(ScreenTask screenTask);
    }

    public void setCallback(ScreenTaskCallback callback) {
        // The callback must be non-null, since its class name is logged first.
        LogUtils.logMessage(callback.getClass().getSimpleName());
        this.callback = callback;
    }


    public void dispatchScreenTask(ScreenTask screenTask) {
        // The task must be non-null because it is logged before delivery. Without a callback it is
        // only logged.
        LogUtils.logMessage(screenTask.toString());
        if (callback != null) {
            callback.onScreenTask(screenTask);
        } else {
            LogUtils.logMessage("同屏任务发送失败，同屏回调对象不能为空！");
        }
    }
}
