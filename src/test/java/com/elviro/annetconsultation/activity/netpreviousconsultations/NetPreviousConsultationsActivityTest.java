/*
 * One test of the past-visits screen against `TestServer`. It sends the room for patient P0001 and
 * waits for the visits, then requires two. After a sized layout it taps the first row and requires
 * that the details screen was started. Built from that `Intent`, the details screen must offer at
 * least three pages in its `ViewPager`.
 */
package com.elviro.annetconsultation.activity.netpreviousconsultations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class NetPreviousConsultationsActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** The patient's past visits; the one tapped opens its details (record, reports, prescriptions). */
    @Test
    public void pastVisitsAndOneVisitsDetails() {
        SignedIn.asDoctor();
        // The room is built inline, not through `NetPatientRecoedNewAcitvityTest.room()`. That
        // helper is package-private in another package, so it can't be called from here.
        PatientCard card = new PatientCard();
        card.setPatientId("P0001");
        card.setName("王建国");
        card.setPatientCardId("C0001");
        card.setPatientCardNo("C0001");
        card.setQueryData("{\"patientId\":\"P0001\"}");
        ConsultingRoomBean room = new ConsultingRoomBean();
        room.setPatientCard(card);
        DoctorInfo doctor = new DoctorInfo();
        doctor.setOrgCode("H001");
        room.setDoctorInfo(doctor);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetPreviousConsultationsActivity.class)
                .putExtra("ConsultingRoomBeanKey", room);
        NetPreviousConsultationsActivity activity = Robolectric.buildActivity(NetPreviousConsultationsActivity.class, intent).setup().get();
        RecyclerView visits = activity.findViewById(R.id.rv_previous_consultations);
        TestServer.await("the visits", () -> visits.getAdapter().getItemCount() > 0);
        // Exactly two visits are expected once the list is non-empty.
        assertEquals(2, visits.getAdapter().getItemCount());

        // An EXACTLY 1080 by 1920 measure and layout create the view holder for position 0.
        visits.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        visits.layout(0, 0, 1080, 1920);
        visits.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Checked at once, without `await`, so the details screen must be started inside the click
        // itself.
        assertTrue(SignedIn.opened(activity, "NetPreviousConsultationDetailsActivity"));
        Intent details = shadowOf(activity).getNextStartedActivity();
        NetPreviousConsultationDetailsActivity shown = Robolectric.buildActivity(NetPreviousConsultationDetailsActivity.class, details).setup().get();
        ViewPager pages = shown.findViewById(R.id.view_pager);
        // At least three pages: further pages would still pass, fewer would fail.
        assertTrue(pages.getAdapter().getCount() >= 3);
    }
}
