/*
 * Tests the order-line screen reached from the prescription item search, for a drug, an exam and a
 * herbal item. Before each test a hospital with a focused inpatient is cached, and it is cleared
 * afterwards. Helpers wait for dialog fragments by tag and lay out their lists, pick entries in
 * search dialogs, and open a line by choosing a kind in the search screen's type dialog, typing a
 * query and taking the first find. The line screen is built from the intent the search screen
 * recorded for its result. Each test fills in fields and presses add, then either reads the
 * MedicalOrder returned under prescriptionKey or checks the refusal toast and that no result was
 * set.
 */
package com.elviro.annetconsultation.activity.drugdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.searchprescriptiontype.SearchPrescriptionTypeActivity;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.commit.MedicalOrder;
import com.elviro.annetconsultation.bean.commit.RecipeDetail;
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

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class DrugDetailActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** 示例第一医院 with its inpatient 王建国 (P0001, 心血管内科) in focus. */
    @Before
    public void focusPatient() {
        PatientBean patient = new PatientBean();
        patient.setPatientSno("P0001");
        patient.setPatientName("王建国");
        patient.setDeptNo("301");
        NewHospitalBean hospital = new NewHospitalBean();
        hospital.setOrgCode("H001");
        hospital.setFocusPatient(patient);
        // Saved before each test, so every screen built afterwards finds this hospital and patient
        // in the cache.
        HospitalCache.saveHospital(hospital);
    }

    @After
    public void forgetHospital() {
        // Clearing keeps this focused patient from reaching other test classes.
        HospitalCache.clear();
    }

    /** The list of the shown dialog fragment (tag), laid out. */
    private static RecyclerView dialogList(FragmentActivity a, String tag, int listId) {
        // A dialog fragment is committed asynchronously and has a view only once created, so both
        // the tag lookup and getView() must be non-null before its list is read.
        TestServer.await("the dialog " + tag, () -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getView() != null);
        RecyclerView list = a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(listId);
        return laidOut(list);
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // Measuring with unspecified specs and laying out at 1080×1920 makes the RecyclerView
        // create the row views that findViewHolderForAdapterPosition returns; without this it
        // returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** In the search dialog (tag) of the form, the entry the text finds is picked. */
    private static void searchAndPick(FragmentActivity a, String tag, String text) {
        RecyclerView list = dialogList(a, tag, R.id.rv_search);
        ((EditText) a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.et_search)).setText(text);
        // The text must narrow the dialog to exactly one entry; a broader match times out here
        // instead of picking the wrong row.
        TestServer.await("one entry found", () -> list.getAdapter().getItemCount() == 1);
        laidOut(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Waiting for the tag to disappear confirms the pick closed the dialog before the caller
        // goes on.
        TestServer.await("the dialog closed", () -> a.getSupportFragmentManager().findFragmentByTag(tag) == null);
    }

    /** On the item search: the kind (row of the type list) picked, the text searched, its first find's line opened. */
    private static DrugDetailActivity openLine(int kind, String text, int finds) {
        // A fresh search screen shows its type dialog on opening; kind is the row index in it (0
        // drugs, 2 herbal items, 3 exams in these tests).
        SearchPrescriptionTypeActivity search = Robolectric.buildActivity(SearchPrescriptionTypeActivity.class).setup().get();
        dialogList(search, "StringSimpleListDialogFragment", R.id.rv_list).findViewHolderForAdapterPosition(kind).itemView.performClick();
        type(search, R.id.et_search_input, text);
        RecyclerView found = search.findViewById(R.id.rv_prescription_type);
        // finds is the exact number of results expected; any other count makes the await fail.
        TestServer.await(text + " found", () -> found.getAdapter().getItemCount() == finds);
        laidOut(found).findViewHolderForAdapterPosition(0).itemView.performClick();
        // No real navigation happens; the intent the search screen recorded for its result is used
        // to build the line screen, as the real start would.
        return Robolectric.buildActivity(DrugDetailActivity.class, shadowOf(search).getNextStartedActivityForResult().intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * A drug found on the item search opens its line; frequency and usage picked, days and dose entered: the
     * total is counted in whole packs and costed; the line goes back through the search to its caller. Zero days is
     * refused.
     */
    @Test
    public void fillInOneDrugLine() {
        SearchPrescriptionTypeActivity search = Robolectric.buildActivity(SearchPrescriptionTypeActivity.class).setup().get();
        dialogList(search, "StringSimpleListDialogFragment", R.id.rv_list).findViewHolderForAdapterPosition(0).itemView.performClick();
        type(search, R.id.et_search_input, "阿莫西林");
        RecyclerView found = search.findViewById(R.id.rv_prescription_type);
        // The drug is found twice, once per pharmacy, and row 0 is taken.
        TestServer.await("the drug in both pharmacies", () -> found.getAdapter().getItemCount() == 2);
        laidOut(found).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The recorded start is kept so its intent can later route the line's result back into the
        // search screen.
        ShadowActivity.IntentForResult started = shadowOf(search).getNextStartedActivityForResult();
        DrugDetailActivity line = Robolectric.buildActivity(DrugDetailActivity.class, started.intent).setup().get();
        assertEquals("阿莫西林胶囊", ((TextView) line.findViewById(R.id.tv_item_name)).getText().toString());

        line.findViewById(R.id.ll_frequency_code).performClick();
        searchAndPick(line, "SearchFragment<OperatorBaseInfo>", "BID");
        line.findViewById(R.id.ll_usage).performClick();
        searchAndPick(line, "SearchFragment<CodeName>", "口服");
        type(line, R.id.ev_each_amount, "2");
        // With days at zero, add must show the refusal and set no result.
        type(line, R.id.ev_frequency_code_unit, "0");
        line.findViewById(R.id.tv_add).performClick();
        TestServer.await("the refusal", () -> "天数不能为零！".equals(TestServer.lastToast()));
        assertNull(shadowOf(line).getResultIntent());

        // Changing days to 7 recalculates the quantity field at once, before add is pressed.
        type(line, R.id.ev_frequency_code_unit, "7");
        // 2 capsules of 0.25 g twice a day for 7 days: 28 capsules, 2 packs of 24
        assertEquals("2", ((TextView) line.findViewById(R.id.ev_quantity)).getText().toString());
        line.findViewById(R.id.tv_add).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(line).getResultCode());
        MedicalOrder order = (MedicalOrder) shadowOf(line).getResultIntent().getSerializableExtra("prescriptionKey");
        RecipeDetail detail = order.getMetOrdRecipeDetail();
        assertEquals("Y0001", detail.getItem_code());
        assertEquals("BID", detail.getFrequency_code());
        assertEquals("01", detail.getUsage_code());
        // Qty counts packs, in the unit 盒.
        assertEquals(2.0, detail.getQty(), 0);
        assertEquals("盒", detail.getItem_unit());
        // An own cost of 37.0 is 2 packs at 18.5 each.
        assertEquals(37.0, detail.getOwn_cost(), 0.001);
        // The fee detail counts capsules, not packs: 2 packs × 24 = 48.
        assertEquals(48.0, order.getFinOpbFeeDetail().get(0).getQty(), 0);

        // Delivering the line's result to the search screen, as onActivityResult would, makes it
        // finish with RESULT_OK and pass the line on to its own caller.
        shadowOf(search).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(line).getResultIntent());
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
    }

    /** A drug's line added at its defaults (TID, 1 day, 1 capsule): the total is counted, 1 pack. */
    @Test
    public void addOneDrugLineAtItsDefaults() {
        DrugDetailActivity line = openLine(0, "阿莫西林", 2);   // the drug in both pharmacies
        // Usage is filled in after the screen opens, so the test waits for it before pressing add
        // with no other input.
        TestServer.await("the usage", () -> "口服".equals(((TextView) line.findViewById(R.id.tv_usage)).getText().toString()));
        line.findViewById(R.id.tv_add).performClick();
        RecipeDetail detail = ((MedicalOrder) shadowOf(line).getResultIntent().getSerializableExtra("prescriptionKey")).getMetOrdRecipeDetail();
        // At the defaults, TID for 1 day at 1 capsule is 3 capsules, under one pack of 24, so qty
        // is 1 and the cost is the single-pack 18.5.
        assertEquals("TID", detail.getFrequency_code());
        assertEquals(1.0, detail.getQty(), 0);
        assertEquals(18.5, detail.getOwn_cost(), 0.001);
    }

    /** An exam's line: the body part picked, the execution department preset; the cost is quantity times price. Zero is refused. */
    @Test
    public void fillInOneExamLine() {
        // The CT query under the exam kind must give exactly one find.
        DrugDetailActivity line = openLine(3, "CT", 1);
        // The execution department is preset from the item, so the test waits for it rather than
        // picking one.
        TestServer.await("the execution department", () -> "放射科".equals(((TextView) line.findViewById(R.id.tv_department)).getText().toString()));

        line.findViewById(R.id.ll_part).performClick();
        // The body-part list uses the same simple list dialog tag as the type list; its row 0
        // shows 头部 and is sent as check body 01.
        dialogList(line, "StringSimpleListDialogFragment", R.id.rv_list).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("头部", ((TextView) line.findViewById(R.id.tv_part)).getText().toString());
        type(line, R.id.ev_quantity, "0");
        line.findViewById(R.id.tv_add).performClick();
        // A quantity of zero is refused with a toast, and no result is set.
        TestServer.await("the refusal", () -> "不能为0！".equals(TestServer.lastToast()));
        assertNull(shadowOf(line).getResultIntent());

        type(line, R.id.ev_quantity, "2");
        line.findViewById(R.id.tv_add).performClick();
        RecipeDetail detail = ((MedicalOrder) shadowOf(line).getResultIntent().getSerializableExtra("prescriptionKey")).getMetOrdRecipeDetail();
        assertEquals("F0002", detail.getItem_code());
        assertEquals("01", detail.getCheck_body());
        assertEquals("601", detail.getExec_dpcd());
        // Quantity 2 at an own cost of 440.0 means 220.0 each; no pack rounding applies to exams.
        assertEquals(440.0, detail.getOwn_cost(), 0.001);
    }

    /** A herbal line: a total typed above the stock (黄芪, 5000 g) is refused. */
    @Test
    public void refuseAHerbalTotalAboveTheStock() {
        DrugDetailActivity line = openLine(2, "黄芪", 1);
        // 6000 in the quantity field exceeds the 5000 available; the toast prints that stock as a
        // double, 5000.0.
        type(line, R.id.ev_total_number, "7");
        type(line, R.id.ev_quantity, "6000");
        line.findViewById(R.id.tv_add).performClick();
        TestServer.await("the refusal", () -> "总量不能大于可用量:5000.0".equals(TestServer.lastToast()));
        assertNull(shadowOf(line).getResultIntent());
    }
}
