/*
 * Drives SelectDoctorActivity through its department, title and sort pickers and its name box
 * against the HomeSupport fake server. The expected counts follow the seeded data: two doctors at
 * first, three departments and four titles. Each pick starts a new query, so the test waits for
 * the adapter count to settle instead of asserting at once. getSearchDoctorParam is read directly
 * to check what the sort and title pickers wrote into the query. The row helper finds a child by
 * its visible text, so every list is laid out before its rows are searched.
 */
package com.elviro.annetconsultation.fragment.finddoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.annetconsultation.bean.nethospitaluser.NetHospitalUserInfo;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SelectDoctorActivityTest {

    @Rule
    public HomeSupport server = new HomeSupport();

    /** Started by its Intent: the hospital's doctors load; a department, a title and a name narrow them; the tapped doctor is handed back. */
    @Test
    public void searchesAndHandsBackADoctor() {
        HomeSupport.signIn();
        SelectDoctorActivity search = HomeSupport.start(SelectDoctorActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SelectDoctorActivity.class));
        RecyclerView doctors = search.findViewById(R.id.rv_doctor_list);
        // Exactly 2, the seeded doctors of the signed-in hospital; every later count narrows from
        // this set.
        HomeSupport.await("the hospital's doctors", () -> doctors.getAdapter().getItemCount() == 2);

        search.findViewById(R.id.tv_show_department).performClick();
        ShadowLooper.idleMainLooper();
        // The department picker is looked up by the tag "SelectDepartmentFragment"; the idle above
        // lets its show() commit run first.
        SelectDepartmentFragment dialog = (SelectDepartmentFragment) search.getSupportFragmentManager().findFragmentByTag("SelectDepartmentFragment");
        RecyclerView departments = dialog.getView().findViewById(R.id.rv_list_2);
        HomeSupport.await("the departments", () -> departments.getAdapter().getItemCount() == 3);
        HomeSupport.layOut(departments);
        // Choosing a department that has no doctors drops the count to 0, and the header then
        // shows the chosen name.
        row(departments, "神经内科").performClick();
        HomeSupport.await("no doctor of 神经内科", () -> doctors.getAdapter().getItemCount() == 0);
        assertEquals("神经内科", ((TextView) search.findViewById(R.id.tv_show_department)).getText().toString());

        search.findViewById(R.id.tv_show_department).performClick();
        ShadowLooper.idleMainLooper();
        // The departments view captured earlier is laid out again, so this step depends on the
        // reopened picker showing that same view.
        HomeSupport.layOut(departments);
        row(departments, "心血管内科").performClick();
        HomeSupport.await("the doctors of 心血管内科", () -> doctors.getAdapter().getItemCount() == 2);
        search.findViewById(R.id.tv_show_filter).performClick();
        ShadowLooper.idleMainLooper();
        SelectFilterConditionFragment filter = null;
        // The filter fragment is found by type rather than by tag; if several match, the last one
        // wins, and if none does, filter stays null.
        for (android.support.v4.app.Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (f instanceof SelectFilterConditionFragment) filter = (SelectFilterConditionFragment) f;
        }
        RecyclerView titles = filter.getView().findViewById(R.id.rv_doctor_position);
        HomeSupport.await("the titles", () -> titles.getAdapter().getItemCount() == 4);
        HomeSupport.layOut(titles);
        row(titles, "主任医师").performClick();
        filter.getView().findViewById(R.id.tv_confirm).performClick();
        // The count is awaited only after confirm is clicked, so the title filter applies on
        // confirm; 2 doctors narrow to 1.
        HomeSupport.await("the 主任医师", () -> doctors.getAdapter().getItemCount() == 1);

        EditText name = search.findViewById(R.id.et_search_input);
        // The name combines with the department and title already set: this text matches none of
        // them, and clearing it brings the one doctor back, so the name filter is applied again on
        // each change.
        name.setText("助理");
        HomeSupport.await("no 主任医师 named 助理", () -> doctors.getAdapter().getItemCount() == 0);
        name.setText("");
        HomeSupport.await("the 主任医师 again", () -> doctors.getAdapter().getItemCount() == 1);
        search.findViewById(R.id.tv_show_courtyard).performClick();
        ShadowLooper.idleMainLooper();
        SelectSortConditionFragment sort = (SelectSortConditionFragment) search.getSupportFragmentManager().findFragmentByTag("SelectSortConditionFragment");
        RecyclerView keys = sort.getView().findViewById(R.id.rv_function);
        HomeSupport.layOut(keys);
        row(keys, "接诊量").performClick();
        sort.getView().findViewById(R.id.tv_confirm).performClick();
        // The row label chosen maps to the sort key "inquiryCount" in the first sort parameter.
        assertEquals("inquiryCount", search.getSearchDoctorParam().getSortParamList().get(0).getSortName());
        HomeSupport.await("the sorted doctors", () -> doctors.getAdapter().getItemCount() == 1);
        // Tapping a doctor finishes the activity with RESULT_OK and puts the chosen
        // NetHospitalUserInfo in the "selectDoctor" extra.
        HomeSupport.tapRow(doctors, 0);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        NetHospitalUserInfo chosen = (NetHospitalUserInfo) shadowOf(search).getResultIntent().getSerializableExtra("selectDoctor");
        assertNotNull(chosen);
        assertEquals("张明", chosen.getInfo().getName());
    }

    /** The chosen title is gone from the server when the filter is pulled to refresh: confirming filters by no title. */
    @Test
    public void aTitleGoneOnRefreshFiltersByNone() {
        HomeSupport.signIn();
        SelectDoctorActivity search = HomeSupport.start(SelectDoctorActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SelectDoctorActivity.class));
        search.findViewById(R.id.tv_show_filter).performClick();
        ShadowLooper.idleMainLooper();
        SelectFilterConditionFragment filter = HomeSupport.fragment(search, SelectFilterConditionFragment.class);
        RecyclerView titles = filter.getView().findViewById(R.id.rv_doctor_position);
        HomeSupport.await("the titles", () -> titles.getAdapter().getItemCount() == 4);
        HomeSupport.layOut(titles);
        // The fourth title (index 3) is selected, then every store doctor with that title's text
        // is deleted, so the reload returns 3 titles.
        titles.getChildAt(3).performClick();
        server.store().delete("doctors", "position", ((TextView) titles.getChildAt(3)).getText().toString());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(filter.getView().findViewById(R.id.srl_refresh), "mListener")).onRefresh();
        HomeSupport.await("the titles left", () -> titles.getAdapter().getItemCount() == 3);
        filter.getView().findViewById(R.id.tv_confirm).performClick();
        // With the selected title gone from the reloaded list, confirming leaves the query's
        // position null instead of keeping the old title.
        assertNull(search.getSearchDoctorParam().getSearchParam().getPosition());
    }

    /**
     * Searches only the children currently attached, so rows outside the laid-out area cannot be
     * found; if no row matches, the AssertionError names the missing text.
     */
    private static android.view.View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (HomeSupport.withText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }
}
