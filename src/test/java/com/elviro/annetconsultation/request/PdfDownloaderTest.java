/*
 * Tests PdfDownloader's patient-list calls, each of which fills an Answer with a list or an error
 * message, against the TestServer rule and a hospital from BoundHospital. Wards, clinics and the
 * followed and marked lists are read through loadDepartmentList, loadDepartments, loadPatientList
 * and loadPatients. Each list call takes a department code and a final string ("1", "2" or "4"
 * here). Following goes through FollowPatientHelper and marking through mark, and the matching
 * list is then read again. The last test swaps the account's data token and expects the refusal
 * message.
 */
package com.elviro.annetconsultation.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.data.BoundHospital;
import com.elviro.annetconsultation.fragment.searchpatient.FollowPatientHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.Answer;
import server.TestServer;

/** The patient lists' calls to the hospital data service (PatientListPresenter, PatientListNewPresenter). */
@RunWith(RobolectricTestRunner.class)
public class PdfDownloaderTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * Finds a department by its code, so the tests do not depend on list order. A missing code
     * fails the test with that code named.
     */
    private static PatientDepartmentBean dept(List<PatientDepartmentBean> depts, String code) {
        for (PatientDepartmentBean d : depts) if (code.equals(d.getDepCode())) return d;
        throw new AssertionError("no department " + code);
    }

    /** The hospital's wards with their counts, then a ward's inpatients with their beds. */
    @Test
    @SuppressWarnings("unchecked")
    public void wardsAndTheirInpatients() {
        NewHospitalBean h = BoundHospital.h001();
        PdfDownloader downloader = new PdfDownloader();
        Answer wards = new Answer();
        downloader.loadDepartmentList(true, h, wards);
        // Ward 301 must have three patients and be flagged as the current department with the
        // string "1".
        PatientDepartmentBean cardiology = dept((List<PatientDepartmentBean>) wards.value, "301");
        assertEquals("心血管内科", cardiology.getDepartmentName());
        assertEquals(3, cardiology.getPatientNum());
        assertEquals("1", cardiology.getIsCurrentDepartment());

        Answer patients = new Answer();
        downloader.loadPatientList("H001", "301", h, false, "1", patients);
        List<PatientBean> list = (List<PatientBean>) patients.value;
        assertEquals(3, list.size());
        // Each bed number must be digits only: an empty bed number or one with a letter prefix
        // fails.
        for (PatientBean p : list) assertTrue(p.getBedNo().matches("\\d+"));
    }

    /** The outpatient tab's clinics and their patients; following an inpatient puts him on the followed list. */
    @Test
    @SuppressWarnings("unchecked")
    public void outpatientTabAndFollowingAPatient() {
        NewHospitalBean h = BoundHospital.withPatient("P0001", "王建国", "");
        PdfDownloader downloader = new PdfDownloader();
        Answer clinics = new Answer();
        downloader.loadDepartments(false, h, clinics);
        assertEquals(1, dept((List<PatientDepartmentBean>) clinics.value, "M301").getPatientNum());
        Answer outpatients = new Answer();
        downloader.loadPatients("H001", "M301", h, false, "1", outpatients);
        assertEquals("赵丽", ((List<PatientBean>) outpatients.value).get(0).getPatientName());

        Answer ward = new Answer();
        downloader.loadPatients("H001", "301", h, false, "1", ward);
        PatientBean wang = null;
        for (PatientBean p : (List<PatientBean>) ward.value) if ("P0001".equals(p.getPatientSno())) wang = p;
        // Copied into an effectively final variable so the await lambda can read it. If P0001 is
        // not in ward 301 it stays null and the click below fails.
        PatientBean patient = wang;
        // The listener does nothing. The test instead polls the patient bean until its concerned
        // field becomes "1".
        new FollowPatientHelper((p, concerned) -> { }).onConcernClick(new ImageView(RuntimeEnvironment.getApplication()), patient,
                RuntimeEnvironment.getApplication());
        TestServer.await("the follow", () -> "1".equals(patient.getConcerned()));

        Answer followed = new Answer();
        // Read with code GZBR and "2", the list must then hold exactly two patients.
        downloader.loadPatients("H001", "GZBR", h, false, "2", followed);
        assertEquals(2, ((List<PatientBean>) followed.value).size());
    }

    /** Marking a patient keeps him on the doctor's marked list. */
    @Test
    @SuppressWarnings("unchecked")
    public void markedPatientIsListed() {
        NewHospitalBean h = BoundHospital.withPatient("P0001", "王建国", "");
        Answer marked = new Answer();
        // mark's Answer is never awaited and the list is read right after, so this test needs mark
        // to finish before it returns.
        new PdfDownloader().mark("H001", "P0002", marked);
        Answer list = new Answer();
        new PdfDownloader().loadPatients("H001", "GZBR1", h, false, "4", list);
        assertEquals("陈秀英", ((List<PatientBean>) list.value).get(0).getPatientName());
    }

    /** A data account whose password changed since it was bound is refused. */
    @Test
    public void staleAccountPasswordIsRefused() {
        NewHospitalBean h = BoundHospital.h001();
        // With a data token that differs from the bound one, the ward request must end with the
        // rebind message in error instead of a list.
        h.getUserDataAccount().setDataToken("0123456789ABCDEF0123456789ABCDEF");
        Answer wards = new Answer();
        new PdfDownloader().loadDepartmentList(true, h, wards);
        assertEquals("账号或密码错误，请重新关联", wards.error);
    }
}
