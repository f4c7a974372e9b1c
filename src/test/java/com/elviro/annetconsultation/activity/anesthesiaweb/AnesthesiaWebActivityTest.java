/*
 * Runs the anaesthesia-document screen for a signed-in doctor whose patient focus is set through
 * MediaTests before the activity is built. One test follows a tapped document to the PDF viewer's
 * Intent and reads the downloaded file from disk. The other changes the focus patient's serial to
 * one with no documents and expects the empty notice. The @After hook clears the static focus so
 * each test starts without one.
 */
package com.elviro.annetconsultation.activity.anesthesiaweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.MediaTests;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.activity.pdf.PdfActivity;
import com.elviro.hospital.szykyy.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import server.TestServer;

/** The patient's anaesthesia documents listed from the hospital data service; a PDF one downloaded and opened. */
@RunWith(RobolectricTestRunner.class)
public class AnesthesiaWebActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** The hospital in focus is kept in a static field: none left for the next test's sign-in. */
    @After
    public void noFocus() {
        MediaTests.noPatient();
    }

    @Test
    public void listsTheDocumentsAndOpensAPdf() throws Exception {
        SignedIn.asDoctor();
        MediaTests.focusPatient();
        AnesthesiaWebActivity activity = Robolectric.buildActivity(AnesthesiaWebActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_anesthesia_file_list);
        // Three is the number of documents the server holds for the default focus patient.
        TestServer.await("the documents", () -> list.getAdapter().getCount() == 3);

        list.performItemClick(null, 0, 0);
        // The test waits for the viewer to be started, and then reads the file at once, so the
        // download must be complete by the time the viewer starts.
        Intent pdf = MediaTests.awaitStarted(activity, PdfActivity.class);
        assertEquals("anesthesia_record.pdf", pdf.getStringExtra("show_title"));
        File file = new File(pdf.getStringExtra("filePath"));
        // ISO-8859-1 maps each byte to one char, so the header check works on binary content.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF-"));
    }

    @Test
    public void aPatientWithoutDocumentsShowsTheEmptyNotice() {
        SignedIn.asDoctor();
        // focusPatient returns the patient it set, so changing its serial here steers the query to
        // a patient with no documents.
        MediaTests.focusPatient().setPatientSno("P0002");
        AnesthesiaWebActivity activity = Robolectric.buildActivity(AnesthesiaWebActivity.class).setup().get();
        // Checked straight after setup, with no await, so the empty list and notice must already
        // be in place.
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_anesthesia_file_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_context).getVisibility());
    }
}
