/*
 * Tests the patient search pages of SearchPatientActivity, opened with a hospital bean under
 * "hospitalInfo". Each page is a fragment whose arguments hold a SearchType under "SEARCH_TYPE";
 * page finds that fragment's view so every lookup hits that page's own input and list. addVisit
 * copies a stored cdsPatients record under a new number and name, giving a name search extra
 * visits to find. The in-hospital page searches as text is set; the outpatient and discharged
 * pages search on a click of tv_search_or_cancel.
 */
package com.elviro.annetconsultation.activity.searchpatient;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.data.BoundHospital;
import com.elviro.annetconsultation.fragment.searchpatient.SearchPatientFragment.SearchType;
import com.elviro.hospital.szykyy.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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

    private static SearchPatientActivity open(NewHospitalBean h) {
        // The hospital bean travels as an extra under "hospitalInfo", so each page searches in
        // that hospital.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchPatientActivity.class).putExtra("hospitalInfo", h);
        return Robolectric.buildActivity(SearchPatientActivity.class, intent).setup().get();
    }

    /**
     * Scans the fragments in order and returns the view of the first whose type matches; with none
     * it throws AssertionError naming the type, so a missing page fails with a clear message.
     */
    private static View page(SearchPatientActivity activity, SearchType type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Every fragment in the manager must have arguments here, since getArguments is
            // dereferenced without a null check.
            if (type.equals(f.getArguments().getSerializable("SEARCH_TYPE"))) return f.getView();
        }
        throw new AssertionError("no page " + type);
    }

    /** A visit of the hospital like MZ0001's, under another number and name. */
    private void addVisit(String like, String sno, String name) {
        // The record is turned into text and parsed into a new JsonObject, so changing the copy
        // leaves the stored record as it was; for example addVisit("MZ0001", "MZ0009", "王建华")
        // stores a record like MZ0001's numbered MZ0009.
        JsonObject visit = new JsonParser().parse(server.store().find("cdsPatients", "patientSno", like).toString()).getAsJsonObject();
        visit.addProperty("patientSno", sno);
        visit.addProperty("name", name);
        server.store().insert("cdsPatients", visit);
    }

    /** Typing a name on the in-hospital tab finds the hospital's inpatient of that name. */
    @Test
    public void typedNameFindsTheInpatient() {
        SearchPatientActivity activity = open(BoundHospital.h001());
        View page = page(activity, SearchType.InHospital);
        ((EditText) page.findViewById(R.id.et_search_input)).setText("王建");
        RecyclerView found = page.findViewById(R.id.rv_search_patient);
        // The adapter can still be null before the first results arrive, so it is checked before
        // its count.
        TestServer.await("the patients found", () -> found.getAdapter() != null && found.getAdapter().getItemCount() > 0);
        // After the wait the count must be exactly one, so a second inpatient matching "王建" would
        // fail here.
        assertEquals(1, found.getAdapter().getItemCount());
    }

    /** On the outpatient and discharged tabs a name finds both visits that hold it, one nobody has finds none. */
    @Test
    public void outpatientAndDischargedSearchesFindTheVisitsByName() {
        // Both copies carry the name 王建华, one made from the record numbered MZ0001 and one from
        // P0006.
        addVisit("MZ0001", "MZ0009", "王建华");
        addVisit("P0006", "P0009", "王建华");
        SearchPatientActivity activity = open(BoundHospital.h001());
        for (SearchType type : new SearchType[]{SearchType.Outpatient, SearchType.LeaveHospital}) {
            View page = page(activity, type);
            EditText input = page.findViewById(R.id.et_search_input);
            RecyclerView found = page.findViewById(R.id.rv_search_patient);
            input.setText("王建");
            page.findViewById(R.id.tv_search_or_cancel).performClick();
            // Waits for exactly two visits on this page.
            TestServer.await(type + " patients found", () -> found.getAdapter().getItemCount() == 2);
            input.setText("欧阳");
            page.findViewById(R.id.tv_search_or_cancel).performClick();
            // A name nobody has must bring the same list down to zero, so results must replace the
            // earlier rows rather than add to them.
            TestServer.await(type + " patients found", () -> found.getAdapter().getItemCount() == 0);
        }
    }
}
