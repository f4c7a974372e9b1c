/*
 * Stores one row per action through a SQLiteOpenHelper that is created on first use. Every public
 * method ends in log(actionId, detail), which adds the current user id and the time.
 */
package com.elviro.annetconsultation.track;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util2.LogUtils;

/**
 * 记录医生的操作，供使用统计：每条记下用户ID、操作编号、附加内容和时间，存在本地数据库 "action_log.db" 的
 * action_log 表中。记录失败只写日志，不影响操作本身。
 */
public class ActionLogger {
    public static final String DB_NAME = "action_log.db";
    public static final String TABLE = "action_log";
    private static final int DB_VERSION = 1;

    private static SQLiteOpenHelper helper;

    /**
     * Synchronized so that two threads logging for the first time share one helper; it is built on
     * the application instance and kept for the life of the process.
     */
    private static synchronized SQLiteOpenHelper helper() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(CCPApplication.getInstance(), DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Runs on first open of the database file; IF NOT EXISTS keeps a repeated run
                    // harmless.
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "userId TEXT,"
                            + "actionId INTEGER,"
                            + "detail TEXT,"
                            + "time INTEGER)");
                }

                // Empty, so raising DB_VERSION would reach here and leave the existing table as it
                // is.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper;
    }

    /**
     * 记录一次操作。
     *
     * @param actionId 操作编号
     * @param detail   附加内容（如病人、页面名称），可为空
     */
    public static void log(int actionId, String detail) {
        try {
            ContentValues values = new ContentValues();
            values.put("userId", UserSession.getUserId());
            values.put("actionId", actionId);
            // A null detail is stored as an empty string, so the detail column gets no null from
            // this method.
            values.put("detail", detail == null ? "" : detail);
            // Stored as device epoch milliseconds, taken at the moment of the call.
            values.put("time", System.currentTimeMillis());
            // getWritableDatabase opens or creates the file, calling onCreate the first time; the
            // row id that insert returns is ignored.
            helper().getWritableDatabase().insert(TABLE, null, values);
        } catch (Exception e) {
            // Catching Exception covers reading the user id and opening the database as well as
            // the insert itself.
            LogUtils.logExceptionMessage(e);
        }
    }

    /**
     * The remaining methods are alternative names. Each passes straight to log, with a null detail
     * where none is given.
     */
    public static void log(int actionId) {
        log(actionId, null);
    }

    public static void logAction(int actionId) {
        log(actionId, null);
    }

    public static void logAction(int actionId, String detail) {
        log(actionId, detail);
    }

    public static void logActionDetail(int actionId, String detail) {
        log(actionId, detail);
    }

    public static void logActionWithName(int actionId, String name) {
        log(actionId, name);
    }

    public static void logEvent(int actionId, String detail) {
        log(actionId, detail);
    }

    public static void record(int actionId) {
        log(actionId, null);
    }
}
