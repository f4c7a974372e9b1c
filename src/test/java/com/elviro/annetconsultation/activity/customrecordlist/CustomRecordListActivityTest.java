/*
 * Tests the list of the doctor's own custom records. Before each test a second record, newer than
 * the seeded one, is inserted into the store, the screen is opened, and the test waits for two
 * rows. The list is then laid out at 1080×1920 so its row views exist. One test taps the top row
 * and expects the photo screen to start with the newer record. The other taps the delete item in
 * the top row's swipe menu and expects one row left and the record gone from the store.
 */
package com.elviro.annetconsultation.activity.customrecordlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.elviro.annetconsultation.activity.MediaTests;
import com.elviro.annetconsultation.activity.customrecordphoto.CustomRecordPhotoActivity;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.hospital.szykyy.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

/** My custom records, newest first; one deleted by its swipe menu; a row opens the record. */
@RunWith(RobolectricTestRunner.class)
public class CustomRecordListActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * Shared by both tests and set in open(): the screen and its laid-out list.
     */
    private CustomRecordListActivity activity;
    private RecyclerView list;

    @Before
    public void open() {
        SignedIn.asDoctor();
        // a second record of mine, newer than the seeded M2001
        JsonObject record = new JsonParser().parse("{\"medicalId\":\"M2002\",\"patientName\":\"孙强\",\"patientGender\":\"1\","
                + "\"patientAge\":\"58\",\"createTime\":\"2024-03-09 08:00:00\",\"state\":\"0\",\"treatType\":\"3\",\"userId\":\"10001\","
                + "\"attachments\":[],\"detail\":{\"treatDepart\":\"神经内科\",\"diagnosis\":\"脑梗死\"}}").getAsJsonObject();
        // Inserted before the activity is built, so the first load already returns both records.
        server.store().insert("medicalRecords", record);
        activity = Robolectric.buildActivity(CustomRecordListActivity.class).setup().get();
        list = activity.findViewById(R.id.rv_custom_record);
        // A count of two shows the inserted record, owned by user 10001, is listed alongside the
        // seeded one.
        TestServer.await("my records", () -> list.getAdapter().getItemCount() == 2);
        // A RecyclerView creates its row views only in a layout pass, so without measure and
        // layout getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void aRowOpensTheRecord() {
        // With newest first, child 0 is M2002, which the assertion below checks.
        list.getChildAt(0).performClick();
        MedicalRecordBean shown = (MedicalRecordBean) MediaTests.awaitStarted(activity, CustomRecordPhotoActivity.class)
                .getSerializableExtra("medicalRecordBean");
        assertEquals("M2002", shown.getMedicalId());
    }

    @Test
    public void theSwipeMenuDeletesTheRecord() {
        // the row's swipe layout holds its menu first, the delete item in it
        ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        // The adapter count dropping shows the list refreshed; the store lookup then shows the
        // delete reached the server.
        TestServer.await("the row gone", () -> list.getAdapter().getItemCount() == 1);
        assertNull(server.store().find("medicalRecords", "medicalId", "M2002"));
    }
}
