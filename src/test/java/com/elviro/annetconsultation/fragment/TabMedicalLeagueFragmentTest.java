/*
 * Hosts the medical-union tab fragment on its own and drives it through its EventBus trigger, the
 * popup union picker and the member list, against the test server. Posting ItemHolder(3) on the
 * default bus opens the picker, so the fragment must be attached by the time commitNow returns.
 * The picker's list fills asynchronously and is polled before a union is chosen. The chosen
 * union's members then fill the page's list, and the page is removed before the test ends.
 */
package com.elviro.annetconsultation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.annetconsultation.engine.event.ItemHolder;
import com.elviro.hospital.szykyy.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class TabMedicalLeagueFragmentTest {

    @Rule
    public TestServer server = new TestServer();

    /** No screen hosts the page; shown on its own: its host's "3" opens the union picker; the chosen union's members show; a member's details open. */
    @Test
    public void picksAUnionAndShowsItsMembers() {
        FragmentActivity host = HomeSupport.start(FragmentActivity.class);
        TabMedicalLeagueFragment page = new TabMedicalLeagueFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        // Reaches the fragment only because commitNow has already attached it; idling lets the
        // popup show.
        EventBus.getDefault().post(new ItemHolder(3));
        ShadowLooper.idleMainLooper();
        // The picker is a PopupWindow, not a fragment, so it is found through the application
        // shadow's latest popup rather than the fragment manager.
        PopupWindow picker = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        ListView unions = picker.getContentView().findViewById(R.id.lv_leagues_popup_list);
        // Unions load after the popup shows; exactly one is expected.
        TestServer.await("the unions", () -> unions.getAdapter().getCount() == 1);

        // Choosing the only union closes the picker and loads its two members into the page's
        // list.
        unions.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertFalse(picker.isShowing());
        ListView members = page.getView().findViewById(R.id.lv_league_members);
        assertEquals(2, members.getAdapter().getCount());

        // Builds the first row straight from the adapter with no convert view, so the detail link
        // can be clicked without laying out the list.
        View first = members.getAdapter().getView(0, null, members);
        assertTrue(HomeSupport.withText(first, "张明") != null);
        first.findViewById(R.id.tv_league_member_detail).performClick();
        assertTrue(HomeSupport.opened(host, "UserDetailActivity"));
        // Removes the page so its lifecycle ends inside this test.
        host.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
    }
}
