/*
 * Reaches the About screen the way a user does: from the main screen, the fourth tab, then the
 * last row of the Mine fragment's function list. about() checks that the started Intent targets
 * AboutActivity and starts it with that Intent. The tests then check the version label, the build
 * added by two icon taps, the update check's answer, and the service terms screen.
 */
package com.elviro.annetconsultation.activity.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ServiceProvisionActivity;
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
public class AboutActivityTest {

    @Rule
    public HomeSupport server = new HomeSupport();

    /**
     * Both tests go through this path, so a change in how About is reached breaks both at the
     * class-name assertion.
     */
    private static AboutActivity about() {
        MainActivity main = HomeSupport.main();
        ((TabLayout) main.findViewById(R.id.main_tablayout)).getTabAt(3).select();
        RecyclerView more = HomeSupport.fragment(main, MineFragment.class).getView().findViewById(R.id.rv_expand_function);
        // The index is read from the adapter's count, so rows added above the About entry do not
        // shift it.
        HomeSupport.tapRow(more, more.getAdapter().getItemCount() - 1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        return HomeSupport.start(AboutActivity.class, next);
    }

    /** The version; two quick taps on the icon add the build; the update check answers. */
    @Test
    public void versionBuildAndUpdateCheck() {
        AboutActivity about = about();
        TextView version = about.findViewById(R.id.tv_current_version_id);
        String name = version.getText().toString();
        // Before any tap the label holds the version name alone, with no build in parentheses.
        assertFalse(name.contains("("));
        about.findViewById(R.id.iv_annet_icon).performClick();
        about.findViewById(R.id.iv_annet_icon).performClick();
        // After two quick taps the label starts with the same version name followed by "(", so the
        // build is appended, not substituted; the label text serves as the failure message.
        assertTrue(version.getText().toString(), version.getText().toString().startsWith(name + "("));
        // Resetting toasts and dialogs first means the wait below accepts only an answer to this
        // update check, not anything shown earlier.
        org.robolectric.shadows.ShadowToast.reset();
        org.robolectric.shadows.ShadowDialog.reset();
        about.findViewById(R.id.ll_setting_about_check_update).performClick();
        // Either outcome passes: a toast or a dialog, since which one appears depends on the
        // version data the server returns.
        HomeSupport.await("the update check's answer (up to date, or the update offered)", () -> HomeSupport.lastToast() != null
                || org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
    }

    /** The service terms open from About. */
    @Test
    public void readsTheServiceTerms() {
        AboutActivity about = about();
        about.findViewById(R.id.ll_setting_about_service_provision).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(ServiceProvisionActivity.class.getName(), next.getComponent().getClassName());
        ServiceProvisionActivity terms = HomeSupport.start(ServiceProvisionActivity.class, next);
        assertEquals("服务条款", ((TextView) terms.findViewById(R.id.tv_basehead_title)).getText().toString());
        // withText searches the terms screen's whole view tree for the service_terms_text string;
        // a non-null hit means the full terms text is on screen.
        assertTrue(HomeSupport.withText(terms.getWindow().getDecorView(), terms.getString(R.string.service_terms_text)) != null);
    }
}
