/*
 * Follows the path from the main screen's Mine tab to the follow-up form list. The fourth tab is
 * selected and the last row of the Mine fragment's service list is tapped. The started intent must
 * name FollowupActivity, and it is then used to start that screen. The list must show two forms
 * with the expected title first, and tapping that form starts a page whose extras include the
 * form's id and a client parameter.
 */
package com.elviro.annetconsultation.activity.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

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
public class FollowupActivityTest {

    @Rule
    public HomeSupport server = new HomeSupport();

    /** The Mine tab's follow-up card lists my forms, newest first; one opens for the doctor. */
    @Test
    public void listsMyFormsAndOpensOne() {
        MainActivity main = HomeSupport.main();
        ((TabLayout) main.findViewById(R.id.main_tablayout)).getTabAt(3).select();
        RecyclerView services = HomeSupport.fragment(main, MineFragment.class).getView().findViewById(R.id.rv_service);
        // The follow-up card is the last service row, so its position is the adapter count minus
        // one.
        HomeSupport.tapRow(services, services.getAdapter().getItemCount() - 1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FollowupActivity.class.getName(), next.getComponent().getClassName());
        // The recorded intent starts the list, so any extras the card put on it are carried over.
        FollowupActivity forms = HomeSupport.start(FollowupActivity.class, next);
        RecyclerView list = forms.findViewById(R.id.rv_follow_up_sheet);
        HomeSupport.await("the forms", () -> list.getAdapter().getItemCount() == 2);
        HomeSupport.tapRow(list, 0);
        assertEquals("心衰随访单", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title)).getText().toString());
        Intent page = shadowOf(forms).getNextStartedActivity();
        // The extras are compared in their string form, which must include id=7002&client=1; a
        // failure prints them.
        assertTrue(String.valueOf(page.getExtras()), String.valueOf(page.getExtras()).contains("id=7002&client=1"));
    }
}
