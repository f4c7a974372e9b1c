package com.elviro.annetconsultation.activity.prescriptiondetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.Prescription;
import com.elviro.annetconsultation.data.PatientConsultationData;
import com.elviro.annetconsultation.fragment.PrescriptionFragment;
import com.elviro.annetconsultation.request.CdsRequestManager;
import com.elviro.annetconsultation.request.ConsultationInfo;
import com.elviro.hospital.szykyy.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PrescriptionDetailsActivityTest {

    @Rule
    public TestServer server = new TestServer();

    @After
    public void forget() {
        PatientConsultationData.cleanDate();
        ConsultationInfo.clear();
    }

    /**
     * J137: a consultation's outpatient (王建国, P0001 of 示例第一医院): his prescriptions fetched from the hospital data
     * service as the record screen does, listed on its prescriptions page (PrescriptionFragment, shown here on its
     * own); one opens in its details screen.
     */
    @Test
    public void seeOnePrescription() {
        Consultation consultation = new Consultation();
        consultation.setOrgCode("H001");
        consultation.setPatientSno("P0001");
        consultation.setPatientName("王建国");
        consultation.setPatientSnoType("1");
        consultation.setToken("t1");
        consultation.setCdsVersion("2.1");
        ConsultationInfo.init(consultation);
        assertTrue(CdsRequestManager.getInstance().requestOrders(1, "", 1).isRequestSuccess());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PrescriptionFragment page = new PrescriptionFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ExpandableListView list = page.getView().findViewById(R.id.elv_prescription);
        TestServer.await("his prescriptions", () -> list.getExpandableListAdapter().getGroupCount() > 0);
        Prescription first = (Prescription) list.getExpandableListAdapter().getChild(0, 0);
        list.performItemClick(list.getExpandableListAdapter().getChildView(0, 0, false, null, list), 1, 0);

        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(PrescriptionDetailsActivity.class.getName(), opened.getComponent().getClassName());
        PrescriptionDetailsActivity details = Robolectric.buildActivity(PrescriptionDetailsActivity.class, opened).setup().get();
        assertEquals(first.getItem_name(), ((TextView) details.findViewById(R.id.tv_item_name)).getText().toString());
        assertEquals(first.getUse_name(), ((TextView) details.findViewById(R.id.tv_use_name)).getText().toString());
        assertEquals(first.getRecipe_avge(), ((TextView) details.findViewById(R.id.tv_recipe_average)).getText().toString());
    }
}
