/*
 * Checks the exam-report picker. A bound patient, a token from the test server and a current
 * consultation holding both are set up, then the PACS reports are requested, all before the screen
 * is built. Tapping the first report must finish with RESULT_OK and return its exam description as
 * "conclusion" and its image description as "report".
 */
package com.elviro.annetconsultation.activity.pacsreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.PacsSummaryBean;
import com.elviro.annetconsultation.data.BoundHospital;
import com.elviro.annetconsultation.data.CurrentPatientConsultationData;
import com.elviro.annetconsultation.request.CdsRequestManager;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PacsReportActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** The consultation patient's exam reports are offered; the one picked goes back as conclusion and findings. */
    @Test
    public void pickedReportGoesBack() {
        BoundHospital.withPatient("P0001", "王建国", "");
        // The token returned by the server is stored on the consultation, so the report request is
        // made with it.
        CDSRequestResult token = CdsRequestManager.getInstance().requestToken(2, "", "", "", "");
        Consultation c = new Consultation();
        c.setOrgCode("H001");
        c.setPatientSno("P0001");
        c.setToken(token.getData());
        c.setCdsVersion("2.1");
        // Makes c the current consultation that the report screen reads.
        CurrentPatientConsultationData.resetData(c);
        // The count is asserted right after setup without waiting, so the test relies on the list
        // being filled by the time setup returns.
        CdsRequestManager.getInstance().requestPacs(2, "", 1);

        PacsReportActivity activity = Robolectric.buildActivity(PacsReportActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_pacs_report);
        assertEquals(3, list.getAdapter().getCount());
        PacsSummaryBean first = (PacsSummaryBean) list.getAdapter().getItem(0);
        shadowOf(list).performItemClick(0);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // Guards against a pass where both the extra and the bean field are empty.
        assertFalse(result.getStringExtra("conclusion").isEmpty());
        assertEquals(first.getExamDesc(), result.getStringExtra("conclusion"));
        assertEquals(first.getImageDesc(), result.getStringExtra("report"));
    }
}
