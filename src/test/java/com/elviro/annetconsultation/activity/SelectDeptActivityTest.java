/*
 * Tests SelectDeptActivity without a server, so its sections and departments are built into the
 * screen. Tapping a section fills the department list, and tapping a department finishes with
 * result code 1007 and the name under "deptName".
 */
package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.elviro.hospital.szykyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectDeptActivityTest {

    /** A section shows its departments; the tapped department goes back (result 1007). */
    @Test
    public void choosesADepartment() {
        SelectDeptActivity activity = Robolectric.buildActivity(SelectDeptActivity.class).setup().get();
        ListView sections = activity.findViewById(R.id.lv_select_section);
        ListView departments = activity.findViewById(R.id.lv_select_dept);
        // Six sections are expected; the section at index 1 lists "普外科" first.
        assertEquals(6, sections.getAdapter().getCount());
        shadowOf(sections).performItemClick(1);
        assertEquals("普外科", departments.getAdapter().getItem(0));
        // The department at index 1 of that section is "骨科", which comes back with code 1007.
        shadowOf(departments).performItemClick(1);
        assertEquals(1007, shadowOf(activity).getResultCode());
        assertEquals("骨科", shadowOf(activity).getResultIntent().getStringExtra("deptName"));
    }
}
