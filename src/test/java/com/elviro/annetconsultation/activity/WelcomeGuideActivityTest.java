/*
 * Walks the intro pager to page index 3 and checks that the entry button shows only there, that
 * the tip text follows that page's title, and that the bottom buttons start the code sign-in
 * screen and the registration screen in turn.
 */
package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.activity.register.RegisterActivity;
import com.elviro.hospital.szykyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The intro pages, then login or register. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeGuideActivityTest {

    @Test
    public void swipeToTheLastPageThenPickLoginOrRegister() {
        WelcomeGuideActivity activity = Robolectric.buildActivity(WelcomeGuideActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_guide);
        View entry = activity.findViewById(R.id.btn_guide_go_annet);

        // At index 2 the entry button is INVISIBLE, keeping its space in the layout; moving to
        // index 3 must switch it to VISIBLE.
        pager.setCurrentItem(2);
        assertEquals(View.INVISIBLE, entry.getVisibility());
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, entry.getVisibility());
        assertEquals(pager.getAdapter().getPageTitle(3), ((TextView) activity.findViewById(R.id.tv_guide_tip)).getText());

        activity.findViewById(R.id.btn_guide_bottom_login).performClick();
        assertTrue(SignedIn.opened(activity, "LoginByVerificationCode1Activity"));
        // Clearing the recorded starts makes the register click's Intent the one read next, not
        // the login screen's.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.btn_guide_bottom_new_user_register).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
