package com.elviro.annetconsultation.activity.searchpatient;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.data.BoundHospital;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SearchPatientActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** J94: typing a name on the in-hospital tab finds the hospital's inpatient of that name. */
    @Test
    public void typedNameFindsTheInpatient() {
        NewHospitalBean h = BoundHospital.h001();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchPatientActivity.class).putExtra("hospitalInfo", h);
        SearchPatientActivity activity = Robolectric.buildActivity(SearchPatientActivity.class, intent).setup().get();
        View page = activity.getSupportFragmentManager().getFragments().get(0).getView();
        ((EditText) page.findViewById(R.id.et_search_input)).setText("王建");
        RecyclerView found = page.findViewById(R.id.rv_search_patient);
        TestServer.await("the patients found", () -> found.getAdapter() != null && found.getAdapter().getItemCount() > 0);
        assertEquals(1, found.getAdapter().getItemCount());
    }
}
