/*
 * Checks the text-dialog activity end to end. The static start helper is called with a title and a
 * message, and the intent it fires is captured and used to build the activity. Its two text views
 * must show those strings, and its close icon must finish it.
 */
package com.elviro.annetconsultation.activity.textdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.elviro.hospital.szykyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screenshot privacy notice, closed by its cross. */
@RunWith(RobolectricTestRunner.class)
public class TextDialogActivityTest {

    @Test
    public void showsTheNoticeAndCloses() {
        TextDialogActivity.start(RuntimeEnvironment.getApplication(), "申明", "您使用了截屏功能。患者信息属隐私范围。");
        // start is given the application context, so the started intent is read from the
        // application's shadow, not from an activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        TextDialogActivity activity = Robolectric.buildActivity(TextDialogActivity.class, intent).setup().get();
        assertEquals("申明", ((TextView) activity.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals("您使用了截屏功能。患者信息属隐私范围。", ((TextView) activity.findViewById(R.id.tv_dialog_message)).getText().toString());
        // Clicking the cross must finish the activity itself, with no result or other screen
        // involved.
        activity.findViewById(R.id.iv_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
