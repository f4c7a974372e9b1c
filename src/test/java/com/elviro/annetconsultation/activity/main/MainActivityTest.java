/*
 * Robolectric tests of the signed-in main screen, run against the server that the `HomeSupport`
 * rule provides. Each test first gets the screen from `signedInMain`, which waits until the
 * pager's first page is attached. The tests then check the four tab titles and that tab and pager
 * move together, that a consulting-room row starts the chat screen, and that the records tab
 * raises a tip fragment held inside some page's child fragment manager. Every wait goes through
 * `HomeSupport.await` with a label and a condition, because the screen's data arrives
 * asynchronously.
 */
package com.elviro.annetconsultation.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.fragment.mine.MineFragment;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit only applies rule fields that are public, so the server starts and stops around every
     * test in this class.
     */
    @Rule
    public HomeSupport server = new HomeSupport();

    static MainActivity signedInMain() {
        MainActivity main = HomeSupport.main();
        // The activity itself is fragment one, so a count of at least two means the first page is
        // attached too. Tests can then look up views on that page.
        HomeSupport.await("the main screen's first page", () -> main.getSupportFragmentManager().getFragments().size() >= 2);
        return main;
    }

    static String tabTitle(MainActivity main, int i) {
        TabLayout tabs = main.findViewById(R.id.main_tablayout);
        // The title is read from each tab's custom view, not from `Tab.getText`. A tab index with
        // no custom view would throw here rather than return an empty title.
        return ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_tab_home_item_name)).getText().toString();
    }

    /** Four tabs (rooms, my patients, records, mine); choosing one shows its page. */
    @Test
    public void movesBetweenTheFourTabs() {
        MainActivity main = signedInMain();
        assertEquals("诊室", tabTitle(main, 0));
        assertEquals("我的病人", tabTitle(main, 1));
        assertEquals("病历", tabTitle(main, 2));
        assertEquals("我的", tabTitle(main, 3));
        TabLayout tabs = main.findViewById(R.id.main_tablayout);
        // Selecting tab 3 must move the `ViewPager` to item 3. Tab index and page index are
        // assumed to line up one to one.
        tabs.getTabAt(3).select();
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        assertEquals(3, pager.getCurrentItem());
        // The cast assumes the pager's adapter is the project's `FragmentListAdapter`. Page 3 of
        // it must be the Mine page.
        assertTrue(((com.elviro.annetconsultation.adapter.FragmentListAdapter) pager.getAdapter()).getItem(3) instanceof MineFragment);
    }

    /** The consulting-room tab lists the doctor's rooms; a tap opens the room's chat. */
    @Test
    public void listsMyRoomsAndOpensOne() {
        MainActivity main = signedInMain();
        RecyclerView rooms = main.findViewById(R.id.rv_consulting_room);
        // Waits for exactly three rows, the number of rooms the rule's server holds for this
        // doctor.
        HomeSupport.await("the rooms", () -> rooms.getAdapter().getItemCount() == 3);
        HomeSupport.tapRow(rooms, 0);
        HomeSupport.await("the room's chat", () -> HomeSupport.opened(main, "ConsultingChatActivity"));
        // `getNextStartedActivity` returns the chat `Intent` and removes it from the shadow's
        // queue, so a second call would give the next start or null.
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertNotNull(chat);
    }

    /** Choosing the records tab, with a consultation scheduled today, shows the on-duty tip once. */
    @Test
    public void medicalTabShowsTheOnDutyTip() {
        MainActivity main = signedInMain();
        ((TabLayout) main.findViewById(R.id.main_tablayout)).getTabAt(2).select();
        // The hospital list view exists only once the records page has been inflated, so the tip
        // check waits for it first.
        HomeSupport.await("the hospitals", () -> main.findViewById(R.id.lv_holo_medical_hospital) != null);
        HomeSupport.await("the on-duty tip", () -> onDutyTipShown(main));
    }

    private static boolean onDutyTipShown(MainActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The tip is looked up by tag in each top-level fragment's child manager. The loop
            // returns false until one of them holds it, and `await` keeps polling.
            if (f.getChildFragmentManager().findFragmentByTag("OnDutyTipFragment") != null) return true;
        }
        return false;
    }
}
