package com.elviro.annetconsultation.activity.x5webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elviro.hospital.szykyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J192: a web page opened in the app, with its title bar or without. */
@RunWith(RobolectricTestRunner.class)
public class X5WebViewActivityTest {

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

    @Test
    public void startWithoutTitleHidesTheBar() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        X5WebViewActivity.start(caller, "https://info.example/news/2");
        X5WebViewActivity activity = Robolectric.buildActivity(X5WebViewActivity.class, started(caller)).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.fl_head).getVisibility());
    }
}
