package com.elviro.annetconsultation.activity.prescription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.Prescription;
import com.elviro.annetconsultation.data.CachePatientData;
import com.elviro.annetconsultation.data.PatientData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PrescriptionPresenterTest {

    @Rule
    public TestServer server = new TestServer();

    @After
    public void forget() {
        PatientData.cleanDate();
        CachePatientData.clearData();
    }

    /**
     * J138 (a presenter no screen uses): with 王建国 (P0001) of 示例第一医院 in focus, his orders are fetched from the
     * hospital data service (CDS 2) and read back as prescriptions.
     */
    @Test
    public void loadDoctorOrderPrescriptions() {
        PatientBean patient = new PatientBean();
        patient.setPatientSno("P0001");
        patient.setPatientName("王建国");
        NewHospitalBean hospital = new NewHospitalBean();
        hospital.setOrgCode("H001");
        hospital.setFocusPatient(patient);
        NewHospitalBean.UserDataAccountBean account = new NewHospitalBean.UserDataAccountBean();
        account.setDataAccount("zhangming");
        account.setDataToken("t1");
        hospital.setUserDataAccount(account);
        NewHospitalBean.OrganizationConfigBean config = new NewHospitalBean.OrganizationConfigBean();
        config.setCdsVersion(2);
        hospital.setOrganizationConfig(config);
        CachePatientData.setNewHospitalBean(hospital);

        AtomicReference<List<Prescription>> loaded = new AtomicReference<>();
        PrescriptionPresenter presenter = new PrescriptionPresenter();
        presenter.attachView(new PrescriptionContract.View() {
            @Override
            public void updatePrescriptionData(List<Prescription> prescriptions) {
                loaded.set(prescriptions);
            }

            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }
        });
        presenter.getPrescriptionListData(1);
        TestServer.await("the prescriptions", () -> loaded.get() != null);
        List<Prescription> prescriptions = loaded.get();
        assertEquals(3, prescriptions.size());
        Prescription first = prescriptions.get(0);
        assertNotNull(first.getItem_name());
        assertEquals("硝苯地平缓释片", first.getItem_name());
        assertEquals("长期医嘱", first.getRecipe_type());
    }
}
