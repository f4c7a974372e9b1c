/*
 * Walks from Home's records tab into a hospital's ward list. The hospital is tapped, a ward is
 * picked from the department popup, and the inpatient rows are laid out and searched by name. One
 * patient's row must show bed, in-hospital mark, days and nursing level. Unfollowing another
 * patient through the confirm dialog must give a new toast saying the follow was cancelled. The
 * rule's static helpers supply the main screen, waiting, starting, layout and view search.
 */
package com.elviro.annetconsultation.activity.patientlistnew;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.TestServer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PatientListNewActivityTest {

    @Rule
    public HomeSupport server = new HomeSupport();

    /**
     * A freshly signed-in doctor opens his hospital from Home's records tab: the ward's inpatients are listed,
     * one admitted days ago with his bed, the in-hospital mark, his days and his nursing level; unfollowing a
     * followed one is told as such.
     */
    @Test
    public void wardListFromTheRecordsTab() {
        MainActivity main = HomeSupport.main();
        ((TabLayout) main.findViewById(R.id.main_tablayout)).getTabAt(2).select();
        // The list view exists only once the tab's content is inflated, so it is null-checked
        // before its adapter is read.
        HomeSupport.await("the hospitals", () -> main.findViewById(R.id.lv_holo_medical_hospital) != null
                && ((ListView) main.findViewById(R.id.lv_holo_medical_hospital)).getAdapter().getCount() > 0);
        shadowOf((ListView) main.findViewById(R.id.lv_holo_medical_hospital)).performItemClick(0);
        PatientListNewActivity list = HomeSupport.start(PatientListNewActivity.class, shadowOf(main).getNextStartedActivity());
        // A second of main-looper time lets work posted after startup run before the department
        // row is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.findViewById(R.id.ll_select_more_department).performClick(); // no patient in focus yet: the doctor picks his ward
        // The ward list lives in a popup window, reached through the application's latest popup
        // rather than the activity's views.
        ListView wards = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_dept_popup_list);
        HomeSupport.await("the wards", () -> wards.getAdapter().getCount() > 0);
        shadowOf(wards).performItemClick(0);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        HomeSupport.await("the ward's patients", () -> rows.getAdapter().getItemCount() > 0);
        // getChildAt only sees laid-out rows, so the list must be laid out before the names are
        // searched.
        HomeSupport.layOut(rows);
        View row = null;
        // The loop keeps the last matching row; if no row has the name, row stays null and the
        // visibility check throws.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (HomeSupport.withText(rows.getChildAt(i), "王建国") != null) row = rows.getChildAt(i);
        }
        for (int id : new int[]{R.id.tv_patient_list_bed_id, R.id.tv_patient_list_in_hospital_name, R.id.tv_on_hospital_days, R.id.tv_nursing_level}) {
            assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
        }
        View followed = null; // 刘洋 is on the doctor's followed list; he unfollows him and is told so
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (HomeSupport.withText(rows.getChildAt(i), "刘洋") != null) followed = rows.getChildAt(i);
        }
        followed.findViewById(R.id.iv_patient_list_attention).performClick();
        // The count is taken before confirming, so the wait is for a toast shown after it and not
        // an earlier one.
        int toasts = ShadowToast.shownToastCount();
        HomeSupport.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        HomeSupport.await("the unfollow", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("已取消关注", TestServer.lastToast());
    }
}
