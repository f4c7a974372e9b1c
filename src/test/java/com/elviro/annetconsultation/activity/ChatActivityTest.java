package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.tencent.ConsultMessageSender;
import com.elviro.annetconsultation.tencent.IMLoginManager;
import com.elviro.annetconsultation.track.AppManager;
import com.elviro.hospital.szykyy.R;
import com.google.gson.JsonObject;
import com.tencent.imsdk.TIMManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** A fresh process: no stores, IM session or hospital left in memory by a previous test (the app's logout). */
    @Before
    public void fresh() {
        HospitalCache.clear();
        IMLoginManager.getInstance().logout2();
        // the OSS clients keep the endpoint they were built for (another test's server) in a static field
        com.elviro.annetconsultation.util.OssClientProvider.ossClient = null;
        com.elviro.annetconsultation.tools.ALiYunOSSClient.ossClient = null;
        ShadowLooper.idleMainLooper();
    }

    /** 张明 writes to his colleague 李华 (10002) in a one-to-one chat, and the text ends in the sent state, shown and stored; 李华's answer shows in the chat. */
    @Test
    public void chatWithAColleague() throws Exception {
        ChatActivity chat = openChatWithColleague();
        ListView list = chat.findViewById(R.id.lv_chat_messages);

        ((EditText) chat.findViewById(R.id.et_chat_input)).setText("李医生，明天的会诊改到下午");
        chat.findViewById(R.id.tv_chat_send).performClick();
        TestServer.await("the message at the IM service", () -> sent("10001", "10002", "明天的会诊改到下午"));
        assertEquals(1, list.getAdapter().getCount());
        TestServer.await("the text in the sent state", () -> ((MessageItem) list.getAdapter().getItem(0)).getIsSuccessSend() == 2);
        assertEquals(2, AppManager.getInstance().getMessageStore().getMessages("10002").get(0).getIsSuccessSend());
        assertEquals("", ((EditText) chat.findViewById(R.id.et_chat_input)).getText().toString());

        colleagueSends("C2C", "10001", "好的，下午两点见");
        TestServer.await("the colleague's answer in the chat", () -> list.getAdapter().getCount() == 2);
    }

    /** A text sent just as 张明 leaves the chat still ends sent: stored so, and shown so when he opens the chat again. */
    @Test
    public void aTextSentAsTheChatClosesEndsSent() {
        ActivityController<ChatActivity> controller = chatWithColleague();
        ChatActivity chat = controller.get();
        ((EditText) chat.findViewById(R.id.et_chat_input)).setText("检查报告已上传");
        chat.findViewById(R.id.tv_chat_send).performClick();
        controller.pause().stop().destroy();
        TestServer.await("the message at the IM service", () -> sent("10001", "10002", "检查报告已上传"));
        TestServer.await("the text stored as sent", () -> AppManager.getInstance().getMessageStore().getMessages("10002").get(0).getIsSuccessSend() == 2);

        ListView list = Robolectric.buildActivity(ChatActivity.class, chat.getIntent()).setup().get().findViewById(R.id.lv_chat_messages);
        assertEquals(2, ((MessageItem) list.getAdapter().getItem(0)).getIsSuccessSend());
    }

    /** From the chat's "更多" panel 张明 sends 李华 a picture (ConsultMessageSender.sendMediaMessage): it shows in the chat and reaches the IM service as an image. */
    @Test
    public void sendAPicture() throws Exception {
        ChatActivity chat = openChatWithColleague();
        chat.findViewById(R.id.iv_chat_more).performClick();
        assertEquals(android.view.View.VISIBLE, chat.findViewById(R.id.ll_chat_extra_panel).getVisibility());
        chat.findViewById(R.id.tv_chat_extra_media).performClick();
        Intent pick = org.robolectric.Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        java.io.File photo = java.io.File.createTempFile("photo", ".png");
        java.nio.file.Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        org.robolectric.Shadows.shadowOf(chat).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(photo)));
        TestServer.await("the picture at the IM service", () -> sent("10001", "10002", photo.getName()));
        assertEquals(1, ((ListView) chat.findViewById(R.id.lv_chat_messages)).getAdapter().getCount());
    }

    /** A gallery provider that names its picture "sub/photo.jpg" and has no file path for it (as a cloud album does). */
    public static class Gallery extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            android.database.MatrixCursor row = new android.database.MatrixCursor(new String[]{android.provider.OpenableColumns.DISPLAY_NAME});
            row.addRow(new Object[]{"sub/photo.jpg"});
            return row;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "image/jpeg";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A picture picked from a gallery provider that names it "sub/photo.jpg" is copied into the cache folder itself (MatisseUtil.uri2Path) and sent. */
    @Test
    public void sendAPictureFromAGallery() throws Exception {
        ChatActivity chat = openChatWithColleague();
        chat.findViewById(R.id.iv_chat_more).performClick();
        chat.findViewById(R.id.tv_chat_extra_media).performClick();
        Intent pick = org.robolectric.Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;

        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // its content as the resolver streams it (Robolectric can't close a provider's file descriptor on this JDK)
        org.robolectric.Shadows.shadowOf(chat.getContentResolver()).registerInputStream(android.net.Uri.parse("content://gallery/1"),
                new java.io.ByteArrayInputStream(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF}));
        org.robolectric.Shadows.shadowOf(chat).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://gallery/1")));
        String copy = new java.io.File(chat.getCacheDir(), "photo.jpg").getPath();
        TestServer.await("the picture at the IM service", () -> sent("10001", "10002", copy));
    }

    /** From the panel's "病历" 张明 picks one of his records (CustomRecordListActivity, asked to select): ConsultMessageSender.sendMedicalRecord sends it to 李华. */
    @Test
    public void sendARecord() {
        ChatActivity chat = openChatWithColleague();
        chat.findViewById(R.id.iv_chat_more).performClick();
        chat.findViewById(R.id.tv_chat_extra_record).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = org.robolectric.Shadows.shadowOf(chat).getNextStartedActivityForResult();
        com.elviro.annetconsultation.activity.customrecordlist.CustomRecordListActivity records =
                Robolectric.buildActivity(com.elviro.annetconsultation.activity.customrecordlist.CustomRecordListActivity.class, pick.intent).setup().get();
        android.support.v7.widget.RecyclerView list = records.findViewById(R.id.rv_custom_record);
        TestServer.await("my records", () -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        assertTrue(records.isFinishing());
        org.robolectric.Shadows.shadowOf(chat).receiveResult(pick.intent, org.robolectric.Shadows.shadowOf(records).getResultCode(),
                org.robolectric.Shadows.shadowOf(records).getResultIntent());
        TestServer.await("the record at the IM service", () -> customSent("10001", "10002", "CustomRecord") > 0);
        assertEquals(1, ((ListView) chat.findViewById(R.id.lv_chat_messages)).getAdapter().getCount());
    }

    /** A record 张明 sends again (as a failed one is tapped) reaches 李华 as the same record, a second CustomRecord message. */
    @Test
    public void resendARecord() {
        openChatWithColleague();
        com.elviro.annetconsultation.bean.MedicalRecordBean record = new com.elviro.annetconsultation.bean.MedicalRecordBean();
        record.setPatientName("王芳");
        record.setMedicalId("M7001");
        MessageItem item = ConsultMessageSender.getInstance().sendMedicalRecord(record, "10002");
        ConsultMessageSender.getInstance().sendMessageItem(item);
        TestServer.await("the record sent twice", () -> customSent("10001", "10002", "CustomRecord") == 2);
    }

    /** C1001's consultation chat opened by its applicant 张明: the card names whom he invited (in blue) and the patient, each line in its own words, the check-in card opens the panel, the member strip opens the members' screen, and a member's face opens his profile, as a friend's. */
    @Test
    public void consultationChatShowsItsConsultation() throws Exception {
        server.imFriends("10001", "10002");
        SignedIn.asDoctor();
        TestServer.await("the IM login", () -> "10001".equals(TIMManager.getInstance().getLoginUser()));
        com.elviro.annetconsultation.tencent.TencentImHelper.syncFriendList();
        TestServer.await("李华 a friend", () -> com.elviro.annetconsultation.track.UserInfoManager.getInstance().getFriendManager().hasFriend("10002"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("sessionId", "$consultation$C1001").putExtra("sessionType", 2);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ListView list = chat.findViewById(R.id.lv_chat_messages);
        TestServer.await("the consultation's cards", () -> list.getAdapter().getCount() == 2);
        android.text.Spanned shown = (android.text.Spanned) ((android.widget.TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_custom_info)).getText();
        assertEquals("您邀请：\n示例第二医院 呼吸内科 李华 \n参加会诊，患者：\n示例第一医院 心血管内科 王建国\n请准时参加会诊。", shown.toString());
        int invitee = shown.toString().indexOf("李华");
        android.text.style.ForegroundColorSpan[] colours = shown.getSpans(invitee, invitee + 2, android.text.style.ForegroundColorSpan.class);
        assertEquals(1, colours.length);
        assertEquals(0xFF00AAEE, colours[0].getForegroundColor());

        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(android.view.View.VISIBLE, chat.findViewById(R.id.ll_chat_extra_panel).getVisibility());

        android.support.v7.widget.RecyclerView members = chat.findViewById(R.id.rcl_chat_members);
        assertEquals(android.view.View.VISIBLE, members.getVisibility());
        members.measure(0, 0);
        members.layout(0, 0, 1080, 200);
        assertEquals(2, members.getChildCount());
        members.getChildAt(1).performClick();
        Intent opened = org.robolectric.Shadows.shadowOf(chat).getNextStartedActivity();
        assertEquals(GroupMembersActivity.class.getName(), opened.getComponent().getClassName());

        colleagueSends("Group", "$consultation$C1001", "我已看过病历");
        TestServer.await("李华's text in the chat", () -> list.getAdapter().getCount() == 3);
        list.getAdapter().getView(2, null, list).findViewById(R.id.iv_msg_face).performClick();
        android.app.Activity profile = Robolectric.buildActivity(com.elviro.annetconsultation.activity.userdetail.UserDetailActivity.class,
                org.robolectric.Shadows.shadowOf(chat).getNextStartedActivity()).setup().get();
        assertEquals("李华", ((android.widget.TextView) profile.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("医院：示例第二医院", ((android.widget.TextView) profile.findViewById(R.id.tv_hospital)).getText().toString());
        assertEquals("科室：呼吸内科", ((android.widget.TextView) profile.findViewById(R.id.tv_department_name)).getText().toString());
        assertEquals("发消息", ((android.widget.TextView) profile.findViewById(R.id.btn_add_to_address_book)).getText().toString());
    }

    /** 张明 signed in, his one-to-one chat with 李华 (session 10002, type 0) opened. */
    private static ChatActivity openChatWithColleague() {
        return chatWithColleague().get();
    }

    private static ActivityController<ChatActivity> chatWithColleague() {
        SignedIn.asDoctor();
        TestServer.await("the IM login", () -> "10001".equals(TIMManager.getInstance().getLoginUser()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("sessionId", "10002").putExtra("sessionType", 0);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    /** How many custom messages holding these words went from one user to the other. */
    private int customSent(String from, String to, String words) {
        int n = 0;
        for (JsonObject m : server.store().table("imMessages")) {
            if (!from.equals(m.get("from").getAsString()) || !to.equals(m.get("peer").getAsString())) continue;
            for (com.google.gson.JsonElement e : m.getAsJsonArray("elems")) {
                JsonObject elem = e.getAsJsonObject();
                if ("Custom".equals(elem.get("type").getAsString()) && new String(java.util.Base64.getDecoder().decode(elem.get("data").getAsString()),
                        StandardCharsets.UTF_8).contains(words)) n++;
            }
        }
        return n;
    }

    private boolean sent(String from, String to, String text) {
        for (JsonObject m : server.store().table("imMessages")) {
            if (from.equals(m.get("from").getAsString()) && to.equals(m.get("peer").getAsString()) && m.toString().contains(text)) return true;
        }
        return false;
    }

    /** 李华 (10002) answers through the IM service, as his own app would. */
    private void colleagueSends(String convType, String peer, String text) throws Exception {
        server.imText("10002", convType, peer, text);
    }
}
