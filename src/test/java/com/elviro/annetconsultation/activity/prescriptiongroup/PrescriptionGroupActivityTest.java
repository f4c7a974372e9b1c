/*
 * Robolectric tests of picking a prescription set. The sets screen, a folder screen and a set
 * screen are each built from the intent the previous one started for result, and results are then
 * fed back by hand to walk the chain in reverse. Three helpers share the work: list waits for a
 * RecyclerView to hold a given row count and lays it out, rowTitle reads a row's title, and next
 * checks and builds the screen that was started for result. A cached hospital focus is set before
 * each test and the hospital cache is cleared after it.
 */
package com.elviro.annetconsultation.activity.prescriptiongroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.prescriptiongroupfile.PrescriptionGroupFileActivity;
import com.elviro.annetconsultation.activity.prescriptiongroupfolder.PrescriptionGroupFolderActivity;
import com.elviro.annetconsultation.bean.commit.MedicalOrder;
import com.elviro.annetconsultation.data.BoundHospital;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.hospital.szykyy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PrescriptionGroupActivityTest {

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

    private static RecyclerView list(Activity a, int id, int rows) {
        RecyclerView list = a.findViewById(id);
        // Rows are counted first because the adapter fills asynchronously from the test server.
        TestServer.await(rows + " rows", () -> list.getAdapter().getItemCount() == rows);
        // Without measure and layout a RecyclerView has no bound view holders, so
        // findViewHolderForAdapterPosition would return null; 1080 by 1920 is room enough for the
        // few rows used here.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String rowTitle(RecyclerView list, int row) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Takes the next started-for-result intent off Robolectric's record, so each call consumes
        // one start and fails if the screen started is not the expected one.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    /**
     * The doctor's own sets (a folder and a set at the top); in the folder a set of three lab tests, all
     * taken; the orders go back through the folder and the sets' screen.
     */
    @Test
    public void pickAGroupSetFromAFolder() {
        PrescriptionGroupActivity sets = Robolectric.buildActivity(PrescriptionGroupActivity.class).setup().get();
        RecyclerView own = list(sets, R.id.rv_prescription_group, 2);
        // The order of the two own entries is not assumed, so the folder's row is found by its
        // title.
        int folderRow = "我的常用".equals(rowTitle(own, 0)) ? 0 : 1;
        own.findViewHolderForAdapterPosition(folderRow).itemView.performClick();
        PrescriptionGroupFolderActivity folder = next(sets, PrescriptionGroupFolderActivity.class);
        RecyclerView inFolder = list(folder, R.id.rv_prescription_group, 1);
        inFolder.findViewHolderForAdapterPosition(0).itemView.performClick();
        PrescriptionGroupFileActivity set = next(folder, PrescriptionGroupFileActivity.class);
        assertEquals("入院常规检查", ((TextView) set.findViewById(R.id.tv_title)).getText().toString());
        list(set, R.id.rv_prescription, 3);
        // tv_count shows how many items are selected; "3" means the set preselected every one of
        // its items.
        TestServer.await("all three taken", () -> "3".equals(((TextView) set.findViewById(R.id.tv_count)).getText().toString()));

        // tv_add finishes the set screen with RESULT_OK and the chosen orders as a Serializable
        // list under "prescriptionKey".
        set.findViewById(R.id.tv_add).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        @SuppressWarnings("unchecked")
        List<MedicalOrder> orders = (List<MedicalOrder>) shadowOf(set).getResultIntent().getSerializableExtra("prescriptionKey");
        assertEquals(3, orders.size());
        assertEquals("血常规", orders.get(0).getMetOrdRecipeDetail().getItem_name());
        // Own cost is a double, so it is compared with a 0.001 tolerance.
        assertEquals(25.0, orders.get(0).getMetOrdRecipeDetail().getOwn_cost(), 0.001);

        // Robolectric does not deliver activity results by itself, so each result is handed back
        // with receiveResult: the set's to the folder, then the folder's to the sets screen, each
        // of which must finish and pass the orders on.
        shadowOf(folder).receiveResult(set.getIntent(), Activity.RESULT_OK, shadowOf(set).getResultIntent());
        assertTrue(folder.isFinishing());
        shadowOf(sets).receiveResult(folder.getIntent(), Activity.RESULT_OK, shadowOf(folder).getResultIntent());
        assertTrue(sets.isFinishing());
        // The three orders survive both hops with their count unchanged.
        assertEquals(3, ((List<?>) shadowOf(sets).getResultIntent().getSerializableExtra("prescriptionKey")).size());
    }

    /** A drug of the set out of stock is left out, and tapping it is refused. */
    @Test
    public void drugOutOfStockIsLeftOut() {
        PrescriptionGroupActivity sets = Robolectric.buildActivity(PrescriptionGroupActivity.class).setup().get();
        RecyclerView own = list(sets, R.id.rv_prescription_group, 2);
        // The row titled "抗感染" is found by title since order is not assumed; this set opens
        // straight in the set screen, with no folder between.
        own.findViewHolderForAdapterPosition("抗感染".equals(rowTitle(own, 0)) ? 0 : 1).itemView.performClick();
        PrescriptionGroupFileActivity set = next(sets, PrescriptionGroupFileActivity.class);
        // Of the set's two items only one is counted, because the out-of-stock drug is not
        // selected.
        TestServer.await("the drug out of stock left out", () -> "1".equals(((TextView) set.findViewById(R.id.tv_count)).getText().toString()));
        RecyclerView items = list(set, R.id.rv_prescription, 2);
        // Row 1 is the out-of-stock drug; tapping it must not add it to the selection.
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Only the start of the toast is compared.
        TestServer.await("the refusal", () -> TestServer.lastToast() != null && TestServer.lastToast().startsWith("可用量 0 少于"));
        // The count stays "1", showing the refused tap changed nothing.
        assertEquals("1", ((TextView) set.findViewById(R.id.tv_count)).getText().toString());
    }
}
