/*
 * Detects screenshots by watching the external image store and then shows a privacy notice.
 * Separately, it sets or clears FLAG_SECURE on an activity window to block screen capture.
 * screenshotDetector registers a ContentObserver; on each change it reads the newest image row.
 * The row counts as a screenshot when its path holds a keyword, it was added within 10 seconds of
 * now, and the app is in the foreground. prohibitScreenshot chooses the window flag from the app
 * key, the cached hospital configuration, its watermark setting and a stored preference.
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
import com.elviro.annetconsultation.data.CachePatientData;
import com.elviro.annetconsultation.tencent.Foreground;
import com.elviro.annetconsultation.tools.SharedPreferencesTools;
import com.elviro.annetconsultation.utils.LogUtil;

public class ScreenshotDetector {

    /**
     * In seconds, because DATE_ADDED is in seconds and the current time is divided by 1000 before
     * comparing.
     */
    private static final long DEFAULT_DETECT_WINDOW_SECONDS = 10;
    /**
     * Used as a string prefix, so both the collection URI and item URIs with an appended id pass
     * the filter in onChange.
     */
    private static final String EXTERNAL_CONTENT_URI_MATCHER = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
    private static final String[] PROJECTION = new String[]{ MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED };
    /**
     * Newest first, so moveToFirst lands on the most recently added image.
     */
    private static final String SORT_ORDER = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";

    /**
     * 是否截屏或截图.
     * 此处只对路径进行判断
     *
     * @param path 路径
     * @return 是否截图
     */
    private static boolean matchPath(String path) {
        // Only the English keyword is matched case-insensitively. A null path throws here, and
        // onChange's catch logs it.
        return (path.toLowerCase().contains("screenshot")) || (path.contains("截屏")) || (path.contains("截图"));
    }

    /**
     * 根据查询时间判断是否截屏或截图
     *
     * @param currentTime 当前时间
     * @param dateAdded   媒体文件创建时间
     * @return 是否截图
     */
    private static boolean matchTime(long currentTime, long dateAdded) {
        // The absolute difference accepts clock skew in either direction: now 1000 and added 992
        // gives 8 and matches, while added 985 gives 15 and does not.
        return Math.abs(currentTime - dateAdded) <= DEFAULT_DETECT_WINDOW_SECONDS;
    }

    /**
     * 监听外部图片库变化，检测到截屏时弹出提示
     */
    public static void screenshotDetector(final ContentResolver resolver) {
        // Built with no Handler, so onChange is not posted to any looper.
        ContentObserver contentObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (uri.toString().startsWith(EXTERNAL_CONTENT_URI_MATCHER)) {
                    Cursor cursor = null;
                    // 数据改变时查询数据库中最后加入的一条数据
                    try {
                        // Queries the changed URI itself. An item URI yields that row, and the
                        // collection URI yields the newest row through SORT_ORDER.
                        cursor = resolver.query(uri, PROJECTION, null, null, SORT_ORDER);
                        if (cursor != null && cursor.moveToFirst()) {
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                            long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
                            long currentTime = System.currentTimeMillis() / 1000;
                            LogUtil.info("path: " + path + ", dateAdded: " + dateAdded + ", currentTime: " + currentTime);
                            // 判断图片路径是否含有指定的关键字之一, 如果有, 则认为当前截屏了
                            if (matchPath(path) && matchTime(currentTime, dateAdded) && Foreground.getInstance().isAppOnForeground()) {
                                TextDialogActivity.start(CCPApplication.getInstance(), "申明", "您使用了截屏功能。患者信息属隐私范围，使用者有责任保护好信息，绝不泄露，严禁转载。凡违规者，医院有权按奖惩条例予以处理。情节严重者按党纪党规、法律法规严肃处理。");
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.info(e);
                    } finally {
                        // The finally block closes the cursor on every path, including parse
                        // errors.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                super.onChange(selfChange, uri);
            }
        };
        // Descendant notifications are enabled so changes to individual image URIs under the
        // collection also reach onChange.
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
    }

    /**
     * 禁止截屏
     *
     * @param activity 页面实例
     * @param prohibit true表示禁止  false表示取消
     */
    public static void prohibitScreenshot(Activity activity, boolean prohibit) {
        // Fixed app keys are checked first: the first one always adds FLAG_SECURE whatever
        // prohibit says, and the second leaves the window flags untouched.
        if ("全景汇诊".equals(CCPApplication.getAppKey())) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            return;
        } else if ("罗湖云医疗".equals(CCPApplication.getAppKey())) {
            LogUtil.info(CCPApplication.getAppKey()+"不做禁止截屏处理！");
            return;
        }
        // Without a cached hospital or its organization config, the window flags are left as they
        // are.
        NewHospitalBean mNewHospitalBean = CachePatientData.getNewHospitalBean();
        if (mNewHospitalBean == null) {
            LogUtil.info("当前医院对象为空，不做禁止截屏处理！");
            return;
        }

        NewHospitalBean.OrganizationConfigBean mOrganizationConfigBean = mNewHospitalBean.getOrganizationConfig();
        if (mOrganizationConfigBean == null) {
            LogUtil.info("当前医院配置信息为空，不做禁止截屏处理！");
            return;
        }

        //获取水印的值，显示水印（值为1）时不禁止截屏
        String isWatermark = mNewHospitalBean.getOrganizationConfig().getIsWatermark();

        // Without the watermark, the flag is added only when both the stored preference and
        // prohibit are true; a missing preference counts as true. For example, preference false
        // and prohibit true clears the flag.
        if (!"1".equals(isWatermark)) {
            boolean prohibit_capture = SharedPreferencesTools.getSharedPre(CCPApplication.getInstance(), "screen_capture").getBoolean("prohibit_capture", true);
            if (prohibit_capture && prohibit) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } else {//显示水印时取消禁止截屏
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
