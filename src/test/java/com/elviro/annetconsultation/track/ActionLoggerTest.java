package com.elviro.annetconsultation.track;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elviro.annetconsultation.request.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The doctor's actions are recorded with the user and the time.
 * ActionLogger opens its database once, in the data folder of the process's application. Robolectric gives every
 * test a new application and data folder but shares one class loader between tests, so this test takes a sandbox
 * of its own: its Config names a package that does not exist as instrumented (another list, another class loader).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.of.ActionLoggerTest")
public class ActionLoggerTest {

    @Test
    public void recordsActionsOfTheSignedInUser() {
        UserSession.setUserId("1001");
        ActionLogger.logAction(27);
        ActionLogger.logActionDetail(31, "清除缓存");

        String path = RuntimeEnvironment.getApplication().getDatabasePath(ActionLogger.DB_NAME).getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT actionId, detail FROM action_log WHERE userId=? ORDER BY _id",
                     new String[]{"1001"})) {
            assertEquals(2, cursor.getCount());
            cursor.moveToLast();
            assertEquals(31, cursor.getInt(0));
            assertEquals("清除缓存", cursor.getString(1));
        }
    }
}
