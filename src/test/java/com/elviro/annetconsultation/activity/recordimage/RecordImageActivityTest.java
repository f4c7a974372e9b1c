/*
 * Robolectric tests of the record photo grid. The @Before method signs in as a doctor and opens
 * RecordImageActivity with one category holding three photos of record M2001, then lays out the
 * grid so its tiles exist. storedRecord copies those photos into the test server's record so
 * delete and move requests have rows to change. The tests then check the grid, the server store
 * and the category list the screen hands back through its back button.
 */
package com.elviro.annetconsultation.activity.recordimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ChatBigImgActivity;
import com.elviro.annetconsultation.activity.MediaTests;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.RecordImageTypeBean;
import com.elviro.hospital.szykyy.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import server.Store;
import server.TestServer;

/** A record category's photos: enlarge one, select and delete or move one, hand the categories back. */
@RunWith(RobolectricTestRunner.class)
public class RecordImageActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * Built fresh before each test; the grid is measured and laid out there so getChildAt returns
     * tiles.
     */
    private RecordImageActivity activity;
    private GridView grid;

    /**
     * Builds one photo of record M2001 with attachment type "2" and attribute "1"; only the id and
     * URL vary between photos.
     */
    private static Attachment photo(String id, String url) {
        Attachment a = new Attachment();
        a.setMedicalAttachmentId(id);
        a.setMedicalId("M2001");
        a.setAttachmentType("2");
        a.setAttachmentAttribute("1");
        a.setAttachmentUrl(url);
        return a;
    }

    @Before
    public void open() {
        SignedIn.asDoctor();
        RecordImageTypeBean type = new RecordImageTypeBean();
        type.setImageType("1");
        type.setImageTypeName("检验单");
        List<Attachment> photos = new ArrayList<>();
        photos.add(photo("A1", "https://oss.example/m/1.jpg"));
        photos.add(photo("A2", "https://oss.example/m/2.jpg"));
        photos.add(photo("A3", "https://oss.example/m/3.jpg"));
        type.setImageAttachments(photos);
        ArrayList<RecordImageTypeBean> all = new ArrayList<>();
        all.add(type);
        // The category list goes under "allBean" and the shown category under "currentBean"; the
        // cast selects the Serializable putExtra overload for the list.
        Intent intent = new Intent().putExtra("allBean", (Serializable) all).putExtra("currentBean", type);
        activity = Robolectric.buildActivity(RecordImageActivity.class, intent).setup().get();
        grid = activity.findViewById(R.id.gv_record_image);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
    }

    @Test
    public void aTapEnlargesThePhoto() {
        assertEquals("检验单", ((TextView) activity.findViewById(R.id.tv_record_image_title)).getText().toString());
        // Tapping the second tile (position 1) must open the enlarged view at that same index with
        // all three URLs.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent big = MediaTests.awaitStarted(activity, ChatBigImgActivity.class);
        assertEquals(1, big.getIntExtra("position", -1));
        assertEquals(3, big.getStringArrayListExtra("imgUrl").size());
    }

    /** The record M2001 on the server, holding the three photos. */
    private com.google.gson.JsonObject storedRecord() {
        // find returns the stored object itself, so adding to its attachments array changes the
        // store, and the returned object later shows the server's updates; the record M2001 must
        // exist with an attachments array.
        com.google.gson.JsonObject record = server.store().find("medicalRecords", "medicalId", "M2001");
        for (String id : new String[]{"A1", "A2", "A3"}) {
            com.google.gson.JsonObject stored = new com.google.gson.JsonObject();
            stored.addProperty("medicalAttachmentId", id);
            stored.addProperty("medicalId", "M2001");
            stored.addProperty("attachmentAttribute", "1");
            // Stored rows carry only the id, the record id and the attribute, which is all the
            // delete and move checks read.
            record.getAsJsonArray("attachments").add(stored);
        }
        return record;
    }

    @Test
    public void aSelectedPhotoIsDeletedAndTheCategoriesGoBack() {
        storedRecord();
        // The header's right text switches the grid into select mode, which shows the bottom bar.
        activity.findViewById(R.id.tv_basehead_right_text).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_record_image_bottom).getVisibility());
        // Selects the first tile, photo A1.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        activity.findViewById(R.id.rl_record_image_delete).performClick();
        MediaTests.tapPopup("删除");
        // Idling runs the work the popup posted, so the grid has shrunk before its count is read.
        ShadowLooper.idleMainLooper();
        assertEquals(2, grid.getAdapter().getCount());
        // The server side is checked on its own: the record's attachments drop from three to two.
        TestServer.await("the photo gone from the record", () -> server.store().find("medicalRecords", "medicalId", "M2001")
                .getAsJsonArray("attachments").size() == 2);

        activity.findViewById(R.id.iv_basehead_back).performClick();
        // 102 is the code the screen sets when handing the categories back; it differs from both
        // RESULT_OK and RESULT_CANCELED.
        assertEquals(102, shadowOf(activity).getResultCode());
        @SuppressWarnings("unchecked")
        List<RecordImageTypeBean> back = (List<RecordImageTypeBean>) shadowOf(activity).getResultIntent().getSerializableExtra("allBean");
        // the two photos left, then the add and edit tiles the record page shows after them
        List<Attachment> left = back.get(0).getImageAttachments();
        assertEquals(4, left.size());
        assertEquals("https://oss.example/m/2.jpg", left.get(0).getAttachmentUrl());
        assertEquals("https://oss.example/m/3.jpg", left.get(1).getAttachmentUrl());
        // Only the add tile is checked, by its "addType" attribute; the fourth entry is not
        // examined.
        assertEquals("addType", left.get(2).getAttachmentAttribute());
        assertTrue(activity.isFinishing());
    }

    /** A selected photo moved to another kind: the record's picture takes that kind on the server, and both kinds go back. */
    @Test
    public void aSelectedPhotoMovesToAnotherKind() {
        // The record is kept so the wait can read the first stored attachment, A1, directly from
        // it.
        com.google.gson.JsonObject record = storedRecord();
        activity.findViewById(R.id.tv_basehead_right_text).performClick();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        activity.findViewById(R.id.rl_record_image_add_to).performClick();
        // The popup entry "分类 2" is expected to stand for the kind with image type "2", as the
        // checks below show.
        MediaTests.tapPopup("分类 2");
        // The move is seen once A1's stored attachmentAttribute changes from "1" to "2".
        TestServer.await("the picture's new kind", () -> "2".equals(Store.text(
                record.getAsJsonArray("attachments").get(0).getAsJsonObject(), "attachmentAttribute")));
        // The moved photo leaves this category's grid, so two tiles remain.
        assertEquals(2, grid.getAdapter().getCount());

        activity.findViewById(R.id.iv_basehead_back).performClick();
        @SuppressWarnings("unchecked")
        List<RecordImageTypeBean> back = (List<RecordImageTypeBean>) shadowOf(activity).getResultIntent().getSerializableExtra("allBean");
        // The handed-back list is searched for the kind with image type "2", which must now hold
        // photo 1 first.
        RecordImageTypeBean moved = null;
        for (RecordImageTypeBean kind : back) {
            if ("2".equals(kind.getImageType())) moved = kind;
        }
        assertEquals("https://oss.example/m/1.jpg", moved.getImageAttachments().get(0).getAttachmentUrl());
    }
}
