/*
 * Maps MessageItem objects to and from rows of the message table. Every field is stored as text,
 * with booleans as "1" or "0". Reading turns missing or unparsable values back into empty strings
 * or 0. Saving replaces an existing row with the same messageId or inserts a new one; the other
 * methods query, count, flag or delete rows by session or message id. Each instance opens its own
 * writable connection in the constructor, and close releases it.
 */
package com.elviro.annetconsultation.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elviro.annetconsultation.bean.AvMsgItem;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.util2.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前用户的聊天消息，存在本人消息库（DBHelper）的 message 表中，以 messageId 区分。
 */
public class MessageDB {
    /**
     * Protected, so subclasses run their own statements on this same connection.
     */
    protected final SQLiteDatabase db;
    private final DBHelper helper;

    public MessageDB(Context context) {
        helper = new DBHelper(context);
        db = helper.getWritableDatabase();
    }

    private static String flag(boolean value) {
        // Flags are stored as the text "1" or "0", which is why the queries below compare
        // isNew='1' and avMsgIsValid='0' as strings.
        return value ? "1" : "0";
    }

    private static ContentValues toValues(MessageItem item) {
        ContentValues cv = new ContentValues();
        cv.put("messageId", item.getMsgId());
        // Numbers are stored as text; the readers parse them back, and the date ordering below has
        // to CAST.
        cv.put("messageType", String.valueOf(item.getMsgType()));
        cv.put("headIconUrl", item.getHeadIconUrl());
        cv.put("date", String.valueOf(item.getDate()));
        cv.put("isCome", flag(item.isComMeg()));
        cv.put("message", item.getMessage());
        cv.put("isNew", String.valueOf(item.getIsNew()));
        cv.put("messageSrc", item.getMessageSrc());
        cv.put("messageLocal", item.getMessageLocal());
        cv.put("voiceTime", String.valueOf(item.getVoiceTime()));
        cv.put("isVread", flag(item.isVread()));
        cv.put("sessionId", item.getSessionId());
        cv.put("identify", item.getIdentify());
        cv.put("isSuccessSend", String.valueOf(item.getIsSuccessSend()));
        cv.put("msgName", item.getMsgName());
        cv.put("orgName", item.getOrgName());
        cv.put("departmentName", item.getDepartmentName());
        cv.put("recordId", item.getRecordId());
        cv.put("recordTitle", item.getRecordTitle());
        cv.put("recordMessage", item.getRecordMessage());
        cv.put("recordFee", item.getRecordFee());
        cv.put("recordRedirectId", item.getRecordRedirectId());
        // The AV fields are read without a null check, so every item passed in needs an AvMsgItem.
        AvMsgItem av = item.getAvMsg();
        cv.put("avRoomId", av.getAvRoomId());
        cv.put("avCreateTime", av.getAvCreateTime());
        // A null avMsgIsValid counts as false and is stored as "0".
        cv.put("avMsgIsValid", flag(Boolean.TRUE.equals(av.getAvMsgIsValid())));
        cv.put("consultationId", av.getConsultationId());
        return cv;
    }

    private static String text(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A column absent from the cursor (index -1) or an SQL NULL both read as "", so callers
        // never get null.
        if (index < 0 || cursor.isNull(index)) {
            return "";
        }
        return cursor.getString(index);
    }

    private static int number(Cursor cursor, String column) {
        // Any unparsable text, including "", gives 0; for example, an empty voiceTime reads back
        // as 0.
        try {
            return Integer.parseInt(text(cursor, column));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static MessageItem fromCursor(Cursor cursor) {
        MessageItem item = new MessageItem();
        item.setMsgId(text(cursor, "messageId"));
        item.setMsgType(number(cursor, "messageType"));
        item.setHeadIconUrl(text(cursor, "headIconUrl"));
        try {
            // An empty or non-numeric date becomes 0 rather than failing the whole row.
            item.setDate(Long.parseLong(text(cursor, "date")));
        } catch (NumberFormatException e) {
            item.setDate(0);
        }
        item.setComMeg("1".equals(text(cursor, "isCome")));
        item.setMessage(text(cursor, "message"));
        item.setIsNew(number(cursor, "isNew"));
        item.setMessageSrc(text(cursor, "messageSrc"));
        item.setMessageLocal(text(cursor, "messageLocal"));
        item.setVoiceTime(number(cursor, "voiceTime"));
        item.setVread("1".equals(text(cursor, "isVread")));
        item.setSessionId(text(cursor, "sessionId"));
        // The chat type is not stored; it is worked out from the session id on every read.
        item.setChatType(CommonUtil.getSessionType(item.getSessionId()));
        item.setIdentify(text(cursor, "identify"));
        item.setIsSuccessSend(number(cursor, "isSuccessSend"));
        item.setMsgName(text(cursor, "msgName"));
        item.setOrgName(text(cursor, "orgName"));
        item.setDepartmentName(text(cursor, "departmentName"));
        item.setRecordId(text(cursor, "recordId"));
        item.setRecordTitle(text(cursor, "recordTitle"));
        item.setRecordMessage(text(cursor, "recordMessage"));
        item.setRecordFee(text(cursor, "recordFee"));
        item.setRecordRedirectId(text(cursor, "recordRedirectId"));
        AvMsgItem av = new AvMsgItem();
        av.setAvRoomId(text(cursor, "avRoomId"));
        av.setAvCreateTime(text(cursor, "avCreateTime"));
        // Only the exact text "1" is true; "", "0" or anything else is false.
        av.setAvMsgIsValid("1".equals(text(cursor, "avMsgIsValid")));
        av.setConsultationId(text(cursor, "consultationId"));
        item.setAvMsg(av);
        return item;
    }

    /**
     * 保存一条消息：已有同一 messageId 时更新，否则新增。没有 messageId 的消息不保存。
     */
    public synchronized void saveMsg(MessageItem item) {
        // Without a messageId there is no key to match on, so the message is dropped.
        if (item == null || item.getMsgId() == null) {
            return;
        }
        ContentValues cv = toValues(item);
        // The existence check and the write are two steps. The synchronized method keeps two saves
        // through this instance from both inserting, but it does not coordinate with other
        // MessageDB instances.
        if (isExistMessage(item.getMsgId())) {
            db.update(DBHelper.MESSAGE_TABLE, cv, "messageId=?", new String[]{item.getMsgId()});
        } else {
            db.insert(DBHelper.MESSAGE_TABLE, null, cv);
        }
    }

    public boolean isExistMessage(String msgId) {
        try (Cursor cursor = db.query(DBHelper.MESSAGE_TABLE, new String[]{"_id"}, "messageId=?",
                new String[]{msgId}, null, null, null)) {
            // Only _id is fetched; any matching row means the message exists.
            return cursor.moveToFirst();
        }
    }

    /** 会话中的消息，按时间先后 */
    public List<MessageItem> getMessages(String sessionId) {
        List<MessageItem> list = new ArrayList<>();
        try (Cursor cursor = db.query(DBHelper.MESSAGE_TABLE, null, "sessionId=?", new String[]{sessionId},
                null, null, "CAST(date AS INTEGER) ASC")) {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        }
        return list;
    }

    /** 会话中图片的地址，按时间先后 */
    public List<String> getImgUrl(String sessionId) {
        List<String> urls = new ArrayList<>();
        try (Cursor cursor = db.query(DBHelper.MESSAGE_TABLE, new String[]{"messageSrc"},
                "sessionId=? AND messageSrc IS NOT NULL AND messageSrc<>''", new String[]{sessionId},
                null, null, "CAST(date AS INTEGER) ASC")) {
            while (cursor.moveToNext()) {
                urls.add(cursor.getString(0));
            }
        }
        return urls;
    }

    private int count(String selection, String[] args) {
        // The selection is a fragment written in this class; the values themselves are bound
        // through args.
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + DBHelper.MESSAGE_TABLE + " WHERE " + selection, args)) {
            // COUNT(*) always returns one row; the 0 fallback covers only a cursor that
            // unexpectedly has none.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** 会话中未读的消息数 */
    public int getNewCount(String sessionId) {
        // Matches isNew stored by toValues as String.valueOf(getIsNew()), so only items whose
        // isNew was 1 count.
        return count("sessionId=? AND isNew='1'", new String[]{sessionId});
    }

    /** 全部转诊会话中未读的消息数 */
    public int getTransConsultationNewCount() {
        // The pattern is a prefix match, counting every session whose id starts with
        // TransConsultation; SQLite LIKE ignores ASCII case.
        return count("sessionId LIKE ? AND isNew='1'", new String[]{"TransConsultation%"});
    }

    /** 会话的消息全部标为已读 */
    public void updateNewState(String sessionId) {
        ContentValues cv = new ContentValues();
        cv.put("isNew", "0");
        db.update(DBHelper.MESSAGE_TABLE, cv, "sessionId=?", new String[]{sessionId});
    }

    /** 语音已听 */
    public void updateReadState(String msgId, String sessionId) {
        ContentValues cv = new ContentValues();
        cv.put("isVread", "1");
        // Both the message id and the session must match for the row to change.
        db.update(DBHelper.MESSAGE_TABLE, cv, "messageId=? AND sessionId=?", new String[]{msgId, sessionId});
    }

    public void updateSuccessSend(String msgId, int successSend) {
        ContentValues cv = new ContentValues();
        cv.put("isSuccessSend", String.valueOf(successSend));
        // Stored as text, like every other number in this table.
        db.update(DBHelper.MESSAGE_TABLE, cv, "messageId=?", new String[]{msgId});
    }

    /** 删除会话中已失效的音视频邀请 */
    public void delAvMessage(String sessionId) {
        // Only AV invitations (non-empty avRoomId) marked invalid with "0" are removed; ordinary
        // messages in the session are kept.
        db.delete(DBHelper.MESSAGE_TABLE, "sessionId=? AND avRoomId IS NOT NULL AND avRoomId<>'' AND avMsgIsValid='0'",
                new String[]{sessionId});
    }

    /** 删除会话的全部消息 */
    public void delMessage(String sessionId) {
        db.delete(DBHelper.MESSAGE_TABLE, "sessionId=?", new String[]{sessionId});
    }

    public void delMsgById(String msgId) {
        db.delete(DBHelper.MESSAGE_TABLE, "messageId=?", new String[]{msgId});
    }

    /** 清空消息表 */
    public void delete() {
        // Removes rows of every session, not just one.
        db.delete(DBHelper.MESSAGE_TABLE, null, null);
    }

    public void close() {
        // The database is closed before its helper, and only if still open.
        if (db != null && db.isOpen()) {
            db.close();
        }
        helper.close();
    }
}
