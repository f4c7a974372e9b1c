/*
 * Builds the system-message list from the app-wide message store. It reads the stored items for
 * one fixed session name and marks that session read. It parses each item's JSON record into a
 * SystemMessage stamped with a display time. Finally it sorts the results and hands them to the
 * view.
 */
package com.elviro.annetconsultation.activity.systemmessage;

import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.bean.SystemMessage;
import com.elviro.annetconsultation.track.AppManager;
import com.elviro.annetconsultation.track.MessageStore;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.DateUtils;
import com.elviro.annetconsultation.util2.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class SystemMessagePresenter extends BasePresenterImpl<SystemMessageView> {

    public void loadSystemMessages() {
        List<SystemMessage> messages = new ArrayList<>();

        MessageStore messageStore = AppManager.getInstance().getMessageStore();
        messageStore.getMessages("SystemNotification");

        final String name = "ANNETMONITOR";
        List<MessageItem> messageItemList = messageStore.getMessages(name);
        // Opening the screen marks this session as read right after its items are fetched.
        messageStore.markAsRead(name);

        // 解析
        for (MessageItem item : messageItemList) {
            SystemMessage message = JsonUtils.fromJson(item.getRecordMessage(), SystemMessage.class);
            // A record that fails to parse yields null and is dropped.
            if (message != null) {
                // The display time comes from the stored item's date, not from the parsed record.
                message.setHistoricalTime(DateUtils.formatHistoricalTime(item.getDate()));
                messages.add(message);
            }
        }

        // With no view, or with no parsed messages, the view is not called, so the screen keeps
        // whatever it already shows.
        if (view != null && messages.size() > 0) {
            CommonUtil.sortSystemMessages(messages);
            view.showMessages(messages);
        }
    }

}
