/*
 * Exercises the ICD-10 diagnosis search with the TestServer rule in place. At start the most
 * searched list loads asynchronously. A typed name is searched only after a click on
 * tv_search_icd10, and a picked result sets RESULT_OK, puts the code under "ICD10" and finishes
 * the activity. A click with an empty box is checked only through the refusal toast.
 */
package com.elviro.annetconsultation.activity.searchicd10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SearchICD10ActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** The most searched diagnoses show; a search by name lists its ICD-10 codes; the picked one is handed back. */
    @Test
    public void searchAndPickADiagnosis() {
        SearchICD10Activity activity = Robolectric.buildActivity(SearchICD10Activity.class).setup().get();
        ListView hot = activity.findViewById(R.id.lv_hot_search);
        // The most searched list loads after start, so the test waits before it reads row 0.
        TestServer.await("the most searched", () -> hot.getAdapter().getCount() > 0);
        assertEquals("原发性高血压", hot.getAdapter().getItem(0).toString());

        ((EditText) activity.findViewById(R.id.et_search_icd10)).setText("心肌梗死");
        // The text is set first; the click then searches for it.
        activity.findViewById(R.id.tv_search_icd10).performClick();
        ListView results = activity.findViewById(R.id.lv_icd10_result);
        TestServer.await("the found diagnoses", () -> results.getAdapter().getCount() > 0);
        // The check uses contains, so the row text only has to include the diagnosis name.
        assertTrue(results.getAdapter().getItem(0).toString().contains("急性心肌梗死"));

        // Calling performItemClick on the ListView itself, with a null view and id 0, runs the
        // item click listener for position 0.
        results.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("I21.900", shadowOf(activity).getResultIntent().getStringExtra("ICD10"));
        // The caller gets RESULT_OK and the code only once the activity finishes, so this checks
        // that the pick also closes the screen.
        assertTrue(activity.isFinishing());
    }

    /** An empty search is refused. */
    @Test
    public void emptySearchIsRefused() {
        SearchICD10Activity activity = Robolectric.buildActivity(SearchICD10Activity.class).setup().get();
        activity.findViewById(R.id.tv_search_icd10).performClick();
        // The refusal is a toast, so the test polls lastToast rather than reading it at once.
        TestServer.await("the refusal", () -> "请输入诊断名称".equals(TestServer.lastToast()));
    }
}
