/*
 * Robolectric test of the path from the main screen to the help page. It selects tab index 3, taps
 * the first row of the Mine fragment's function list, and follows the started intent to
 * UsingHelpActivity. There it taps the first help row and checks that the next intent carries the
 * asset URL of the help page. It then opens that asset directly to check the page's heading.
 */
package com.elviro.annetconsultation.activity.usinghelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.fragment.mine.MineFragment;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UsingHelpActivityTest {

    @Rule
    public HomeSupport server = new HomeSupport();

    /** The Mine tab's help opens the internet clinic's help page from the app's assets. */
    @Test
    public void readsTheHelp() throws Exception {
        MainActivity main = HomeSupport.main();
        ((TabLayout) main.findViewById(R.id.main_tablayout)).getTabAt(3).select();
        RecyclerView more = HomeSupport.fragment(main, MineFragment.class).getView().findViewById(R.id.rv_expand_function);
        HomeSupport.tapRow(more, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UsingHelpActivity.class.getName(), next.getComponent().getClassName());
        UsingHelpActivity help = HomeSupport.start(UsingHelpActivity.class, next);
        HomeSupport.tapRow(help.findViewById(R.id.rv_using_help), 0);
        Intent page = shadowOf(help).getNextStartedActivity();
        // The extras are compared as one string, so the test doesn't depend on which key holds the
        // URL; the message prints them on failure.
        assertTrue(String.valueOf(page.getExtras()), String.valueOf(page.getExtras()).contains("file:///android_asset/net_hospital_help.html"));
        // Reads the asset as UTF-8 so that the Chinese heading compares correctly.
        try (java.io.InputStream asset = help.getAssets().open("net_hospital_help.html")) {
            assertTrue(new String(asset.readAllBytes(), "UTF-8").contains("<h1>互联网诊室使用帮助</h1>"));
        }
    }
}
