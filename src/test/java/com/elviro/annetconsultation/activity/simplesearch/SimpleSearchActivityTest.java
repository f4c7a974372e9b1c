/*
 * SimpleSearchActivity.start(caller, code) starts the search for a result with that request code;
 * each test builds the search from the recorded intent, so it sees the extras start set. With code
 * 1 the text set fills the list at once, with no wait, and the picked row goes back as a string.
 * With TYPE_PREOPERATIVE_DIAGNOSIS the rows come asynchronously from the hospital's dictionary,
 * and the pick goes back as a SurgicalDiagnosis bean.
 */
package com.elviro.annetconsultation.activity.simplesearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.elviro.hospital.szykyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import server.TestServer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A search opened by its request code; the row picked goes back as "searchResult". */
@RunWith(RobolectricTestRunner.class)
public class SimpleSearchActivityTest {

    @org.junit.Rule
    public TestServer server = new TestServer();

    @Test
    public void aDiagnosisSearchHandsBackTheRowPicked() {
        // A bare Activity serves as the caller, since only the start it records is needed.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleSearchActivity.start(caller, 1);
        ShadowActivity.IntentForResult opened = shadowOf(caller).getNextStartedActivityForResult();
        // The request code passed to start comes back unchanged as the request code of the started
        // activity.
        assertEquals(1, opened.requestCode);
        SimpleSearchActivity search = Robolectric.buildActivity(SimpleSearchActivity.class, opened.intent).setup().get();
        ((EditText) search.findViewById(R.id.et_simple_search)).setText("胸");
        ListView list = search.findViewById(R.id.lv_simple_search);
        // Read right after setText with no wait: for code 1, "胸" gives 15 rows at once.
        assertEquals(15, list.getAdapter().getCount());
        // Position 2 with id 2 calls the item click listener for the third row.
        list.performItemClick(null, 2, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // For this code the result under "searchResult" is the row's string, 假描述：2 for row 2.
        assertEquals("假描述：2", shadowOf(search).getResultIntent().getSerializableExtra("searchResult"));
    }

    /** The surgery request's pre-op diagnosis (request code 1002): the words typed searched in the hospital's dictionary. */
    @Test
    public void aPreOperativeDiagnosisIsSearchedAtTheHospital() {
        // A doctor is signed in first; this search runs against the hospital's dictionary.
        com.elviro.annetconsultation.activity.login.SignedIn.asDoctor();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleSearchActivity.start(caller, SimpleSearchActivity.TYPE_PREOPERATIVE_DIAGNOSIS);
        SimpleSearchActivity search = Robolectric.buildActivity(SimpleSearchActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) search.findViewById(R.id.et_simple_search)).setText("胆");
        ListView list = search.findViewById(R.id.lv_simple_search);
        // The dictionary rows arrive asynchronously; exactly one matches "胆".
        TestServer.await("the hospital's diagnoses", () -> list.getAdapter().getCount() == 1);
        // The row shows the name, two spaces and the ICD code.
        assertEquals("胆囊结石  K80.200", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        // Here the result is a SurgicalDiagnosis bean, not the row text, and it carries the ICD
        // code on its own.
        assertEquals("K80.200", ((com.elviro.annetconsultation.bean.dictionary.SurgicalDiagnosis)
                shadowOf(search).getResultIntent().getSerializableExtra("searchResult")).getIcdCode());
    }
}
