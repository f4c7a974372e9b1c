/*
 * Checks that values set on UserSession and HospitalCache come back through their static getters,
 * including values taken from nested objects, and that clear empties both. The doctor's id and
 * name come from the DoctorInfo inside NetHospitalUserInfo. UserSession's org code is read from
 * the hospital saved in HospitalCache. The patient number is read from that hospital's focus
 * patient.
 */
package com.elviro.annetconsultation.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.NetHospitalUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The signed-in doctor, hospital and patient are kept for every screen and cleared at logout. */
@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    @Test
    public void keepsDoctorHospitalAndPatientUntilLogout() {
        UserSession.setUserId("1001");
        DoctorInfo doctor = new DoctorInfo();
        doctor.setDoctorId("d7");
        doctor.setName("王医生");
        NetHospitalUserInfo info = new NetHospitalUserInfo();
        info.setInfo(doctor);
        UserSession.setNetHospitalUserInfo(info);

        NewHospitalBean hospital = new NewHospitalBean();
        hospital.setOrgCode("szlh");
        hospital.setOrgName("示例医院");
        PatientBean patient = new PatientBean();
        patient.setPatientSno("ZY001");
        hospital.setFocusPatient(patient);
        HospitalCache.saveCurrentHospital(hospital);

        assertEquals("1001", UserSession.getUserId());
        assertEquals("d7", UserSession.getInstance().getInfo().getDoctorId());
        assertEquals("王医生", UserSession.getUserName());
        assertEquals("szlh", UserSession.getOrgCode());
        assertEquals("ZY001", HospitalCache.getPatientSno());

        // Both caches are cleared. Afterwards the user id and patient number read back as empty
        // strings, not null, while the current hospital itself is null.
        UserSession.clear();
        HospitalCache.clear();
        assertEquals("", UserSession.getUserId());
        assertNull(HospitalCache.getCurrentHospital());
        assertEquals("", HospitalCache.getPatientSno());
    }
}
