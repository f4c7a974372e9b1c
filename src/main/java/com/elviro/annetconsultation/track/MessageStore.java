/*
 * Subclass of MessageDB that adds alias names forwarding to inherited message methods. It
 * implements ContactStore, so deleting a contact clears that contact's messages by session id.
 * getUnreadCount is the only method that queries the inherited db itself.
 */
package com.elviro.annetconsultation.track;

import android.content.Context;

import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.db.MessageDB;

import java.util.List;

/**
 * 当前用户的聊天消息：新版调用处的名称，存取交给 {@link MessageDB}。
 */
public class MessageStore extends MessageDB implements ContactStore {

    public MessageStore(Context context) {
        super(context);
    }

    public void save(MessageItem item) {
        saveMsg(item);
    }

    public void saveMessage(MessageItem item) {
        saveMsg(item);
    }

    public boolean exists(String msgId) {
        return isExistMessage(msgId);
    }

    public boolean hasMessage(String msgId) {
        return isExistMessage(msgId);
    }

    public void removeMessage(String msgId) {
        delMsgById(msgId);
    }

    public void clearMessages(String sessionId) {
        delMessage(sessionId);
    }

    @Override
    public void deleteContact(String userId) {
        // The user id is passed as the session id, so this removes the messages of the one-to-one
        // conversation with that user.
        delMessage(userId);
    }

    public List<String> getImageUrls(String sessionId) {
        return getImgUrl(sessionId);
    }

    public void handleInvalidAvMessage(String sessionId) {
        delAvMessage(sessionId);
    }

    public void setVoiceRead(String msgId, String sessionId) {
        updateReadState(msgId, sessionId);
    }

    public void updateSendState(String msgId, int state) {
        updateSuccessSend(msgId, state);
    }

    /** 会话中的消息全部标为已读 */
    public void markAsRead(String sessionId) {
        // Same call as clearUnreadCount, so the two methods can be used interchangeably.
        updateNewState(sessionId);
    }

    public void clearUnreadCount(String sessionId) {
        updateNewState(sessionId);
    }

    /**
     * 未读消息数；msgType 为 0 时统计全部类型。
     */
    public int getUnreadCount(int msgType) {
        // Example: msgType 3 builds "... WHERE isNew='1' AND messageType=?" with args {"3"}.
        // msgType 0 drops the filter and passes null args, because the SQL then has no
        // placeholder.
        String sql = "SELECT COUNT(*) FROM message WHERE isNew='1'" + (msgType == 0 ? "" : " AND messageType=?");
        String[] args = msgType == 0 ? null : new String[]{String.valueOf(msgType)};
        // try-with-resources closes the cursor even if reading throws. If there is no first row,
        // the count is 0.
        try (android.database.Cursor cursor = db.rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
