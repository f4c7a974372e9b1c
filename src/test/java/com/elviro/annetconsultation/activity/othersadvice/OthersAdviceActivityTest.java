/*
 * Drives the temporary non-drug order flow across screens. A home orders screen is opened for a
 * built patient, and its others-advice row opens the form. An unpicked save is refused. Then pick
 * opens each of the three pickers in turn, taps its first entry and feeds the picker's result back
 * to the form, since separately built activities are not linked. A second save must open the
 * review screen carrying exactly one order built from the picked class, item and frequency.
 */
package com.elviro.annetconsultation.activity.othersadvice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.advice.AdviceActivity;
import com.elviro.annetconsultation.activity.confirmadvice.ConfirmAdviceActivity;
import com.elviro.annetconsultation.activity.selectadviceclass.SelectAdviceClassActivity;
import com.elviro.annetconsultation.activity.selectadvicefrequency.SelectAdviceFrequencyActivity;
import com.elviro.annetconsultation.activity.selectadvicetype.SelectAdviceTypeActivity;
import com.elviro.annetconsultation.bean.AdviceModelBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class OthersAdviceActivityTest {

    /**
     * The rule's server answers the screens' requests; its static await and lastToast are used to
     * wait for loaded data and read the last toast.
     */
    @Rule
    public TestServer server = new TestServer();

    /**
     * The hospital carries the focus patient that the home screen reads from the "hospitalBean"
     * extra; its sno and org code are what the pickers' requests see.
     */
    private static NewHospitalBean hospital() {
        PatientBean patient = new PatientBean();
        patient.setPatientSno("P0001");
        patient.setPatientName("王建国");
        patient.setTreatType("2");
        NewHospitalBean hospital = new NewHospitalBean();
        hospital.setOrgCode("H001");
        hospital.setFocusPatient(patient);
        return hospital;
    }

    /** From the orders home, a temporary non-drug order: class, item and frequency picked, then handed to the orders' review. */
    @Test
    public void addANonDrugOrder() {
        AdviceActivity home = Robolectric.buildActivity(AdviceActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AdviceActivity.class).putExtra("hospitalBean", hospital())).setup().get();
        home.findViewById(R.id.tv_others_advice).performClick();
        // The form is built from this exact intent, so it receives whatever extras the home screen
        // put on it.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(OthersAdviceActivity.class.getName(), opened.getComponent().getClassName());
        OthersAdviceActivity form = Robolectric.buildActivity(OthersAdviceActivity.class, opened).setup().get();

        form.findViewById(R.id.tv_save_advice).performClick();
        // The refusal arrives as a toast, so the test waits for it rather than asserting at once;
        // no screen may have been started.
        TestServer.await("the refusal", () -> "请选择项目类别".equals(TestServer.lastToast()));
        assertNull(shadowOf(form).getNextStartedActivity());

        pick(form, R.id.ll_advice_class, SelectAdviceClassActivity.class, R.id.lv_advice_class);
        pick(form, R.id.ll_advice_item, SelectAdviceTypeActivity.class, R.id.lv_advice_type);
        pick(form, R.id.ll_advice_frequency, SelectAdviceFrequencyActivity.class, R.id.lv_frequency);
        form.findViewById(R.id.tv_save_advice).performClick();

        // The expected flag, name and frequency are whatever the first entries of the three
        // pickers' lists hold on the test server.
        Intent review = shadowOf(form).getNextStartedActivity();
        assertEquals(ConfirmAdviceActivity.class.getName(), review.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<AdviceModelBean> orders = (List<AdviceModelBean>) review.getSerializableExtra("adviceModelBeanList");
        assertEquals(1, orders.size());
        assertEquals("2", orders.get(0).getOrderFlag());
        assertEquals("胸部正位片", orders.get(0).getDrugName());
        assertEquals("QD", orders.get(0).getOrderFrequence());
    }

    /** Taps the form's row, picks the first entry of the picker it opens, and hands the picker's result back. */
    private static void pick(Activity form, int rowId, Class<? extends Activity> picker, int listId) {
        form.findViewById(rowId).performClick();
        // Each row must start its picker for a result; if it started nothing, this is null and the
        // next line throws.
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        Activity p = Robolectric.buildActivity(picker, started.intent).setup().get();
        ListView list = p.findViewById(listId);
        // The picker loads its list asynchronously, so tapping before it fills would tap an empty
        // adapter.
        TestServer.await("the picker's list", () -> list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Robolectric does not route results between activities built separately, so the picker's
        // result code and intent are delivered by hand.
        shadowOf(form).receiveResult(started.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }
}
