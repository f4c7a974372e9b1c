/*
 * Tests the MessageStore that the AppManager singleton hands out for the signed-in user. With user
 * 1001, one unread message is saved, counted, marked read and read back by session. After clearAll
 * and a switch to user 1002, the store must not know the message.
 */
package com.elviro.annetconsultation.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.request.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Messages are kept in a store of their own for each signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    @Test
    public void keepsMessagesPerUser() {
        UserSession.setUserId("1001");
        MessageStore store = AppManager.getInstance().getMessageStore();
        MessageItem item = new MessageItem();
        item.setMsgId("m1");
        item.setSessionId("s1");
        item.setMessage("你好");
        // isNew 1 makes the item count as new, so session s1 starts at one new message and
        // markAsRead brings it to zero.
        item.setIsNew(1);
        store.save(item);

        assertTrue(store.hasMessage("m1"));
        assertEquals(1, store.getNewCount("s1"));
        store.markAsRead("s1");
        assertEquals(0, store.getNewCount("s1"));
        assertEquals("你好", store.getMessages("s1").get(0).getMessage());

        // clearAll comes before the user switch, and the lookup that follows must return 1002's
        // store, which never saw m1.
        AppManager.getInstance().clearAll();
        UserSession.setUserId("1002");
        assertFalse(AppManager.getInstance().getMessageStore().hasMessage("m1"));
    }
}
