/*
 * Checks that the report editor starts with the text from the defaultInput extra. After text is
 * appended, the commit button must set RESULT_OK with the whole text as the result extra.
 */
package com.elviro.annetconsultation.activity.writeconsultantionreport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elviro.hospital.szykyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WriteConsultationReportActivityTest {

    /** The typed report goes back to the screen that asked for it. */
    @Test
    public void returnsTheTypedReport() {
        Intent intent = new Intent().putExtra("defaultInput", "双肺纹理增多");
        WriteConsultationReportActivity activity = Robolectric.buildActivity(WriteConsultationReportActivity.class, intent).setup().get();
        EditText content = activity.findViewById(R.id.et_content);
        assertEquals("双肺纹理增多", content.getText().toString());
        // append keeps the default text, so the result must be the two parts joined.
        content.append("，未见实变。");
        activity.findViewById(R.id.btn_commit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The text comes back in an extra keyed "resultCode", not as the result code itself, which
        // is RESULT_OK.
        assertEquals("双肺纹理增多，未见实变。", shadowOf(activity).getResultIntent().getStringExtra("resultCode"));
    }
}
