/*
 * Renders the EMR pager fragment for a hospital whose CDS version is set to 1.0, and checks the
 * section pages built from the test server's records for the seeded patient. The bound hospital is
 * saved to HospitalCache before the fragment is added. The test then waits until the pager has an
 * adapter before reading any page. It covers the page count and one title, the first items of two
 * section lists, the daily-course font size change on a double tap, and the number of imaging
 * conclusions.
 */
package com.elviro.annetconsultation.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.elviro.annetconsultation.bean.EmrDailyVisitBean;
import com.elviro.annetconsultation.bean.EmrFirstCourseBean;
import com.elviro.annetconsultation.bean.EmrInHospitalBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.data.BoundHospital;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class TabEmrPagesTest {

    /**
     * Rule-scoped test server that answers the fragment's record requests.
     */
    @Rule
    public TestServer server = new TestServer();

    /**
     * The EMR tab of a CDS 1.x hospital's record (HoloMedicalEmrFragment, shown here on its own) holds the section
     * pages; the admission record's and first course's sections, the daily course and the imaging conclusions of
     * 王建国's visit show in the record's default 16sp, and a double tap on a course enlarges it to 24.
     */
    @Test
    public void sectionPagesShowTheVisitsRecords() {
        // Patient number and name match the seeded records; the third argument is left empty.
        NewHospitalBean h = BoundHospital.withPatient("P0001", "王建国", "");
        // A version of 1.0 marks the hospital as CDS 1.x, the variant whose pages are checked
        // here.
        h.getOrganizationConfig().setCdsVersion(1.0);
        HospitalCache.saveCurrentHospital(h);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HoloMedicalEmrFragment()).commitNow();
        // Waits past inflation: the pager view can exist before its adapter is set, so both checks
        // are needed before the adapter can be read.
        TestServer.await("the EMR pages", () -> activity.findViewById(R.id.vp_holo_medical_emr) != null
                && ((ViewPager) activity.findViewById(R.id.vp_holo_medical_emr)).getAdapter() != null);
        ViewPager pager = activity.findViewById(R.id.vp_holo_medical_emr);
        // Five pages in all, and index 2 holds the daily course.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("日常病程", pager.getAdapter().getPageTitle(2));

        // The section lists are found through the activity rather than the pager, so their pages
        // must already be attached. Each cast assumes the list adapter's items are that bean type.
        EmrInHospitalBean complaint = (EmrInHospitalBean) ((ListView) activity.findViewById(R.id.lv_emr_in_hospital_list)).getAdapter().getItem(0);
        assertEquals("主诉", complaint.getTitle());
        assertEquals("反复胸痛3年，加重2天。", complaint.getContent());
        EmrFirstCourseBean feature = (EmrFirstCourseBean) ((ListView) activity.findViewById(R.id.lv_emr_first_course_list)).getAdapter().getItem(0);
        assertEquals("病历特点", feature.getTitle());

        ListView daily = activity.findViewById(R.id.lv_emr_daily_visit_list);
        assertEquals(1, daily.getAdapter().getCount());
        EmrDailyVisitBean course = (EmrDailyVisitBean) daily.getAdapter().getItem(0);
        // 16 is the record's default text size in sp.
        assertEquals(16, course.getFontSize());
        // Two item clicks in a row on the same course count as the double tap that raises its size
        // from 16 to 24.
        daily.performItemClick(null, 0, 0);
        daily.performItemClick(null, 0, 0);
        assertEquals(24, course.getFontSize());

        ListView imaging = activity.findViewById(R.id.lv_summary_image_conclusion_list);
        // Three imaging conclusions are expected from the seeded visit.
        assertEquals(3, imaging.getAdapter().getCount());
    }
}
