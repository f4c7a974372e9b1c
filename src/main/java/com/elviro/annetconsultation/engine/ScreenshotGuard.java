/*
 * Two static helpers for screenshots. applyScreenshotPolicy decides per Activity whether to set
 * FLAG_SECURE, which blocks screen capture. registerScreenshotObserver watches the external image
 * store and shows a privacy notice dialog when a new image looks like a screenshot while the app
 * is in the foreground. The policy depends on the app name, the cached current hospital's config
 * and a stored preference.
 */
package com.elviro.annetconsultation.engine;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.textdialog.TextDialogActivity;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.util.PreferenceUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.tencent.Foreground;

public class ScreenshotGuard {

    /**
     * Change notifications are filtered by this prefix, so only image-store URIs are queried.
     */
    private static final String imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
    private static final String[] projection = {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED
    };

    /**
     * 根据应用与医院配置设置或清除禁止截屏标记；
     */
    public static void applyScreenshotPolicy(Activity activity,boolean isGlobalChat) {
        // The app name checks run before any hospital config. One name always secures the window;
        // the other returns without touching the flags.
        if ("样例会诊".equals(CCPApplication.getAppName())) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            return;
        }
        if ("示范健康".equals(CCPApplication.getAppName())) {
            LogUtils.logMessage(CCPApplication.getAppName() + "不做禁止截屏处理！");
            return;
        }
        NewHospitalBean current = HospitalCache.getCurrent();
        // Without a current hospital or its config, the flags are left as they were, not cleared.
        if (current == null) {
            LogUtils.logMessage("当前医院对象为空，不做禁止截屏处理！");
            return;
        }
        if (current.getOrganizationConfig() == null) {
            LogUtils.logMessage("当前医院配置信息为空，不做禁止截屏处理！");
            return;
        }
        // A watermark value of "1" always clears FLAG_SECURE, regardless of the preference and
        // isGlobalChat. Otherwise both prohibit_capture (true when never stored) and isGlobalChat
        // must be true to secure the window.
        if ("1".equals(current.getOrganizationConfig().getIsWatermark())) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            boolean b = PreferenceUtils.getPreferences(CCPApplication.getInstance(), "screen_capture").getBoolean("prohibit_capture", true);
            if (b && isGlobalChat) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

    /**
     * 监听图片变化；
     */
    public static void registerScreenshotObserver(ContentResolver contentResolver) {
        // With a null Handler, onChange runs on the thread that delivers the notification, not the
        // main thread. Each call registers a further observer, and no reference to it is kept.
        ContentObserver contentObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (uri.toString().startsWith(imageUri)) {
                    Cursor cursor = null;
                    try {
                        // Sorting by DATE_ADDED descending makes moveToFirst land on the newest
                        // row.
                        cursor = contentResolver.query(uri, projection, null, null,
                                MediaStore.Images.Media.DATE_ADDED + " DESC");
                        if (cursor != null && cursor.moveToFirst()) {
                            String path = cursor.getString(cursor
                                    .getColumnIndex(MediaStore.Images.Media.DATA));
                            long dateAdded = cursor.getLong(cursor
                                    .getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                            // DATE_ADDED is in seconds, so the millisecond clock is divided by
                            // 1000 before comparing.
                            long currentTime = System.currentTimeMillis() / 1000;
                            LogUtils.logMessage("path: " + path + ", dateAdded: " + dateAdded +
                                    ", currentTime: " + currentTime);
                            if (isScreenshotName(path) && isRecentTime(currentTime, dateAdded) &&
                                    Foreground.getInstance().isAppOnForeground()) {
                                TextDialogActivity.start(CCPApplication.getInstance(),
                                        "申明","您使用了截屏功能。患者信息属隐私范围，使用者有责任保护" +
                                                "好信息，绝不泄露，严禁转载。凡违规者，医院有权按奖惩条例予以处理。" +
                                                "情节严重者按党纪党规、法律法规严肃处理。");
                            }
                        }
                    } catch (Exception e) {
                        // Failures such as a missing column or a refused query are logged and
                        // swallowed.
                        LogUtils.logExceptionMessage(e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                super.onChange(selfChange, uri);
            }
        };
        contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
    }

    /**
     * 根据关键字判断是否需要弹出dialog
     */
    private static boolean isScreenshotName(String fileName) {
        // Checks the whole DATA path, folders included. For example, a path containing
        // "/Pictures/Screenshots/a.png" lowercases to contain "screenshot".
        String lowerName = fileName.toLowerCase();
        return lowerName.contains("screenshot") || lowerName.contains("截屏") || lowerName.contains("截图");
    }

    /**
     * 时间判断
     */
    private static boolean isRecentTime(long currentTime, long dateAdded) {
        // abs accepts a timestamp slightly ahead of the clock too. With current 1000, an image
        // added at 991 gives 9 (true), and one added at 989 gives 11 (false).
        return Math.abs(currentTime - dateAdded) <= 10;//十秒；
    }
}
