/*
 * Tests of the nursing documents screen, fed only by `Intent` extras with no server. For
 * organisation SZLHRM it lists three documents, and the second opens `X5WebViewActivity` with its
 * title and a URL built from the patient and ward extras. An organisation with no documents leaves
 * the list with no adapter at all.
 */
package com.elviro.annetconsultation.activity.nurse;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.MediaTests;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.hospital.szykyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A hospital's nursing documents listed for the patient; one opened as a web page. */
@RunWith(RobolectricTestRunner.class)
public class NurseActivityTest {

    @Test
    public void listsTheHospitalsDocumentsAndOpensOne() {
        // `patientSno` and `bqId` end up in the page URL as `brID`=P0001 and `bqID`=B3.
        Intent intent = new Intent().putExtra("orgCode", "SZLHRM").putExtra("patientSno", "P0001").putExtra("bqId", "B3");
        NurseActivity activity = Robolectric.buildActivity(NurseActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.tv_web_list);
        // No wait is needed: the three rows are there as soon as `setup()` returns.
        assertEquals(3, list.getAdapter().getCount());
        // Position 1 picks the second document. The view is null, so the click handler must work
        // from the position alone.
        list.performItemClick(null, 1, 1);
        Intent page = MediaTests.awaitStarted(activity, X5WebViewActivity.class);
        assertEquals("护理记录单", page.getStringExtra("activity_title"));
        assertEquals("http://203.0.113.20:8084/web.hljld.grid/hljl?brID=P0001&bqID=B3", page.getStringExtra("webUrl"));
    }

    @Test
    public void anUnknownHospitalHasNoDocuments() {
        NurseActivity activity = Robolectric.buildActivity(NurseActivity.class, new Intent().putExtra("orgCode", "H001")).setup().get();
        ListView list = activity.findViewById(R.id.tv_web_list);
        // For H001 the screen never sets an adapter, so the list's adapter stays null rather than
        // being an empty one.
        assertEquals(null, list.getAdapter());
    }
}
