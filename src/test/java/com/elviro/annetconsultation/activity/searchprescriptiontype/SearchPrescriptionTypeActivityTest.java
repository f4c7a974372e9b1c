/*
 * Tests the prescription item search. Before each test a hospital H001 whose focus patient is
 * P0001 is saved in HospitalCache, and after each test the cache is cleared, so every test starts
 * from the same focus. At start a category dialog tagged StringSimpleListDialogFragment is shown.
 * tapInDialog waits for that dialog's view, lays out its list, taps a row and waits for the dialog
 * to close. search sets a keyword, waits for an exact result count and lays out the result list,
 * so that rows can be clicked and their views read.
 */
package com.elviro.annetconsultation.activity.searchprescriptiontype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.annetconsultation.activity.drugdetail.DrugDetailActivity;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.dictionary.CodeName;
import com.elviro.annetconsultation.bean.dictionary.NonDrugInfo;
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
import org.robolectric.shadows.ShadowDialog;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SearchPrescriptionTypeActivityTest {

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
        // Saved before the activity is built in each test, so the screen starts with this hospital
        // and patient cached.
        HospitalCache.saveHospital(hospital);
    }

    @After
    public void forgetHospital() {
        // Clearing the static cache keeps this hospital from carrying over into the next test, in
        // this class or another.
        HospitalCache.clear();
    }

    /** Taps the row of a list laid out in the shown dialog fragment (tag). */
    static void tapInDialog(SearchPrescriptionTypeActivity a, String tag, int listId, int row) {
        // Waits for both the fragment and its view: a dialog fragment can be found by its tag
        // before its view exists, and the next line needs the view.
        TestServer.await("the dialog " + tag, () -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getView() != null);
        RecyclerView list = a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(listId);
        // A RecyclerView binds no rows until measured and laid out; measure with 0, 0 passes
        // UNSPECIFIED specs, then layout gives a 1080 by 1920 frame, so the row exists and
        // findViewHolderForAdapterPosition does not return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Rows count from 0, so row 3 is the fourth category.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Waiting for the dialog to be removed means the chosen category is applied before the
        // next step runs.
        TestServer.await("the dialog closed", () -> a.getSupportFragmentManager().findFragmentByTag(tag) == null);
    }

    static void search(SearchPrescriptionTypeActivity a, String keyword, int found) {
        ((EditText) a.findViewById(R.id.et_search_input)).setText(keyword);
        RecyclerView results = a.findViewById(R.id.rv_prescription_type);
        // Waits for an exact count, so the keyword must match exactly found items.
        TestServer.await("the found items", () -> results.getAdapter().getItemCount() == found);
        results.measure(0, 0);
        // Laid out for the same reason as in tapInDialog, so callers can take view holders
        // straight away.
        results.layout(0, 0, 1080, 1920);
    }

    /** The categories open at start; an exam searched by name opens its detail form for the exam. */
    @Test
    public void searchAnExamAndOpenItsForm() {
        SearchPrescriptionTypeActivity a = Robolectric.buildActivity(SearchPrescriptionTypeActivity.class).setup().get();
        // Row 3 of the category dialog is the exam category, as the next line checks.
        tapInDialog(a, "StringSimpleListDialogFragment", R.id.rv_list, 3);
        assertEquals("检查", ((TextView) a.findViewById(R.id.tv_prescription_type)).getText().toString());

        search(a, "CT", 1);
        RecyclerView results = a.findViewById(R.id.rv_prescription_type);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        // getNextStartedActivityForResult takes the oldest recorded start out of the list, so each
        // start is read once.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(DrugDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        // The detail form is started with request code 100.
        assertEquals(100, started.requestCode);
        assertEquals("检查", ((CodeName) started.intent.getSerializableExtra("typeKey")).getName());
        // The category travels as a CodeName under "typeKey" and the found item as a NonDrugInfo
        // under "dataKey".
        assertEquals("头颅CT平扫", ((NonDrugInfo) started.intent.getSerializableExtra("dataKey")).getItemName());
    }

    /** An exam found after a drug, in the same list, shows none of the drug's pack and specs. */
    @Test
    public void examAfterADrugShowsNoDrugPack() {
        SearchPrescriptionTypeActivity a = Robolectric.buildActivity(SearchPrescriptionTypeActivity.class).setup().get();
        // Row 0 is the drug category, in which "阿司匹林" gives one result.
        tapInDialog(a, "StringSimpleListDialogFragment", R.id.rv_list, 0);
        search(a, "阿司匹林", 1);
        // Clicking the category text reopens the category dialog, which tapInDialog then handles.
        a.findViewById(R.id.tv_prescription_type).performClick();
        tapInDialog(a, "StringSimpleListDialogFragment", R.id.rv_list, 3);
        search(a, "CT", 1);
        // The same RecyclerView shows the exam now, so its row may reuse a view bound earlier for
        // the drug.
        View row = ((RecyclerView) a.findViewById(R.id.rv_prescription_type)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("头颅CT平扫", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // The two extra left-hand fields, shown for the drug, must be GONE on the exam row.
        assertEquals(View.GONE, row.findViewById(R.id.tv_left_item_2).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_left_item_3).getVisibility());
    }

    /** A drug out of stock is refused with a notice; no form opens. */
    @Test
    public void drugOutOfStockIsRefused() {
        SearchPrescriptionTypeActivity a = Robolectric.buildActivity(SearchPrescriptionTypeActivity.class).setup().get();
        tapInDialog(a, "StringSimpleListDialogFragment", R.id.rv_list, 0);
        search(a, "阿司匹林", 1);
        ((RecyclerView) a.findViewById(R.id.rv_prescription_type)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The notice is a dialog, so the test waits until the latest dialog shows and
        // HomeSupport.inLatestDialog finds the text in it.
        TestServer.await("the notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && HomeSupport.inLatestDialog("此药品库存不足") != null);
        // Nothing was started for a result earlier in this test, so null shows the tap opened no
        // form.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }
}
