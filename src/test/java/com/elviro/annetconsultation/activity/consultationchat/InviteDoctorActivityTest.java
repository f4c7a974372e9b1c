/*
 * Robolectric test of the doctor-invitation screen run against the TestServer rule. It signs in as
 * a doctor and hooks a listener onto the static Volley queue that logs every queued and finished
 * URL. It then drives the screen through loading departments, a search with text, and a cancel
 * with an empty box, and reads those logs to tell whether requests went out.
 */
package com.elviro.annetconsultation.activity.consultationchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.RequestQueue;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.nethospitaluser.Department;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class InviteDoctorActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** Nothing starts it: opened by its Intent, the hospital's departments follow the prompt; a search with words goes to the server and is answered; an empty box closes the screen, sending nothing. */
    @Test
    public void searchADoctorToInvite() throws Exception {
        SignedIn.asDoctor();
        // The queue is a private static field, so reflection reads it with a null receiver; the
        // listener on it lets the test see which URLs the screen sends.
        Field field = VolleyRequestManager.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        // These are copy-on-write lists because the listener and the waiting assertions may touch
        // them from different threads.
        List<String> sent = new CopyOnWriteArrayList<>();
        List<String> answered = new CopyOnWriteArrayList<>();
        ((RequestQueue) field.get(null)).addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) sent.add(request.getUrl());
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) answered.add(request.getUrl());
        });

        InviteDoctorActivity screen = Robolectric.buildActivity(InviteDoctorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InviteDoctorActivity.class)).setup().get();
        Spinner departments = screen.findViewById(R.id.spinner_department);
        // The count reaches 3 only after the server's answer is bound: a null prompt entry sits in
        // slot 0, followed by the two departments.
        TestServer.await("the departments", () -> departments.getAdapter().getCount() == 3);
        assertNull(departments.getAdapter().getItem(0));
        assertEquals("心血管内科", ((Department) departments.getAdapter().getItem(1)).getName());

        EditText search = screen.findViewById(R.id.et_search);
        search.setText("张");
        // With text in the box, this same cancel view sends a search instead of closing the
        // screen.
        screen.findViewById(R.id.tv_cancel).performClick();
        TestServer.await("the search answered", () -> answered.stream().anyMatch(u -> u.endsWith("/doctor/searchDoctor")));
        // The search must not have ended in the request-failure toast.
        assertNotEquals("请求异常", TestServer.lastToast());

        // This snapshot of queued URLs stays equal after the empty-box click only if no request
        // was sent.
        int before = sent.size();
        search.setText("");
        screen.findViewById(R.id.tv_cancel).performClick();
        // Runs the posted main-thread work so that the finish call has taken effect before
        // isFinishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        assertEquals(before, sent.size());
    }
}
