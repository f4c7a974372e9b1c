/*
 * Checks that MainActivity sets FLAG_SECURE on its window when the current hospital's config has
 * no watermark, and clears it when it has one. blocksAndWarns also stands in for the device's
 * media store with the Images provider. It inserts one screenshot row there, and the change
 * notification that insert sends is what the app must answer by starting TextDialogActivity with
 * the privacy text. The second test edits the hospital's config in the store before caching the
 * hospital, so the cached copy reflects the change.
 */
package com.elviro.annetconsultation.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.textdialog.TextDialogActivity;
import com.elviro.annetconsultation.data.BoundHospital;
import com.elviro.annetconsultation.request.HospitalCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.TestServer;

/** Screenshots blocked on the hospital's screens by its policy; one taken anyway brings the privacy notice. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotGuardTest {

    /**
     * Supplies the store holding the hospital records, whose organization config the second test
     * edits in place.
     */
    @Rule
    public TestServer server = new TestServer();

    /** The device's media store, as far as the test needs it: the images added, each announced to observers. */
    public static class Images extends ContentProvider {
        /**
         * Holds every inserted image in insertion order, with just the three columns the insert
         * copies and the query returns.
         */
        private final MatrixCursor rows = new MatrixCursor(new String[]{
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED});

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.addRow(new Object[]{values.getAsString(MediaStore.Images.Media.DISPLAY_NAME),
                    values.getAsString(MediaStore.Images.Media.DATA), values.getAsLong(MediaStore.Images.Media.DATE_ADDED)});
            // The id is the row count after the add, so the first insert returns the collection
            // URI with /1 appended.
            Uri added = ContentUris.withAppendedId(uri, rows.getCount());
            // This notifyChange is what reaches content observers watching the media URIs; without
            // it the insert would add a row that nothing hears about.
            getContext().getContentResolver().notifyChange(added, null);
            return added;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Projection, selection and sort order are ignored: the answer is always a one-row
            // cursor holding only the newest image.
            MatrixCursor last = new MatrixCursor(rows.getColumnNames());
            // With no rows moveToLast returns false and the reads below fail, so this query only
            // works after at least one insert.
            rows.moveToLast();
            last.addRow(new Object[]{rows.getString(0), rows.getString(1), rows.getLong(2)});
            return last;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * delete and update change nothing and report zero rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void blocksAndWarns() {
        // the doctor's hospital in focus, as the patient list leaves it (its policy: no watermark, so no screenshots)
        HospitalCache.saveCurrentHospital(BoundHospital.h001());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A non-zero result of the mask means the secure bit is set, which blocks screenshots of
        // the window.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        // Registers Images under MediaStore's authority, so the insert below through
        // EXTERNAL_CONTENT_URI lands in it.
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        // Empties the queue of started activities, so the Intent read afterwards can only be one
        // caused by the insert.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ContentValues shot = new ContentValues();
        shot.put(MediaStore.Images.Media.DISPLAY_NAME, "Screenshot_20240312-101500.png");
        shot.put(MediaStore.Images.Media.DATA, "/sdcard/Pictures/Screenshots/Screenshot_20240312-101500.png");
        // DATE_ADDED is in seconds since the epoch, so milliseconds are divided by 1000; the value
        // is the current time.
        shot.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shot);

        // Read from the application's shadow, the same queue that was cleared before the insert.
        Intent notice = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the privacy notice", notice);
        assertEquals(TextDialogActivity.class.getName(), notice.getComponent().getClassName());
        // The extras are the failure message, so a mismatch shows what the notice actually
        // carried.
        assertTrue(String.valueOf(notice.getExtras()), notice.getExtras().toString().contains("患者信息属隐私范围"));
    }

    /** A hospital that marks its screens with a watermark allows screenshots. */
    @Test
    public void watermarkedHospitalAllowsScreenshots() {
        synchronized (server.store()) {
            // Changed before saveCurrentHospital so the saved hospital carries isWatermark "1", as
            // the next assertion confirms.
            server.store().find("orgs", "orgCode", "H001").getAsJsonObject("organizationConfig").addProperty("isWatermark", "1");
        }
        HospitalCache.saveCurrentHospital(BoundHospital.h001());
        assertEquals("1", HospitalCache.getCurrent().getOrganizationConfig().getIsWatermark());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Zero means the secure bit is clear, so the screen can be captured.
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }
}
