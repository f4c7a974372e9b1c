/*
 * Tests the diagnosis list screen, opened through the Intent that the vital-signs screen's add
 * button starts. Diagnoses are entered through a DialogFragment tagged DiagnosisFragment. The test
 * checks the refusals for a blank name and for a list with no main diagnosis, then adds two
 * diagnoses, deletes the second and submits. Finally it reads the single stored row from the test
 * server. The cached focus is set before each test, and the hospital cache is cleared after it so
 * no hospital data carries into the next test.
 */
package com.elviro.annetconsultation.activity.adddiagnosislist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.annetconsultation.activity.diagnosisinfo.DiagnosisInfoActivity;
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
import org.robolectric.shadows.ShadowDialog;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class AddDiagnosisListActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** 王建国 (P0001) in focus, the doctor's data account zhangming. */
    @Before
    public void focusPatient() {
        BoundHospital.cachedFocus(null);
    }

    @After
    public void forgetHospital() {
        HospitalCache.clear();
    }

    /** Types the name into the shown diagnosis dialog and confirms it. */
    private static void enter(AddDiagnosisListActivity a, String name) {
        // The fragment is added and its view created asynchronously, so both are awaited; reading
        // the view any earlier would give null.
        TestServer.await("the diagnosis dialog", () -> a.getSupportFragmentManager().findFragmentByTag("DiagnosisFragment") != null
                && ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("DiagnosisFragment")).getView() != null);
        View dialog = a.getSupportFragmentManager().findFragmentByTag("DiagnosisFragment").getView();
        ((EditText) dialog.findViewById(R.id.et_diagnosis_name)).setText(name);
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    /**
     * From the vital-signs screen's "+": an empty name and a list without a main diagnosis are refused; the
     * main and a second diagnosis added, the second removed, the list submitted for the patient.
     */
    @Test
    public void addRemoveAndSubmitDiagnoses() {
        // The diagnosis screen is built from the vital-signs screen's started Intent, so it gets
        // the same extras the app passes.
        DiagnosisInfoActivity info = Robolectric.buildActivity(DiagnosisInfoActivity.class).setup().get();
        info.findViewById(R.id.iv_menu_add).performClick();
        AddDiagnosisListActivity a = Robolectric.buildActivity(AddDiagnosisListActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        // A single space must be refused like an empty name, so the name is checked with its
        // blanks ignored.
        enter(a, " ");
        // The refusal leaves the dialog open, so it is dismissed before the screen's own confirm
        // button is pressed.
        TestServer.await("the empty name refused", () -> "请输入诊断名称".equals(TestServer.lastToast()));
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("DiagnosisFragment")).dismiss();
        a.findViewById(R.id.tv_confirm).performClick();
        TestServer.await("no main diagnosis refused", () -> "请添加主诊断".equals(TestServer.lastToast()));

        a.findViewById(R.id.iv_menu_add).performClick();
        enter(a, "原发性高血压");
        // The dialog closing shows the first diagnosis was accepted before the next dialog is
        // opened.
        TestServer.await("the dialog closed", () -> a.getSupportFragmentManager().findFragmentByTag("DiagnosisFragment") == null);
        a.findViewById(R.id.iv_menu_add).performClick();
        enter(a, "2型糖尿病");
        RecyclerView list = a.findViewById(R.id.rv_diagnosis_list);
        TestServer.await("two diagnoses", () -> list.getAdapter().getItemCount() == 2);
        // The first diagnosis added is flagged main with "1" and the later one gets "0".
        assertEquals("1", a.getDiagnosisList().get(0).getMain_flag());
        assertEquals("0", a.getDiagnosisList().get(1).getMain_flag());
        // RecyclerView binds view holders only during layout; without it
        // findViewHolderForAdapterPosition(1) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_delete).performClick();
        TestServer.await("the second removed", () -> list.getAdapter().getItemCount() == 1);

        a.findViewById(R.id.tv_confirm).performClick();
        TestServer.await("the diagnoses submitted", () -> ShadowDialog.getLatestDialog() != null
                && HomeSupport.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "提交数据成功") != null);
        // Only one row reaches the store, so the removed diagnosis was not sent.
        assertEquals(1, server.store().table("orderDiagnoses").size());
        JsonObject saved = server.store().table("orderDiagnoses").get(0);
        assertEquals("原发性高血压", saved.get("diag_name").getAsString());
        // The saved row must carry the doctor's data account for the focused hospital.
        assertEquals("zhangming", saved.get("wcn").getAsString());
        // Leaving through the success dialog's 退出 button must finish the screen with RESULT_OK.
        HomeSupport.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出").performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }
}
