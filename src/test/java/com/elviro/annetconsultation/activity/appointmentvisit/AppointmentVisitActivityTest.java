package com.elviro.annetconsultation.activity.appointmentvisit;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class AppointmentVisitActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** J155: the pending tab lists the doctor's appointments waiting for approval. */
    @Test
    public void listsThePendingAppointments() {
        SignedIn.asDoctor();
        AppointmentVisitActivity activity = Robolectric.buildActivity(AppointmentVisitActivity.class).setup().get();
        RecyclerView pending = activity.findViewById(R.id.rv_appointment_visit);
        TestServer.await("the pending appointments", () -> pending.getAdapter() != null && pending.getAdapter().getItemCount() == 1);
        assertEquals(1, pending.getAdapter().getItemCount());
    }
}
