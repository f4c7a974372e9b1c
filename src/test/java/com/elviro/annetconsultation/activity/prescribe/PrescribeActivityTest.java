/*
 * Checks the prescription editor opened by its bare intent. shown waits until a dialog fragment
 * with the tag exists and has a view, then returns it. The header opens the diagnosis dialog,
 * which refuses an empty save; the drug search opens and closes; back first asks, and only 放弃
 * finishes.
 */
package com.elviro.annetconsultation.activity.prescribe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;

import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.hospital.szykyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PrescribeActivityTest {

    private static DialogFragment shown(PrescribeActivity a, String tag) {
        // Both the fragment and its view are awaited, since the view is looked into right after.
        TestServer.await(tag, () -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getView() != null);
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * A shell nothing starts; opened by its Intent: the patient header opens the diagnosis editor, which
     * refuses an empty diagnosis; the drug search opens and closes; back asks before the prescription is given up.
     */
    @Test
    public void prescriptionEditorShell() {
        PrescribeActivity a = Robolectric.buildActivity(PrescribeActivity.class).setup().get();
        a.findViewById(R.id.cl_head_base_info).performClick();
        DialogFragment diagnosis = shown(a, "InitialDiagnosisFragment");
        diagnosis.getView().findViewById(R.id.btn_save).performClick();
        TestServer.await("the refusal", () -> "诊断不能为空".equals(TestServer.lastToast()));
        // The diagnosis dialog is closed before the next step, so the header's dialog does not
        // cover the drug search.
        diagnosis.dismiss();

        a.findViewById(R.id.tv_drug_search).performClick();
        DialogFragment search = shown(a, "SearchByPagerFragment");
        search.getView().findViewById(R.id.tv_cancel_or_ok).performClick();
        // Cancel must remove the search fragment, which is awaited rather than asserted at once.
        TestServer.await("the search closed", () -> a.getSupportFragmentManager().findFragmentByTag("SearchByPagerFragment") == null);

        a.findViewById(R.id.iv_back).performClick();
        // Back alone does not finish while the prescription is open; it shows the dialog searched
        // below.
        assertFalse(a.isFinishing());
        View giveUp = HomeSupport.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "放弃");
        giveUp.performClick();
        assertTrue(a.isFinishing());
    }
}
