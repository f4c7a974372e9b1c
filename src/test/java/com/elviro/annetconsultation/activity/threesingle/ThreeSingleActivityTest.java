/*
 * Robolectric test of the path from the nursing screen to the temperature chart. It fills
 * CachePatientData with a hospital whose focused patient, data account and config the nurse screen
 * reads, then starts NurseActivity with a matching org code and patient number. It waits until
 * that screen launches ThreeSingleActivity and finishes. The records passed in the intent are then
 * given to the chart activity, whose private entries list is read by reflection. The shared cache
 * is cleared after each test.
 */
package com.elviro.annetconsultation.activity.threesingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.elviro.annetconsultation.activity.nurse.NurseActivity;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.ThreeSingle;
import com.elviro.annetconsultation.data.CachePatientData;
import com.elviro.hospital.szykyy.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ThreeSingleActivityTest {

    /**
     * Serves the vital-sign data that the nurse screen requests.
     */
    @Rule
    public TestServer server = new TestServer();

    /**
     * CachePatientData is static state; clearing it here keeps the hospital set in this test out
     * of later tests.
     */
    @After
    public void forget() {
        CachePatientData.clearData();
    }

    /**
     * The nursing screen of the hospital with the temperature chart hands over the focused patient's vital
     * signs from the hospital data service; the chart screen opens in landscape and takes the records with a
     * temperature as the chart's points (the code sets them on no chart).
     */
    @Test
    public void temperatureChart() throws Exception {
        PatientBean patient = new PatientBean();
        patient.setPatientSno("Z1001");
        patient.setPatientName("李秀英");
        NewHospitalBean hospital = new NewHospitalBean();
        hospital.setOrgCode("12320585467202976Q");
        hospital.setFocusPatient(patient);
        NewHospitalBean.UserDataAccountBean account = new NewHospitalBean.UserDataAccountBean();
        account.setDataAccount("zhangming");
        account.setDataToken("t1");
        hospital.setUserDataAccount(account);
        NewHospitalBean.OrganizationConfigBean config = new NewHospitalBean.OrganizationConfigBean();
        config.setCdsVersion(2);
        hospital.setOrganizationConfig(config);
        // Must be set before the nurse activity is built, because the org code and patient number
        // in its intent are expected to match this hospital and its focused patient.
        CachePatientData.setNewHospitalBean(hospital);

        NurseActivity nurse = Robolectric.buildActivity(NurseActivity.class,
                new Intent().putExtra("orgCode", "12320585467202976Q").putExtra("patientSno", "Z1001")).setup().get();
        // The nurse screen fetches its data asynchronously, so the wait polls for a started
        // activity; peek leaves it queued for the next line to take.
        TestServer.await("the chart opened", () -> shadowOf(nurse).peekNextStartedActivity() != null);
        Intent opened = shadowOf(nurse).getNextStartedActivity();
        assertEquals(ThreeSingleActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(nurse.isFinishing());
        @SuppressWarnings("unchecked")
        List<ThreeSingle> records = (List<ThreeSingle>) opened.getSerializableExtra("threeSingleList");
        // Four records arrive but the chart keeps three entries, so one record is expected to lack
        // a temperature and be left out of the points.
        assertEquals(4, records.size());
        assertEquals("38.2", records.get(1).getmTep());

        ThreeSingleActivity chart = Robolectric.buildActivity(ThreeSingleActivity.class, opened).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, chart.getRequestedOrientation());
        // entries is private and has no getter, so reflection reads it; renaming the field breaks
        // this test.
        Field entries = ThreeSingleActivity.class.getDeclaredField("entries");
        entries.setAccessible(true);
        assertEquals(3, ((List<?>) entries.get(chart)).size());
        chart.findViewById(R.id.iv_back).performClick();
        assertTrue(chart.isFinishing());
    }
}
