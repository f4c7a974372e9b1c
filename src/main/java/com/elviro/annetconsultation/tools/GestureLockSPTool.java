/*
 * Persists gesture-lock settings in a private SharedPreferences file: the lock state, the stored
 * gesture password, a wrong-entry count and the time the user left the screen. getInstance must be
 * called with a non-null Context before any other method, because it lazily opens the file and
 * editor held in static fields. The application context of the first caller is the one kept.
 * Writes use apply, and the timeout check compares the saved leave time with the current clock.
 */
package com.elviro.annetconsultation.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <p>
 * 手势密码登陆
 */

public class GestureLockSPTool {

    public static final int STATE_NOT_SET = 0;
    public static final int STATE_NOT_USE = 1;
    public static final int STATE_USE = 2;

    private static final String GESTURE_LOCK_SP_NAME = "gestureLock";
    private static final String USE_GESTURE_LOCK_STATE = "UseGestureLockState";
    private static final String GESTURE_LOCK_LEAVE_TIME = "GestureLockLeaveTime";
    private static final String GESTURE_LOCK_ERROR_COUNT = "GestureLockErrorCount";
    private static final String GESTURE_LOCK_PASSWORD = "GestureLockPassword";

    private static SharedPreferences lockSP;
    private static SharedPreferences.Editor lockEditor;
    private static final GestureLockSPTool instance = new GestureLockSPTool();
    /**
     * When false, saveLeaveTime writes nothing, so the earlier leave time stays and keeps ageing.
     */
    private boolean isSaveLeaveTime = true;

    private static final int GESTURE_LOCK_TIME = 180;

    public static GestureLockSPTool getInstance(Context context) {
        if (context == null) {
            // A null context yields null instead of the singleton, so callers must check the
            // result.
            return null;
        }
        Context applicationContext = context.getApplicationContext();
        if (lockSP == null) {
            lockSP = applicationContext.getSharedPreferences(GESTURE_LOCK_SP_NAME, Context.MODE_PRIVATE);
        }
        if (lockEditor == null) {
            lockEditor = lockSP.edit();
        }
        return instance;
    }

    /**
     * 保存离开界面  时间
     */
    public void saveLeaveTime() {
        if (isSaveLeaveTime) {
            long leaveTim = System.currentTimeMillis();
            lockEditor.putLong(GESTURE_LOCK_LEAVE_TIME, leaveTim);
            lockEditor.apply();
        }
    }

    /**
     * 获取 离开 界面时的  时间
     */
    public Long getLeaveTime() {
        return lockSP.getLong(GESTURE_LOCK_LEAVE_TIME, 0);
    }

    /**
     * 保存 密码
     *
     * @param password 要保存的 密码
     */
    public void savePassword(String password) {
        if (password == null) {
            // Null is stored as empty, which getPassword cannot tell apart from no password ever
            // saved.
            password = "";
        }
        lockEditor.putString(GESTURE_LOCK_PASSWORD, password);
        lockEditor.apply();
    }

    /**
     * 获取 保存的密码
     */
    public String getPassword() {
        return lockSP.getString(GESTURE_LOCK_PASSWORD, "");
    }

    /**
     * 保存密码 状态
     *
     * @param state 保存的状态
     */
    public void saveGestureLockState(int state) {
        // Values other than the three state constants are ignored, and the stored state stays
        // unchanged.
        if (state == STATE_NOT_SET || state == STATE_NOT_USE || state == STATE_USE) {
            lockEditor.putInt(USE_GESTURE_LOCK_STATE, state);
            lockEditor.apply();
        }
    }

    /**
     * 保存 手势密码输入的 错误次数
     *
     * @param errorCount 错误次数
     */
    public void savePasswordErrorCount(int errorCount) {
        lockEditor.putInt(GESTURE_LOCK_ERROR_COUNT, errorCount).apply();
    }

    /**
     * 获取 手势密码 输入错误的 次数
     *
     * @return 错误的次数
     */
    public int getPasswordErrorCount() {
        return lockSP.getInt(GESTURE_LOCK_ERROR_COUNT, 0);
    }

    /**
     * 获取 保存的状态
     *
     * @return
     */
    public int getGestureLockState() {
        return lockSP.getInt(USE_GESTURE_LOCK_STATE, STATE_NOT_SET);
    }

    /**
     * 是否超时
     *
     * @return true，超时 false：没超时
     */
    public boolean isLongTimeOut() {
        long begin_time = getLeaveTime();
        long end_time = System.currentTimeMillis();
        // Counts elapsed whole seconds, truncated. Leaving at 1,000,000 ms and checking at
        // 1,179,999 ms gives 179, which is not timed out; at 1,180,000 ms it gives 180 and times
        // out. With no saved leave time the default 0 makes the gap huge, so it reports timed out.
        long timeDel = (end_time - begin_time) / 1000;
        return timeDel >= GESTURE_LOCK_TIME;
    }

    /**
     * 是否有手势密码
     *
     * @return true，有手势密码
     */
    public boolean isHasLock() {
        return getGestureLockState() == STATE_USE;
    }

    /**
     * 清除 保存在 sp 中的数据
     */
    public void resetGestureLock() {
        // Removes every key in this file, so the state falls back to STATE_NOT_SET and isHasLock
        // returns false.
        lockEditor.clear();
        lockEditor.apply();
    }

    /**
     * 设置储存离开时间 可用
     *
     * @param saveLeaveTime ture：开启储存离开时间   false：关闭储存离开时间
     */
    public void setSaveLeaveTime(boolean saveLeaveTime) {
        isSaveLeaveTime = saveLeaveTime;
    }
}
