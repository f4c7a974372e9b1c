/*
 * Exercises the quick-reply management screen. Each test starts from a reset process with two
 * replies seeded on the server, then drives add, edit, delete and blank-input cases through
 * dialogs found in Robolectric's list of shown dialogs. Results are checked in both the ListView's
 * adapter count and the server's "replies" table, looked up by exact content. Helpers walk the
 * view tree to find dialog inputs and buttons by type and text.
 */
package com.elviro.annetconsultation.activity.commonmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.tencent.IMLoginManager;
import com.elviro.hospital.szykyy.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class CommonMessageControlActivityTest {

    @Rule
    public TestServer server = new TestServer();

    private CommonMessageControlActivity activity;
    private ListView list;

    /** A fresh process, the doctor signed in, and the quick-reply screen the room's "add" opens (2 seeded replies). */
    @Before
    public void open() {
        // Cached hospital data and any IM session from an earlier test are dropped, and the main
        // looper is drained so queued logout work runs before signing in again.
        HospitalCache.clear();
        IMLoginManager.getInstance().logout2();
        ShadowLooper.idleMainLooper();
        SignedIn.asDoctor();
        activity = Robolectric.buildActivity(CommonMessageControlActivity.class).setup().get();
        list = activity.findViewById(R.id.lv_com_msg);
        // Setup waits for the adapter to exist and for both seeded replies; the tests count from
        // 2.
        TestServer.await("the doctor's replies", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    /**
     * Depth-first search returning the first view of the given type. When words are given, the
     * view's text must also equal them, which casts to TextView, so words only suit TextView
     * types. Returns null when nothing matches.
     */
    private static View find(View view, Class<?> type, String words) {
        if (type.isInstance(view) && (words == null || words.contentEquals(((TextView) view).getText()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), type, words);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The screen's own "add" row, below the list (the list's rows hold views of that id too). */
    private void tapAdd() {
        // Only the parent's direct children are checked, so same-id views inside list rows are
        // skipped.
        ViewGroup root = (ViewGroup) list.getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == R.id.ll_add_msg) root.getChildAt(i).performClick();
        }
    }

    /** Types into the dialog shown last and taps its button. */
    private static void inDialog(String text, String button) {
        // The always-true condition only lets pending work run, so the dialog is shown before it
        // is looked up.
        TestServer.await("the dialog", () -> true);
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Earlier dialogs stay in the shown list, so the last entry is taken as the current one.
        View root = shown.get(shown.size() - 1).getWindow().getDecorView();
        // Null text leaves the input untouched, as the delete dialog needs.
        if (text != null) ((EditText) find(root, EditText.class, null)).setText(text);
        find(root, TextView.class, button).performClick();
    }

    private JsonObject reply(String content) {
        // Null when no stored reply has exactly this content.
        return server.store().find("replies", "content", content);
    }

    /** Add a quick reply, edit it, delete it. */
    @Test
    public void addEditDeleteAReply() {
        tapAdd();
        inDialog("明天上午复查血压", "保存");
        TestServer.await("the added reply listed", () -> list.getAdapter().getCount() == 3);
        assertNotNull(reply("明天上午复查血压"));

        // Defaults to the last row, then scans for the row whose item text contains the new reply,
        // since its position is not assumed.
        int row = list.getAdapter().getCount() - 1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().contains("明天上午复查血压")) row = i;
        }
        // The row index serves as both position and id; no row view is needed.
        list.performItemClick(null, row, row);
        inDialog("明天下午复查血压", "保存");
        TestServer.await("the edited reply", () -> reply("明天下午复查血压") != null);
        // Editing replaces the old content rather than adding a second reply.
        assertNull(reply("明天上午复查血压"));

        list.performItemClick(null, row, row);
        inDialog(null, "删除");
        // Deletion must clear it on the server and bring the list back to the two seeded replies.
        TestServer.await("the reply deleted", () -> reply("明天下午复查血压") == null && list.getAdapter().getCount() == 2);
    }

    /** A blank reply is not sent. */
    @Test
    public void blankReplyIsRefused() {
        tapAdd();
        inDialog("  ", "保存");
        // The refusal shows only as a toast; whitespace-only input counts as blank.
        TestServer.await("the refusal", () -> "常用语不能为空".equals(TestServer.lastToast()));
        // Still just the two seeded rows, so nothing was saved.
        assertEquals(2, server.store().table("replies").size());
    }
}
