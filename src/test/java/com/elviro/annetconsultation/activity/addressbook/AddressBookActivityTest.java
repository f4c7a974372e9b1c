/*
 * Tests the address book against the test server's IM endpoints. Each test signs in doctor 10001,
 * sets up IM friends or messages, runs the friend sync and waits for UserInfoManager's friend
 * cache to reach a given state. It then opens the address book and checks how the friend is
 * listed. The cases cover a friend who wrote before the sync, a friend also kept as an
 * organisation row, and a friend whose profile is looked up after the sync. Before each test the
 * hospital cache is cleared and any IM login ended.
 */
package com.elviro.annetconsultation.activity.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.annetconsultation.activity.MyGroupActivity;
import com.elviro.annetconsultation.activity.OrgFriendListNewActivity;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.activity.userdetail.UserDetailActivity;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.tencent.IMLoginManager;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.track.UserInfoManager;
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

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class AddressBookActivityTest {

    @Rule
    public TestServer server = new TestServer();

    @Before
    public void fresh() {
        HospitalCache.clear();
        IMLoginManager.getInstance().logout2();
        // Runs the work the logout posted to the main looper before the test begins.
        ShadowLooper.idleMainLooper();
    }

    /** The address book lists the synced friend 李华; his row opens his details (his hospital and department); "群聊" opens my groups. */
    @Test
    public void browseTheAddressBook() {
        signInWithFriend("10002");

        AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
        View list = book.findViewById(R.id.elv_address_book);
        // Rows exist only after layout; without it withText finds no row for the name.
        layout(list);
        // The click goes to the whole contact row, found by climbing up from the name's text view.
        item(HomeSupport.withText(list, "李华")).performClick();
        // The detail screen may be started after the click returns, so the test waits for an
        // Intent before taking it.
        TestServer.await("his details", () -> shadowOf(book).peekNextStartedActivity() != null);
        Intent detail = shadowOf(book).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row passes the contact as the serializable "user" extra, and its id must be the
        // friend's.
        assertEquals("10002", ((UserBaseInfoBean) detail.getSerializableExtra("user")).getUserId());
        // Opened from that same Intent, the detail screen must show the friend's hospital and
        // department.
        UserDetailActivity profile = Robolectric.buildActivity(UserDetailActivity.class, detail).setup().get();
        assertEquals("医院：示例第二医院", ((TextView) profile.findViewById(R.id.tv_hospital)).getText().toString());
        assertEquals("科室：呼吸内科", ((TextView) profile.findViewById(R.id.tv_department_name)).getText().toString());

        item(HomeSupport.withText(list, "群聊")).performClick();
        assertEquals(MyGroupActivity.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());
    }

    /** 李华, a friend, wrote while I was signed out (her row kept from the message first): after the friend sync she is listed. */
    @Test
    public void aFriendWhoWroteBeforeTheSyncIsListed() throws Exception {
        // The friend relation and the message exist on the IM server before sign-in, so the
        // message arrives before the friend sync runs.
        server.imFriends("10001", "10002");
        server.imText("10002", "C2C", "10001", "张医生您好");
        SignedIn.asDoctor();
        TestServer.await("the IM login", () -> "10001".equals(TIMManager.getInstance().getLoginUser()));
        // The writer is kept in the cache through the message first; only later does the sync mark
        // a friend.
        TestServer.await("the writer kept", () -> UserInfoManager.getInstance().getFriendCache().contains("10002"));
        TencentImHelper.syncFriendList();
        TestServer.await("the friend kept", () -> UserInfoManager.getInstance().getFriendCache().hasFriend("10002"));

        View list = Robolectric.buildActivity(AddressBookActivity.class).setup().get().findViewById(R.id.elv_address_book);
        layout(list);
        assertNotNull(HomeSupport.withText(list, "李华"));
    }

    /** 李华, a friend, is kept from 机构好友 → 示例第二医院 as an organisation row beside her friend row: after the next friend sync she is listed once. */
    @Test
    public void aFriendFromTheOrgListIsListedOnce() {
        signInWithFriend("10002");
        NewHospitalBean hospital = new NewHospitalBean();
        hospital.setOrgCode("H002");
        hospital.setOrgName("示例第二医院");
        // Opening the organisation friend list for H002 keeps its members in the cache under that
        // hospital, which the next line awaits.
        Robolectric.buildActivity(OrgFriendListNewActivity.class, new Intent().putExtra("hospital", hospital)).setup();
        TestServer.await("her organisation row", () -> UserInfoManager.getInstance().getFriendCache().getFriendInfo("H002", "10002").getUserId() != null);
        // Adds a second friend, 10003, so the next sync can be seen to finish: 10003 reaches the
        // cache only through it.
        server.imFriends("10001", "10003");
        TencentImHelper.syncFriendList();
        TestServer.await("the next sync", () -> UserInfoManager.getInstance().getFriendCache().hasFriend("10003"));

        // The friend is in the cache both as a friend and under H002, yet must be listed only
        // once.
        assertEquals(1, listed("10002"));
    }

    /** 周强 (10004), a synced friend with no IM nickname, writes twice: the lookups of him saved after the sync leave him listed. */
    @Test
    public void aFriendLookedUpAfterTheSyncStaysListed() throws Exception {
        signInWithFriend("10004");
        JsonObject values = new JsonObject();
        // Sets 10004's IM profile signature through the server's profile-modify call, so a lookup
        // of him has a value to save.
        values.addProperty("Tag_Profile_IM_SelfSignature", "胸外科周强");
        JsonObject body = new JsonObject();
        body.add("values", values);
        server.imCall("10004", "/imsdk/profile/modify", body);
        server.imText("10004", "C2C", "10001", "张医生您好");
        server.imText("10004", "C2C", "10001", "请看一下病历");
        // The signature reaching the cache shows a lookup was saved after the sync.
        TestServer.await("his lookup saved", () -> "胸外科周强".equals(UserInfoManager.getInstance().getFriendCache().getFriendInfo("10004").getSignature()));

        // Saving the lookup must not drop his friend mark.
        assertTrue(UserInfoManager.getInstance().getFriendCache().hasFriend("10004"));
        assertEquals(1, listed("10004"));
    }

    /** 张明 signs in with this friend on the IM service, and the friend sync keeps her as his friend. */
    private void signInWithFriend(String friend) {
        // The relation is made on the IM server before sign-in, so the sync after login finds it.
        server.imFriends("10001", friend);
        SignedIn.asDoctor();
        TestServer.await("the IM login", () -> "10001".equals(TIMManager.getInstance().getLoginUser()));
        TencentImHelper.syncFriendList();
        TestServer.await("the friend kept", () -> UserInfoManager.getInstance().getFriendCache().hasFriend(friend));
    }

    /** How many rows of 通讯录, opened anew, are the user with this id. */
    private static int listed(String userId) {
        // Each call builds a new address book, so the count reflects the cache at that moment.
        // Rows are read from the adapter across every group, without layout.
        ExpandableListView list = Robolectric.buildActivity(AddressBookActivity.class).setup().get().findViewById(R.id.elv_address_book);
        ExpandableListAdapter rows = list.getExpandableListAdapter();
        int listed = 0;
        for (int g = 0; g < rows.getGroupCount(); g++) {
            for (int c = 0; c < rows.getChildrenCount(g); c++) {
                if (userId.equals(((UserBaseInfoBean) rows.getChild(g, c)).getUserId())) listed++;
            }
        }
        return listed;
    }

    private static void layout(View view) {
        // Exact specs of 480 by 3000 make the list lay out enough rows for the tests' names to be
        // found.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 3000);
    }

    /** The contact row (ll_net_friend_item) holding this view. */
    private static View item(View view) {
        // Walks up the parent chain from the given view until it reaches the view whose id is
        // ll_net_friend_item.
        View v = view;
        while (v.getId() != R.id.ll_net_friend_item) v = (View) v.getParent();
        return v;
    }
}
