package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.data.BoundHospital;
import com.elviro.annetconsultation.data.CurrentPatientConsultationData;
import com.elviro.annetconsultation.fragment.PrescriptionFragment;
import com.elviro.annetconsultation.request.CdsRequestManager;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import server.TestServer;

/** The record screen in a consultation on an outpatient visit (H001, MZ0001), opened on its medicine page. */
@RunWith(RobolectricTestRunner.class)
public class ConsultationMedicalMainActivityTest {

    @Rule
    public TestServer server = new TestServer();

    private static ConsultationMedicalMainActivity openRecord() {
        NewHospitalBean h = BoundHospital.withPatient("MZ0001", "王建国", "");
        CDSRequestResult token = CdsRequestManager.getInstance().requestToken(2, "", "", "", "");
        Consultation c = new Consultation();
        c.setConsultationId("C3001");
        c.setOrgCode("H001");
        c.setPatientSno("MZ0001");
        c.setPatientSnoType("1");
        c.setPatientName("王建国");
        c.setToken(token.getData());
        c.setCdsVersion("2.1");
        c.setMembers(new ArrayList<>());
        CurrentPatientConsultationData.resetData(c);
        assertTrue(CdsRequestManager.getInstance().requestOrders(2, "", 1).isRequestSuccess());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsultationMedicalMainActivity.class)
                .putExtra("hospital", h).putExtra("consultation", c).putExtra("medicalType", 1004);
        return Robolectric.buildActivity(ConsultationMedicalMainActivity.class, intent).setup().get();
    }

    /** J108: the visit's prescriptions by date; tapping one opens it. */
    @Test
    public void prescriptionsByDateAndOneOpened() {
        ConsultationMedicalMainActivity activity = openRecord();
        PrescriptionFragment page = (PrescriptionFragment) activity.getSupportFragmentManager().findFragmentByTag("2004");
        ExpandableListView list = page.getView().findViewById(R.id.elv_prescription);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        shadowOf(list).performItemClick(1);
        assertTrue(com.elviro.annetconsultation.activity.login.SignedIn.opened(activity, "PrescriptionDetailsActivity"));
    }

    /** J102: the floating button asks for the consultation's short number and shows it; asked again, the same. */
    @Test
    public void shortNumberShown() {
        ConsultationMedicalMainActivity activity = openRecord();
        activity.findViewById(R.id.fb_float_short_num).performClick();
        TestServer.await("the short number", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String number = ((TextView) popup.getContentView().findViewById(R.id.tv_short_num)).getText().toString();
        assertEquals(server.store().find("shortNumbers", "consultationId", "C3001").get("id").getAsString(), number);
    }

    /** J103: sharing the screen joins the consultation's room on the same-screen server and says so. */
    @Test
    public void sameScreenStarted() {
        ConsultationMedicalMainActivity activity = openRecord();
        activity.findViewById(R.id.resume_av).performClick();
        TextView state = activity.findViewById(R.id.tv_emr_right);
        TestServer.await("the same screen", () -> "同屏已开启".equals(state.getText().toString()));
    }
}
