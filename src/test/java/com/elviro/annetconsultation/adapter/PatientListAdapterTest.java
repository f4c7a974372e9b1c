/*
 * Tests that PatientListAdapter and PatientWrapperAdapter clear each row decoration when a view
 * holder is reused. patient builds a bean with a fixed name, treat type 2 and department, plus a
 * given state, an admission date offset from today, and a nursing grade. One holder is bound first
 * to a patient who shows the decoration and then to one who should not. The test fails if a bind
 * sets a view only when its condition holds and never resets it.
 */
package com.elviro.annetconsultation.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PatientListAdapterTest {

    /**
     * formatDateOffset subtracts admittedDaysAgo from today, so 0 gives today's date, which the
     * tests expect to mark a new admission; 4 and 10 are expected not to.
     */
    private static PatientBean patient(String state, int admittedDaysAgo, String nursingGrade) {
        PatientBean patient = new PatientBean();
        patient.setPatientName("王建国");
        patient.setTreatType("2");
        patient.setDeptNo("301");
        patient.setPatientState(state);
        patient.setPatientStartTime(CommonUtil.formatDateOffset(new Date(), -admittedDaysAgo));
        patient.setNursingGrade(nursingGrade);
        return patient;
    }

    /**
     * A ward row that showed a patient admitted today with his nursing grade, reused for a discharged patient, shows
     * no nursing grade; reused for a patient admitted days ago, no new-admission mark.
     */
    @Test
    public void reusedRowKeepsNoGradeOrNewMarkOfThePatientBefore() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PatientListAdapter adapter = new PatientListAdapter(Arrays.asList(
                patient("1", 0, "1"), patient("0", 10, "1"), patient("1", 4, "")));
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        // One holder is created and then bound again and again, which is how RecyclerView reuses a
        // row, without any scrolling.
        PatientListAdapter.PatientViewHolder row = adapter.onCreateViewHolder(list, 0);

        // Patient 0 (state 1, grade 1) shows the grade. Patient 1 has the same grade but state 0
        // and is expected to hide it, so the state decides here, not the grade.
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tv_nursing_level).getVisibility());
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.tv_nursing_level).getVisibility());

        // Rebinding patient 0 brings the new-admission mark back. Patient 2, admitted four days
        // ago with no grade, must then clear it.
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tv_is_new_on_hospital).getVisibility());
        adapter.onBindViewHolder(row, 2);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.tv_is_new_on_hospital).getVisibility());
    }

    /** A row that showed a followed inpatient, reused for a patient of a type without a follow tag, shows no tag. */
    @Test
    public void reusedRowKeepsNoFollowTagOfThePatientBefore() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PatientBean followed = patient("1", 4, "2");
        followed.setConcerned("1");
        PatientBean untagged = patient("1", 4, "2");
        // untagged differs from followed only in treat type 0 and in not being marked concerned;
        // type 0 is expected to carry no follow tag.
        untagged.setTreatType("0");
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        PatientListAdapter adapter = new PatientListAdapter(Arrays.asList(followed, untagged));
        PatientListAdapter.PatientViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        // A null drawable means the icon's image was cleared, not just hidden.
        assertNull(((ImageView) row.itemView.findViewById(R.id.iv_patient_list_attention)).getDrawable());

        // The same reuse check for the wrapper adapter; the null arguments are expected to be
        // enough for it to bind these two rows.
        PatientWrapperAdapter wrapper = new PatientWrapperAdapter(null, Arrays.asList(followed, untagged), null, null);
        RecyclerView.ViewHolder wrapperRow = wrapper.onCreateViewHolder(list, 0);
        wrapper.onBindViewHolder(wrapperRow, 0);
        wrapper.onBindViewHolder(wrapperRow, 1);
        assertNull(((ImageView) wrapperRow.itemView.findViewById(R.id.iv_patient_list_attention)).getDrawable());
    }
}
