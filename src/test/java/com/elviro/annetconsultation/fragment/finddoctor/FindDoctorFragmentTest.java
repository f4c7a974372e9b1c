/*
 * Tests the find-doctor page under Robolectric against the TestServer rule. Before each test the
 * hospital cache is cleared, the IM session is logged out and the seeded doctor signs in. The
 * fragment is added to a bare FragmentActivity's content view with commitNow, the test waits for
 * both recycler lists to fill, compares the doctor count with the store's rows for orgCode H001,
 * and checks that the search box starts SelectDoctorActivity.
 */
package com.elviro.annetconsultation.fragment.finddoctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.tencent.IMLoginManager;
import com.elviro.hospital.szykyy.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class FindDoctorFragmentTest {

    @Rule
    public TestServer server = new TestServer();

    /** A fresh process (the app's logout, no hospital in memory), then the seeded doctor of 示例第一医院 signed in. */
    @Before
    public void signIn() {
        // Clearing the cache and logging out before idling makes every test start with no hospital
        // in memory; the idle runs whatever the logout posted before the new sign-in.
        HospitalCache.clear();
        IMLoginManager.getInstance().logout2();
        ShadowLooper.idleMainLooper();
        SignedIn.asDoctor();
    }

    /** No screen hosts the page; shown on its own: the departments and the hospital's doctors load; the search opens the doctor search. */
    @Test
    public void departmentsAndDoctorsLoad() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FindDoctorFragment page = new FindDoctorFragment();
        // commitNow instead of commit makes getView() usable on the next line without idling the
        // looper.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView departments = page.getView().findViewById(R.id.rv_department_list);
        RecyclerView doctors = page.getView().findViewById(R.id.rv_doctor_list);
        TestServer.await("the departments", () -> departments.getAdapter().getItemCount() > 0);
        TestServer.await("the doctors", () -> doctors.getAdapter().getItemCount() > 0);
        // An exact match: the list must hold every store doctor whose orgCode is H001, and no
        // others.
        assertEquals(server.store().findAll("doctors", "orgCode", "H001").size(), doctors.getAdapter().getItemCount());

        page.getView().findViewById(R.id.ll_search_input).performClick();
        // The shadow only records the Intent that the click started; no activity is actually
        // launched.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(SelectDoctorActivity.class.getName(), next.getComponent().getClassName());
    }
}
