/*
 * Checks the term lookup on selected text. choose sets the sentence, selects a span and calls the
 * TextView's custom selection callback with a menu item, standing in for a tap on the selection
 * menu. The notes item opens a fragment listing the terms of the selection, and a tapped term
 * opens PubMed for its English translation. The search item opens PubMed directly, and a span with
 * no term is refused with a toast.
 */
package com.elviro.annetconsultation.activity.pm;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.MenuItem;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.MediaTests;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import server.TestServer;

/** Selected text split into medical terms; a term translated and searched in PubMed. */
@RunWith(RobolectricTestRunner.class)
public class PmSearchTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void splitsTheSelectionAndSearchesATerm() {
        PmSearch activity = Robolectric.buildActivity(PmSearch.class).setup().get();
        TextView text = activity.findViewById(R.id.tv_text);
        text.setText("患者冠心病、高血压十年，近日胸闷加重");
        text.requestFocus();
        android.text.Selection.setSelection((android.text.Spannable) text.getText(), 0, text.getText().length());
        // The selection menu is simulated by calling the callback directly, with a null action
        // mode and a fake menu item.
        ActionMode.Callback callback = text.getCustomSelectionActionModeCallback();
        callback.onActionItemClicked(null, new RoboMenuItem(R.id.notes));

        // The fragment is found by tag, and its view must exist before its RecyclerView can be
        // looked up.
        TestServer.await("the terms", () -> activity.getSupportFragmentManager().findFragmentByTag("LexerListFragment") != null
                && ((LexerListFragment) activity.getSupportFragmentManager().findFragmentByTag("LexerListFragment")).getView() != null);
        RecyclerView terms = activity.getSupportFragmentManager().findFragmentByTag("LexerListFragment").getView().findViewById(R.id.rv_lexer);
        TestServer.await("three terms", () -> terms.getAdapter().getItemCount() == 3);
        // A measure with zero specs followed by a layout gives the list children, so the first
        // term can be tapped.
        terms.measure(0, 0);
        terms.layout(0, 0, 800, 800);
        terms.getChildAt(0).performClick();
        android.content.Intent page = MediaTests.awaitStarted(activity, X5WebViewActivity.class);
        // The translated term reaches the URL with its spaces encoded as %20.
        assertEquals("https://pubmed.ncbi.nlm.nih.gov/?term=coronary%20heart%20disease", page.getStringExtra("webUrl"));
    }

    /** The text with part of it selected, and the selection menu's item chosen. */
    private static PmSearch choose(int item, int start, int end) {
        PmSearch activity = Robolectric.buildActivity(PmSearch.class).setup().get();
        TextView text = activity.findViewById(R.id.tv_text);
        text.setText("患者冠心病、高血压十年，近日胸闷加重");
        text.requestFocus();
        // Selection.setSelection also accepts a start after the end, which lets a backwards
        // selection be made.
        android.text.Selection.setSelection((android.text.Spannable) text.getText(), start, end);
        text.getCustomSelectionActionModeCallback().onActionItemClicked(null, new RoboMenuItem(item));
        return activity;
    }

    /** The menu's search: the selection (made backwards) translated and searched in PubMed. */
    @Test
    public void translatesTheSelectionForPubMed() {
        // Positions 5 down to 2 select 冠心病, the same term tapped in the first test, so the same
        // URL is expected.
        PmSearch activity = choose(R.id.search, 5, 2);
        android.content.Intent page = MediaTests.awaitStarted(activity, X5WebViewActivity.class);
        assertEquals("https://pubmed.ncbi.nlm.nih.gov/?term=coronary%20heart%20disease", page.getStringExtra("webUrl"));
    }

    /** A selection holding no medical term is refused. */
    @Test
    public void aSelectionWithoutTermsIsRefused() {
        // Positions 12 to 14 select 近日, which holds no medical term.
        choose(R.id.notes, 12, 14);
        TestServer.await("the refusal", () -> "分词失败".equals(TestServer.lastToast()));
    }
}
