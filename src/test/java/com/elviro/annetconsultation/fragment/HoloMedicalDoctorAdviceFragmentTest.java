/*
 * Opens ConsultationMedicalMainActivity for a patient's hospital with medical type 1004 and finds
 * the orders fragment under tag "2004". It waits until the pager has an adapter, then sums the
 * orders in four maps keyed by day: all long-term, today's long-term, all temporary and today's
 * temporary.
 */
package com.elviro.annetconsultation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.bean.AdviceAllBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.data.BoundHospital;
import com.elviro.annetconsultation.request.CdsRequestManager;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class HoloMedicalDoctorAdviceFragmentTest {

    @Rule
    public TestServer server = new TestServer();

    private static int count(Map<String, List<AdviceAllBean>> byDay) {
        // Sums the list sizes over every day, so an empty map gives 0.
        int n = 0;
        for (List<AdviceAllBean> day : byDay.values()) n += day.size();
        return n;
    }

    /** The inpatient's orders by day: all and today's, long-term and temporary. */
    @Test
    public void ordersAllAndTodayLongAndTemporary() {
        NewHospitalBean h = BoundHospital.withPatient("P0001", "王建国", "");
        // The call returns its result directly, so the assertion fails before the screen opens if
        // the server did not answer the orders request.
        assertTrue(CdsRequestManager.getInstance().requestOrders(2, "", 0).isRequestSuccess());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsultationMedicalMainActivity.class)
                .putExtra("hospital", h).putExtra("medicalType", 1004);
        ConsultationMedicalMainActivity activity = Robolectric.buildActivity(ConsultationMedicalMainActivity.class, intent).setup().get();
        // The fragment is found by the tag "2004" under which the activity adds it.
        HoloMedicalDoctorAdviceFragment orders = (HoloMedicalDoctorAdviceFragment) activity.getSupportFragmentManager().findFragmentByTag("2004");
        ViewPager pages = orders.getView().findViewById(R.id.doctor_advice_viewpager);
        // The adapter is set only once the orders are loaded, so the maps are read only after
        // that.
        TestServer.await("the orders", () -> pages.getAdapter() != null);
        // Of three long-term orders, two fall on today; of two temporary orders, one does.
        assertEquals(3, count(orders.groupedLongAdvices));
        assertEquals(2, count(orders.todayLongAdvices));
        assertEquals(2, count(orders.groupedTempAdvices));
        assertEquals(1, count(orders.todayTempAdvices));
        // The one temporary order of today must be the ECG examination.
        assertEquals("心电图检查", orders.todayTempAdvices.values().iterator().next().get(0).getAdviceName());
    }
}
