package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.data.BoundHospital;
import com.elviro.hospital.szykyy.R;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class CloudImageActivityTest {

    @Rule
    public TestServer server = new TestServer();

    private static CloudImageActivity askFor(NewHospitalBean h, String examId, String idLast6) {
        return askFor(h, examId, idLast6, R.id.btn_associated);
    }

    private static CloudImageActivity askFor(NewHospitalBean h, String examId, String idLast6, int button) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CloudImageActivity activity = Robolectric.buildActivity(CloudImageActivity.class).setup().get();
        activity.findViewById(R.id.ll_search_hospital).performClick();
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(search.intent, 200, new Intent().putExtra("hospital", h));
        shadowOf(activity).clearNextStartedActivities();
        ((TextView) activity.findViewById(R.id.et_cloud_image_examine_id)).setText(examId);
        ((TextView) activity.findViewById(R.id.et_cloud_image_id_card_last6)).setText(idLast6);
        activity.findViewById(button).performClick();
        return activity;
    }

    /**
     * The patient's exam, found by its number and his id card's last 6 digits, is booked for a remote reading
     * and the booking's pay screen opens on it; its WeChat pay places the order, which stays unpaid. (The pay screen loads
     * the served WeChat SDK, whose classes carry no stack maps: the test VM runs with -XX:-BytecodeVerificationRemote.)
     */
    @Test
    public void examBookedForRemoteReading() {
        NewHospitalBean h = BoundHospital.h001();
        CloudImageActivity activity = askFor(h, "X1001", "120011");
        TestServer.await("the booking screen", () -> SignedIn.opened(activity, "CloudImageAdvancedOrderActivity"));
        JsonObject booked = server.store().find("cloudImages", "studyId", "X1001");
        assertEquals("王建国", booked.get("patientName").getAsString());
        assertEquals("CT", booked.get("modality").getAsString());

        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals("X1001", ((PACSDetailedBean) order.getSerializableExtra("pacsDetailedBean")).getFEXAMID());
        assertEquals("H001", order.getStringExtra("orgCode"));

        // WeChat pay: the order is placed; no WeChat here, so it stays unpaid and the paid screen does not open
        CloudImageAdvancedOrderActivity pay = Robolectric.buildActivity(CloudImageAdvancedOrderActivity.class, order).setup().get();
        pay.findViewById(R.id.ll_cloud_wechat_pay).performClick();
        TestServer.await("the pay order", () -> server.store().find("cloudImagePays", "studyId", "X1001") != null);
        assertEquals("NOTPAY", server.store().find("cloudImagePays", "studyId", "X1001").get("state").getAsString());
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    /** The free report asked for the exam opens the record on it (medicalType 1002) showing its report. */
    @Test
    public void freeReportOpensTheExamsRecord() {
        NewHospitalBean h = BoundHospital.h001();
        CloudImageActivity activity = askFor(h, "X1001", "120011", R.id.btn_get_free_report);
        TestServer.await("the record screen", () -> SignedIn.opened(activity, "ConsultationMedicalMainActivity"));
        Intent record = shadowOf(activity).getNextStartedActivity();
        assertEquals(1002, record.getIntExtra("medicalType", 0));
        ConsultationMedicalMainActivity page = Robolectric.buildActivity(ConsultationMedicalMainActivity.class, record).setup().get();
        android.view.View root = page.getWindow().getDecorView();
        TestServer.await("the exam's report", () -> ConsultationMedicalMainActivityTest.shows(root, "检查号：X1001"));
    }

    /** Another person's id digits find no exam: the check fails and nothing is booked. */
    @Test
    public void wrongIdDigitsBookNothing() {
        NewHospitalBean h = BoundHospital.h001();
        CloudImageActivity activity = askFor(h, "X1001", "140022");
        TestServer.await("the refusal", () -> ShadowDialog.getLatestDialog() != null
                && HomeSupport.inLatestDialog("医院名称有误") != null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(server.store().find("cloudImages", "studyId", "X1001"));
    }
}
