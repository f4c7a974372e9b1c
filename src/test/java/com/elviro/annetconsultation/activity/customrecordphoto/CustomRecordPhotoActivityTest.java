/*
 * Opens the single-record screen with a bean holding only the seeded medical id M2001. It then
 * waits until the diagnosis and patient fields show the values loaded for that record.
 */
package com.elviro.annetconsultation.activity.customrecordphoto;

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

import server.TestServer;

/** One custom record shown (patient, diagnosis, overview). */
@RunWith(RobolectricTestRunner.class)
public class CustomRecordPhotoActivityTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void showsTheRecord() {
        SignedIn.asDoctor();
        MedicalRecordBean record = new MedicalRecordBean();
        record.setMedicalId("M2001");
        CustomRecordPhotoActivity activity = Robolectric.buildActivity(CustomRecordPhotoActivity.class,
                new Intent().putExtra("medicalRecordBean", record)).setup().get();
        // The view is looked up again on each poll and may be null; the check treats that as not
        // yet loaded rather than failing.
        TestServer.await("the diagnosis", () -> {
            TextView diagnosis = activity.findViewById(R.id.tv_custom_record_diagnosis);
            return diagnosis != null && "冠状动脉粥样硬化性心脏病".contentEquals(diagnosis.getText());
        });
        // Only the start of the patient text is compared, since the field may hold more after the
        // name.
        TestServer.await("the patient", () -> ((TextView) activity.findViewById(R.id.tv_custom_record_patient)).getText().toString().startsWith("赵丽"));
    }
}
