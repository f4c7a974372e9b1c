package com.elviro.annetconsultation.data;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.engine.HospitalEngineImpl;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.UserSession;

import java.util.ArrayList;
import java.util.List;

import server.TestServer;

/** For the tests: the seeded doctor's hospital H001 with his data account, as the app fetches it after sign-in. */
public final class BoundHospital {

    public static NewHospitalBean h001() {
        return bound("H001");
    }

    /** The seeded doctor's bound hospital of this code. */
    public static NewHospitalBean bound(String orgCode) {
        SignedIn.asDoctor();
        List<List<NewHospitalBean>> got = new ArrayList<>();
        HospitalEngineImpl.getInstance().getAllDataAccount(UserSession.getUserId(), new ResponseCallBack() {
            @Override
            @SuppressWarnings("unchecked")
            public void successCallBack(Object o) {
                got.add((List<NewHospitalBean>) o);
            }

            @Override
            public void failCallBack(String s) {
                got.add(new ArrayList<>());
            }
        });
        TestServer.await("the bound hospitals", () -> !got.isEmpty());
        for (NewHospitalBean h : got.get(0)) {
            if (orgCode.equals(h.getOrgCode())) return h;
        }
        throw new AssertionError(orgCode + " is not bound");
    }

    /** H001 with an inpatient chosen, cached as the patient screens leave it (the record is read for this patient). */
    public static NewHospitalBean withPatient(String sno, String name, String idNo) {
        return withPatient("H001", sno, name, idNo);
    }

    /** That bound hospital with an inpatient chosen, cached as the patient screens leave it. */
    public static NewHospitalBean withPatient(String orgCode, String sno, String name, String idNo) {
        NewHospitalBean h = bound(orgCode);
        PatientBean p = new PatientBean();
        p.setPatientSno(sno);
        p.setPatientName(name);
        p.setIdNo(idNo);
        p.setTreatType("2");
        h.setFocusPatient(p);
        HospitalCache.saveCurrentHospital(h);
        CachePatientData.setNewHospitalBean(h);
        return h;
    }

    /**
     * H001 as its data account zhangming sees it, 王建国 (P0001) in focus, cached without a sign-in; with the
     * department (focus info) when one is given.
     */
    public static void cachedFocus(String departmentCode) {
        PatientBean patient = new PatientBean();
        patient.setPatientSno("P0001");
        patient.setPatientName("王建国");
        NewHospitalBean hospital = new NewHospitalBean();
        hospital.setOrgCode("H001");
        hospital.setFocusPatient(patient);
        NewHospitalBean.UserDataAccountBean account = new NewHospitalBean.UserDataAccountBean();
        account.setDataAccount("zhangming");
        hospital.setUserDataAccount(account);
        if (departmentCode != null) {
            NewHospitalBean.HospitalFocusInfoBean dept = new NewHospitalBean.HospitalFocusInfoBean();
            dept.setDepartmentCode(departmentCode);
            hospital.setFocusInfo(dept);
        }
        HospitalCache.saveHospital(hospital);
    }
}
