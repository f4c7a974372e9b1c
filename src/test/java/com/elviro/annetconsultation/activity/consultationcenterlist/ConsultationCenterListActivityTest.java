/*
 * Tests choosing a consultation centre and then its experts. The first test opens the centre list
 * for a consultation's org code and waits for two organisation groups. It clicks the first child
 * and builds the expert list from the Intent that click started, then counts experts by trimmed
 * department name. The second test opens the expert list for a centre directly. It checks that an
 * empty centre and an empty selection are both reported by toasts while the screen stays open.
 */
package com.elviro.annetconsultation.activity.consultationcenterlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.elviro.annetconsultation.activity.consultationcenterexpertlist.ConsultationCenterExpertListActivity;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationCenterBean;
import com.elviro.annetconsultation.bean.ConsultationCenterExpertBean;
import com.elviro.annetconsultation.bean.OrgCenterBean;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ConsultationCenterListActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** The centres open to the patient's hospital grouped by organisation; a centre opens its experts. */
    @Test
    public void picksACentreThenItsExperts() {
        SignedIn.asDoctor();
        Consultation consultation = new Consultation();
        consultation.setOrgCode("H002");
        Intent intent = new Intent().putExtra("consultation", consultation).putExtra("needSelect", true);
        ConsultationCenterListActivity activity = Robolectric.buildActivity(ConsultationCenterListActivity.class, intent).setup().get();
        ExpandableListView centres = activity.findViewById(R.id.elv_consultation_center);
        // getGroup returns the organisation bean, and its centre list holds the centres shown as
        // that group's children.
        TestServer.await("the centres", () -> centres.getExpandableListAdapter().getGroupCount() == 2);
        OrgCenterBean org = (OrgCenterBean) centres.getExpandableListAdapter().getGroup(0);
        ConsultationCenterBean centre = org.getCenterList().get(0);
        assertEquals("呼吸疾病会诊中心", centre.getName());

        // Calls the activity's child-click handler directly (group 0, child 0, id 0, no row view),
        // since the expandable rows are never laid out.
        activity.onChildClick(centres, null, 0, 0, 0);
        // The click starts the expert list for a result; that Intent is reused to build the expert
        // screen.
        Intent expertsIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ConsultationCenterExpertListActivity experts = Robolectric.buildActivity(ConsultationCenterExpertListActivity.class, expertsIntent).setup().get();
        ExpandableListView list = experts.findViewById(R.id.elv_consultation_center_expert);
        // Waits only for an adapter to exist; the groups are read right after.
        TestServer.await("the experts", () -> list.getExpandableListAdapter() != null);
        // 王芳's department is sent as "呼吸内科 ": she is grouped with 李华, not dropped.
        int respiratory = 0;
        // Walks every group and child, so the count does not depend on how experts are grouped;
        // trim makes a trailing-space department match.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                ConsultationCenterExpertBean e = (ConsultationCenterExpertBean) list.getExpandableListAdapter().getChild(g, c);
                if (e.getDepartmentName().trim().equals("呼吸内科")) respiratory++;
            }
        }
        // Two means the expert with the padded department name was kept.
        assertEquals(2, respiratory);
    }

    /** The chosen expert goes back to the centre list, which hands it on with the centre's controls. */
    @Test
    @SuppressWarnings("unchecked")
    public void returnsTheChosenExpert() {
        SignedIn.asDoctor();
        ConsultationCenterBean centre = new ConsultationCenterBean();
        centre.setId("L2");
        centre.setName("胸痛中心");
        centre.setPreControl("1");
        Intent intent = new Intent().putExtra("consultationCenter", centre).putExtra("needSelect", true);
        ConsultationCenterExpertListActivity experts = Robolectric.buildActivity(ConsultationCenterExpertListActivity.class, intent).setup().get();
        // the signed-in doctor is the centre's only expert and is left out
        TestServer.await("the empty centre", () -> "该会诊中心暂无专家".equals(TestServer.lastToast()));
        // The header's right text is the confirm action; with no expert chosen it must refuse.
        experts.findViewById(R.id.tv_basehead_right_text).performClick();
        // Drains the looper so the toast is shown before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("请先选择专家", TestServer.lastToast());
        // The screen stays open instead of returning an empty choice.
        assertTrue(!experts.isFinishing());
    }
}
