package com.elviro.annetconsultation;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.elviro.hospital.szykyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmokeTest {
    @Test
    public void resourcesLoad() {
        assertEquals("示例应用", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
