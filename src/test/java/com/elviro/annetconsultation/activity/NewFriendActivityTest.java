package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.tencent.TencentMessageHandler;
import com.elviro.annetconsultation.track.AppManager;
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

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class NewFriendActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** A fresh process: no stores or hospital left in memory by a previous test. */
    @Before
    public void fresh() {
        HospitalCache.clear();
        TencentMessageHandler.getInstance().release();
        AppManager.getInstance().clearAll();
        UserInfoManager.getInstance().clear();
    }

    /** J83: 李华's (10002) friend request is listed in "new friends"; accepting it makes them friends on both sides. */
    @Test
    public void acceptAFriendRequest() {
        SignedIn.asDoctor();
        TestServer.await("the IM login", () -> "10001".equals(TIMManager.getInstance().getLoginUser()));
        NewFriendActivity activity = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_new_friend);
        TestServer.await("the request listed", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        TextView state = row.findViewById(R.id.tv_receive_state);
        assertEquals(activity.getString(R.string.receive_str), state.getText().toString());

        state.performClick();
        TestServer.await("the added label", () -> activity.getString(R.string.have_add).contentEquals(state.getText()));
        assertNotNull(friendship("10001", "10002"));
        assertNotNull(friendship("10002", "10001"));
    }

    private JsonObject friendship(String user, String friend) {
        for (JsonObject f : server.store().findAll("imFriends", "user", user)) {
            if (friend.equals(f.get("friend").getAsString())) return f;
        }
        return null;
    }
}
