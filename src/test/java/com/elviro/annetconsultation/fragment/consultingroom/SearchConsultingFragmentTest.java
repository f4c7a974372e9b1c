/*
 * Opens the search from the main screen's my-patients tab and checks two things: typing alone,
 * with nothing submitted, filters the consulting rooms, and a found room opens its chat. The
 * search fragment only appears after the search icon's click, so the test waits for it and its
 * view before typing.
 */
package com.elviro.annetconsultation.fragment.consultingroom;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchConsultingFragmentTest {

    @Rule
    public HomeSupport server = new HomeSupport();

    /** The my-patients tab's search finds rooms as one types; a found room opens in the chat. */
    @Test
    public void searchesRoomsAsOneTypesAndOpensOne() {
        MainActivity main = HomeSupport.main();
        ((TabLayout) main.findViewById(R.id.main_tablayout)).getTabAt(1).select();
        main.findViewById(R.id.iv_nav_search).performClick();
        // Both conditions are needed, because the fragment can be found before its view is
        // created, and getView returns null until then.
        HomeSupport.await("the search", () -> HomeSupport.fragment(main, SearchConsultingFragment.class) != null
                && HomeSupport.fragment(main, SearchConsultingFragment.class).getView() != null);
        SearchConsultingFragment search = HomeSupport.fragment(main, SearchConsultingFragment.class);
        ((EditText) search.getView().findViewById(R.id.et_search_content)).setText("陈");
        RecyclerView found = search.getView().findViewById(R.id.rv_conversation_list);
        HomeSupport.await("the found rooms", () -> found.getAdapter().getItemCount() == 1);
        HomeSupport.tapRow(found, 0);
        HomeSupport.await("the room's chat", () -> HomeSupport.opened(main, "ConsultingChatActivity"));
        // The list still holds the single match after the chat has opened.
        assertEquals(1, found.getAdapter().getItemCount());
    }
}
