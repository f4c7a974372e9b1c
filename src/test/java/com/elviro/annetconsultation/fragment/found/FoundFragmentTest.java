/*
 * Tests the Discover page and its tool page against the HomeSupport fake server. The first test
 * caches a bound hospital, adds FoundFragment to a bare activity, waits for the pager's
 * FoundToolFragment and its view, then taps the first tool card and the cockpit service card. The
 * second adds FoundToolFragment directly with no hospital cached and expects a toast and no
 * started activity. rowWith locates a card by its label among the laid-out children.
 */
package com.elviro.annetconsultation.fragment.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.annetconsultation.data.BoundHospital;
import com.elviro.annetconsultation.fragment.foundtool.FoundToolFragment;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoundFragmentTest {

    @Rule
    public HomeSupport server = new HomeSupport();

    /** No screen hosts the Discover page; shown on its own: its tool page shows the cards; scan opens the scanner, the cockpit its page. */
    @Test
    public void toolCardsOpenTheScannerAndTheCockpit() {
        // The hospital is cached before the page is built; the second test shows that the cockpit
        // card needs one.
        HospitalCache.saveCurrentHospital(BoundHospital.h001());
        FragmentActivity host = HomeSupport.start(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FoundFragment()).commitNow();
        ViewPager pager = host.findViewById(R.id.vp_found_pager);
        // The pager creates its page later, so both the fragment and its view are polled for
        // before use.
        HomeSupport.await("the tool page", () -> HomeSupport.fragment(host, FoundToolFragment.class) != null
                && HomeSupport.fragment(host, FoundToolFragment.class).getView() != null);
        // The pager holds exactly one page.
        assertEquals(1, pager.getAdapter().getCount());
        FoundToolFragment tools = HomeSupport.fragment(host, FoundToolFragment.class);

        RecyclerView toolCards = tools.getView().findViewById(R.id.rv_tool);
        HomeSupport.tapRow(toolCards, 0);
        assertTrue(HomeSupport.opened(host, "CaptureActivity"));
        // Clearing the recorded activities means the next check sees only what the cockpit card
        // opens.
        shadowOf(host).clearNextStartedActivities();

        RecyclerView serviceCards = tools.getView().findViewById(R.id.rv_service);
        HomeSupport.layOut(serviceCards);
        // The card is found by its string resource label rather than by position, so the order of
        // the service cards does not matter.
        serviceCards.getChildAt(rowWith(serviceCards, host.getString(R.string.found_cockpit))).performClick();
        HomeSupport.await("the cockpit page", () -> HomeSupport.opened(host, "X5WebViewActivity"));
        Intent page = shadowOf(host).getNextStartedActivity();
        // webUrl must contain the cockpit path with an orgName query; on failure the message is
        // the URL itself.
        assertTrue(page.getStringExtra("webUrl"), page.getStringExtra("webUrl").contains("/deanCockpit/page?orgName="));
    }

    /** The hospital services need a hospital: with none chosen, the cockpit asks for one and opens nothing. */
    @Test
    public void cockpitWithoutAHospitalAsksForOne() {
        HomeSupport.signIn();
        // Cleared after sign-in, so the user stays signed in but no hospital is cached.
        HospitalCache.clear();
        FragmentActivity host = HomeSupport.start(FragmentActivity.class);
        FoundToolFragment tools = new FoundToolFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tools).commitNow();
        RecyclerView serviceCards = tools.getView().findViewById(R.id.rv_service);
        HomeSupport.layOut(serviceCards);
        // Cleared before the tap so the null check at the end reflects only this click.
        shadowOf(host).clearNextStartedActivities();
        serviceCards.getChildAt(rowWith(serviceCards, host.getString(R.string.found_cockpit))).performClick();
        // The toast is shown through the looper, so idle before reading lastToast.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(host.getString(R.string.first_select_hospitals), HomeSupport.lastToast());
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    /**
     * Returns the card's index among the attached children, which is what getChildAt expects;
     * throws AssertionError naming the card if none matches.
     */
    private static int rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (HomeSupport.withText(list.getChildAt(i), text) != null) return i;
        }
        throw new AssertionError("no card " + text);
    }
}
