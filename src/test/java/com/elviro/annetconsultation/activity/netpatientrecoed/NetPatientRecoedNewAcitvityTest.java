/*
 * Tests of the patient record list screen for three record types, chosen by the `RECORDTYPE`
 * extra: 2 for lab reports, 3 for exams, 4 for past clinic visits. Each test passes the shared
 * `room()` bean and waits for the list to fill from `TestServer`. The lab and exam tests tap row
 * 0, then build `NewCheckInterpretationActivity` from the captured `Intent` and inspect its
 * fragments. The visit test renders a row straight from the adapter to check its label and tag
 * icon.
 */
package com.elviro.annetconsultation.activity.netpatientrecoed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.checkinterpretation.NewCheckInterpretationActivity;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientCard;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class NetPatientRecoedNewAcitvityTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * Builds the room that this class and `NetPatientRecoedNew2ActivityTest` send as
     * `ConsultingRoomBeanKey`. It carries patient P0001 named 王建国, card id and card number both
     * C0001, and a doctor at organisation H001. Because it goes into `putExtra`, the bean has to
     * be Serializable or Parcelable.
     */
    static ConsultingRoomBean room() {
        PatientCard card = new PatientCard();
        card.setPatientId("P0001");
        card.setName("王建国");
        card.setPatientCardId("C0001");
        card.setPatientCardNo("C0001");
        // `queryData` is kept as a raw JSON string holding the same patient id.
        card.setQueryData("{\"patientId\":\"P0001\"}");
        ConsultingRoomBean room = new ConsultingRoomBean();
        room.setPatientCard(card);
        DoctorInfo doctor = new DoctorInfo();
        doctor.setOrgCode("H001");
        room.setDoctorInfo(doctor);
        return room;
    }

    /** The patient's lab reports of 3 months; the one tapped opens with its results. */
    @Test
    public void labReportsListedAndOneOpened() {
        SignedIn.asDoctor();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetPatientRecoedNewAcitvity.class)
                .putExtra("RECORDTYPE", 2).putExtra("ConsultingRoomBeanKey", room());
        NetPatientRecoedNewAcitvity activity = Robolectric.buildActivity(NetPatientRecoedNewAcitvity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_patient_recoed);
        // The wait passes at any non-empty count, and the next line then requires exactly one. An
        // extra report fails the test instead of leaving it hanging.
        TestServer.await("the lab reports", () -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());

        // The shadow's `performItemClick` fires the list's `OnItemClickListener` for position 0
        // without any layout.
        shadowOf(list).performItemClick(0);
        TestServer.await("the report", () -> SignedIn.opened(activity, "NewCheckInterpretationActivity"));
        Intent report = shadowOf(activity).getNextStartedActivity();
        NewCheckInterpretationActivity shown = Robolectric.buildActivity(NewCheckInterpretationActivity.class, report).setup().get();
        // The lab report is shown in the first fragment attached to the details screen.
        View page = shown.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("血脂四项", ((TextView) page.findViewById(R.id.tv_assay_name)).getText().toString());
        RecyclerView items = page.findViewById(R.id.rv_assay);
        // More than one result row must be listed for the report.
        assertTrue(items.getAdapter().getItemCount() > 1);
        // The save action on the details screen is hidden when a report is opened from this list.
        assertEquals(View.GONE, shown.findViewById(R.id.tv_save).getVisibility());
    }

    /** The patient's past clinic visits carry the clinic tag beside their clinic number. */
    @Test
    public void pastClinicVisitsTaggedAsClinic() {
        SignedIn.asDoctor();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetPatientRecoedNewAcitvity.class)
                .putExtra("RECORDTYPE", 4).putExtra("ConsultingRoomBeanKey", room());
        NetPatientRecoedNewAcitvity activity = Robolectric.buildActivity(NetPatientRecoedNewAcitvity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_patient_recoed);
        TestServer.await("the visits", () -> list.getAdapter().getCount() > 0);
        // `getView` with a null convertView makes a fresh row directly from the adapter, so the
        // list needs no layout.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("门诊号：", ((TextView) row.findViewById(R.id.tv_patient_list_hospital_id_name)).getText().toString());
        // `getCreatedFromResId` reports which drawable resource the tag icon was set from. It must
        // be the clinic tag.
        assertEquals(R.drawable.annet_list_tag_clinic_normal,
                shadowOf(((ImageView) row.findViewById(R.id.iv_patient_list_attention)).getDrawable()).getCreatedFromResId());
    }

    /** The patient's exams of 3 months; the one tapped opens with its report and its images. */
    @Test
    public void examReportOpenedWithItsImages() {
        SignedIn.asDoctor();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetPatientRecoedNewAcitvity.class)
                .putExtra("RECORDTYPE", 3).putExtra("ConsultingRoomBeanKey", room());
        NetPatientRecoedNewAcitvity activity = Robolectric.buildActivity(NetPatientRecoedNewAcitvity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_patient_recoed);
        TestServer.await("the exams", () -> list.getAdapter().getCount() > 0);

        shadowOf(list).performItemClick(0);
        TestServer.await("the report", () -> SignedIn.opened(activity, "NewCheckInterpretationActivity"));
        NewCheckInterpretationActivity shown = Robolectric.buildActivity(NewCheckInterpretationActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        List<Fragment> pages = shown.getSupportFragmentManager().getFragments();
        // The exam opens with exactly two pages: the report first, the images second.
        assertEquals(2, pages.size());
        assertEquals("检查号：ST5001", ((TextView) pages.get(0).getView().findViewById(R.id.tv_check_no)).getText().toString());
        WebView images = pages.get(1).getView().findViewById(R.id.webView);
        // The images page loads a web viewer. Only the fixed prefix up to `params=` is checked,
        // since the parameter text after it varies.
        assertTrue(shadowOf(images).getLastLoadedUrl().startsWith("https://app.example/commonImage/imageControl/index.html?params="));
    }
}
