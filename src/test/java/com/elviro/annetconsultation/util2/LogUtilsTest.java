package com.elviro.annetconsultation.util2;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The app log goes to one file a day under MedApp/log on external storage.
 * LogUtils opens the day's file once, at its first use in a process, when storage is mounted (as on a device when
 * the app starts). Robolectric reads storage as removed while the app starts and shares one class loader between
 * tests, so this test takes a sandbox of its own (its Config names a package that does not exist as instrumented:
 * another list, another class loader) and a plain Application: LogUtils is first used here, after storage is mounted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "sandbox.of.LogUtilsTest")
public class LogUtilsTest {

    @Test
    public void writesTheDailyLogFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LogUtils.info("会诊已开始");

        File file = new File(Environment.getExternalStorageDirectory(),
                "MedApp/log/" + DateUtils.formatDate(System.currentTimeMillis()) + ".txt");
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("会诊已开始"));
    }
}
