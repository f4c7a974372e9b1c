package com.elviro.annetconsultation.activity.consultationchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.elviro.annetconsultation.activity.ChatBigImgActivity;
import com.elviro.annetconsultation.activity.DialogClicks;
import com.elviro.annetconsultation.activity.QuestionnaireActivity;
import com.elviro.annetconsultation.activity.ilvlive.ILVLiveActivity;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.activity.netpatientrecoed.NetPatientRecoedNewAcitvity;
import com.elviro.annetconsultation.activity.netpreviousconsultations.NetPreviousConsultationsActivity;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.tencent.im.ConsultationState;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.tencent.IMLoginManager;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.hospital.szykyy.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.imsdk.TIMManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ConsultingChatActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** A fresh process: the stores a previous test opened (on its own, now closed, files) are let go and the IM session ended (the app's logout); no hospital in memory. */
    @Before
    public void freshStores() throws Exception {
        HospitalCache.clear();
        IMLoginManager.getInstance().logout2();
        // the OSS clients keep the endpoint they were built for (another test's server) in a static field
        com.elviro.annetconsultation.util.OssClientProvider.ossClient = null;
        com.elviro.annetconsultation.tools.ALiYunOSSClient.ossClient = null;
        // the FileProvider keeps the folders it resolved (another test's) in a static map
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        ShadowLooper.idleMainLooper();
    }

    /** The doctor's room R1001 with patient P0001, opened by the Intent the room list sends. */
    private ConsultingChatActivity openRoom() {
        SignedIn.asDoctor();
        TestServer.await("the IM login", () -> "10001".equals(TIMManager.getInstance().getLoginUser()));
        return openRoom(room());
    }

    private ConsultingChatActivity openRoom(JsonObject row) {
        ConsultingRoomBean bean = new Gson().fromJson(row, ConsultingRoomBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsultingChatActivity.class)
                .putExtra("ConsultingRoomBeanKey", bean);
        return Robolectric.buildActivity(ConsultingChatActivity.class, intent).setup().get();
    }

    /** The doctor types and sends a text in the room; it reaches the room's group; the patient's answer shows. */
    @Test
    public void doctorAndPatientChatInTheRoom() throws Exception {
        ConsultingChatActivity activity = openRoom();
        RecyclerView list = activity.findViewById(R.id.rv_chat_message);
        ((EditText) activity.findViewById(R.id.et_input)).setText("请把血压记录发给我");
        activity.findViewById(R.id.tv_send_message).performClick();
        TestServer.await("the message in the room's group", () -> sentText("10001", "请把血压记录发给我"));
        int shown = list.getAdapter().getItemCount();

        patientSends("昨天的血压150/95");
        TestServer.await("the patient's answer in the chat", () -> list.getAdapter().getItemCount() == shown + 1);
        // The doctor's first answer marks the inquiry replied
        TestServer.await("the inquiry marked replied", () -> Boolean.TRUE.equals(
                room().getAsJsonObject("inquiryBO")
                        .getAsJsonObject("inquiryOther").get("doctorReplied").getAsBoolean()));
    }

    /** An empty input sends nothing. */
    @Test
    public void emptyInputSendsNothing() {
        ConsultingChatActivity activity = openRoom();
        int before = server.store().table("imMessages").size();
        activity.findViewById(R.id.tv_send_message).performClick();
        TestServer.await("the looper", () -> true);
        assertEquals(before, server.store().table("imMessages").size());
    }

    /** The inquiry's remaining-time countdown stops when the room is left. */
    @Test
    public void leavingTheRoomStopsTheCountdown() {
        SignedIn.asDoctor();
        TestServer.await("the IM login", () -> "10001".equals(TIMManager.getInstance().getLoginUser()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsultingChatActivity.class)
                .putExtra("ConsultingRoomBeanKey", new Gson().fromJson(room(), ConsultingRoomBean.class));
        ActivityController<ConsultingChatActivity> room = Robolectric.buildActivity(ConsultingChatActivity.class, intent).setup();
        TextView countdown = room.get().findViewById(R.id.tv_countdown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        room.pause().stop().destroy();
        String shown = countdown.getText().toString();
        assertTrue(shown, shown.startsWith("剩余时间："));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(shown, countdown.getText().toString());
    }

    /** From the room header the doctor follows the patient, then ends the inquiry. */
    @Test
    public void followThePatientAndEndTheInquiry() {
        ConsultingChatActivity activity = openRoom();
        activity.findViewById(R.id.iv_message_more).performClick();
        ShadowLooper.idleMainLooper();
        Fragment card = activity.getSupportFragmentManager().findFragmentByTag("consultationBaseInfoFragment");
        card.getView().findViewById(R.id.ll_click_to_follow).performClick();
        TestServer.await("the patient followed", () -> server.store().find("collects", "cardId", "1") != null && activity.isVideoOn());

        activity.findViewById(R.id.tv_end_chat).performClick();
        DialogClicks.tap("确定");
        TestServer.await("the inquiry ended", () -> room().getAsJsonObject("inquiryBO").getAsJsonObject("inquiry").get("status").getAsInt() == 40);
    }

    /** The room's "音视频" starts a video call: the call notice goes to the room's group and the call screen opens. */
    @Test
    public void videoCallWithThePatient() {
        ConsultingChatActivity activity = openRoom();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        tapMenu(activity, "音视频");
        TestServer.await("the call notice in the room's group", () -> sentCustom("10001", "PAISANSWER"));
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ILVLiveActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("ZS1_R1001", ConsultationState.getInstance().getGroupId());
    }

    /** The room menu opens the patient's past inquiries and the patient's records. */
    @Test
    public void patientRecordsFromTheRoom() {
        ConsultingChatActivity activity = openRoom();
        tapMenu(activity, "问诊记录");
        Intent records = shadowOf(activity).getNextStartedActivity();
        RecyclerView visits = Robolectric.buildActivity(NetPreviousConsultationsActivity.class, records).setup().get().findViewById(R.id.rv_previous_consultations);
        TestServer.await("the patient's visits", () -> visits.getAdapter().getItemCount() == 2);
        tapMenu(activity, "患者病历");
        records = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, records.getIntExtra("RECORDTYPE", 0));
        android.widget.ListView rows = Robolectric.buildActivity(NetPatientRecoedNewAcitvity.class, records).setup().get().findViewById(R.id.lv_patient_recoed);
        TestServer.await("the patient's records", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
    }

    /** "写病历" opens the hospital's case-history page for this inquiry. */
    @Test
    public void writeTheCaseHistory() {
        ConsultingChatActivity activity = openRoom();
        tapMenu(activity, "写病历");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("webUrl");
        assertTrue(url, url.contains("/casehistory/writemedicalrecords/"));
        String params = new String(Base64.getDecoder().decode(url.substring(url.indexOf("params=") + 7)), StandardCharsets.UTF_8);
        assertTrue(params, params.contains("IQ1001") && params.contains("D10001"));
    }

    /** A doctor of a hospital with order pages places and stops orders for the inquiry in them. */
    @Test
    public void placeAndStopOrders() {
        SignedIn.asDoctor();
        TestServer.await("the IM login", () -> "10001".equals(TIMManager.getInstance().getLoginUser()));
        UserSession.getCurrent().getHospital().setOrgCode("szlh");
        ConsultingChatActivity activity = openRoom(room());
        tapMenu(activity, "开处方");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("webUrl"), page.getStringExtra("webUrl").contains("/szlhPage/order/index.html#/?inquiryNo=IQ1001"));
        tapMenu(activity, "停医嘱");
        page = shadowOf(activity).getNextStartedActivity();
        assertTrue(page.getStringExtra("webUrl"), page.getStringExtra("webUrl").contains("/szlhPage/stopAdvise/index.html#/?inquiryNo=IQ1001"));
    }

    /** The patient's pre-diagnosis card arrives in the room; tapping it shows the sheet the patient filled in. */
    @Test
    public void openThePrediagnosisCard() throws Exception {
        ConsultingChatActivity activity = openRoom();
        card(activity, "push_prediagnosis_sheet", "{\"inquiryNo\":\"IQ1001\"}").performClick();
        TestServer.await("the pre-diagnosis sheet", () -> shown(activity, "22"));
        TextView diagnose = activity.getSupportFragmentManager().findFragmentByTag("22").getView().findViewById(R.id.tv_diagnose);
        assertEquals("原发性高血压", diagnose.getText().toString());
    }

    /** The szlh cards open their forms: the lab application, the exam application and the online orders. */
    @Test
    public void openTheApplicationAndOrderCards() throws Exception {
        ConsultingChatActivity activity = openRoom();
        card(activity, "push_assay_apply", "{\"extRecipeNo\":\"LA1001\"}").performClick();
        TestServer.await("the lab application", () -> shown(activity, "25")
                && ((RecyclerView) form(activity, "25").findViewById(R.id.rv_items)).getAdapter().getItemCount() == 2);
        card(activity, "push_examine_apply", "{\"extRecipeNo\":\"EA1001\"}").performClick();
        TestServer.await("the exam application", () -> shown(activity, "26")
                && "ST1001".contentEquals(((TextView) form(activity, "26").findViewById(R.id.tv_check_no)).getText()));
        card(activity, "push_onlie_make_recipe", "{\"inquiryNo\":\"IQ1001\"}").performClick();
        TestServer.await("the orders", () -> shown(activity, "24")
                && ((RecyclerView) form(activity, "24").findViewById(R.id.rv_items)).getAdapter().getItemCount() == 2);
    }

    /** An orders card of an inquiry without orders yet still names the patient. */
    @Test
    public void ordersCardWithoutOrdersShowsThePatient() throws Exception {
        ConsultingChatActivity activity = openRoom();
        card(activity, "push_onlie_make_recipe", "{\"inquiryNo\":\"IQ1002\"}").performClick();
        TestServer.await("the orders", () -> shown(activity, "24"));
        assertEquals("王建国", ((TextView) form(activity, "24").findViewById(R.id.tv_name)).getText().toString());
    }

    private static View form(ConsultingChatActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** A physical-exam report card opens the report: its summary and the department's items. */
    @Test
    public void readAPhysicalExamReport() throws Exception {
        ConsultingChatActivity activity = openRoom();
        card(activity, "PHYSICAL_REPORT", "{\"queryParam\":\"PE1001\"}").performClick();
        String tag = "PhysicalExaminationReportFragment";
        TestServer.await("the report", () -> shown(activity, tag) && "血压偏高，血脂轻度升高".contentEquals(
                ((TextView) activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.tv_summary)).getText()));
        android.widget.ExpandableListView items = activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.elv_report);
        assertEquals(1, items.getExpandableListAdapter().getGroupCount());
        assertEquals(3, items.getExpandableListAdapter().getChildrenCount(0)); // its heading row and the two items
    }

    /** The patient's condition-description card opens the description with its photos. */
    @Test
    public void readAConditionDescription() throws Exception {
        ConsultingChatActivity activity = openRoom();
        card(activity, "push_room_patient_disease_detail", "{\"inquiryNo\":\"IQ1001\"}").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ConditionDescriptionActivity description = Robolectric.buildActivity(ConditionDescriptionActivity.class, intent).setup().get();
        TestServer.await("the description", () -> "高血压".contentEquals(((TextView) description.findViewById(R.id.tv_diagnosis)).getText()));
        assertTrue(((TextView) description.findViewById(R.id.tv_condition_description)).getText().toString().contains("自测血压150/95"));
        RecyclerView photos = description.findViewById(R.id.rv_condition_photo);
        assertEquals(2, photos.getAdapter().getItemCount());
        TestServer.await("the photos", () -> photos.getChildCount() == 2
                && ((android.widget.ImageView) photos.getChildAt(1)).getDrawable() != null);
    }

    /** An education-video card is fetched as it shows; tapped once fetched, the video plays from the local file. */
    @Test
    public void playAChatVideo() throws Exception {
        String url = storeVideo("internetHospital/chatItem/video/IQ1001_edu.mp4");
        ConsultingChatActivity activity = openRoom();
        card(activity, "PUSH_SZYK_VIDEO", "{\"videoName\":\"高血压的家庭护理\",\"videoAddress\":\"" + url + "\"}");
        assertPlaysFetched(activity, url);
    }

    /** A video the patient sends (VIDEO_URL) is a video row: fetched as it shows, played from the local file when tapped. */
    @Test
    public void playAPatientsVideo() throws Exception {
        String url = storeVideo("internetHospital/chatItem/P0001_clip.mp4");
        ConsultingChatActivity activity = openRoom();
        View row = card(activity, "VIDEO_URL", url);
        assertTrue(row.findViewById(R.id.tv_video_name) != null);
        assertPlaysFetched(activity, url);
    }

    /** Puts a video into the storage stand-in; its public URL. */
    private String storeVideo(String key) {
        JsonObject object = new JsonObject();
        object.addProperty("key", key);
        object.addProperty("contentType", "video/mp4");
        object.addProperty("data", Base64.getEncoder().encodeToString("....ftypmp42 clip".getBytes(StandardCharsets.UTF_8)));
        server.store().table("ossObjects").add(object);
        return System.getProperty("app.server") + "/" + key;
    }

    /** The last row's video is fetched, and a tap plays it from the local file. */
    private void assertPlaysFetched(ConsultingChatActivity activity, String url) throws Exception {
        java.io.File local = new java.io.File(com.elviro.annetconsultation.util2.AppPaths.downloadDir,
                com.elviro.annetconsultation.util2.CommonUtil.md5Hex(url));
        TestServer.await("the video fetched", () -> local.length() > 0);
        lastRow(activity).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.elviro.annetconsultation.activity.player.PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(local.getAbsolutePath(), player.getStringExtra("videoPath"));
    }

    /** The doctor picks a picture from the room's "发图片": its row shows at once and, once uploaded, it reaches the room's group. */
    @Test
    public void doctorSendsAPicture() throws Exception {
        ConsultingChatActivity activity = openRoom();
        RecyclerView list = activity.findViewById(R.id.rv_chat_message);
        tapMenu(activity, "发图片");
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        java.io.File photo = java.io.File.createTempFile("photo", ".png");
        java.nio.file.Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        int shown = list.getAdapter().getItemCount();
        shadowOf(activity).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        assertEquals(shown + 1, list.getAdapter().getItemCount());
        assertTrue(lastRow(activity).findViewById(R.id.iv_content_image) != null);
        TestServer.await("the picture in the room's group", () -> sentCustom("10001", "IMAGE_URL"));
    }

    /** The doctor opens the room's "拍照" and cancels the camera: no picture row is added. */
    @Test
    public void cancelledPhotoSendsNothing() {
        ConsultingChatActivity activity = openRoom();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // on a device the app's files lie under external storage, which the file provider shares
        com.elviro.annetconsultation.util2.AppPaths.photoDir = android.os.Environment.getExternalStorageDirectory() + "/photo";
        RecyclerView list = activity.findViewById(R.id.rv_chat_message);
        tapMenu(activity, "拍照");
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        int shown = list.getAdapter().getItemCount();
        shadowOf(activity).receiveResult(camera.intent, android.app.Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals(shown, list.getAdapter().getItemCount());
    }

    /** The doctor takes a square photo (2200x2200) in the room's "拍照": the picture sent is decoded at half size, under the 1080 cap. */
    @Test
    public void squarePhotoIsScaledDown() throws Exception {
        ConsultingChatActivity activity = openRoom();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        com.elviro.annetconsultation.util2.AppPaths.photoDir = android.os.Environment.getExternalStorageDirectory() + "/photo";
        tapMenu(activity, "拍照");
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        android.net.Uri output = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.io.File shot = new java.io.File(com.elviro.annetconsultation.util2.AppPaths.photoDir, output.getLastPathSegment());
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(2200, 2200, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", shot);
        shadowOf(activity).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
        lastRow(activity).findViewById(R.id.iv_content_image).performClick();
        String sent = shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("imgUrl").get(0);
        android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(sent, bounds);
        assertEquals(1100, bounds.outWidth);
    }

    /** The doctor holds to record a voice message: it goes to the room's group and his own row plays it from where it was kept (no fetch). */
    @Test
    public void doctorsOwnVoicePlays() throws Exception {
        ConsultingChatActivity activity = openRoom();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.iv_chat_voice).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_recording_root).getVisibility());
        View talk = activity.findViewById(R.id.iv_recording_talk);
        long now = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // the microphone's sound in the recorder's file (Robolectric's MediaRecorder writes none)
        for (java.io.File f : com.elviro.annetconsultation.util2.AppPaths.recordDir().listFiles()) {
            java.nio.file.Files.write(f.toPath(), "ADTS sound".getBytes(StandardCharsets.UTF_8));
        }
        Thread.sleep(1200); // the recorder keeps at least a second (it times the wall clock)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        talk.dispatchTouchEvent(MotionEvent.obtain(now, now + 1200, MotionEvent.ACTION_UP, 10, 10, 0));
        TestServer.await("the voice in the room's group", () -> sentCustom("10001", "SOUND_URL"));
        String[] kept = new java.io.File(com.elviro.annetconsultation.util2.AppPaths.voiceDir).list((dir, name) -> name.startsWith("ZS1_R1001_"));
        assertEquals(1, kept.length);
        lastRow(activity).findViewById(R.id.ll_voice_body).performClick();
        ShadowLooper.idleMainLooper();
        org.junit.Assert.assertNotEquals("语音下载中", TestServer.lastToast());
    }

    /** At the one hospital with its own record pages, the patient card's "处方" lists the patient's prescriptions; one opens with its drugs. */
    @Test
    public void hospitalPrescriptions() {
        SignedIn.asDoctor();
        TestServer.await("the IM login", () -> "10001".equals(TIMManager.getInstance().getLoginUser()));
        UserSession.getCurrent().getHospital().setOrgCode("szsykyy");
        ConsultingChatActivity activity = openRoom(room());
        activity.findViewById(R.id.iv_message_more).performClick();
        ShadowLooper.idleMainLooper();
        activity.getSupportFragmentManager().findFragmentByTag("consultationBaseInfoFragment").getView().findViewById(R.id.tv_prescription).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SzykShowFragmentActivity.class.getName(), intent.getComponent().getClassName());

        SzykShowFragmentActivity records = Robolectric.buildActivity(SzykShowFragmentActivity.class, intent).setup().get();
        RecyclerView prescriptions = recycler(records.findViewById(R.id.fl_context));
        TestServer.await("the prescriptions", () -> prescriptions.getAdapter() != null && prescriptions.getAdapter().getItemCount() == 1);
        prescriptions.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        prescriptions.layout(0, 0, 480, 2000);
        prescriptions.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detailIntent = shadowOf(records).getNextStartedActivity();
        com.elviro.annetconsultation.activity.consultationchat.szyk.SzykPresDetailsActivity detail =
                Robolectric.buildActivity(com.elviro.annetconsultation.activity.consultationchat.szyk.SzykPresDetailsActivity.class, detailIntent).setup().get();
        RecyclerView drugs = detail.findViewById(R.id.rv_items);
        TestServer.await("the prescription's drugs", () -> drugs.getAdapter() != null && drugs.getAdapter().getItemCount() == 2);

        // the card's "检验": the patient's lab reports of every visit
        activity.findViewById(R.id.iv_message_more).performClick();
        ShadowLooper.idleMainLooper();
        activity.getSupportFragmentManager().findFragmentByTag("consultationBaseInfoFragment").getView().findViewById(R.id.tv_test).performClick();
        SzykShowFragmentActivity labs = Robolectric.buildActivity(SzykShowFragmentActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        TestServer.await("the lab reports", () -> recycler(labs.findViewById(R.id.fl_context)) != null
                && recycler(labs.findViewById(R.id.fl_context)).getAdapter().getItemCount() == 1);
    }

    /** At the same hospital, the patient card's past visits: one opened shows its diagnosis and four tabs, each listing the visit's record: EMR, exam, lab, prescription. */
    @Test
    public void onePastVisit() {
        SignedIn.asDoctor();
        TestServer.await("the IM login", () -> "10001".equals(TIMManager.getInstance().getLoginUser()));
        UserSession.getCurrent().getHospital().setOrgCode("szsykyy");
        ConsultingChatActivity activity = openRoom(room());
        activity.findViewById(R.id.iv_message_more).performClick();
        ShadowLooper.idleMainLooper();
        activity.getSupportFragmentManager().findFragmentByTag("consultationBaseInfoFragment").getView().findViewById(R.id.tv_record_history).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SzykShowFragmentActivity visits = Robolectric.buildActivity(SzykShowFragmentActivity.class, intent).setup().get();
        RecyclerView list = recycler(visits.getWindow().getDecorView());
        TestServer.await("the past visits", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent detailIntent = shadowOf(visits).getNextStartedActivity();
        com.elviro.annetconsultation.activity.consultationchat.szyk.SzykPreviousDetailsActivity visit =
                Robolectric.buildActivity(com.elviro.annetconsultation.activity.consultationchat.szyk.SzykPreviousDetailsActivity.class, detailIntent).setup().get();
        assertEquals("诊断：高血压", ((TextView) visit.findViewById(R.id.tv_diagnosis)).getText().toString());
        ViewPager tabs = visit.findViewById(R.id.view_pager);
        assertEquals(4, tabs.getAdapter().getCount());
        // each tab (EMR, exams, labs, prescriptions) lists the visit's one record
        for (int tab = 0; tab < 4; tab++) {
            tabs.setCurrentItem(tab, false);
            ShadowLooper.idleMainLooper();
            Fragment records = visit.getSupportFragmentManager().getFragments().get(tab);
            TestServer.await("the visit's records in tab " + tab, () -> records.getView() != null && recycler(records.getView()) != null
                    && recycler(records.getView()).getAdapter().getItemCount() == 1);
        }
    }

    private static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean shown(ConsultingChatActivity activity, String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.getView() != null;
    }

    /** The patient's side sends a card (a custom message of this type and content) into the room; its row once shown. */
    private View card(ConsultingChatActivity activity, String type, String content) throws Exception {
        RecyclerView list = activity.findViewById(R.id.rv_chat_message);
        int shown = list.getAdapter().getItemCount();
        JsonObject card = new JsonObject();
        card.addProperty("type", type);
        card.addProperty("content", content);
        JsonObject elem = new JsonObject();
        elem.addProperty("type", "Custom");
        elem.addProperty("data", Base64.getEncoder().encodeToString(card.toString().getBytes(StandardCharsets.UTF_8)));
        patientSends(elem);
        // (the room's history may still come in around it: the card is the newest, the last row)
        TestServer.await("the card in the chat", () -> list.getAdapter().getItemCount() > shown);
        return lastRow(activity);
    }

    /** The chat's newest row, laid out. */
    private static View lastRow(ConsultingChatActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_chat_message);
        int last = list.getAdapter().getItemCount() - 1;
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.scrollToPosition(last);
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(last).itemView;
    }

    /** The patient's photo in the room opens full screen; a tap on it closes the viewer. */
    @Test
    public void imageFullScreen() throws Exception {
        ConsultingChatActivity activity = openRoom();
        String url = System.getProperty("app.server") + "/oss/chat/P0001_1.jpg";
        card(activity, "IMAGE_URL", url).findViewById(R.id.iv_content_image).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(url, viewer.getStringArrayListExtra("imgUrl").get(0));

        ChatBigImgActivity big = Robolectric.buildActivity(ChatBigImgActivity.class, viewer).setup().get();
        ViewPager pager = big.findViewById(R.id.vp);
        assertEquals(1, pager.getAdapter().getCount());
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        View photo = pager.getChildAt(0).findViewById(R.id.pv_image);
        long now = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 300, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 200, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(big.isFinishing());
    }

    /** The room's "随访单" lists its hospital's questionnaires; one is sent into the room. */
    @Test
    public void sendAFollowUpForm() {
        ConsultingChatActivity activity = openRoom();
        tapMenu(activity, "随访单");
        TestServer.await("the questionnaire list", () -> shadowOf(activity).peekNextStartedActivity() != null);
        QuestionnaireActivity forms = Robolectric.buildActivity(QuestionnaireActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView list = forms.findViewById(R.id.lv_form);
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_send_questionnaire).performClick();
        TestServer.await("the form sent", () -> server.store().find("roomTemplateMessages", "consultingRoomNo", "R1001") != null);
        assertEquals("高血压随访问卷", server.store().find("roomTemplateMessages", "consultingRoomNo", "R1001").get("title").getAsString());
    }

    /** Taps the room's "more" menu item with these words (the menu opened first, its pages laid out). */
    private static void tapMenu(ConsultingChatActivity activity, String words) {
        View menu = activity.findViewById(R.id.ll_more_menu);
        if (menu.getVisibility() != View.VISIBLE) activity.findViewById(R.id.iv_chat_more).performClick();
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.vp_more_menu);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 480, 400);
            View item = item(pager, words);
            if (item != null) {
                item.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu item " + words);
    }

    /** The row of a menu grid (a child of a RecyclerView) holding a text with these words. */
    private static View item(View view, String words) {
        if (view instanceof TextView && words.contentEquals(((TextView) view).getText())) {
            View v = view;
            while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
            return v;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = item(((ViewGroup) view).getChildAt(i), words);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The stand-in server's row of room R1001 (group ZS1_R1001). */
    private JsonObject room() {
        return room("ZS1_R1001");
    }

    private JsonObject room(String groupId) {
        for (JsonObject r : server.store().table("consultingRooms")) {
            if (groupId.equals(r.getAsJsonObject("consultingRoom").get("groupId").getAsString())) return r;
        }
        throw new AssertionError("no room " + groupId);
    }

    private boolean sentText(String from, String text) {
        for (JsonObject m : server.store().table("imMessages")) {
            if (from.equals(m.get("from").getAsString()) && "ZS1_R1001".equals(m.get("peer").getAsString())
                    && m.toString().contains(text)) return true;
        }
        return false;
    }

    /** Whether a custom message holding these words went from this user to the room's group. */
    private boolean sentCustom(String from, String words) {
        for (JsonObject m : server.store().table("imMessages")) {
            if (!from.equals(m.get("from").getAsString()) || !"ZS1_R1001".equals(m.get("peer").getAsString())) continue;
            for (com.google.gson.JsonElement e : m.getAsJsonArray("elems")) {
                JsonObject elem = e.getAsJsonObject();
                if ("Custom".equals(elem.get("type").getAsString()) && new String(Base64.getDecoder().decode(elem.get("data").getAsString()),
                        StandardCharsets.UTF_8).contains(words)) return true;
            }
        }
        return false;
    }

    /** The patient (P0001) writes into the room's group through the IM service, as the patient's app would. */
    private void patientSends(String text) throws Exception {
        server.imText("P0001", "Group", "ZS1_R1001", text);
    }

    private void patientSends(JsonObject elem) throws Exception {
        server.imSend("P0001", "Group", "ZS1_R1001", elem);
    }
}
