/*
 * Tests the partner-hospital page against the HomeSupport fake server. It signs in, adds
 * OrganizationFriendsFragment to a bare activity, waits for exactly one partner hospital, taps it,
 * and checks that the recorded Intent targets OrgFriendListNewActivity with the hospital bean
 * under the "hospital" extra and orgCode H002.
 */
package com.elviro.annetconsultation.fragment.organizationfriendsaddress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrganizationFriendsFragmentTest {

    @Rule
    public HomeSupport server = new HomeSupport();

    /** No screen hosts the page; shown on its own: my partner hospital shows; tapping it opens its colleagues. */
    @Test
    public void partnerHospitalOpensItsColleagues() {
        HomeSupport.signIn();
        FragmentActivity host = HomeSupport.start(FragmentActivity.class);
        OrganizationFriendsFragment page = new OrganizationFriendsFragment();
        // commitNow makes the page's view available on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView hospitals = page.getView().findViewById(R.id.rv_org_select);
        // The count must be exactly one; a second partner hospital in the seed data would fail
        // this wait.
        HomeSupport.await("my partner hospitals", () -> hospitals.getAdapter().getItemCount() == 1);

        HomeSupport.tapRow(hospitals, 0);
        // The shadow records the started Intent; the colleague screen is not launched.
        Intent colleagues = shadowOf(host).getNextStartedActivity();
        assertEquals("com.elviro.annetconsultation.activity.OrgFriendListNewActivity", colleagues.getComponent().getClassName());
        // The hospital travels as a serialized NewHospitalBean, and its orgCode identifies which
        // row was tapped.
        assertEquals("H002", ((NewHospitalBean) colleagues.getSerializableExtra("hospital")).getOrgCode());
    }
}
