/*
 * Tests the new-orders screen, started with no extras. It checks that an empty list is refused,
 * then walks the add-from-set flow through two child screens, the set list and the set detail,
 * relaying each screen's result back by hand. It then submits the single order to the test
 * server's medicalOrders table. Hospital focus is set before the test and the hospital cache
 * cleared after it.
 */
package com.elviro.annetconsultation.activity.addprescriptionlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.prescriptiongroup.PrescriptionGroupActivity;
import com.elviro.annetconsultation.activity.prescriptiongroupfile.PrescriptionGroupFileActivity;
import com.elviro.annetconsultation.data.BoundHospital;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.hospital.szykyy.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class AddPrescriptionListActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** 示例第一医院 as the doctor's data account zhangming of 心血管内科 sees it, 王建国 (P0001) in focus. */
    @Before
    public void focusPatient() {
        BoundHospital.cachedFocus("301");
    }

    @After
    public void forgetHospital() {
        HospitalCache.clear();
    }

    /**
     * Waits until the adapter holds the given row count, then lays the list out at 1080 by 1920 so
     * view holders exist for the caller to click.
     */
    private static RecyclerView list(Activity a, int id, int rows) {
        RecyclerView list = a.findViewById(id);
        TestServer.await(rows + " rows", () -> list.getAdapter().getItemCount() == rows);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Nothing starts the screen; opened by its Intent: an empty list is refused; the doctor's set 抗感染 added
     * from the group sets (its drug in stock), the list submitted to the doctor-advice service.
     */
    @Test
    public void submitNewOrders() {
        AddPrescriptionListActivity a = Robolectric.buildActivity(AddPrescriptionListActivity.class).setup().get();
        a.findViewById(R.id.tv_commit).performClick();
        TestServer.await("the refusal", () -> "请添加医嘱".equals(TestServer.lastToast()));

        a.findViewById(R.id.tv_add_group).performClick();
        // The set list is built from the started Intent, so it runs with the same extras the app
        // passed.
        ShadowActivity.IntentForResult toSets = shadowOf(a).getNextStartedActivityForResult();
        PrescriptionGroupActivity sets = Robolectric.buildActivity(PrescriptionGroupActivity.class, toSets.intent).setup().get();
        RecyclerView own = list(sets, R.id.rv_prescription_group, 2);
        // The two sets can come in either order, so the row is chosen by title: if row 0 is not
        // 抗感染, row 1 is taken.
        int row = "抗感染".equals(((TextView) own.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title)).getText().toString()) ? 0 : 1;
        own.findViewHolderForAdapterPosition(row).itemView.performClick();
        ShadowActivity.IntentForResult toSet = shadowOf(sets).getNextStartedActivityForResult();
        PrescriptionGroupFileActivity set = Robolectric.buildActivity(PrescriptionGroupFileActivity.class, toSet.intent).setup().get();
        // The count is awaited as 1, the value the test expects once the set's drug is found in
        // stock, before adding.
        TestServer.await("the set's drug in stock", () -> "1".equals(((TextView) set.findViewById(R.id.tv_count)).getText().toString()));
        set.findViewById(R.id.tv_add).performClick();
        // Robolectric does not pass results between separately built activities, so each result is
        // delivered by hand. The innermost screen goes first, so the set list receives the
        // detail's result before its own result goes to the first screen.
        shadowOf(sets).receiveResult(toSet.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        shadowOf(a).receiveResult(toSets.intent, shadowOf(sets).getResultCode(), shadowOf(sets).getResultIntent());
        // A count of 1 shows the relayed result reached the first screen.
        assertEquals("1", ((TextView) a.findViewById(R.id.tv_count)).getText().toString());

        a.findViewById(R.id.tv_commit).performClick();
        TestServer.await("the orders submitted", () -> "提交成功".equals(TestServer.lastToast()));
        assertEquals(1, server.store().table("medicalOrders").size());
        // The order's drug sits under the nested metOrdRecipeDetail object, and its item code must
        // be Y0001.
        JsonObject recipe = server.store().table("medicalOrders").get(0).getAsJsonObject("metOrdRecipeDetail");
        assertEquals("Y0001", recipe.get("item_code").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }
}
