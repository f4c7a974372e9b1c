/*
 * Robolectric test of the system-message screen. It saves one message in the app's message store,
 * opens the screen through HomeSupport, and checks that the list shows that single message, with
 * the title taken from the JSON record.
 */
package com.elviro.annetconsultation.activity.systemmessage;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.track.AppManager;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemMessageActivityTest {

    /**
     * The HomeSupport rule wraps each test, and its static helpers sign in, start screens and tap
     * rows.
     */
    @Rule
    public HomeSupport server = new HomeSupport();

    /** The system notifications kept on the phone. */
    @Test
    public void readsTheSystemNotifications() {
        // Sign-in comes before the message is saved and before the screen starts, so both run as
        // the signed-in user.
        HomeSupport.signIn();
        MessageItem item = new MessageItem();
        item.setMsgId("sys-1");
        item.setSessionId("ANNETMONITOR");
        item.setDate(System.currentTimeMillis());
        // The record is stored as a JSON string, and the row's title is expected to come from its
        // title field.
        item.setRecordMessage("{\"title\":\"系统维护通知\",\"hospital\":\"示例第一医院\",\"time\":\"2024-03-10 22:00\",\"context\":\"今晚22点至23点系统维护\"}");
        AppManager.getInstance().getMessageStore().save(item);
        SystemMessageActivity screen = HomeSupport.start(SystemMessageActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_system_message);
        assertEquals(1, list.getAdapter().getItemCount());
        // The row is tapped before the title is read, so the title must still show after the tap.
        HomeSupport.tapRow(list, 0);
        assertEquals("系统维护通知", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_item_system_message_title)).getText().toString());
    }
}
