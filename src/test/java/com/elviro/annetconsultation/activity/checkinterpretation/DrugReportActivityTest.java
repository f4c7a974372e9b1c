/*
 * Drives the drug-report interpretation screen under Robolectric against a local test server. A
 * signed-in doctor opens the screen with an interpretation detail carried in the launch Intent,
 * types into the screen's first fragment, sends, then saves. The test then checks both the UI,
 * where the save control is hidden, and the row the server stored.
 */
package com.elviro.annetconsultation.activity.checkinterpretation;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.netpatientdata.Unscramble;
import com.elviro.annetconsultation.bean.netpatientdata.UnscrambleDetail;
import com.elviro.hospital.szykyy.R;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class DrugReportActivityTest {

    /**
     * A JUnit rule on an instance field, so each test gets its own server, whose store the last
     * assertion reads.
     */
    @Rule
    public TestServer server = new TestServer();

    /** A medication-advice interpretation typed, sent and saved; saved, it can no longer be edited. */
    @Test
    public void interpretationWrittenAndSaved() {
        // Sign in before the activity is built, so its setup runs with a doctor session.
        SignedIn.asDoctor();
        Unscramble unscramble = new Unscramble();
        unscramble.setItemNo("RX9001");
        unscramble.setItemType("drug");
        unscramble.setDetailId(9001L);
        unscramble.setPatientCardName("王建国");
        UnscrambleDetail detail = new UnscrambleDetail();
        detail.setUnscramble(unscramble);
        // An empty content list means nothing was written before; the sent text is expected to
        // become the first element, checked at the end.
        detail.setUnscrambleContentList(new ArrayList<>());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrugReportActivity.class).putExtra("UnscrambleDetail", detail);
        DrugReportActivity activity = Robolectric.buildActivity(DrugReportActivity.class, intent).setup().get();
        View save = activity.findViewById(R.id.tv_save);
        // Before saving, the save control is visible; its turning GONE is used below as the signal
        // that the save finished.
        assertEquals(View.VISIBLE, save.getVisibility());

        // The input and send button live in the first fragment's view, not the activity's own
        // layout, so they are looked up there.
        View page = activity.getSupportFragmentManager().getFragments().get(0).getView();
        ((EditText) page.findViewById(R.id.et_input)).setText("阿司匹林饭后服用，注意胃肠道反应。");
        // Send comes before save so the typed text is part of what gets saved.
        page.findViewById(R.id.tv_send_message).performClick();
        save.performClick();
        // The save is asynchronous, so the test polls until the button hides instead of asserting
        // at once.
        TestServer.await("the saved interpretation", () -> save.getVisibility() == View.GONE);
        JsonObject row = server.store().table("unscrambles").get(0);
        // Reads the first content entry of the first stored row, which assumes the table started
        // empty.
        assertEquals("阿司匹林饭后服用，注意胃肠道反应。", row.getAsJsonArray("unscrambleContentList").get(0).getAsJsonObject().get("content").getAsString());
    }
}
