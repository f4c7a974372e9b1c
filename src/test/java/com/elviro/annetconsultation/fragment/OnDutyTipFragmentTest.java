/*
 * Runs the tip dialog fragment through its two tip types inside a bare host activity, with the
 * HomeSupport rule supplying server state and a signed-in session. After each show or click, the
 * main looper is idled so the fragment transaction and view inflation finish before the text
 * helper reads views through the fragment's tag.
 */
package com.elviro.annetconsultation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OnDutyTipFragmentTest {

    /**
     * Rule instance that backs the static HomeSupport calls used in the test body.
     */
    @Rule
    public HomeSupport server = new HomeSupport();

    /**
     * Looks the fragment up by the same tag passed to showOnDutyTip. It throws a
     * NullPointerException if no fragment with that tag is attached or its view has not been
     * created yet.
     */
    private static String text(FragmentActivity host, int id) {
        return ((TextView) host.getSupportFragmentManager().findFragmentByTag("tip").getView().findViewById(id)).getText().toString();
    }

    /** Nothing shows it; shown by its own entry: the on-duty tip, closed with "I know"; the no-data tip names my hospital; shown again while open, the tip shows the new type. */
    @Test
    public void onDutyAndNoDataTips() {
        HomeSupport.signIn();
        FragmentActivity host = HomeSupport.start(FragmentActivity.class);
        // Type 1 is the on-duty tip, as the title asserted below shows.
        OnDutyTipFragment.showOnDutyTip(host.getSupportFragmentManager(), "tip", 1);
        ShadowLooper.idleMainLooper();
        assertEquals("您今天有会诊排班哦～", text(host, R.id.tv_tip_title));
        host.getSupportFragmentManager().findFragmentByTag("tip").getView().findViewById(R.id.btn_i_know).performClick();
        ShadowLooper.idleMainLooper();
        // The tag lookup returning null proves the click removed the fragment, not just hid its
        // views.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("tip"));

        OnDutyTipFragment.showOnDutyTip(host.getSupportFragmentManager(), "tip", 2);
        ShadowLooper.idleMainLooper();
        assertEquals("暂无数据", text(host, R.id.tv_tip_title));
        // The content names the signed-in hospital, so it depends on what signIn seeded.
        assertEquals("示例第一医院，暂未对接院内患者医疗信息，后续将根据医院安排，逐步接入开放。", text(host, R.id.tv_tip_content));
        // Shown again under the same tag while the type-2 tip is still open; the next assertion
        // checks that the open tip now carries the type-1 title.
        OnDutyTipFragment.showOnDutyTip(host.getSupportFragmentManager(), "tip", 1);
        ShadowLooper.idleMainLooper();
        assertEquals("您今天有会诊排班哦～", text(host, R.id.tv_tip_title));
    }
}
