/*
 * Checks that the patient base-info screen shows the bound patient's name and admission number,
 * along with counts of lab and exam reports. The patient is bound, and the patient-info, lab-list
 * and exam requests are made before the activity is built, so the screen shows data those calls
 * fetched. The test waits on the name, then reads the other fields.
 */
package com.elviro.annetconsultation.activity.baseinfo;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.elviro.annetconsultation.data.BoundHospital;
import com.elviro.annetconsultation.data.GetCDRData;
import com.elviro.annetconsultation.request.CdsRequestManager;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class BaseInfoActivityTest {

    @Rule
    public TestServer server = new TestServer();

    private static String text(BaseInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The patient's base data with the counts of lab and exam reports fetched for him. */
    @Test
    public void summaryWithLabAndExamCounts() {
        BoundHospital.withPatient("P0001", "王建国", "");
        GetCDRData.getInstance().getPatientInfoBean(2, "", 0);
        CdsRequestManager.getInstance().requestLisList(0);
        CdsRequestManager.getInstance().requestPacs(2, "", 0);

        BaseInfoActivity activity = Robolectric.buildActivity(BaseInfoActivity.class).setup().get();
        TestServer.await("the summary", () -> "王建国".equals(text(activity, R.id.tv_base_info_name)));
        assertEquals("ZY240001", text(activity, R.id.tv_base_info_zy_no));
        // Four lab reports and three exam reports are what the server holds for P0001.
        assertEquals("4", text(activity, R.id.tv_base_info_lis_count));
        assertEquals("3", text(activity, R.id.tv_base_info_pacs_count));
    }
}
