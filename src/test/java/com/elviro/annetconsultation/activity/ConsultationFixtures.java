package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.hospital.szykyy.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import server.Store;
import server.TestServer;

/** For the consultation tests: the seeded patient in focus, and rows of the stand-in server by id. */
public final class ConsultationFixtures {

    /** 王建国 (P0001) of 示例第一医院 (H001, no VPN as seeded), the seeded patient, as the patient list leaves him in focus. */
    public static PatientBean focusPatient() {
        PatientBean patient = new PatientBean();
        patient.setPatientSno("P0001");
        patient.setPatientNo("ZY20240001");
        patient.setPatientName("王建国");
        patient.setGender("1");
        patient.setAge("67");
        patient.setBedNo("12");
        patient.setDeptNo("301");
        patient.setDeptName("心血管内科");
        NewHospitalBean hospital = HospitalCache.getCurrentHospital() == null ? new NewHospitalBean() : HospitalCache.getCurrentHospital();
        hospital.setOrgCode("H001");
        hospital.setOrgName("示例第一医院");
        hospital.getOrganizationConfig().setIsVpn(false);
        HospitalCache.saveCurrentHospital(hospital);
        HospitalCache.setPatient(patient);
        return patient;
    }

    /** The seeded doctor 李华 (10002) of 示例第二医院 as a chosen consultation member. */
    public static ArrayList<ConsultationMember> liHua() {
        ConsultationMember member = new ConsultationMember();
        member.setUserId("10002");
        member.setName("李华");
        member.setOrgCode("H002");
        member.setOrgName("示例第二医院");
        member.setDepartmentName("呼吸内科");
        ArrayList<ConsultationMember> members = new ArrayList<>();
        members.add(member);
        return members;
    }

    /**
     * A person's tap, a second after whatever came before: the screens' ClickListener drops a click within 300 ms of
     * the one before by SystemClock, which Robolectric holds still until time is let pass.
     */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /** Two photos picked in the phone's picture chooser that the screen's add-photo row (ll_add_record_image) opens. */
    public static void pickTwoPhotos(Activity activity) throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(activity.findViewById(R.id.ll_add_record_image));
        ClipData picked = null;
        for (String name : new String[]{"photo1.jpg", "photo2.jpg"}) {
            File file = new File(activity.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            if (picked == null) picked = ClipData.newRawUri("", Uri.fromFile(file));
            else picked.addItem(new ClipData.Item(Uri.fromFile(file)));
        }
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
    }

    /** Waits, as a doctor does, until the form's grid shows both picked photos and neither is shaded as uploading. */
    public static void awaitUploads(Activity activity) {
        TestServer.await("the photos' upload", () -> count(activity.getWindow().getDecorView(), R.id.iv_item_record_add_photo) == 2
                && count(activity.getWindow().getDecorView(), R.id.fl_item_record_add_photo_shadow) == 0);
    }

    private static int count(View view, int id) {
        int n = view.getId() == id && view.isShown() ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += count(((ViewGroup) view).getChildAt(i), id);
        }
        return n;
    }

    /** Each sent photo's bytes lie in the stand-in's storage under the key the form sent. */
    public static void assertStored(TestServer server, JsonArray photos) {
        for (JsonElement photo : photos) {
            JsonObject stored = server.store().find("ossObjects", "key", text(photo.getAsJsonObject(), "attachmentUrl"));
            assertFalse(photo + " not in storage", stored == null || text(stored, "data").isEmpty());
        }
    }

    public static JsonObject row(TestServer server, String table, String field, String value) {
        return server.store().find(table, field, value);
    }

    public static String text(JsonObject row, String field) {
        return Store.text(row, field);
    }
}
