/*
 * Uses the HomeSupport rule and helpers, not TestServer, to check the ratings screen. Ratings must
 * load both on opening and after a pull-to-refresh, giving two rows. The first row shows the
 * patient's name and a five-star score; the second, an anonymous rating, shows the
 * anonymous-patient label instead of a name.
 */
package com.elviro.annetconsultation.activity.feedback;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.hospital.szykyy.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppraiseActivityTest {

    @Rule
    public HomeSupport server = new HomeSupport();

    /** Pulling down loads patients' ratings of me; an anonymous one shows no name. */
    @Test
    public void readsMyRatings() {
        HomeSupport.signIn();
        AppraiseActivity ratings = HomeSupport.start(AppraiseActivity.class);
        ((TwinklingRefreshLayout) ratings.findViewById(R.id.swipe_refresh_layout)).startRefresh();
        RecyclerView list = ratings.findViewById(R.id.rv_list);
        // Exactly two ratings are expected; any other count makes the wait fail.
        HomeSupport.await("the ratings", () -> list.getAdapter().getItemCount() == 2);
        HomeSupport.tapRow(list, 0);
        assertEquals("王建国", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_appraise_name)).getText().toString());
        // The score is shown as star characters; five are expected for the first rating.
        assertEquals("★★★★★", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_appraise_score)).getText().toString());
        assertEquals("匿名患者", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_appraise_name)).getText().toString());
    }

    /** Opening the screen loads my ratings, with no pull. */
    @Test
    public void loadsMyRatingsOnOpening() {
        HomeSupport.signIn();
        AppraiseActivity ratings = HomeSupport.start(AppraiseActivity.class);
        RecyclerView list = ratings.findViewById(R.id.rv_list);
        // There is no refresh call here, so the two rows must come from the load done on opening
        // alone.
        HomeSupport.await("the ratings", () -> list.getAdapter().getItemCount() == 2);
    }
}
