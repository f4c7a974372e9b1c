/*
 * Drives the drug-order screens end to end under Robolectric against the test server. The orders
 * home hands a search term to the search screen, a tapped drug opens the order form, and the
 * form's frequency and usage pickers feed the order it hands back. Screens are chained by reading
 * the Intent each one started and building the next activity from that Intent, so each step needs
 * the previous click to have started exactly the expected class. Lists filled from the server are
 * awaited before any row is read or tapped.
 */
package com.elviro.annetconsultation.activity.advice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.createadvice.CreateAdviceActivity;
import com.elviro.annetconsultation.activity.searchadvice.SearchAdviceActivity;
import com.elviro.annetconsultation.activity.searchadviceusage.SearchAdviceUsageActivity;
import com.elviro.annetconsultation.activity.selectadvicefrequency.SelectAdviceFrequencyActivity;
import com.elviro.annetconsultation.bean.AdviceDrugBean;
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

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class AdviceActivityTest {

    /**
     * Each test gets its own server; the expected drug name and the first frequency and usage
     * entries come from what it serves.
     */
    @Rule
    public TestServer server = new TestServer();

    /**
     * Builds the hospital context the advice screens receive as the "hospitalBean" extra: an org
     * code and a focus patient with serial, name and treat type. A fresh object is made on each
     * call, so one test's changes cannot reach another.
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

    /** The screen the activity started (must be of that class), built from its Intent and set up. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the Intent from the shadow's queue, so one click can feed
        // only one call to next; if nothing was started, the null fails on getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() runs the lifecycle through resume, so the screen's onCreate reads the same
        // extras the real launch carries.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The row view comes from the adapter rather than from a laid-out child, because these lists
     * are never laid out; position and id are both the row index.
     */
    private static void tapRow(Activity a, int listId, int row) {
        ListView list = a.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** From the orders home the doctor searches a drug; the found drug opens the order form. */
    @Test
    public void searchADrugAndOpenItsOrder() {
        // The home is started directly with the hospital extra instead of through the app's
        // navigation.
        AdviceActivity home = Robolectric.buildActivity(AdviceActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AdviceActivity.class).putExtra("hospitalBean", hospital())).setup().get();
        ((EditText) home.findViewById(R.id.et_search_advice)).setText("阿莫");
        home.findViewById(R.id.tv_search_advice).performClick();
        SearchAdviceActivity search = next(home, SearchAdviceActivity.class);
        ListView drugs = search.findViewById(R.id.lv_advice_drug);
        // The search screen fills its list from the server; reading item 0 before the count is
        // above zero would throw.
        TestServer.await("the found drugs", () -> drugs.getAdapter().getCount() > 0);
        assertEquals("阿莫西林胶囊", ((AdviceDrugBean) drugs.getAdapter().getItem(0)).getDrugName());

        // Tapping the first found drug must start the order form, and the drug name on the form
        // shows the bean crossed in the Intent.
        tapRow(search, R.id.lv_advice_drug, 0);
        CreateAdviceActivity form = next(search, CreateAdviceActivity.class);
        assertEquals("阿莫西林胶囊", ((TextView) form.findViewById(R.id.tv_drug_name)).getText().toString());
    }

    /** An empty search is refused on the orders home. */
    @Test
    public void emptySearchIsRefused() {
        AdviceActivity home = Robolectric.buildActivity(AdviceActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AdviceActivity.class).putExtra("hospitalBean", hospital())).setup().get();
        // The search is clicked with the field left blank.
        home.findViewById(R.id.tv_search_advice).performClick();
        // The refusal is shown only as a toast, so the test waits on the last toast text rather
        // than on a view.
        TestServer.await("the refusal", () -> "请输入药品名称".equals(TestServer.lastToast()));
        // Null means no screen was started at all.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** The order form takes a frequency and a usage from their pickers and returns the order; without a frequency it is refused. */
    @Test
    public void buildOneDrugOrder() {
        // The drug is built locally with just code and name, so the form is tested without going
        // through search.
        AdviceDrugBean drug = new AdviceDrugBean();
        drug.setDrugCode("Y0001");
        drug.setDrugName("阿莫西林胶囊");
        CreateAdviceActivity form = Robolectric.buildActivity(CreateAdviceActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CreateAdviceActivity.class).putExtra("adviceDrugBean", drug).putExtra("hospitalBean", hospital())
                .putExtra("isTempAdvice", true)).setup().get();
        // Saving before any frequency is chosen must show the refusal toast and leave no result
        // Intent.
        form.findViewById(R.id.tv_save_advice).performClick();
        TestServer.await("the refusal", () -> "频次不能为空！".equals(TestServer.lastToast()));
        assertNull(shadowOf(form).getResultIntent());

        // Frequency is picked before usage; each pick feeds the picker's result back into the
        // form's onActivityResult.
        pick(form, R.id.ll_advice_frequency, SelectAdviceFrequencyActivity.class, R.id.lv_frequency);
        pick(form, R.id.ll_advice_usage, SearchAdviceUsageActivity.class, R.id.lv_advice_usage);
        ((EditText) form.findViewById(R.id.et_once_dosage)).setText("0.5g");
        form.findViewById(R.id.tv_save_advice).performClick();
        // The result Intent appears only once the form has accepted the order.
        TestServer.await("the order handed back", () -> shadowOf(form).getResultIntent() != null);
        AdviceModelBean order = (AdviceModelBean) shadowOf(form).getResultIntent().getSerializableExtra("adviceModelBean");
        assertEquals("阿莫西林胶囊", order.getDrugName());
        assertEquals("2", order.getOrderFlag());
        // The frequency and usage are the first entries of each picker's list, and the dosage is
        // the text typed above.
        assertEquals("QD", order.getOrderFrequence());
        assertEquals("口服", order.getUsage());
        assertEquals("0.5g", order.getOnceDosage());
    }

    /** Taps the form's row, picks the first entry of the picker it opens, and hands the picker's result back. */
    private static void pick(CreateAdviceActivity form, int rowId, Class<? extends Activity> picker, int listId) {
        form.findViewById(rowId).performClick();
        // The started-for-result record carries the request code that the form matches when the
        // result comes back.
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        // The picker is built from the very Intent the form started, so it sees the same extras.
        Activity p = Robolectric.buildActivity(picker, started.intent).setup().get();
        TestServer.await("the picker's list", () -> ((ListView) p.findViewById(listId)).getAdapter().getCount() > 0);
        tapRow(p, listId, 0);
        // receiveResult looks up the request code stored for this Intent and calls the form's
        // onActivityResult with the picker's code and data; a different Intent would match no
        // request.
        shadowOf(form).receiveResult(started.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }
}
