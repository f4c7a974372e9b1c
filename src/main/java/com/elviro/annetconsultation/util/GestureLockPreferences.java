package com.elviro.annetconsultation.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * One shared instance. getInstance must run before any other method, since it initialises the
 * shared preferences and editor.
 */
public class GestureLockPreferences {
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    private static final GestureLockPreferences instance = new GestureLockPreferences();
    //离开
    private boolean leaveTimeEnabled = true;


    @SuppressLint("CommitPrefEdits")
    public static GestureLockPreferences getInstance(Context context) {
        // Returns null for a null context, so callers must check before use.
        if (context == null) {
            return null;
        }
        Context applicationContext = context.getApplicationContext();
        if (prefs == null) {
            prefs = applicationContext.getSharedPreferences("gestureLock", Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = prefs.edit();
        }

        return instance;
    }

    public int getUseState() {
        return prefs.getInt("UseGestureLockState", 0);
    }

    public Long getLeaveTime() {
        return prefs.getLong("GestureLockLeaveTime", 0);
    }

    public String getPassword() {
        return prefs.getString("GestureLockPassword", "");
    }

    public int getErrorCount() {
        return prefs.getInt("GestureLockErrorCount", 0);
    }

    public boolean isLockEnabled() {
        // Only state 2 counts as enabled; 0 and 1 do not.
        return getUseState() == 2;
    }

    /**
     * 离开时间是否已超过3分钟
     *
     * @return true or false
     */
    public boolean isLeaveTimeExpired() {
        long leaveTime = getLeaveTime();
        long now = System.currentTimeMillis();
        long expired = (now - leaveTime) / 1000;
        // 180 seconds is the 3-minute limit. With no saved time the stored 0 makes this true.
        return expired >= 180;
    }

    public void clearPreferences() {
        // Removes every key in the file, including the password and error count.
        instance.editor.clear();
        instance.editor.apply();
    }

    public void setUseState(int state) {
        // Values outside 0..2 are ignored silently.
        if (state == 0 || state == 1 || state == 2) {
            instance.editor.putInt("UseGestureLockState", state);
            instance.editor.apply();
        }
    }

    /**
     * 记录 离开时间
     */
    public void saveLeaveTime() {
        if (leaveTimeEnabled) {
            long now = System.currentTimeMillis();
            instance.editor.putLong("GestureLockLeaveTime", now);
            instance.editor.apply();
        }
    }

    /**
     * 设置 密码。xml文件中，用空字符串来表示未设置密码
     *
     * @param password 密码
     */
    public void setPassword(String password) {
        // Null is stored as "", which means no password set.
        password = (password == null) ? "" : password;
        instance.editor.putString("GestureLockPassword", password).apply();
    }

    public void setErrorCount(int count) {
        instance.editor.putInt("GestureLockErrorCount", count).apply();
    }

    /**
     * 是否记录离开时间
     *
     * @param enabled enabled
     */
    public void setLeaveTimeEnabled(boolean enabled) {
        this.leaveTimeEnabled = enabled;
    }
}
