/*
 * Tests the order-confirmation screen, opened with a hospital bean whose focus patient decides
 * whose orders are shown. One test loads the patient's existing orders and stops the temporary one
 * through the swipe menu's listener, which it reads by reflection. The other hands over two new
 * orders and saves them. Both check the server's "patientOrders" table, where existing rows are
 * matched by orderId.
 */
package com.elviro.annetconsultation.activity.confirmadvice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.AdviceModelBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.hospital.szykyy.R;
import com.google.gson.JsonObject;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ConfirmAdviceActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** 示例第一医院 with its inpatient 王建国 (P0001) in focus, as the record screen holds it. */
    private static NewHospitalBean hospital() {
        PatientBean patient = new PatientBean();
        patient.setPatientSno("P0001");
        patient.setPatientName("王建国");
        patient.setTreatType("2");
        // Only the org code and focus patient are set; other hospital fields keep their defaults.
        NewHospitalBean hospital = new NewHospitalBean();
        hospital.setOrgCode("H001");
        hospital.setFocusPatient(patient);
        return hospital;
    }

    private static ConfirmAdviceActivity open(Intent intent) {
        // setClass fills in the component, so callers build the Intent with extras only.
        return Robolectric.buildActivity(ConfirmAdviceActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), ConfirmAdviceActivity.class)).setup().get();
    }

    private static String text(ConfirmAdviceActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Linear scan by orderId; returns null when no row has that id.
     */
    private JsonObject order(String id) {
        for (JsonObject o : server.store().table("patientOrders")) {
            if (id.equals(o.get("orderId").getAsString())) return o;
        }
        return null;
    }

    /** From the record's orders button: the patient's orders load (1 temporary, 2 long); stopping one stops it at the hospital. */
    @Test
    public void recordsOrdersLoadAndOneIsStopped() throws Exception {
        ConfirmAdviceActivity activity = open(new Intent().putExtra("hospitalBean", hospital()).putExtra("showAddAdvice", true));
        // The long-order count is awaited and the temporary count is then asserted directly, so
        // both labels are expected to be filled by the same load.
        TestServer.await("the patient's orders", () -> "长嘱：2".equals(text(activity, R.id.tv_long_advice_num)));
        assertEquals("临嘱：1", text(activity, R.id.tv_temp_advice_num));
        assertTrue(activity.findViewById(R.id.recycler_view).isShown());

        // the swipe menu's delete on the one temporary order (血常规, OD1002)
        Field f = SwipeMenuRecyclerView.class.getDeclaredField("menuItemClickListener");
        // The listener is read from the library's field and called directly, in place of a
        // swipe-and-tap gesture. The call passes an empty closer, adapter position 0 (the one
        // temporary order), menu position 0 and direction 0.
        f.setAccessible(true);
        ((OnSwipeMenuItemClickListener) f.get(activity.findViewById(R.id.recycler_view))).onItemClick(() -> { }, 0, 0, 0);
        // has("stopped") guards against rows that lack the flag until the stop is stored.
        TestServer.await("the order stopped", () -> order("OD1002").has("stopped") && order("OD1002").get("stopped").getAsBoolean());
        // The stopped order leaves the count, so 1 becomes 0.
        assertEquals("临嘱：0", text(activity, R.id.tv_temp_advice_num));
        // The long order must stay unstopped, which shows only the chosen order was affected.
        assertFalse(order("OD1001").get("stopped").getAsBoolean());
    }

    /** The new orders handed over from the search are saved, temporary and long, at the hospital. */
    @Test
    public void newOrdersAreSaved() {
        List<AdviceModelBean> orders = new ArrayList<>();
        orders.add(advice("2", "阿莫西林胶囊"));
        orders.add(advice("1", "硝苯地平缓释片"));
        // Counted before opening, so the later check is relative to the rows the server already
        // holds.
        int before = server.store().table("patientOrders").size();
        // The list goes into the Intent as Serializable; ArrayList is, so the cast holds.
        ConfirmAdviceActivity activity = open(new Intent().putExtra("hospitalBean", hospital())
                .putExtra("adviceModelBeanList", (Serializable) orders));
        activity.findViewById(R.id.tv_confirm_save_advice).performClick();
        // The success toast is the only completion signal the screen gives.
        TestServer.await("the saved orders", () -> "保存成功，请勿反复提交".equals(TestServer.lastToast()));
        // Two handed-over orders, one of each flag, add exactly two rows.
        assertEquals(before + 2, server.store().table("patientOrders").size());
    }

    /**
     * Builds an order with a fixed dose, route and frequency; only the flag and drug name vary
     * between the two orders.
     */
    private static AdviceModelBean advice(String flag, String drug) {
        AdviceModelBean bean = new AdviceModelBean();
        bean.setOrderFlag(flag);
        bean.setDrugName(drug);
        bean.setOnceDosage("1粒");
        bean.setUsage("口服");
        bean.setOrderFrequence("TID");
        return bean;
    }
}
