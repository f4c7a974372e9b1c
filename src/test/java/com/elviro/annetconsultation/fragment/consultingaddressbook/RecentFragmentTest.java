package com.elviro.annetconsultation.fragment.consultingaddressbook;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.elviro.hospital.szykyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentFragmentTest {

    /** The older recent-cards page; no screen hosts it, nothing in the tree gives it cards: it shows an empty list. */
    @Test
    public void showsAnEmptyList() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecentFragment page = new RecentFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView cards = page.getView().findViewById(R.id.rv_patient);
        assertEquals(0, cards.getAdapter().getItemCount());
    }
}
