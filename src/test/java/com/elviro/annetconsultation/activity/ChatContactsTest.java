/*
 * Robolectric tests drive the doctor's contact screens: groups, partner organisations, patient
 * labels, contact search and PC authorisation requests. They run against a TestServer rule whose
 * store() tables the tests seed and check. Each test first signs in as doctor 10001. It then seeds
 * data in the server store or the app's managers, builds the activity and clicks its views.
 * TestServer.await waits until the store or the views show the change, since that work is
 * asynchronous. The helpers layout, row and edit find list rows and dialog edit fields; a
 * RecyclerView binds no rows until it is measured and laid out, so each test calls layout before
 * row.
 */
package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.PCAuthorizeBean;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.tencent.IMLoginManager;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.track.AppManager;
import com.elviro.hospital.szykyy.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.imsdk.TIMManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.TestServer;

/** The doctor's groups, partner organisations and PC authorisations (the contact screens). */
@RunWith(RobolectricTestRunner.class)
public class ChatContactsTest {

    /**
     * JUnit builds a new instance of the class for each test, so each test gets its own TestServer
     * and its own store.
     */
    @Rule
    public TestServer server = new TestServer();

    /**
     * Runs before each test so that a cached hospital or an IM login from an earlier test cannot
     * leak into this one; idling the main looper runs any callbacks the logout posted before the
     * test begins.
     */
    @Before
    public void fresh() {
        HospitalCache.clear();
        IMLoginManager.getInstance().logout2();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits for the IM login to finish, not just for the sign-in call to return; member() and the
     * group's owner field both rely on the logged-in user being 10001.
     */
    private void signIn() {
        SignedIn.asDoctor();
        TestServer.await("the IM login", () -> "10001".equals(TIMManager.getInstance().getLoginUser()));
    }

    /** A discussion group of 张明 and 李华 at the IM service, known to the app as its group tips would make it. */
    private void discussionGroup() {
        // Builds the group record in the shape the imGroups table holds; owner 10001 is the doctor
        // who signs in.
        JsonObject g = new JsonObject();
        g.addProperty("id", "@TGS#DISC1");
        g.addProperty("type", "Private");
        g.addProperty("name", "心内科病例讨论");
        g.addProperty("owner", "10001");
        g.addProperty("introduction", "");
        g.addProperty("faceUrl", "");
        g.addProperty("createTime", 1709860800);
        JsonArray members = new JsonArray();
        // Each entry is user id, name card and role; the role is parsed to an int, so a
        // non-numeric role would throw NumberFormatException here.
        for (String[] m : new String[][]{{"10001", "张明", "400"}, {"10002", "李华", "200"}}) {
            JsonObject o = new JsonObject();
            o.addProperty("user", m[0]);
            o.addProperty("nameCard", m[1]);
            o.addProperty("role", Integer.parseInt(m[2]));
            o.addProperty("joinTime", 1709860800);
            members.add(o);
        }
        g.add("members", members);
        // The server must hold the group before saveGroupDetailInfo asks for it, and the await
        // covers that request's asynchronous reply.
        server.store().table("imGroups").add(g);
        TencentImHelper.saveGroupDetailInfo("@TGS#DISC1");
        TestServer.await("the group stored", () -> AppManager.getInstance().getGroupStore().getGroup("@TGS#DISC1") != null);
    }

    /**
     * Tests membership by whether the members array's JSON text holds the quoted id anywhere, so a
     * name card equal to the id also counts. A group missing from the store counts as no member.
     */
    private boolean member(String groupId, String user) {
        JsonObject g = server.store().find("imGroups", "id", groupId);
        return g != null && g.getAsJsonArray("members").toString().contains("\"" + user + "\"");
    }

    /** My groups list the discussion group; a tap opens its chat. */
    @Test
    public void myGroupsOpenAGroupChat() {
        signIn();
        discussionGroup();
        MyGroupActivity groups = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
        RecyclerView list = groups.findViewById(R.id.group_list_recycler_view);
        // Without a measure and layout pass the RecyclerView has no child rows, and row() would
        // throw.
        layout(list);
        row(list, "心内科病例讨论").performClick();
        Intent chat = shadowOf(groups).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("@TGS#DISC1", chat.getStringExtra("sessionId"));
        assertEquals(1, chat.getIntExtra("sessionType", 0));
    }

    /** My groups, shown again after the last group is gone, list none. */
    @Test
    public void myGroupsDropTheLastGroup() {
        signIn();
        discussionGroup();
        // Keeps the controller rather than the activity, so the same screen can be paused and
        // resumed; the list reference is kept as well, so the second count checks that resume
        // refreshes the existing adapter.
        org.robolectric.android.controller.ActivityController<MyGroupActivity> groups = Robolectric.buildActivity(MyGroupActivity.class).setup();
        RecyclerView list = groups.get().findViewById(R.id.group_list_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        AppManager.getInstance().getGroupStore().deleteGroup("@TGS#DISC1");
        groups.pause().resume();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** The group's page (from its chat) shows the members, renames the group and quits it. */
    @Test
    public void manageADiscussionGroup() {
        signIn();
        discussionGroup();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GroupInfoActivity.class)
                .putExtra("id", "@TGS#DISC1").putExtra("name", "心内科病例讨论").putExtra("session_id", "@TGS#DISC1");
        GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, intent).setup().get();
        // The member count text must contain 2, one for each member seeded by discussionGroup.
        TestServer.await("the members", () -> ((TextView) info.findViewById(R.id.tv_group_all)).getText().toString().contains("2"));

        info.findViewById(R.id.ll_group_name).performClick();
        ((EditText) edit(ShadowDialog.getLatestDialog().getWindow().getDecorView())).setText("心内科疑难病例讨论");
        DialogClicks.tap("确定");
        // The rename is checked twice: first that it reached the server's group record, then that
        // the page shows the new name.
        TestServer.await("the group renamed at the IM service",
                () -> "心内科疑难病例讨论".equals(server.store().find("imGroups", "id", "@TGS#DISC1").get("name").getAsString()));
        TestServer.await("the new name shown", () -> "心内科疑难病例讨论".contentEquals(((TextView) info.findViewById(R.id.tv_group_name)).getText()));

        info.findViewById(R.id.btn_group_quit).performClick();
        // Quitting shows a popup window; idling lets it appear before the latest popup is read.
        ShadowLooper.idleMainLooper();
        View popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.btn_delete_friend).performClick();
        TestServer.await("left the group", () -> !member("@TGS#DISC1", "10001"));
        // Leaving must both drop the group from the app's store and close the page.
        TestServer.await("the group forgotten", () -> AppManager.getInstance().getGroupStore().getGroup("@TGS#DISC1") == null && info.isFinishing());
    }

    /** The partner organisations; one opened lists its colleagues. */
    @Test
    public void partnerOrganisationsAndTheirColleagues() {
        signIn();
        OrganizationFriendsActivity orgs = Robolectric.buildActivity(OrganizationFriendsActivity.class).setup().get();
        RecyclerView list = orgs.findViewById(R.id.rv_org_select);
        // Only one organisation is expected, and the rows exist only after the server's reply, so
        // layout follows the await.
        TestServer.await("the organisations", () -> list.getAdapter().getItemCount() == 1);
        layout(list);
        row(list, "示例第二医院").performClick();
        Intent intent = shadowOf(orgs).getNextStartedActivity();
        assertEquals(OrgFriendListNewActivity.class.getName(), intent.getComponent().getClassName());

        OrgFriendListNewActivity colleagues = Robolectric.buildActivity(OrgFriendListNewActivity.class, intent).setup().get();
        RecyclerView friends = colleagues.findViewById(R.id.rv_friends_list);
        TestServer.await("the colleagues", () -> friends.getAdapter() != null && friends.getAdapter().getItemCount() > 0);
        layout(friends);
        assertNotNull(row(friends, "李华"));
    }

    /** A patient label (from the label list): its patient shown; the label renamed, then deleted. */
    @Test
    public void manageAPatientLabel() {
        signIn();
        // Label 8001 and its patient must already be in the server's labels data, since nothing
        // here seeds them.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LabelMangerActivity.class).putExtra("labelId", "8001");
        LabelMangerActivity label = Robolectric.buildActivity(LabelMangerActivity.class, intent).setup().get();
        RecyclerView patients = label.findViewById(R.id.rv_patient);
        TestServer.await("the label's patient", () -> patients.getAdapter() != null && patients.getAdapter().getItemCount() == 1);
        layout(patients);
        assertNotNull(row(patients, "王建国"));

        // The edit icon opens a dialog offering edit and delete; each later dialog replaces it as
        // the latest dialog.
        label.findViewById(R.id.iv_edit).performClick();
        ((android.app.Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_edit_tag).performClick();
        ((EditText) edit(ShadowDialog.getLatestDialog().getWindow().getDecorView())).setText("高血压复诊");
        DialogClicks.tap("修改标签");
        TestServer.await("the label renamed", () -> "高血压复诊".equals(server.store().find("labels", "id", "8001").get("name").getAsString()));

        label.findViewById(R.id.iv_edit).performClick();
        ((android.app.Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_del_tag).performClick();
        DialogClicks.tap("确定");
        TestServer.await("the label deleted", () -> server.store().find("labels", "id", "8001") == null && label.isFinishing());
    }

    /** The search screen in its contacts mode: the kept friends by name, a result opens his details; in its hospital mode the server's hospitals by part of the name. */
    @Test
    public void searchContacts() {
        // Makes 10002 a friend of 10001 at the IM service before sign-in; syncFriendList then
        // copies that friend into the app's user db, which the await counts.
        server.imFriends("10001", "10002");
        signIn();
        TencentImHelper.syncFriendList();
        TestServer.await("the friend kept", () -> com.elviro.annetconsultation.track.UserInfoManager.getInstance().getUserDb().getAllUsers().size() == 1);

        Intent contacts = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("fromActivity", "TabContactsFragment");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, contacts).setup().get();
        AbsListView results = search.findViewById(R.id.lv_search_hospital);
        ((EditText) search.findViewById(R.id.et_search_hospital)).setText("李");
        assertEquals(1, results.getAdapter().getCount());
        // Clicks position 0 without a row view; the started intent carries the user bean of the
        // one match, 10002.
        results.performItemClick(null, 0, 0);
        assertEquals("10002", ((com.elviro.annetconsultation.bean.UserBaseInfoBean) shadowOf(search).getNextStartedActivity()
                .getSerializableExtra("user")).getUserId());

        // its hospital mode (as the associated-hospital list opens it): the hospitals whose name holds the words
        Intent hospitalMode = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("fromActivity", "AssociatedHospitalActivity");
        SearchActivity hospitals = Robolectric.buildActivity(SearchActivity.class, hospitalMode).setup().get();
        AbsListView found = hospitals.findViewById(R.id.lv_search_hospital);
        ((EditText) hospitals.findViewById(R.id.et_search_hospital)).setText("第二医院");
        // Hospital mode asks the server, so unlike contacts mode it must wait for the adapter to
        // fill.
        TestServer.await("the hospital found", () -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        // In this mode the adapter's items are compared as plain hospital name strings.
        assertEquals("示例第二医院", found.getAdapter().getItem(0));
    }

    /** A PC authorisation request in the list; opened, the doctor approves it. */
    @Test
    public void approveAPcAuthorisation() {
        signIn();
        // Type "2" is the kind read back by getPushList(2) below; isAuthorize starts at "0" so the
        // change to "1" can be seen.
        PCAuthorizeBean bean = new PCAuthorizeBean();
        bean.setType("2");
        bean.setPushGUID("G-7");
        bean.setRequestID("RQ7");
        bean.setName("赵强");
        bean.setTelNo("13800000031");
        bean.setHospital("示例第一医院");
        bean.setReason("门诊电脑登录");
        bean.setIsAuthorize("0");
        bean.setIsRead("0");
        bean.setIsSelf("1");
        AppManager.getInstance().getAuthorizePushManager().save(bean);

        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PushPCAuthorizeListActivity.class)
                .putExtra("pushType", "AnnetPCAuthorizeRespond").putExtra("titleName", "产品注册申请");
        PushPCAuthorizeListActivity list = Robolectric.buildActivity(PushPCAuthorizeListActivity.class, intent).setup().get();
        AbsListView rows = list.findViewById(R.id.lv_push_pc_authorize_list);
        assertEquals(1, rows.getAdapter().getCount());
        // Builds a real view for row 0 from the adapter and passes it to the click.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(PcAnnetAuthorizeActivity.class.getName(), detail.getComponent().getClassName());

        PcAnnetAuthorizeActivity page = Robolectric.buildActivity(PcAnnetAuthorizeActivity.class, detail).setup().get();
        assertEquals("示例第一医院", ((TextView) page.findViewById(R.id.tv_authorize_hospital)).getText().toString());
        // Approval is read back without waiting, so the stored bean is updated during the click;
        // the decision buttons are then hidden.
        page.findViewById(R.id.tv_authorize_agree).performClick();
        assertEquals("1", AppManager.getInstance().getAuthorizePushManager().getPushList(2).get(0).getIsAuthorize());
        assertEquals(View.GONE, page.findViewById(R.id.ll_authorize_decision).getVisibility());
    }

    /**
     * Depth-first search: returns the first EditText in child order, or null when the tree holds
     * none.
     */
    private static View edit(View view) {
        if (view instanceof EditText) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = edit(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static void layout(View view) {
        // Fixed exact size of 480 by 2000 pixels; only rows that fit in this height are laid out,
        // so row() can find only those rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
    }

    /** The row of a list (a child of a RecyclerView) holding a text with these words. */
    static View row(View view, String words) {
        // The match is on the whole text, not a part of it; the climb then stops at the view whose
        // parent is the RecyclerView, which is the row itself.
        if (view instanceof TextView && words.contentEquals(((TextView) view).getText())) {
            View v = view;
            while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
            return v;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), words);
                if (found != null) return found;
            }
        }
        // Any RecyclerView searched without a match throws here rather than returning null, so a
        // missing row fails the test with its words in the message.
        if (view instanceof RecyclerView) throw new AssertionError("no row " + words);
        return null;
    }
}
