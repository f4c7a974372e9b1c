/*
 * Robolectric tests of the user-profile screen against the HomeSupport rule's server. Each test
 * first logs out of IM and drains the main looper so that no session carries over. It then opens
 * the profile with the user built by liHua and a userBeanType extra, which decides how much of the
 * screen shows. The cases are a friend request to someone who wrote first, deleting a friend here
 * and hearing a deletion from the other side, and the summary-only mode with its actions hidden.
 */
package com.elviro.annetconsultation.activity.userdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.DialogClicks;
import com.elviro.annetconsultation.activity.TestFriendActivity;
import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.tencent.IMLoginManager;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.track.FriendCache;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.hospital.szykyy.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest {

    @Rule
    public HomeSupport server = new HomeSupport();

    /**
     * Idling the looper right after logout runs the callbacks the logout posted now, rather than
     * in the middle of the next sign-in.
     */
    @Before
    public void fresh() {
        IMLoginManager.getInstance().logout2();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Role "1" is expected to show as the professional-title text checked in the first test, so
     * the value here and that assertion change together.
     */
    private static UserBaseInfoBean liHua() {
        UserBaseInfoBean user = new UserBaseInfoBean();
        user.setUserId("10002");
        user.setName("李华");
        user.setPhone("13900000002");
        user.setOrgName("示例第二医院");
        user.setDepartmentName("呼吸内科");
        user.setRole("1");
        user.setGoodAt("肺部感染");
        return user;
    }

    /** A colleague's profile (as the search passes it, his title a code); he has written to me but is not yet a friend, so the request is sent. */
    @Test
    public void showsAColleagueAndSendsAFriendRequest() throws Exception {
        HomeSupport.signIn();
        // An IM text from the colleague to the signed-in user. The wait below shows the writer
        // lands in the friend cache without being a friend, which is the case where the add button
        // offers a request.
        server.imText("10002", "C2C", "10001", "张医生您好");
        HomeSupport.await("the writer kept", () -> UserInfoManager.getInstance().getFriendCache().contains("10002"));
        // userBeanType names the class of the user extra; the last test passes "OnlyShowSummary"
        // here to switch the screen to its summary mode.
        Intent open = new Intent().putExtra("user", liHua()).putExtra("userBeanType", "UserBaseInfoBean");
        UserDetailActivity detail = HomeSupport.start(UserDetailActivity.class, open);
        assertEquals("李华", ((TextView) detail.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("手机号：13900000002", ((TextView) detail.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("职称：主治医师", ((TextView) detail.findViewById(R.id.tv_professional)).getText().toString());
        Button add = detail.findViewById(R.id.btn_add_to_address_book);
        assertEquals("添加到通讯录", add.getText().toString());
        add.performClick();
        // Clicking add is expected to open TestFriendActivity rather than send the request at
        // once; the request goes out only from that screen's button.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(TestFriendActivity.class.getName(), next.getComponent().getClassName());
        TestFriendActivity request = HomeSupport.start(TestFriendActivity.class, next);
        request.findViewById(R.id.btn_send_friend_request).performClick();
        // The request reaches the server as an imPendencies entry addressed to the colleague.
        HomeSupport.await("the friend request", () -> server.store().find("imPendencies", "to", "10002") != null);
    }

    /** 删除好友 on 李华's profile: it closes and she is no friend any more; a second friend (10003) ending it on her side, the tip drops her here too. */
    @Test
    public void deletesAFriendOnBothSides() throws Exception {
        // Friendships are set up on the server before sign-in; syncFriendList then pulls them into
        // the local cache that the wait polls.
        server.imFriends("10001", "10002");
        server.imFriends("10001", "10003");
        HomeSupport.signIn();
        FriendCache friends = UserInfoManager.getInstance().getFriendCache();
        TencentImHelper.syncFriendList();
        HomeSupport.await("the friends kept", () -> friends.hasFriend("10002") && friends.hasFriend("10003"));
        Intent open = new Intent().putExtra("user", liHua()).putExtra("userBeanType", "UserBaseInfoBean");
        UserDetailActivity detail = HomeSupport.start(UserDetailActivity.class, open);
        detail.findViewById(R.id.iv_user_detail_right).performClick();
        // The right icon opens a popup window, so the delete button is looked up in the latest
        // popup's content view, and the confirm dialog is tapped next.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_delete_friend).performClick();
        DialogClicks.tap("确定");
        HomeSupport.await("the profile closed", detail::isFinishing);
        assertFalse(friends.hasFriend("10002"));

        // Body of the delete call made as user 10003 with the signed-in user's id in ids; the
        // local cache must drop 10003 once that event arrives.
        JsonArray ids = new JsonArray();
        ids.add(new com.google.gson.JsonPrimitive("10001"));
        JsonObject delete = new JsonObject();
        delete.add("ids", ids);
        server.imCall("10003", "/imsdk/friend/delete", delete);
        HomeSupport.await("her delete heard here", () -> !friends.hasFriend("10003"));
    }

    /** Only a summary (the organisation's list): no message button and no actions. */
    @Test
    public void summaryOnlyHidesTheActions() {
        // No messages or friends are set up here; only the userBeanType extra differs from the
        // other tests.
        HomeSupport.signIn();
        Intent open = new Intent().putExtra("user", liHua()).putExtra("userBeanType", "OnlyShowSummary");
        UserDetailActivity detail = HomeSupport.start(UserDetailActivity.class, open);
        assertEquals(View.GONE, detail.findViewById(R.id.btn_add_to_address_book).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.iv_user_detail_right).getVisibility());
    }
}
