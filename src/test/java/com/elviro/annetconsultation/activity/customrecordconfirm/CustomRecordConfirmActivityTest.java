package com.elviro.annetconsultation.activity.customrecordconfirm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Store;
import server.TestServer;

/** J186: a custom record sent to the discussion group it is opened for. */
@RunWith(RobolectricTestRunner.class)
public class CustomRecordConfirmActivityTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void sendingCreatesTheDiscussionAndReturnsTheCard() {
        SignedIn.asDoctor();
        MedicalRecordBean record = new MedicalRecordBean();
        record.setMedicalId("M2001");
        Intent intent = new Intent().putExtra("sessionId", "$RecordDiscussion$1709600000").putExtra("medicalRecordBean", record);
        CustomRecordConfirmActivity activity = Robolectric.buildActivity(CustomRecordConfirmActivity.class, intent).setup().get();
        TestServer.await("the record's patient", () -> "赵丽".contentEquals(((TextView) activity.findViewById(R.id.tv_record_name)).getText()));

        activity.findViewById(R.id.tv_record_send).performClick();
        TestServer.await("sent", activity::isFinishing);
        assertEquals(1005, shadowOf(activity).getResultCode());
        assertEquals("$RecordDiscussion$1709600000", shadowOf(activity).getResultIntent().getStringExtra("sessionId"));
        assertNotNull(shadowOf(activity).getResultIntent().getSerializableExtra("customCardBean"));
        assertTrue(server.store().findAll("discussions", "sessionId", "$RecordDiscussion$1709600000").stream()
                .anyMatch(d -> "10001".equals(Store.text(d, "sendUserId"))));
    }
}
