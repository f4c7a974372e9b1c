package com.elviro.annetconsultation;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;

import com.elviro.annetconsultation.track.AppManager;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.hospital.szykyy.R;

/**
 * 警报提示音播放
 */
public class AlertSoundPlayer {
    private static AlertSoundPlayer instance;

    private MediaPlayer criticalPlayer;// 危急值提示音
    private MediaPlayer officePlayer;// 消息提示音
    private long lastCriticalTime;// 上一次播放危急值提示音时间
    private long lastOfficeTime;// 上一次播放消息提示音时间

    public static boolean alarmActive = false;
    private long startTime;// 危急值循环播放开始时间
    private boolean looping = false; // 是否循环检测（危急值）
    private static SharedPreferences chatPrefs;

    /**
     * A Handler with no arguments binds to the looper of the thread that creates the singleton.
     */
    private final Handler handler = new Handler();
    /**
     * Re-posts itself every 10 s while alarmActive is set and critical messages are unread. It
     * stops 900,000 ms (15 minutes) after startTime. With no unread items it returns without
     * playing. With alarmActive false it plays once more and stops.
     */
    private final Runnable loopTask = new Runnable() {// 添加循环

        @Override
        public void run() {
            if (System.currentTimeMillis() - startTime > 900_000L) { // 超过设定的时间，停止循环
                LogUtils.logMessage("连续播放危急值异常提示音持续超时，结束循环播放");
                looping = false;
                return;
            }
            if (alarmActive) {
                if (hasCriticalItems()) {
                    // The next run is posted before playCritical, so it stays scheduled even when
                    // playback is skipped.
                    handler.postDelayed(this, 10_000L); // 继续递归调用
                } else {
                    looping = false;
                    LogUtils.logMessage("停止播放危急值异常提示任务");
                    return;
                }
            } else {
                looping = false;
            }
            playCritical();
        }
    };

    private AlertSoundPlayer() {
    }

    public static AlertSoundPlayer getInstance() {
        if (instance == null) {
            synchronized (AlertSoundPlayer.class) {
                if (instance == null) {
                    instance = new AlertSoundPlayer();
                }
            }
        }
        return instance;
    }

    /**
     * 判断是否存在危急值未读
     *
     * @return 是否存在危急值未读
     */
    private boolean hasCriticalItems() {
        return AppManager.getInstance().getMessageManager().getUnreadCount(0) > 0;
    }

    private boolean isSoundOn() {
        if (chatPrefs == null) {
            chatPrefs = CCPApplication.getInstance()
                    .getSharedPreferences("chatMsgOption", Context.MODE_PRIVATE);
        }
        return chatPrefs.getBoolean("sound", true);
    }

    private synchronized void playCritical() {
        if (!isSoundOn()) {
            return;
        }
        // 不连续播放
        if (System.currentTimeMillis() - lastCriticalTime < 5000) {
            return;
        }
        lastCriticalTime = System.currentTimeMillis();
        if (criticalPlayer == null) {
            criticalPlayer = MediaPlayer.create(CCPApplication.getInstance(), R.raw.critical_value_reminder);
        }
        try {
            criticalPlayer.start();
        } catch (Exception e) {
            LogUtils.logMessage("播放危急值提示音异常" + e);
            // The player is dropped after a failure so the next call creates a new one.
            criticalPlayer = null;
        }
    }

    public synchronized void playOffice() {
        // 不连续播放
        if (System.currentTimeMillis() - lastOfficeTime < 5000 && System.currentTimeMillis() - lastCriticalTime < 5000) {
            return;
        }
        lastOfficeTime = System.currentTimeMillis();
        if (officePlayer == null) {
            officePlayer = MediaPlayer.create(CCPApplication.getInstance(), R.raw.office);
        }
        try {
            LogUtils.logMessage("播放危急值异常提示音");
            officePlayer.start();
        } catch (Exception e) {
            LogUtils.logMessage("播放消息提示音异常" + e);
            officePlayer = null;
        }
    }

    /**
     * 危急值循环播放
     */
    public void startReminder(boolean isFirst) {
        // Only a first call resets startTime. Later calls keep the 15-minute window that is
        // already running. If a loop is active, the call does nothing.
        if (isFirst) {
            startTime = System.currentTimeMillis();
        }
        if (looping) {
            return;
        } else {
            LogUtils.logMessage("启动播放危急值异常提示任务");
        }
        looping = true;
        handler.post(loopTask);
    }
}
