/*
 * Stores system notices as rows of the system_msg table through a DBHelper whose writable database
 * is opened in the constructor. Every call uses that one connection, so close must come last.
 */
package com.elviro.annetconsultation.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elviro.annetconsultation.bean.IMSysMsgItem;

/**
 * 当前用户的系统通知（加好友请求等），存在本人消息库（DBHelper）的 system_msg 表中。
 */
public class IMSysMsgDB {
    private final SQLiteDatabase db;
    private final DBHelper helper;

    public IMSysMsgDB(Context context) {
        helper = new DBHelper(context);
        // Opened once per instance; every method below writes through this handle until close.
        db = helper.getWritableDatabase();
    }

    public void saveSysMsg(IMSysMsgItem item) {
        if (item == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("msgType", item.getMsgType());
        cv.put("msgSession", item.getMsgSession());
        cv.put("isRead", item.getIsRead());
        // The request time is stored as its decimal text rather than as a number.
        cv.put("requestTime", String.valueOf(item.getRequestTime()));
        db.insert(DBHelper.SYSTEM_MSG_TABLE, null, cv);
    }

    public void insert(IMSysMsgItem item) {
        // Same as saveSysMsg, so a null item is also ignored here.
        saveSysMsg(item);
    }

    /** 全部标为已读 */
    public void updateIsRead() {
        ContentValues cv = new ContentValues();
        cv.put("isRead", "1");
        // With no where clause, every row becomes read, whatever its type or session.
        db.update(DBHelper.SYSTEM_MSG_TABLE, cv, null, null);
    }

    public void close() {
        // The database is closed before its helper, and only if it is still open, so a second
        // close does not fail on the database.
        if (db != null && db.isOpen()) {
            db.close();
        }
        helper.close();
    }
}
