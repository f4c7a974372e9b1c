package com.elviro.annetconsultation.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.data.CachePatientData;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.request.HospitalCache;

import org.robolectric.shadows.ShadowDialog;

import server.TestServer;

/** For the media screens' tests: the seeded patient in focus, dialog taps, the screen an activity started. */
public final class MediaTests {

    /** 王建国 (P0001) of 示例第一医院 (H001) in focus, as the patient list leaves him. */
    public static PatientBean focusPatient() {
        PatientBean patient = new PatientBean();
        patient.setPatientSno("P0001");
        patient.setPatientNo("ZY20240001");
        patient.setPatientName("王建国");
        patient.setGender("1");
        patient.setAge("67");
        patient.setBedNo("12");
        NewHospitalBean hospital = new NewHospitalBean();
        hospital.setOrgCode("H001");
        hospital.setOrgName("示例第一医院");
        hospital.setFocusPatient(patient);
        HospitalCache.saveCurrentHospital(hospital);
        CachePatientData.setNewHospitalBean(hospital);
        return patient;
    }

    /** No hospital, no patient in focus (both caches of the hospital in focus). */
    public static void noPatient() {
        HospitalCache.clear();
        CachePatientData.clearData();
    }

    /** Taps the view showing these words in the dialog shown last. */
    public static void tapDialog(String words) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) throw new AssertionError("no dialog shown");
        View view = HomeSupport.withText(dialog.getWindow().getDecorView(), words);
        if (view == null) throw new AssertionError("no button " + words);
        view.performClick();
    }

    /** Taps the row showing these words in the popup window shown last. */
    public static void tapPopup(String words) {
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null) throw new AssertionError("no popup shown");
        View view = HomeSupport.withText(popup.getContentView(), words);
        if (view == null) throw new AssertionError("no row " + words);
        view.performClick();
    }

    /** Waits for the activity to start one of this class; takes the started intents off the list (newest first) up to it. */
    public static Intent awaitStarted(Activity activity, Class<?> screen) {
        Intent[] found = new Intent[1];
        TestServer.await(screen.getSimpleName() + " started", () -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
