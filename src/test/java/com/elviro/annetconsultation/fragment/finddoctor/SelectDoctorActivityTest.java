package com.elviro.annetconsultation.fragment.finddoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class SelectDoctorActivityTest {

    @Rule
    public HomeSupport server = new HomeSupport();

    /** J223 (started by its Intent): the hospital's doctors load; a department and a name narrow them; the tapped doctor is handed back. */
    @Test
    public void searchesAndHandsBackADoctor() {
        HomeSupport.signIn();
        SelectDoctorActivity search = HomeSupport.start(SelectDoctorActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SelectDoctorActivity.class));
        RecyclerView doctors = search.findViewById(R.id.rv_doctor_list);
        HomeSupport.await("the hospital's doctors", () -> doctors.getAdapter().getItemCount() == 2);

        search.findViewById(R.id.tv_show_department).performClick();
        ShadowLooper.idleMainLooper();
        SelectDepartmentFragment dialog = (SelectDepartmentFragment) search.getSupportFragmentManager().findFragmentByTag("SelectDepartmentFragment");
        RecyclerView departments = dialog.getView().findViewById(R.id.rv_list_2);
        HomeSupport.await("the departments", () -> departments.getAdapter().getItemCount() == 3);
        HomeSupport.layOut(departments);
        row(departments, "神经内科").performClick();
        HomeSupport.await("no doctor of 神经内科", () -> doctors.getAdapter().getItemCount() == 0);
        assertEquals("神经内科", ((TextView) search.findViewById(R.id.tv_show_department)).getText().toString());

        search.findViewById(R.id.tv_show_department).performClick();
        ShadowLooper.idleMainLooper();
        HomeSupport.layOut(departments);
        row(departments, "心血管内科").performClick();
        HomeSupport.await("the doctors of 心血管内科", () -> doctors.getAdapter().getItemCount() == 2);
        ((EditText) search.findViewById(R.id.et_search_input)).setText("助理");
        HomeSupport.await("the doctor named", () -> doctors.getAdapter().getItemCount() == 1);
        HomeSupport.tapRow(doctors, 0);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        NetHospitalUserInfo chosen = (NetHospitalUserInfo) shadowOf(search).getResultIntent().getSerializableExtra("selectDoctor");
        assertNotNull(chosen);
        assertEquals("张明(助理)", chosen.getInfo().getName());
    }

    private static android.view.View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (HomeSupport.withText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }
}
