/*
 * Drives the my-patients tab of the main screen, the second tab of the main tab layout, through
 * its four child pages: recent cards, day-clinic cards, followed patients and labels. Each test
 * opens the tab with patientsTab, finds the child page by class, and polls its list until the
 * server data arrives before reading any rows. Extra rooms are written straight into the rule's
 * store before the main screen starts, so the pages see them on their first load. Follows and new
 * labels are confirmed by reading the store back.
 */
package com.elviro.annetconsultation.fragment.consultingaddressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.hospital.szykyy.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import server.Store;

/** The my-patients tab: recent patients, the day clinic, followed patients, labels. */
@RunWith(RobolectricTestRunner.class)
public class ConsultingAddressBookFragmentTest {

    @Rule
    public HomeSupport server = new HomeSupport();

    private static MainActivity patientsTab() {
        MainActivity main = HomeSupport.main();
        ((TabLayout) main.findViewById(R.id.main_tablayout)).getTabAt(1).select();
        return main;
    }

    private static RecyclerView list(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    private static String nameAt(RecyclerView list, int position) {
        // Lays the list out first, because findViewHolderForAdapterPosition returns null for rows
        // that are not bound yet, and the next line would then throw.
        HomeSupport.layOut(list);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    /** A room of the seeded doctor whose last inquiry started an hour ago (card 9). */
    private void recentRoom() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // A fixed GMT+08 zone keeps the one-hour offset correct whatever the test machine's
        // default zone is.
        f.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        // 3600000 ms is one hour; run at 12:00 in GMT+08, the stored start time reads 11:00 the
        // same day, well inside the recent window.
        String time = f.format(new Date(System.currentTimeMillis() - 3600_000L));
        JsonObject bean = new JsonParser().parse("{\"consultingRoom\":{\"id\":\"1009\",\"consultingRoomNo\":\"R1001\",\"groupId\":\"ZS1_R1001\","
                + "\"doctorId\":\"D10001\",\"patientId\":\"P0009\",\"patientCardName\":\"周涛\",\"payed\":true,\"roomType\":0,"
                + "\"lastInquiryStartTime\":\"" + time + "\"},\"patientInfo\":{\"patientId\":\"P0009\",\"name\":\"周涛\"},"
                + "\"patientCard\":{\"id\":9,\"patientId\":\"P0009\",\"name\":\"周涛\",\"sex\":\"男\"}}").getAsJsonObject();
        // Inserted directly into the store, so it must run before patientsTab for the recent
        // page's first request to include it.
        server.store().insert("consultingRooms", bean);
    }

    /** The last 48 hours' patient cards; following one; opening its room. */
    @Test
    public void recentCardsFollowAndOpen() {
        recentRoom();
        MainActivity main = patientsTab();
        PatientCardFragment recent = HomeSupport.fragment(main, PatientCardFragment.class);
        RecyclerView cards = list(recent, R.id.rv_patient);
        HomeSupport.await("the recent cards", () -> cards.getAdapter().getItemCount() == 1);
        assertEquals("周涛", nameAt(cards, 0));

        // The follow flag's click is sent to the server. The poll then looks for card id 9 in the
        // collects table, the patientCard id set in recentRoom.
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_focus_flag).performClick();
        HomeSupport.await("the follow", () -> !server.store().findAll("collects", "cardId", "9").isEmpty());

        HomeSupport.tapRow(cards, 0);
        HomeSupport.await("the room's chat", () -> HomeSupport.opened(main, "ConsultingChatActivity"));
    }

    /** The day clinic's patient cards (rooms created the day-clinic way, paid ones: an unpaid room's card is not among them) and opening one. */
    @Test
    public void dayClinicCards() {
        // An unpaid room created with createWay 4. The day-clinic page must leave it out, so the
        // single card shown belongs to an already seeded paid room under another name.
        server.store().insert("consultingRooms", new JsonParser().parse("{\"consultingRoom\":{\"id\":\"1010\",\"consultingRoomNo\":\"R1010\","
                + "\"groupId\":\"ZS1_R1010\",\"doctorId\":\"D10001\",\"patientId\":\"P0010\",\"patientCardName\":\"孙强\",\"payed\":false,"
                + "\"roomType\":0,\"createWay\":4,\"lastInquiryStartTime\":\"2024-03-10 10:00:00\"},\"patientInfo\":{\"patientId\":\"P0010\",\"name\":\"孙强\"},"
                + "\"patientCard\":{\"id\":10,\"patientId\":\"P0010\",\"name\":\"孙强\",\"sex\":\"男\"}}").getAsJsonObject());
        MainActivity main = patientsTab();
        PatientCardByCreateWayFragment day = HomeSupport.fragment(main, PatientCardByCreateWayFragment.class);
        RecyclerView cards = list(day, R.id.rv_patient);
        HomeSupport.await("the day-clinic cards", () -> cards.getAdapter().getItemCount() == 1);
        // The name is the seeded paid room's, not the unpaid room's.
        assertEquals("赵丽", nameAt(cards, 0));
        HomeSupport.tapRow(cards, 0);
        HomeSupport.await("the room's chat", () -> HomeSupport.opened(main, "ConsultingChatActivity"));
    }

    /** The followed patients and opening one's room. */
    @Test
    public void followedPatients() {
        MainActivity main = patientsTab();
        CollectFragment followed = HomeSupport.fragment(main, CollectFragment.class);
        RecyclerView cards = list(followed, R.id.rv_patient);
        HomeSupport.await("the followed patients", () -> cards.getAdapter().getItemCount() == 1);
        assertEquals("陈秀英", nameAt(cards, 0));
        HomeSupport.tapRow(cards, 0);
        HomeSupport.await("the room's chat", () -> HomeSupport.opened(main, "ConsultingChatActivity"));
    }

    /** The doctor's labels, and a new one added through the dialog. */
    @Test
    public void labelsAndANewOne() {
        MainActivity main = patientsTab();
        PatientTagFragment tags = HomeSupport.fragment(main, PatientTagFragment.class);
        RecyclerView labels = list(tags, R.id.rv_tag);
        HomeSupport.await("the labels", () -> labels.getAdapter().getItemCount() == 1);

        // The add control opens a dialog; its input and create button are reached through
        // HomeSupport's latest-dialog helpers.
        tags.getView().findViewById(R.id.tv_add_tag).performClick();
        HomeSupport.dialogInput().setText("糖尿病");
        HomeSupport.inLatestDialog("创建").performClick();
        // The new label shows up in the list, going from 1 row to 2, and is stored under its name.
        HomeSupport.await("the new label", () -> labels.getAdapter().getItemCount() == 2);
        assertNotNull(server.store().find("labels", "name", "糖尿病"));
    }

    /** A blank label name is refused before anything is sent, and the dialog stays. */
    @Test
    public void blankLabelNameRefused() {
        MainActivity main = patientsTab();
        PatientTagFragment tags = HomeSupport.fragment(main, PatientTagFragment.class);
        tags.getView().findViewById(R.id.tv_add_tag).performClick();
        // Whitespace-only input is treated as a blank name.
        HomeSupport.dialogInput().setText("  ");
        HomeSupport.inLatestDialog("创建").performClick();
        HomeSupport.await("the refusal", () -> "标签名称不能为空".equals(HomeSupport.lastToast()));
        // The dialog still showing, and the doctor's label count staying at the one seeded label,
        // show that nothing was sent.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, server.store().findAll("labels", "doctorId", "D10001").size());
    }
}
