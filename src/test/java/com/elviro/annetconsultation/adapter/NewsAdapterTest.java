/*
 * Tests NewsAdapter outside any screen. Twelve messages for one session are saved in the message
 * database, and two RecentItems go to an adapter hosted by a plain FragmentActivity. Each row view
 * is made with getView and clicked. The colleague's row must show the name, the content without
 * its bold tags and the unread count, and must open ChatActivity with the session id. The push row
 * hides the count and opens its own screen with the push type.
 */
package com.elviro.annetconsultation.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.bean.RecentItem;
import com.elviro.annetconsultation.db.SQLManager;
import com.elviro.hospital.szykyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsAdapterTest {

    /**
     * No screen uses the adapter; shown in a plain list: a colleague's conversation with its unread count opens
     * the chat; the critical-values push opens its screen.
     */
    @Test
    public void conversationsAndPushesOpenTheirScreens() {
        // Twelve messages saved for session 10002, with timestamps a millisecond apart, are what
        // the row's count of 12 is expected to reflect.
        for (int i = 0; i < 12; i++) {
            MessageItem message = new MessageItem(1, 1_700_000_000_000L + i, "", "", "", true, 1, "10002", "m" + i, 0);
            SQLManager.getInstance().getMessageDB().saveMsg(message);
        }
        List<RecentItem> recent = new ArrayList<>();
        recent.add(new RecentItem("10002", "", "李华", "<b>明天的会诊</b>", 1_700_000_000_011L, 1, 0));
        recent.add(new RecentItem("AnnetPushCirticalValues", "", "危急值", "王建国 血钾 6.2mmol/L", 1_700_000_000_000L, 1, 0));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListView list = new ListView(host);
        // getView is called directly below with a null convertView, so each row is inflated fresh,
        // with no reuse.
        NewsAdapter adapter = new NewsAdapter(recent, host);
        list.setAdapter(adapter);

        View chat = adapter.getView(0, null, list);
        assertEquals("李华", ((TextView) chat.findViewById(R.id.tv_name)).getText().toString());
        // The stored content carries <b> tags, and the view is expected to show the text with the
        // tags stripped.
        assertEquals("明天的会诊", ((TextView) chat.findViewById(R.id.tv_news_content)).getText().toString());
        assertEquals("12", ((TextView) chat.findViewById(R.id.tv_newnum)).getText().toString());
        chat.performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals("com.elviro.annetconsultation.activity.ChatActivity", opened.getComponent().getClassName());
        assertEquals("10002", opened.getStringExtra("sessionId"));

        View push = adapter.getView(1, null, list);
        // INVISIBLE rather than GONE is expected for the push row's count, so the row keeps its
        // layout space.
        assertEquals(View.INVISIBLE, push.findViewById(R.id.tv_newnum).getVisibility());
        push.performClick();
        opened = shadowOf(host).getNextStartedActivity();
        assertEquals("com.elviro.annetconsultation.activity.abnormalvalue.PushCirticalValuesActivity", opened.getComponent().getClassName());
        assertEquals("AnnetPushCirticalValues", opened.getStringExtra("pushType"));
    }
}
