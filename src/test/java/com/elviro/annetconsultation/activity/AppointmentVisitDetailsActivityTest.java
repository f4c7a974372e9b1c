/*
 * Opens the visit-appointment details screen with a RemoteVisitAppointDTO built in the test, then
 * presses approve. It checks both the result handed back to the list and the audit status the
 * server stores. The intent's audit status is 0 in both tests; V1002 is refused because the
 * server's own row already holds 10.
 */
package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.visitappoint.RemoteVisitAppointDTO;
import com.elviro.annetconsultation.bean.visitappoint.RemoteVisitAppointRecDTO;
import com.elviro.hospital.szykyy.R;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class AppointmentVisitDetailsActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * Only the record number, audit status and card name are filled in; the screen is given
     * nothing else from the DTO.
     */
    private static Intent appointment(String no, int auditStatus) {
        RemoteVisitAppointRecDTO rec = new RemoteVisitAppointRecDTO();
        rec.setAppointRecNo(no);
        rec.setAuditStatus(auditStatus);
        rec.setCardName("王建国");
        RemoteVisitAppointDTO dto = new RemoteVisitAppointDTO();
        dto.setAppointRec(rec);
        return new Intent().putExtra("AppointmentVisit", dto);
    }

    /**
     * Scans the visitAppointments table for the row whose nested appointRec has this number and
     * returns that nested object, or null when no row matches.
     */
    private JsonObject rec(String no) {
        for (JsonObject row : server.store().table("visitAppointments")) {
            if (no.equals(row.getAsJsonObject("appointRec").get("appointRecNo").getAsString())) return row.getAsJsonObject("appointRec");
        }
        return null;
    }

    /** Approving a pending appointment passes it and tells the list. */
    @Test
    public void approvesAPendingAppointment() {
        SignedIn.asDoctor();
        AppointmentVisitDetailsActivity activity = Robolectric.buildActivity(AppointmentVisitDetailsActivity.class, appointment("V1001", 0)).setup().get();
        activity.findViewById(R.id.bt_agree_apply).performClick();
        TestServer.await("the answer", () -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        // 10 is the audit status for a passed appointment. It is both sent back in the "pass"
        // extra and written to the server row.
        assertEquals(10, shadowOf(activity).getResultIntent().getIntExtra("pass", -1));
        assertEquals(10, rec("V1001").get("auditStatus").getAsInt());
    }

    /** An appointment already audited is not audited again. */
    @Test
    public void refusesAnAuditedAppointment() {
        SignedIn.asDoctor();
        AppointmentVisitDetailsActivity activity = Robolectric.buildActivity(AppointmentVisitDetailsActivity.class, appointment("V1002", 0)).setup().get();
        activity.findViewById(R.id.bt_agree_apply).performClick();
        TestServer.await("the refusal", () -> "该预约已审核".equals(TestServer.lastToast()));
        // The server row already held 10 despite the intent's 0, and the refusal must leave it so.
        assertEquals(10, rec("V1002").get("auditStatus").getAsInt());
    }
}
