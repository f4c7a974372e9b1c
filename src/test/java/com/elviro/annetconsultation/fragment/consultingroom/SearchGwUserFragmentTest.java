/*
 * Shows the patient search dialog fragment alone and searches for one patient name twice, first
 * among out-patients, the default selection, then among in-patients. The first search ends in a
 * not-found toast and an empty list. After switching the source, the same name finds one patient,
 * and confirming opens a chat. The newest room in the store is then read back to check its source
 * and patient name.
 */
package com.elviro.annetconsultation.fragment.consultingroom;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.hospital.szykyy.R;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchGwUserFragmentTest {

    @Rule
    public HomeSupport server = new HomeSupport();

    /**
     * Nothing shows the search; shown on its own: a name not among the out-patients is told; among the
     * in-patients the patient is found and a room opened with him.
     */
    @Test
    public void findsAnInpatientAndOpensARoom() {
        HomeSupport.signIn();
        FragmentActivity host = HomeSupport.start(FragmentActivity.class);
        new SearchGwUserFragment().show(host.getSupportFragmentManager(), "gw");
        ShadowLooper.idleMainLooper();
        View page = host.getSupportFragmentManager().findFragmentByTag("gw").getView();
        RecyclerView found = page.findViewById(R.id.rv_conversation_list);

        ((EditText) page.findViewById(R.id.et_search_content)).setText("陈秀英");
        // The button with id tv_cancel is what starts the search here; it is pressed after the
        // text is set.
        page.findViewById(R.id.tv_cancel).performClick();
        HomeSupport.await("the answer", () -> "未查询到此信息".equals(HomeSupport.lastToast()));
        assertEquals(0, found.getAdapter().getItemCount());

        // The in-patient option is found by its label inside the selection group, and the same
        // text is searched again.
        HomeSupport.withText(page.findViewById(R.id.selection_type), "住院").performClick();
        page.findViewById(R.id.tv_cancel).performClick();
        HomeSupport.await("the in-patient", () -> found.getAdapter().getItemCount() == 1);
        HomeSupport.tapRow(found, 0);
        // A confirm dialog comes up before any room is created; confirming creates the room and
        // opens the chat.
        HomeSupport.inLatestDialog("确定").performClick();
        HomeSupport.await("the room's chat", () -> HomeSupport.opened(host, "ConsultingChatActivity"));

        java.util.List<JsonObject> rooms = server.store().table("consultingRooms");
        // The last row of consultingRooms is taken as the room just created, which assumes new
        // rooms are appended to the table.
        JsonObject room = rooms.get(rooms.size() - 1);
        assertEquals("住院", room.getAsJsonObject("consultingRoom").get("patientSource").getAsString());
        assertEquals("陈秀英", room.getAsJsonObject("patientCard").get("name").getAsString());
    }
}
