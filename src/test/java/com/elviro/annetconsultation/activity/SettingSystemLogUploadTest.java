package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.annetconsultation.util2.DateUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Base64;

import server.Store;

/**
 * In a class of its own: LogUtils opens its day's file once a process, at the app's start, when storage is
 * mounted (Robolectric reads it as removed till a test mounts it): here the app starts with it mounted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SettingSystemLogUploadTest.MountedStorageApp.class)
public class SettingSystemLogUploadTest {

    /** The app as a device starts it: external storage mounted before its first log line. */
    public static class MountedStorageApp extends CCPApplication {
        @Override
        public void onCreate() {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            super.onCreate();
        }
    }

    @Rule
    public HomeSupport server = new HomeSupport();

    /** The day's log that LogUtils writes is put in the file store (its progress shows till then), older ones deleted. */
    @Test
    public void uploadsTheLogLogUtilsWrote() throws Exception {
        SettingSystemActivity settings = SettingSystemActivityTest.settings();
        LogUtils.info("上传日志的测试");
        String today = DateUtils.formatDate(System.currentTimeMillis());
        File logs = new File(Environment.getExternalStorageDirectory(), "MedApp/log");
        File written = new File(logs, today + ".txt");
        assertTrue("LogUtils wrote the day's log", written.exists());
        File old = new File(logs, "2020-01-01.txt");
        try (FileWriter w = new FileWriter(old)) {
            w.write("旧日志");
        }
        settings.findViewById(R.id.ll_system_setting_updata_log).performClick();
        assertFalse("a log older than 3 days is deleted", old.exists());
        assertTrue("the upload's progress shows", org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        HomeSupport.await("the done message", () -> "上传结束\n感谢您的支持反馈".equals(HomeSupport.lastToast()));
        String key = "annetConsultation/userLog/10001" + today + "(" + android.os.Build.MODEL + ").txt";
        byte[] stored = Base64.getDecoder().decode(Store.text(server.store().find("ossObjects", "key", key), "data"));
        assertTrue(new String(stored, "UTF-8").contains("上传日志的测试"));
        byte[] local = Files.readAllBytes(written.toPath());
        assertArrayEquals("the bytes sent", java.util.Arrays.copyOf(local, stored.length), stored);
    }
}
