/*
 * Checks that a discussion group's recent entry takes its name from the group in the group store,
 * and that repeated messages update one entry. A type-2 group is saved first, then two recent
 * items for the same session. The list from getAllRecentList is then scanned for that session id.
 */
package com.elviro.annetconsultation.db;

import static org.junit.Assert.assertEquals;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.Group;
import com.elviro.annetconsultation.bean.RecentItem;
import com.elviro.annetconsultation.track.AppManager;
import com.elviro.annetconsultation.track.RecentStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class RecentDBTest {

    @Rule
    public TestServer server = new TestServer();

    /** A record discussion's group is kept, and its recent chat is listed under the group's name, once. */
    @Test
    public void recentChatTakesItsGroupsName() {
        SignedIn.asDoctor();
        Group group = new Group();
        group.setGroup_id("G7001$RecordDiscussion$M2001");
        group.setGroup_name("病例讨论：赵丽");
        group.setType("2");
        // The group is saved before any recent item, so its name is already stored when the
        // recents are written.
        AppManager.getInstance().getGroupStore().SaveGroup(group);

        RecentStore recent = AppManager.getInstance().getRecentStore();
        for (String text : new String[]{"请看一下心电图", "已看，考虑冠心病"}) {
            RecentItem item = new RecentItem();
            item.setSessionId("G7001$RecordDiscussion$M2001");
            item.setMessage(text);
            item.setTime(System.currentTimeMillis());
            // Each item is marked as session type 2, with no name set on it.
            item.setSessionType(2);
            // Saved twice under the same session id; the second text, "已看，考虑冠心病", is the later
            // one.
            recent.saveRecent(item);
        }
        List<RecentItem> items = recent.getAllRecentList();
        RecentItem found = null;
        int count = 0;
        for (RecentItem i : items) {
            if ("G7001$RecordDiscussion$M2001".equals(i.getSessionId())) {
                found = i;
                count++;
            }
        }
        // One entry for the session, holding the group's name and the last message text.
        assertEquals(1, count);
        assertEquals("病例讨论：赵丽", found.getName());
        assertEquals("已看，考虑冠心病", found.getMessage());
    }
}
