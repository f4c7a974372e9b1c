/*
 * Robolectric tests for the new-friends screen and the search it opens, each run against the
 * per-test TestServer rule. Each test signs in as the doctor, waits until the IM session belongs
 * to user 10001, then drives real views and checks both the screen and the server store's tables.
 * Accepting a request is checked on the server (the imFriends rows) and in the local friend
 * manager. Searching is checked through the Intent that starts SearchActivity and the one
 * SearchActivity then starts for the user's details. fresh() drops in-memory state before every
 * test so one test's session cannot leak into the next.
 */
package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.activity.userdetail.UserDetailActivity;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.tencent.IMLoginManager;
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
public class NewFriendActivityTest {

    /**
     * Each test gets its own server store; friendship() and the assertions read its tables.
     */
    @Rule
    public TestServer server = new TestServer();

    /** A fresh process: no stores, IM session or hospital left in memory by a previous test (the app's logout). */
    @Before
    public void fresh() {
        // The hospital cache and IM session are static, so they survive from one test to the next
        // unless reset here.
        HospitalCache.clear();
        IMLoginManager.getInstance().logout2();
        // Runs whatever the logout posted to the main thread, so it cannot fire during the next
        // test's sign-in.
        ShadowLooper.idleMainLooper();
    }

    /** 李华's (10002) friend request is listed in "new friends"; accepting it makes them friends on both sides, on this device at once. */
    @Test
    public void acceptAFriendRequest() {
        SignedIn.asDoctor();
        // The screen is built only once the IM login user is 10001, so whatever it loads on setup
        // belongs to that user.
        TestServer.await("the IM login", () -> "10001".equals(TIMManager.getInstance().getLoginUser()));
        NewFriendActivity activity = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_new_friend);
        // The adapter fills asynchronously; await polls until exactly one request row is there.
        TestServer.await("the request listed", () -> list.getAdapter().getCount() == 1);
        // A null convertView makes the adapter inflate a fresh row, whose state label is then
        // checked and clicked.
        View row = list.getAdapter().getView(0, null, list);
        TextView state = row.findViewById(R.id.tv_receive_state);
        assertEquals(activity.getString(R.string.receive_str), state.getText().toString());

        // Clicking the label accepts the request; the label changes only when the reply arrives,
        // hence the await.
        state.performClick();
        TestServer.await("the added label", () -> activity.getString(R.string.have_add).contentEquals(state.getText()));
        // Accepting must write a row in each direction: 10001→10002 here, 10002→10001 on the next
        // line.
        assertNotNull(friendship("10001", "10002"));
        assertNotNull(friendship("10002", "10001"));
        TestServer.await("李华 a friend on this device", () -> UserInfoManager.getInstance().getFriendManager().hasFriend("10002"));
        // bound again (a scroll), the accepted request keeps its added label, not the accept button
        list.getAdapter().getView(0, row, list);
        assertEquals(activity.getString(R.string.have_add), state.getText().toString());
    }

    /** From the new friends' search bar the doctor finds a colleague by phone and opens his details; his own phone is refused. */
    @Test
    public void findAColleagueByPhone() {
        SignedIn.asDoctor();
        TestServer.await("the IM login", () -> "10001".equals(TIMManager.getInstance().getLoginUser()));
        NewFriendActivity friends = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
        // The search bar only starts SearchActivity; the test then builds it from that exact
        // Intent so it gets the same extras.
        friends.findViewById(R.id.ll_new_friends_search).performClick();
        Intent started = shadowOf(friends).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        EditText input = search.findViewById(R.id.et_search_hospital);
        ListView users = search.findViewById(R.id.lv_search_hospital);

        // Searching the doctor's own phone must show the not_add_self toast and leave the result
        // list empty.
        input.setText(SignedIn.PHONE);
        search.findViewById(R.id.rl_search_friends).performClick();
        TestServer.await("the refusal", () -> search.getString(R.string.not_add_self).equals(TestServer.lastToast()));
        assertEquals(0, users.getAdapter().getCount());

        input.setText("13900000002");
        search.findViewById(R.id.rl_search_friends).performClick();
        TestServer.await("the colleague found", () -> users.getAdapter().getCount() == 1);
        // A null view and id are enough for the item-click listener; the detail Intent carries the
        // found user as a serialized UserBaseInfoBean under "user".
        users.performItemClick(null, 0, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("10002", ((UserBaseInfoBean) detail.getSerializableExtra("user")).getUserId());
    }

    /**
     * Scans the imFriends rows whose "user" matches and returns the first whose "friend" equals
     * the given id, or null if no such row exists.
     */
    private JsonObject friendship(String user, String friend) {
        for (JsonObject f : server.store().findAll("imFriends", "user", user)) {
            if (friend.equals(f.get("friend").getAsString())) return f;
        }
        return null;
    }
}
