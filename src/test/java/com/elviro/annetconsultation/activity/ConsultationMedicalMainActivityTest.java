/*
 * Drives the consultation record screen under Robolectric against the TestServer rule, reaching it
 * one of three ways: built directly from a Consultation set as current data, opened from an
 * answered and minimised video call, or opened from a shared-record card in a chat. Replies arrive
 * asynchronously, so checks poll with TestServer.await until the laid-out view tree shows the
 * expected text. shows measures and lays out the whole decor view at 1080×1920 before found
 * searches it, and found ignores any view that is not VISIBLE, together with its children.
 */
package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ilvlive.ILVLiveActivity;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.av.activity.CallInVedioLodingWindows;
import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.data.BoundHospital;
import com.elviro.annetconsultation.data.CurrentPatientConsultationData;
import com.elviro.annetconsultation.data.HospitalData;
import com.elviro.annetconsultation.engine.ConsultationService;
import com.elviro.annetconsultation.fragment.HoloMedicalEmrListPdfFragment;
import com.elviro.annetconsultation.fragment.PrescriptionFragment;
import com.elviro.annetconsultation.request.CdsRequestManager;
import com.elviro.annetconsultation.tencent.IMIntentService;
import com.elviro.annetconsultation.tencent.IMLoginManager;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.hospital.szykyy.R;
import com.google.gson.JsonObject;
import com.tencent.imsdk.TIMManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

import server.TestServer;

/** The record screen in a consultation on an outpatient visit (H001, MZ0001), opened on its medicine page. */
@RunWith(RobolectricTestRunner.class)
public class ConsultationMedicalMainActivityTest {

    /**
     * JUnit makes a new test instance, and so a new TestServer, for each test method; tests read
     * and change its rows through server.store().
     */
    @Rule
    public TestServer server = new TestServer();

    /**
     * Builds the record screen directly for consultation C3001 on visit MZ0001, bypassing the
     * call: the consultation holds a freshly requested data token and CDS version 2.1, and
     * medicalType 1004 makes it open on the medicine page that prescriptionsByDateAndOneOpened
     * reads.
     */
    private static ConsultationMedicalMainActivity openRecord() {
        NewHospitalBean h = BoundHospital.withPatient("MZ0001", "王建国", "");
        CDSRequestResult token = CdsRequestManager.getInstance().requestToken(2, "", "", "", "");
        Consultation c = new Consultation();
        c.setConsultationId("C3001");
        c.setOrgCode("H001");
        c.setPatientSno("MZ0001");
        c.setPatientSnoType("1");
        c.setPatientName("王建国");
        c.setToken(token.getData());
        c.setCdsVersion("2.1");
        c.setMembers(new ArrayList<>());
        // The shared current-consultation data is reset to c before the screen is built, so it
        // agrees with the consultation passed in the intent.
        CurrentPatientConsultationData.resetData(c);
        // The orders request must succeed here; if it fails the test stops before the screen is
        // built, rather than failing later on an empty page.
        assertTrue(CdsRequestManager.getInstance().requestOrders(2, "", 1).isRequestSuccess());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsultationMedicalMainActivity.class)
                .putExtra("hospital", h).putExtra("consultation", c).putExtra("medicalType", 1004);
        // setup() takes the activity through create, start, resume and visible, so its views and
        // fragments exist when this returns.
        return Robolectric.buildActivity(ConsultationMedicalMainActivity.class, intent).setup().get();
    }

    /**
     * The record as the video call of a consultation opens it on minimising: the seeded consultation in progress C1001
     * (sent with its record's token) fetched as the app does (ConsultationService; TencentMessageHandler hands it on),
     * its call answered, then minimised.
     */
    private static ConsultationMedicalMainActivity openFromCall() {
        LogUtil.init(false); // LogUtil.llog reads the caller 4 frames up, which a worker thread's JVM stack lacks
        BoundHospital.withPatient("P0001", "王建国", "");
        // A one-element array lets the anonymous callback hand out its result; failCallBack leaves
        // it null, so the await below is not satisfied.
        Consultation[] got = {null};
        ConsultationService.getInstance().fetchConsultationInfo("C1001", new ResponseCallBack() {
            @Override
            public void successCallBack(Object o) {
                got[0] = (Consultation) o;
            }

            @Override
            public void failCallBack(String s) {
            }
        });
        TestServer.await("the consultation", () -> got[0] != null);
        // Both waits must pass before the call screen is built: the call needs the fetched
        // consultation and the doctor (10001) logged in to IM.
        TestServer.await("the IM login", () -> "10001".equals(com.tencent.imsdk.TIMManager.getInstance().getLoginUser()));
        // Camera and microphone are granted up front, so no permission request is pending when the
        // call screens start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        Intent call = new Intent().putExtra("callType", "2").putExtra("roomNum", "88004").putExtra("senderId", "10002")
                .putExtra("consultation", got[0]);
        // Tapping accept on the incoming-call window is what starts the live-call screen, found in
        // the loop below.
        Robolectric.buildActivity(CallInVedioLodingWindows.class, call).setup().get().findViewById(R.id.iv_callin_accept).performClick();
        Intent live = null;
        // Drains every activity the application has started and keeps the last ILVLiveActivity; if
        // none was started, live stays null and building it fails.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(ILVLiveActivity.class.getName())) live = next;
        }
        ILVLiveActivity liveActivity = Robolectric.buildActivity(ILVLiveActivity.class, live).setup().get();
        // Makes Settings.canDrawOverlays report true, the permission a floating window needs when
        // the call is minimised.
        ShadowSettings.setCanDrawOverlays(true);
        liveActivity.findViewById(R.id.qav_bottombar_minimize_voice_off).performClick();
        // The record screen is the next activity the live screen starts after minimising, and it
        // is built from that intent.
        return Robolectric.buildActivity(ConsultationMedicalMainActivity.class, shadowOf(liveActivity).getNextStartedActivity()).setup().get();
    }

    /** Whether the screen, laid out at a phone's size, shows this text in one of its views. */
    static boolean shows(View root, String text) {
        // Exact measure specs force the phone-sized layout, so views that only get their size or
        // content during layout can be searched.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return found(root, text);
    }

    private static boolean found(View v, String text) {
        // A view that is INVISIBLE or GONE hides its whole subtree, so text under it never counts
        // as shown.
        if (v.getVisibility() != View.VISIBLE) return false;
        // The match is a substring match, so "王建国 12床" is found inside a longer header text.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (found(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * From a consultation's video call, each tab selected in turn shows the inpatient's record: the image
     * tab the exam's report and its series, the medicine tab the long and the temporary orders.
     */
    @Test
    public void eachTabShowsTheVisitFromTheCall() {
        ConsultationMedicalMainActivity activity = openFromCall();
        View root = activity.getWindow().getDecorView();
        TestServer.await("the EMR page it opens on", () -> shows(root, "入院记录"));
        // tabs and shown are parallel arrays: after tabs[i] is clicked, every text in shown[i]
        // must appear; for example, tabs[1], the medicine tab, must show 阿司匹林肠溶片.
        int[] tabs = {R.id.ll_con_image, R.id.ll_con_medicine, R.id.ll_con_flask, R.id.ll_con_other, R.id.ll_con_emr};
        String[][] shown = {{"检查号：X1001", "Se:Chest 5mm"}, {"阿司匹林肠溶片"}, {"血常规 第2次"},
                {"anesthesia_record.pdf"}, {"病程记录"}};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            for (String text : shown[i]) {
                // Each text gets its own wait, because a tab's pages load their data after the
                // click.
                TestServer.await(text, () -> shows(root, text));
            }
            if (tabs[i] == R.id.ll_con_medicine) { // the temporary orders' tab
                // Switching the medicine page's order list and waiting for 心电图检查 adds a check that
                // the click loop alone does not make.
                activity.findViewById(R.id.tv_all_long_advice_tab).performClick();
                TestServer.await("the temporary orders", () -> shows(root, "心电图检查"));
            }
        }
    }

    /** At a hospital that keeps its records as PDFs (455861990-H), a consultation's record opens on its patient's PDFs by group. */
    @Test
    public void emrPdfGroups() {
        // This overload takes the hospital's org code first, unlike the three-argument calls that
        // bind to the default hospital.
        NewHospitalBean h = BoundHospital.withPatient("455861990-H", "P3001", "郑伟", "");
        Consultation c = new Consultation();
        c.setConsultationId("C3002");
        c.setOrgCode("455861990-H");
        c.setPatientSno("P3001");
        c.setPatientName("郑伟");
        c.setToken(CdsRequestManager.getInstance().requestToken(2, "", "", "", "").getData());
        c.setCdsVersion("2.1");
        c.setMembers(new ArrayList<>());
        CurrentPatientConsultationData.resetData(c);
        ConsultationMedicalMainActivity activity = Robolectric.buildActivity(ConsultationMedicalMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConsultationMedicalMainActivity.class).putExtra("hospital", h).putExtra("consultation", c)).setup().get();
        View root = activity.getWindow().getDecorView();
        TestServer.await("the PDF groups", () -> shows(root, "入院记录") && shows(root, "病程记录"));
        // Beyond the text, the visible fragment must be the PDF list, so the grouped headings are
        // known to come from the PDF view.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HoloMedicalEmrListPdfFragment && f.isVisible()));
    }

    /** A document of the EMR list opens and shows its text. */
    @Test
    public void emrDocumentOpened() {
        ConsultationMedicalMainActivity activity = openFromCall();
        View root = activity.getWindow().getDecorView();
        TestServer.await("the EMR page it opens on", () -> shows(root, "入院记录"));
        // The first row of the EMR list is clicked, and the NewEmrActivity it starts is built from
        // that exact intent.
        shadowOf((android.widget.ListView) activity.findViewById(R.id.lv_emr_list)).performItemClick(0);
        NewEmrActivity emr = Robolectric.buildActivity(NewEmrActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        View emrRoot = emr.getWindow().getDecorView();
        TestServer.await("the document's text", () -> shows(emrRoot, "反复胸痛3年"));
    }

    /** A double tap on the document's text enlarges it, also after a single tap some time before. */
    @Test
    public void emrTextZoomedByDoubleTap() throws InterruptedException {
        ConsultationMedicalMainActivity activity = openFromCall();
        View root = activity.getWindow().getDecorView();
        TestServer.await("the EMR page it opens on", () -> shows(root, "入院记录"));
        shadowOf((android.widget.ListView) activity.findViewById(R.id.lv_emr_list)).performItemClick(0);
        NewEmrActivity emr = Robolectric.buildActivity(NewEmrActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        TextView text = emr.findViewById(R.id.tv_emr);
        text.performClick();
        // This sleep passes real time, not Robolectric's looper clock, between the lone tap and
        // the double tap that follows.
        Thread.sleep(1100); // the single tap long past
        text.performClick();
        text.performClick();
        // Compared in pixels: applyDimension converts 24 sp with the EMR screen's display metrics,
        // and 0.5 px of tolerance absorbs rounding.
        assertEquals(android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, 24, emr.getResources().getDisplayMetrics()), text.getTextSize(), 0.5f);
    }

    /** A lab report opened from the lab tab shows its values; a value tapped opens its trend over the visit's reports. */
    @Test
    public void labReportAndTrend() {
        ConsultationMedicalMainActivity activity = openFromCall();
        View root = activity.getWindow().getDecorView();
        TestServer.await("the EMR page it opens on", () -> shows(root, "入院记录"));
        activity.findViewById(R.id.ll_con_flask).performClick();
        TestServer.await("the lab reports", () -> shows(root, "血常规 第2次"));
        // Opens the first report in the time list; its values appear on the detail pager inside
        // the fragment tagged "2008".
        shadowOf((android.widget.ListView) activity.findViewById(R.id.lv_examine_time)).performItemClick(0);
        TestServer.await("the report's values", () -> shows(root, "8.9"));
        android.widget.ListView values = activity.getSupportFragmentManager().findFragmentByTag("2008").getView()
                .findViewById(R.id.vp_lis_examine_detail).findViewById(R.id.lv_examine_detail_list);
        shadowOf(values).performItemClick(0);
        Intent trend = shadowOf(activity).getNextStartedActivity();
        // The first row of the report's values is WBC, and the trend screen is started with that
        // type.
        assertEquals("WBC", trend.getStringExtra("type"));
        ExamineLineChartActivity chart = Robolectric.buildActivity(ExamineLineChartActivity.class, trend).setup().get();
        View chartRoot = chart.getWindow().getDecorView();
        // The trend must show both 10.6 and 8.9, which shows it draws values from more than the
        // report just opened.
        TestServer.await("the trend", () -> shows(chartRoot, "10.6") && shows(chartRoot, "8.9"));
    }

    /** The visit's prescriptions by date; tapping one opens it. */
    @Test
    public void prescriptionsByDateAndOneOpened() {
        ConsultationMedicalMainActivity activity = openRecord();
        PrescriptionFragment page = (PrescriptionFragment) activity.getSupportFragmentManager().findFragmentByTag("2004");
        ExpandableListView list = page.getView().findViewById(R.id.elv_prescription);
        // The visit's prescriptions come back as one date group holding two prescriptions.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        // The list is measured and laid out first, so it has child views for the item click to act
        // on.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Flat position 0 is the date header and position 1 is its first prescription, which is
        // why 1 is clicked.
        shadowOf(list).performItemClick(1);
        assertTrue(com.elviro.annetconsultation.activity.login.SignedIn.opened(activity, "PrescriptionDetailsActivity"));
    }

    /** At a hospital whose watermark colour is mistyped, the medicine page still shows the prescriptions. */
    @Test
    public void prescriptionsUnderAMistypedWatermarkColour() {
        // The config is edited while holding the store's lock, so code that also synchronises on
        // the store never sees a half-made change.
        synchronized (server.store()) {
            JsonObject config = server.store().find("orgs", "orgCode", "H001").getAsJsonObject("organizationConfig");
            config.addProperty("isWatermark", "1");
            // A malformed watermark colour, per the test's name; watermarking is switched on, so
            // the screen has to read this value.
            config.addProperty("waterMarkConfig", "3_36_x_#8C8C8");
        }
        PrescriptionFragment page = (PrescriptionFragment) openRecord().getSupportFragmentManager().findFragmentByTag("2004");
        // The same single date group as in the unedited case shows the page was still built.
        assertEquals(1, ((ExpandableListView) page.getView().findViewById(R.id.elv_prescription)).getExpandableListAdapter().getGroupCount());
    }

    /** The image tab opens for a consultation whose patient has no department code. */
    @Test
    public void imageTabWithoutDepartmentCode() {
        ConsultationMedicalMainActivity activity = openRecord();
        activity.findViewById(R.id.ll_con_image).performClick();
        // Idling the main looper runs the pending tab switch before visibility is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.pacsFragment.isVisible());
    }

    /** The floating button asks for the consultation's short number and shows it; asked again, the same. */
    @Test
    public void shortNumberShown() {
        ConsultationMedicalMainActivity activity = openRecord();
        activity.findViewById(R.id.fb_float_short_num).performClick();
        // The short number is fetched before its popup is shown, so the test waits for the popup
        // to exist.
        TestServer.await("the short number", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String number = ((TextView) popup.getContentView().findViewById(R.id.tv_short_num)).getText().toString();
        // The shown number must equal the id of the store's shortNumbers row for C3001.
        assertEquals(server.store().find("shortNumbers", "consultationId", "C3001").get("id").getAsString(), number);
    }

    /**
     * 李华 (10002) shares 王建国's inpatient record (H001, P0001) with 张明 as his app sends it: a ShareRecord message holding
     * the data token his app got for that visit. In 张明's chat the card tapped opens the record screen on the record; its
     * back arrow returns to the chat.
     */
    @Test
    public void aReceivedSharedRecordCardOpensTheRecordScreen() throws Exception {
        IMLoginManager.getInstance().logout2(); // no IM session or stores left by a call test
        JsonObject token = new JsonObject();
        token.addProperty("token", "DTS1001");
        token.addProperty("businessNo", "H001,P0001");
        // validTime is 86400000 ms (24 h) after now, so the token is still valid when the card is
        // opened.
        token.addProperty("validTime", String.valueOf(System.currentTimeMillis() + 86400000L));
        server.store().insert("cdsDataTokens", token);
        SignedIn.asDoctor();
        TestServer.await("the IM login", () -> "10001".equals(TIMManager.getInstance().getLoginUser()));
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // the login's sync of friends, groups, hospitals
        // The IntentService is run in the test thread, so the sync of friends, groups and
        // hospitals happens here.
        Robolectric.buildIntentService(IMIntentService.class, sync).create().handleIntent();
        // Opening the record from the card depends on the doctor having permission for H001, so
        // the test waits for it first.
        TestServer.await("the doctor's hospitals", () -> HospitalData.getPermission("H001"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("sessionId", "10002").putExtra("sessionType", 0)).setup().get();

        JsonObject custom = new JsonObject();
        custom.addProperty("type", "ShareRecord");
        // The card's patientToken DTS1001 and orgCode H001 match the token row inserted above.
        custom.addProperty("content", "{\"name\":\"王建国\",\"bedNum\":\"12床\",\"gender\":\"1\",\"age\":\"67岁\",\"deptName\":\"心血管内科\",\"patientSno\":\"P0001\","
                + "\"patientNo\":\"ZY240001\",\"treattype\":\"2\",\"powerTime\":\"86400000\",\"createTime\":\"" + System.currentTimeMillis() + "\",\"orgCode\":\"H001\","
                + "\"orgName\":\"示例第一医院\",\"orgIP\":\"127.0.0.1\",\"orgPort\":\"9900\",\"patientToken\":\"DTS1001\",\"isVpn\":\"0\",\"cdsVersion\":\"2.1\"}");
        JsonObject elem = new JsonObject();
        elem.addProperty("type", "Custom");
        elem.addProperty("desc", "分享病历");
        // A Custom element carries its payload as Base64 of the UTF-8 JSON text.
        elem.addProperty("data", Base64.getEncoder().encodeToString(custom.toString().getBytes(StandardCharsets.UTF_8)));
        // The message is sent over C2C from 10002 to the signed-in 10001, which makes it arrive in
        // the open chat with session 10002.
        server.imSend("10002", "C2C", "10001", elem);

        ListView list = chat.findViewById(R.id.lv_chat_messages);
        TestServer.await("the shared record's card", () -> list.getAdapter().getCount() == 1);
        // getView with a null convertView inflates a fresh row, and the click lands on its share
        // box.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_share_record_msg_box).performClick();
        ConsultationMedicalMainActivity activity = Robolectric.buildActivity(ConsultationMedicalMainActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        View root = activity.getWindow().getDecorView();
        TestServer.await("the patient's record", () -> shows(root, "王建国 12床") && shows(root, "病程记录"));
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
        // Back must only finish this screen; any started activity, such as a second chat, fails
        // this check.
        assertNull("the back arrow returns to the chat beneath, not a second one", shadowOf(activity).getNextStartedActivity());
    }

    /** Sharing the screen joins the consultation's room on the same-screen server and says so. */
    @Test
    public void sameScreenStarted() {
        ConsultationMedicalMainActivity activity = openRecord();
        // resume_av starts screen sharing; the result shows up as the state text in tv_emr_right.
        activity.findViewById(R.id.resume_av).performClick();
        TextView state = activity.findViewById(R.id.tv_emr_right);
        TestServer.await("the same screen", () -> "同屏已开启".equals(state.getText().toString()));
    }
}
