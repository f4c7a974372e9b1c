/*
 * Robolectric tests of the web-view activity's two start helpers. Each test builds a plain
 * activity as the caller, calls a static helper, takes the started intent from the caller and
 * builds X5WebViewActivity from it. startActivity with a title shows the title bar and start
 * without one hides it. A back key press on the page goes back one step in its history.
 */
package com.elviro.annetconsultation.activity.x5webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elviro.hospital.szykyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A web page opened in the app, with its title bar or without. */
@RunWith(RobolectricTestRunner.class)
public class X5WebViewActivityTest {

    /**
     * Takes and removes the next intent the caller started, so each call sees a new one.
     */
    private static Intent started(Activity caller) {
        return shadowOf(caller).getNextStartedActivity();
    }

    @Test
    public void opensThePageUnderItsTitle() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        X5WebViewActivity.startActivity(caller, "https://info.example/news/1", "医疗资讯");
        Intent intent = started(caller);
        assertEquals("https://info.example/news/1", intent.getStringExtra("webUrl"));
        X5WebViewActivity activity = Robolectric.buildActivity(X5WebViewActivity.class, intent).setup().get();
        assertEquals("医疗资讯", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_head).getVisibility());
        activity.findViewById(R.id.iv_back).performClick();
        assertEquals(true, activity.isFinishing());
    }

    /** One press of the back key (down, then up) goes back one page within the site. */
    @Test
    public void backKeyGoesBackOnePage() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        X5WebViewActivity.start(caller, "https://info.example/news/1");
        X5WebViewActivity activity = Robolectric.buildActivity(X5WebViewActivity.class, started(caller)).setup().get();
        View web = activity.findViewById(R.id.webView);
        // The X5 WebView wraps a platform WebView. Robolectric's history and its count of back
        // calls live on that inner view, so the cast reaches it.
        android.webkit.WebView page = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) web).getView();
        // Three history entries leave two earlier pages, so a back press has somewhere to go.
        for (String url : new String[]{"https://info.example/news/1", "https://info.example/news/2", "https://info.example/news/3"}) {
            shadowOf(page).pushEntryToHistory(url);
        }
        // The web view needs focus to receive the key events dispatched below.
        web.setFocusableInTouchMode(true);
        web.requestFocus();
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Down and up together make one press, so exactly one goBack call is expected, not two.
        assertEquals(1, shadowOf(page).getGoBackInvocations());
    }

    @Test
    public void startWithoutTitleHidesTheBar() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        X5WebViewActivity.start(caller, "https://info.example/news/2");
        X5WebViewActivity activity = Robolectric.buildActivity(X5WebViewActivity.class, started(caller)).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.fl_head).getVisibility());
    }
}
