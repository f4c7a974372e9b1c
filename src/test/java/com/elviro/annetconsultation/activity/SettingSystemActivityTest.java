/*
 * Tests the settings screen reached from the Mine tab: message alerts, cache clearing, the
 * automatic reply, and logging out. settings() walks MainActivity to the settings icon and starts
 * SettingSystemActivity from the Intent it fires. The logout tests also sign in again, as the same
 * doctor or as 10002, and check that the chats and the friend cache match the new account, using
 * the HomeSupport helpers and the server store. fresh() ends any IM session before each test.
 */
package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.fragment.AutomaticResponseFragment;
import com.elviro.annetconsultation.fragment.mine.MineFragment;
import com.elviro.annetconsultation.tencent.IMLoginManager;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.hospital.szykyy.R;
import com.tencent.imsdk.TIMManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;

import server.Store;

/** The settings screen, opened from the Mine tab's settings icon. */
@RunWith(RobolectricTestRunner.class)
public class SettingSystemActivityTest {

    @Rule
    public HomeSupport server = new HomeSupport();

    /**
     * Only the IM session is reset here; the looper is drained so the logout's posted work
     * finishes before the test starts.
     */
    @Before
    public void fresh() {
        IMLoginManager.getInstance().logout2();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Package-visible so other tests can reach the screen the same way; it asserts the Intent's
     * target before starting it.
     */
    static SettingSystemActivity settings() {
        MainActivity main = HomeSupport.main();
        ((android.support.design.widget.TabLayout) main.findViewById(R.id.main_tablayout)).getTabAt(3).select();
        HomeSupport.fragment(main, MineFragment.class).getView().findViewById(R.id.my_info_setting).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingSystemActivity.class.getName(), next.getComponent().getClassName());
        return HomeSupport.start(SettingSystemActivity.class, next);
    }

    /** Message sound and vibration switched off, kept in the chatMsgOption preferences. */
    @Test
    public void soundAndVibrationOff() {
        SettingSystemActivity settings = settings();
        // Each click toggles its option; both start on, so one click each turns them off.
        settings.findViewById(R.id.iv_system_setting_voice_option).performClick();
        settings.findViewById(R.id.iv_system_setting_shock_option).performClick();
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("chatMsgOption", Context.MODE_PRIVATE);
        // The default of true means these pass only if false was actually stored in chatMsgOption.
        assertFalse(prefs.getBoolean("sound", true));
        assertFalse(prefs.getBoolean("shake", true));
    }

    /** Clearing the image and file cache after confirming. */
    @Test
    public void clearsTheCache() throws Exception {
        SettingSystemActivity settings = settings();
        File cached = new File(AppPaths.imageCachePath, "photo.jpg");
        // The cache folder may not exist in a fresh test environment, so it is created before the
        // file is written.
        cached.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(cached)) {
            w.write("x");
        }
        settings.findViewById(R.id.ll_system_setting_image_clear).performClick();
        HomeSupport.inLatestDialog("确定").performClick();
        // The file is gone right after confirming; only the toast is awaited.
        assertFalse(cached.exists());
        HomeSupport.await("the done message", () -> "缓存已清理".equals(HomeSupport.lastToast()));
    }

    /** The inquiry auto-reply shown without its prefix, turned on with a new text, saved with the prefix. */
    @Test
    public void setsTheAutomaticReply() {
        // The stored reply is closed and carries the 【自动回复】 prefix, which the screen must strip
        // when showing it.
        com.google.gson.JsonObject saved = new com.google.gson.JsonObject();
        saved.addProperty("doctorId", "D10001");
        saved.addProperty("opened", false);
        saved.addProperty("content", "【自动回复】请稍候");
        server.store().insert("autoReplies", saved);
        SettingSystemActivity settings = settings();
        settings.findViewById(R.id.tv_automatic_response).performClick();
        HomeSupport.await("the auto-reply", () -> HomeSupport.fragment(settings, AutomaticResponseFragment.class) != null
                && HomeSupport.fragment(settings, AutomaticResponseFragment.class).getView() != null);
        android.view.View reply = HomeSupport.fragment(settings, AutomaticResponseFragment.class).getView();
        HomeSupport.await("the saved reply", () -> "请稍候".equals(((EditText) reply.findViewById(R.id.et_message)).getText().toString()));
        // opened=false shows as an unselected switch; the click that follows turns it on.
        assertFalse(reply.findViewById(R.id.iv_automatic_response).isSelected());
        reply.findViewById(R.id.ll_automatic_response).performClick();
        ((EditText) reply.findViewById(R.id.et_message)).setText("您好，我正在门诊，稍后回复您。");
        reply.findViewById(R.id.tv_submit).performClick();
        HomeSupport.await("the reply saved", () -> server.store().find("autoReplies", "doctorId", "D10001") != null);
        // Store.text reads the field as text, so the boolean shows as "true".
        assertEquals("true", Store.text(server.store().find("autoReplies", "doctorId", "D10001"), "opened"));
        // The prefix is added back in front of the new text when saving.
        assertEquals("【自动回复】您好，我正在门诊，稍后回复您。", Store.text(server.store().find("autoReplies", "doctorId", "D10001"), "content"));
    }

    /** Logging out clears the login state and opens the login; signed in again, a chat's text is sent and stored. */
    @Test
    public void logsOut() {
        SettingSystemActivity settings = settings();
        // A chat message is sent before logout as a baseline for the one sent after signing in
        // again.
        HomeSupport.sendsInAChat("检查报告已上传");
        settings.findViewById(R.id.btn_account_logout).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertNotNull(next);
        // Any activity in a login package counts; the message is the class name, for a clearer
        // failure.
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().contains(".login."));
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("login_state", true));
        // Default "x", so only a written empty password passes.
        assertEquals("", prefs.getString("password", "x"));

        HomeSupport.signIn();
        HomeSupport.sendsInAChat("明天的会诊改到下午");
    }

    /** After 退出登录, 李华 signs in: her contacts are her own, without 张明's friend 张明(助理). */
    @Test
    public void theNextDoctorHasOnlyHerOwnFriends() {
        // 10001 gets two friends; 10101 is the one that must not carry over to 10002.
        server.imFriends("10001", "10002");
        server.imFriends("10001", "10101");
        SettingSystemActivity settings = settings();
        TencentImHelper.syncFriendList();
        // Waiting for 10101 proves 10001's list reached the cache before logout.
        HomeSupport.await("his friends", () -> UserInfoManager.getInstance().getFriendCache().hasFriend("10101"));
        settings.findViewById(R.id.btn_account_logout).performClick();

        SignedIn.tapLogin("13900000002", SignedIn.PASSWORD);
        // The sync below must run only after the IM session is 10002's, or it would load the old
        // account's friends.
        HomeSupport.await("her IM login", () -> "10002".equals(TIMManager.getInstance().getLoginUser()));
        TencentImHelper.syncFriendList();
        HomeSupport.await("her friend 张明", () -> UserInfoManager.getInstance().getFriendCache().hasFriend("10001"));
        // Still finding 10101 would mean the cache kept the previous doctor's friends.
        assertFalse(UserInfoManager.getInstance().getFriendCache().hasFriend("10101"));
    }

    /** 李华, no friend of 张明, wrote to him; after 退出登录 he signs in again and opens her chat as its row opens it: it is titled with her name. */
    @Test
    public void aColleagueWhoWroteKeepsHerNameAfterSigningInAgain() throws Exception {
        // A C2C text from 10002 to 10001, who are not friends, so the name can only come from the
        // message.
        server.imText("10002", "C2C", "10001", "张医生您好");
        SettingSystemActivity settings = settings();
        // The cache takes the sender's name even without a friendship.
        HomeSupport.await("her name kept", () -> "李华".equals(UserInfoManager.getInstance().getFriendCache().getFriendInfo("10002").getName()));
        settings.findViewById(R.id.btn_account_logout).performClick();

        HomeSupport.signIn();
        // sessionType 0 with the colleague's id as sessionId, as the chat row opens it; the title
        // is then read directly.
        ChatActivity chat = HomeSupport.start(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("sessionId", "10002").putExtra("sessionType", 0));
        assertEquals("李华", chat.titleText.getText().toString());
    }
}
