/*
 * Exercises the Mine tab of MainActivity against the HomeSupport fake server, whose store holds
 * doctor D10001 and is read back after each switch. mineTab opens the main screen, selects the
 * fourth tab and waits until the detail load has filled in the day's maximum, so every test starts
 * after the tab's own loads. Changes go through the server before the view follows, so the tests
 * poll the store and the view separately. Started activities are read from the shadow's record
 * rather than launched; only the login screen is started by hand from its recorded Intent.
 */
package com.elviro.annetconsultation.fragment.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.hospital.szykyy.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import server.Store;

/** The Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Rule
    public HomeSupport server = new HomeSupport();

    /** The Mine tab, once its own loads of the doctor (today's count, then the detail) are in. */
    private static MainActivity mineTab() {
        MainActivity main = HomeSupport.main();
        ((TabLayout) main.findViewById(R.id.main_tablayout)).getTabAt(3).select();
        View mine = HomeSupport.fragment(main, MineFragment.class).getView();
        // "30" is the day's maximum from the seeded detail; the detail loads after today's count,
        // so waiting on it covers both loads.
        HomeSupport.await("the doctor's detail", () -> "30".equals(text(mine, R.id.tv_interviews_today_max)));
        return main;
    }

    /**
     * Casts to TextView, so the id must name a text view in root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The profile and today's inquiry count against the day's maximum. */
    @Test
    public void showsProfileAndTodaysInquiries() {
        // Today's date in the JVM's default time zone with a fixed time, so the inserted room
        // counts as today on any day the test runs.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()) + " 08:30:00";
        // A paid room for D10001 whose last inquiry was today: one inquiry, so the count shown
        // should be "1".
        JsonObject bean = new JsonParser().parse("{\"consultingRoom\":{\"consultingRoomNo\":\"R1009\",\"doctorId\":\"D10001\","
                + "\"lastInquiryStartTime\":\"" + today + "\",\"roomType\":0,\"payed\":true}}").getAsJsonObject();
        // Inserted before the tab opens so that the first count load sees it.
        server.store().insert("consultingRooms", bean);
        MainActivity main = mineTab();
        View mine = HomeSupport.fragment(main, MineFragment.class).getView();
        HomeSupport.await("today's count", () -> "1".equals(text(mine, R.id.tv_interviews_today_count)));
        HomeSupport.await("the day's maximum", () -> "30".equals(text(mine, R.id.tv_interviews_today_max)));
        assertEquals("张明", text(mine, R.id.my_info_name));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_interviews_today).getVisibility());
    }

    /** Turning the online service off, and the free clinic on. */
    @Test
    public void switchesOnlineServiceAndFreeClinic() {
        MainActivity main = mineTab();
        View mine = HomeSupport.fragment(main, MineFragment.class).getView();
        // The online service starts on in the seeded data.
        assertTrue(mine.findViewById(R.id.iv_open_service).isSelected());
        mine.findViewById(R.id.ll_open_service).performClick();
        Store store = server.store();
        // The row is looked up again on each poll, so the wait ends when the server has written
        // isOpenServe "0".
        HomeSupport.await("the service off", () -> "0".equals(Store.text(store.find("doctors", "doctorId", "D10001"), "isOpenServe")));
        HomeSupport.await("the switch off", () -> !mine.findViewById(R.id.iv_open_service).isSelected());

        mine.findViewById(R.id.ll_open_free_clinic).performClick();
        // The free clinic is stored as the text "true" in charityClinics.
        HomeSupport.await("the free clinic on", () -> "true".equals(Store.text(store.find("doctors", "doctorId", "D10001"), "charityClinics")));
        HomeSupport.await("its switch on", () -> mine.findViewById(R.id.iv_free_clinic).isSelected());
    }

    /** Switches the server refuses (the doctor no longer on it) stay as they were. */
    @Test
    public void refusedSwitchesStayAsTheyWere() {
        MainActivity main = mineTab();
        View mine = HomeSupport.fragment(main, MineFragment.class).getView();
        // Recorded before the click, so the check afterwards holds whatever the seeded state was.
        boolean freeClinic = mine.findViewById(R.id.iv_free_clinic).isSelected();
        // With the doctor row gone, the server refuses both switches.
        server.store().delete("doctors", "doctorId", "D10001");
        mine.findViewById(R.id.ll_open_service).performClick();
        // The toast text is matched exactly, and the service switch must still be selected.
        HomeSupport.await("the service's refusal", () -> "开启服务失败，请稍后重试".equals(HomeSupport.lastToast()));
        assertTrue(mine.findViewById(R.id.iv_open_service).isSelected());
        mine.findViewById(R.id.ll_open_free_clinic).performClick();
        HomeSupport.await("the free clinic's refusal", () -> "开启义诊失败，请稍后重试".equals(HomeSupport.lastToast()));
        assertEquals(freeClinic, mine.findViewById(R.id.iv_free_clinic).isSelected());
    }

    /** Choosing the department one receives visits in. */
    @Test
    public void choosesTheVisitDepartment() {
        MainActivity main = mineTab();
        View mine = HomeSupport.fragment(main, MineFragment.class).getView();
        mine.findViewById(R.id.ll_set_visit_department).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the second item in the department dialog; the store check below expects
        // department id 302.
        shadowOf(dialog).clickOnItem(1);
        // True once every row for D10001 with departmentId 302 has visiting set to "true"; rows of
        // other departments are not checked.
        HomeSupport.await("神经内科 chosen", () -> {
            for (JsonObject d : server.store().findAll("visitDepartments", "doctorId", "D10001")) {
                if ("302".equals(Store.text(d, "departmentId")) && !"true".equals(Store.text(d, "visiting"))) return false;
            }
            return true;
        });
        HomeSupport.await("the row", () -> "神经内科".equals(text(mine, R.id.tv_visit_department)));
    }

    /** Switching to the sub-account: its sign-in, then through the login screen to the main screen as the new user. */
    @Test
    public void switchesToTheSubAccount() {
        MainActivity main = mineTab();
        View mine = HomeSupport.fragment(main, MineFragment.class).getView();
        mine.findViewById(R.id.btn_switch).performClick();
        HomeSupport.await("the accounts", () -> HomeSupport.fragment(main, SwitchAccountListFragment.class) != null
                && HomeSupport.fragment(main, SwitchAccountListFragment.class).getView() != null);
        RecyclerView accounts = HomeSupport.fragment(main, SwitchAccountListFragment.class).getView().findViewById(R.id.lv_list);
        // One sub-account is seeded for this user.
        HomeSupport.await("the sub-account", () -> accounts.getAdapter().getItemCount() == 1);
        HomeSupport.tapRow(accounts, 0);
        HomeSupport.inLatestDialog("确定").performClick();
        HomeSupport.await("the login screen", () -> HomeSupport.opened(main, "LoginActivity"));
        Intent login = shadowOf(main).getNextStartedActivity();
        // The login screen is told through the FROM extra that it was opened by an account switch.
        assertEquals("SwitchAccount", login.getStringExtra("FROM"));
        // The shadow does not launch activities, so the login screen is started by hand with the
        // recorded Intent.
        com.elviro.annetconsultation.activity.login.LoginActivity next = HomeSupport.start(
                com.elviro.annetconsultation.activity.login.LoginActivity.class, login);
        assertTrue("on to the main screen as the new user", HomeSupport.opened(next, "MainActivity"));
        // After the login screen, the session holds the sub-account's user id 10101 and doctor
        // D10101.
        assertEquals("10101", UserSession.getUserId());
        assertEquals("D10101", UserSession.getNetHospitalUserInfo().getInfo().getDoctorId());
        // The IM sign-in is polled for, since the test only waits for it after the other checks.
        HomeSupport.await("the sub-account's IM sign-in", () -> "10101".equals(com.tencent.imsdk.TIMManager.getInstance().getLoginUser()));
    }

    /** The service card opens the hospital's back office in the web view. */
    @Test
    public void opensTheHospitalsWebTools() {
        MainActivity main = mineTab();
        View mine = HomeSupport.fragment(main, MineFragment.class).getView();
        RecyclerView services = mine.findViewById(R.id.rv_service);
        // The first service card is the back office link.
        HomeSupport.tapRow(services, 0);
        HomeSupport.await("the web view", () -> HomeSupport.opened(main, "X5WebViewActivity"));
        Intent web = shadowOf(main).getNextStartedActivity();
        // The extras' text is the failure message; it must contain adminServer and must not
        // contain orgCode=null, so a hospital code was filled in.
        assertTrue(String.valueOf(web.getExtras()), String.valueOf(web.getExtras()).contains("adminServer"));
        assertFalse(String.valueOf(web.getExtras()).contains("orgCode=null"));
    }

    /** The scan card's code, handed back by the scanner, opens the smart note with the PC it names. */
    @Test
    public void aScannedSmartNoteCodeOpensTheSmartNote() {
        MainActivity main = mineTab();
        View mine = HomeSupport.fragment(main, MineFragment.class).getView();
        HomeSupport.tapRow((RecyclerView) mine.findViewById(R.id.rv_tool), 0);
        Intent scan = shadowOf(main).getNextStartedActivity();
        // The regex strips everything up to the last dot, leaving the bare class name.
        assertEquals("CaptureActivity", scan.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        shadowOf(main).receiveResult(scan, android.app.Activity.RESULT_OK,
                new Intent().putExtra("result", "AnnetSmartNote;10.20.30.52;8443;5b2f0c9e6d1a4e7f"));
        assertTrue(HomeSupport.opened(main, "SmartNoteTempActivity"));
        assertEquals("5b2f0c9e6d1a4e7f", com.elviro.annetconsultation.util2.CommonUtil.getSmartNoteLoginInfo()[2]);
    }

    /** A smart-input PC's code opens its confirm screen alone; the smart note's saved PC stays. */
    @Test
    public void aScannedSmartInputCodeOpensOnlyItsConfirmScreen() {
        // Saved beforehand so the test can show that a smart-input scan leaves it unchanged.
        com.elviro.annetconsultation.util2.CommonUtil.saveSmartNoteLoginInfo("10.20.30.52", "8443", "5b2f0c9e6d1a4e7f");
        MainActivity main = mineTab();
        View mine = HomeSupport.fragment(main, MineFragment.class).getView();
        HomeSupport.tapRow((RecyclerView) mine.findViewById(R.id.rv_tool), 0);
        Intent scan = shadowOf(main).getNextStartedActivity();
        com.elviro.annetconsultation.bean.SmartInputInfoBean pc = new com.elviro.annetconsultation.bean.SmartInputInfoBean();
        pc.setIP("10.20.30.41");
        pc.setPORT("9100");
        pc.setTOKEN("7f3a9c21e8b64d05");
        pc.setTYPE("AnnetSmartInput");
        // The result text is "{}" and the PC's details travel in the smartInputInfoBean extra,
        // typed AnnetSmartInput.
        shadowOf(main).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra("result", "{}").putExtra("smartInputInfoBean", pc));
        assertTrue(HomeSupport.opened(main, "SmartInputConfirmActivity"));
        // Takes the confirm screen's Intent off the recorded queue, so the next check sees only
        // what remains.
        shadowOf(main).getNextStartedActivity();
        assertFalse(HomeSupport.opened(main, "SmartNoteTempActivity"));
        assertEquals("5b2f0c9e6d1a4e7f", com.elviro.annetconsultation.util2.CommonUtil.getSmartNoteLoginInfo()[2]);
    }
}
