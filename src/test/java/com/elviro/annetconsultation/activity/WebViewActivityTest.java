/*
 * Starts the web view screen with a URL under the extra "URL" and checks, through Robolectric's
 * shadow of its WebView, that exactly that address was the last one loaded.
 */
package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.elviro.hospital.szykyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /** The page named by the intent is loaded. */
    @Test
    public void loadsThePage() {
        // setup() drives the activity through create, start and resume, so a load made in any of
        // those steps has already happened before the check below.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("URL", "https://app.example/consult/guide/apply")).setup().get();
        WebView web = activity.findViewById(R.id.web);
        assertEquals("https://app.example/consult/guide/apply", shadowOf(web).getLastLoadedUrl());
    }
}
