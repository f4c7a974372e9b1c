/*
 * Robolectric tests of the smart-note screen against a TestServer rule. Each test signs in as a
 * doctor, builds the activity, drives it through its views and then waits on the note list, which
 * the server fills asynchronously. One test goes from the visible login panel, through a faked QR
 * scan result, to a loaded list and a sent note. One starts from saved login info that the server
 * refuses. One checks that a blank note is stopped before it reaches the server.
 */
package com.elviro.annetconsultation.activity.smartnote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

/** Log in to the smart-note PC by its QR code and keep notes there. */
@RunWith(RobolectricTestRunner.class)
public class SmartNoteTempActivityTest {

    /**
     * A JUnit rule, so the server is set up and torn down around each test; the tests read its
     * store to count the notes that reached it.
     */
    @Rule
    public TestServer server = new TestServer();

    /**
     * Runs before each test, so every test starts signed in as a doctor; the tests that need saved
     * smart-note login info write their own before building the activity.
     */
    @Before
    public void signIn() {
        SignedIn.asDoctor();
        CommonUtil.saveSmartNoteLoginInfo("", "", "");
    }

    /**
     * May return null until the list view exists, which is why every wait checks for null before
     * it asks the adapter.
     */
    private static RecyclerView notes(Activity activity) {
        return activity.findViewById(R.id.rv_speech_note);
    }

    @Test
    public void scanLogInReadAndWriteNotes() {
        SmartNoteTempActivity activity = Robolectric.buildActivity(SmartNoteTempActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_smart_note_login).getVisibility());
        activity.findViewById(R.id.btn_smart_note_scan).performClick();
        // The scan button is expected to start an activity for result; its intent is taken here so
        // that the result below is delivered back to that same request.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // the PC's QR code: note;ip;port;uuid
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("result", "AnnetSmartNote;10.20.30.52;8443;5b2f0c9e6d1a4e7f"));

        // Waits rather than asserting at once because the notes arrive only after the asynchronous
        // login; the server is expected to hold three.
        TestServer.await("the notes", () -> notes(activity) != null && notes(activity).getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_smart_note_login).getVisibility());
        ((EditText) activity.findViewById(R.id.et_speech_note)).setText("明早查房先看12床");
        activity.findViewById(R.id.btn_speech_note_send).performClick();
        // The three loaded notes plus the one just sent make four.
        TestServer.await("the new note", () -> notes(activity).getAdapter().getItemCount() == 4);
        // The store is queried by field, and two notes with msgSource "1" are expected once this
        // one is sent.
        assertEquals(2, server.store().findAll("notes", "msgSource", "1").size());
    }

    @Test
    public void aStaleCodeFailsTheLogin() {
        // Saving login info before the activity is built makes the screen try to log in on
        // creation, with no scan; the server is expected to refuse this one.
        CommonUtil.saveSmartNoteLoginInfo("10.20.30.52", "8443", "0000000000000000");
        SmartNoteTempActivity activity = Robolectric.buildActivity(SmartNoteTempActivity.class).setup().get();
        // The refusal shows only as a toast, so the wait polls the last toast text.
        TestServer.await("the refusal", () -> "智能笔记登录失败，请重新扫码".equals(TestServer.lastToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_smart_note_login).getVisibility());
    }

    /** An empty note is not sent to the PC. */
    @Test
    public void anEmptyNoteIsNotSent() {
        CommonUtil.saveSmartNoteLoginInfo("10.20.30.52", "8443", "5b2f0c9e6d1a4e7f");
        SmartNoteTempActivity activity = Robolectric.buildActivity(SmartNoteTempActivity.class).setup().get();
        TestServer.await("the notes", () -> notes(activity) != null && notes(activity).getAdapter().getItemCount() == 3);
        // The count is taken before sending, so the final check compares against the server's own
        // state rather than a fixed number.
        int sent = server.store().findAll("notes", "msgSource", "1").size();
        ((EditText) activity.findViewById(R.id.et_speech_note)).setText("  ");
        activity.findViewById(R.id.btn_speech_note_send).performClick();
        // Runs pending main-thread work so that anything the click posted has happened before the
        // checks.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("请先输入内容", TestServer.lastToast());
        // An unchanged count shows that the whitespace-only text never reached the server.
        assertEquals(sent, server.store().findAll("notes", "msgSource", "1").size());
    }
}
