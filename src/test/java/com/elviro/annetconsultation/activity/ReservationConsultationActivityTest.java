/*
 * Tests ReservationConsultationActivity, the form that sends a consultation already created from a
 * medical record. @Before inserts consultation C9 in state "0" with applicant 10001 as its only
 * member, then opens the form with a matching Consultation bean. Members come either straight as a
 * result (chooseLiHua) or through the full picker chain (chooseFromMdtCentre), which hands each
 * screen's result back up by hand. Sending is checked in the store: state "50" on the plain path,
 * "25" with entrance "3" and a location on the MDT path, and the photos' keys in attachments.
 * Backing out drops the row; sending without members or without a time and place is refused with a
 * toast.
 */
package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.consultationcenterexpertlist.ConsultationCenterExpertListActivity;
import com.elviro.annetconsultation.activity.consultationcenterlist.ConsultationCenterListActivity;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.activity.selectconsultationmember.SelectConsultationMemberActivity;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationCenterBean;
import com.elviro.annetconsultation.bean.ConsultationCenterExpertBean;
import com.elviro.hospital.szykyy.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ReservationConsultationActivityTest {

    @Rule
    public TestServer server = new TestServer();

    private ReservationConsultationActivity activity;

    /** The consultation a medical record opens (as MedicalRecordActivity does): created, not yet sent. */
    @Before
    public void openFromRecord() {
        SignedIn.asDoctor();
        ConsultationFixtures.focusPatient();
        // This server row and the Intent's bean share the id C9, so what the form sends updates
        // this row.
        JsonObject row = new JsonObject();
        row.addProperty("consultationId", "C9");
        row.addProperty("userId", "10001");
        row.addProperty("orgCode", "H001");
        row.addProperty("patientSno", "P0001");
        row.addProperty("patientName", "王建国");
        row.addProperty("state", "0");
        JsonArray members = new JsonArray();
        JsonObject applicant = new JsonObject();
        applicant.addProperty("userId", "10001");
        applicant.addProperty("isApplicant", "1");
        members.add(applicant);
        row.add("members", members);
        server.store().insert("consultations", row);
        Consultation consultation = new Consultation();
        consultation.setConsultationId("C9");
        consultation.setPatientName("王建国");
        consultation.setPatientSno("P0001");
        consultation.setOrgCode("H001");
        consultation.setCONSULTATION_TYPE(3);
        consultation.setPatientGender("1");
        consultation.setPatientAge("67");
        // The id is passed twice: inside the bean and as its own extra.
        Intent intent = new Intent().putExtra("consultation", consultation).putExtra("consultationId", "C9");
        activity = Robolectric.buildActivity(ReservationConsultationActivity.class, intent).setup().get();
    }

    /**
     * Skips the picker's UI: the form's for-result Intent is answered with code 201 and the member
     * list under "consultationMembers".
     */
    private void chooseLiHua() {
        ConsultationFixtures.tap(activity.findViewById(R.id.ll_choice_doctor));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent data = new Intent().putExtra("consultationMembers", ConsultationFixtures.liHua());
        shadowOf(activity).receiveResult(request.intent, 201, data);
    }

    /** Members chosen, the consultation is sent: its IM group made, the server's copy filled in, the chat opened. */
    @Test
    public void sendsTheConsultationToTheChosenMembers() {
        // The patient line joins name, gender and age with two spaces, gender "1" showing as 男:
        // "王建国  男  67".
        assertEquals("王建国  男  67", ((TextView) ((ViewGroup) activity.findViewById(R.id.view_patient_info)).getChildAt(0)).getText().toString());
        chooseLiHua();
        ConsultationFixtures.tap(activity.findViewById(R.id.ll_pay_button));
        TestServer.await("the consultation chat", () -> SignedIn.opened(activity, "ChatActivity"));
        JsonObject row = ConsultationFixtures.row(server, "consultations", "consultationId", "C9");
        // The IM group's session id is "$consultation$" followed by the consultation id, here
        // "$consultation$C9".
        assertEquals("$consultation$C9", ConsultationFixtures.text(row, "sessionId"));
        assertEquals("50", ConsultationFixtures.text(row, "state")); // sent without a centre's controls
        // Checks the quoted id in the members JSON, so "100021" or similar would not match.
        assertTrue(row.get("members").toString().contains("\"10002\""));
    }

    /** With two photos picked: they go up to storage, and the consultation is sent with both photos' keys. */
    @Test
    public void sendsTheConsultationWithTwoPhotos() throws Exception {
        chooseLiHua();
        // Uploads are awaited before sending so both photos' keys are in the consultation the form
        // sends.
        ConsultationFixtures.pickTwoPhotos(activity);
        ConsultationFixtures.awaitUploads(activity);
        ConsultationFixtures.tap(activity.findViewById(R.id.ll_pay_button));
        TestServer.await("the consultation chat", () -> SignedIn.opened(activity, "ChatActivity"));
        JsonArray photos = ConsultationFixtures.row(server, "consultations", "consultationId", "C9").getAsJsonArray("attachments");
        assertEquals(2, photos.size());
        // The second photo's URL carries the consultation id followed by an underscore.
        assertTrue(ConsultationFixtures.text(photos.get(1).getAsJsonObject(), "attachmentUrl").contains("C9_"));
        ConsultationFixtures.assertStored(server, photos);
    }

    /** Backing out and confirming drops the consultation not yet sent. */
    @Test
    public void cancellingDropsTheConsultation() {
        ConsultationFixtures.tap(activity.findViewById(R.id.iv_basehead_back));
        // Backing out asks first; only the confirm button drops the consultation.
        DialogClicks.tap("确定");
        // Success is the row being gone from the store, not any screen change.
        TestServer.await("the consultation dropped", () -> ConsultationFixtures.row(server, "consultations", "consultationId", "C9") == null);
        assertNull(ConsultationFixtures.row(server, "consultations", "consultationId", "C9"));
    }

    /** Without a member the consultation is not sent. */
    @Test
    public void refusesToSendWithoutMembers() {
        // With no member, the send is refused before any request, so idling the main looper is
        // enough to see the toast.
        ConsultationFixtures.tap(activity.findViewById(R.id.ll_pay_button));
        ShadowLooper.idleMainLooper();
        assertEquals("请选择会诊医生", TestServer.lastToast());
        // The row stays in state "0", proving nothing was sent.
        assertEquals("0", ConsultationFixtures.text(ConsultationFixtures.row(server, "consultations", "consultationId", "C9"), "state"));
    }

    /** Through the MDT centre (entrance 3): refused without a time and place, then sent with them as state 25. */
    @Test
    public void sendsAnMdtConsultationWithItsTimeAndPlace() {
        // The real picker chain, so entrance "3" and the expert come from the centre the form
        // chose.
        chooseFromMdtCentre("李华");
        ConsultationFixtures.tap(activity.findViewById(R.id.ll_pay_button));
        ShadowLooper.idleMainLooper();
        assertEquals("请选择会诊时间和地点", TestServer.lastToast());
        ConsultationFixtures.tap(activity.findViewById(R.id.tv_con_time));
        // The wheels are collected in layout order from the latest dialog; index 2 is the hour and
        // 1 the day.
        List<NumberPicker> wheels = wheels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>());
        NumberPicker hour = wheels.get(2), day = wheels.get(1);
        // Moves the time later so it is in the future: the hour goes up by one unless it is 23,
        // else the day unless it is the last, else wheel 0 goes up; an hour of 23 on the last day
        // bumps wheel 0.
        if (hour.getValue() < 23) hour.setValue(hour.getValue() + 1); // an hour later
        else if (day.getValue() < day.getMaxValue()) day.setValue(day.getValue() + 1);
        else wheels.get(0).setValue(wheels.get(0).getValue() + 1);
        DialogClicks.tap("确定");
        ConsultationFixtures.tap(activity.findViewById(R.id.tv_con_map));
        // Confirming the place dialog as it opens keeps its default, "会议室", which the next line
        // checks.
        DialogClicks.tap("确定");
        assertEquals("会议室", ((TextView) activity.findViewById(R.id.tv_con_map)).getText().toString());
        ConsultationFixtures.tap(activity.findViewById(R.id.ll_pay_button));
        // This path ends in a dialog showing "发起成功" rather than opening the chat, so the test
        // waits for that.
        TestServer.await("the sent dialog", () -> ShadowDialog.getLatestDialog() != null && ConsultationMedicalMainActivityTest.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发起成功"));
        JsonObject row = ConsultationFixtures.row(server, "consultations", "consultationId", "C9");
        // State "25" here, against "50" when sent without a centre, marks the consultation as
        // going through the MDT centre.
        assertEquals("25", ConsultationFixtures.text(row, "state"));
        assertEquals("3", ConsultationFixtures.text(row, "consultationEntrance"));
        assertEquals("会议室", ConsultationFixtures.text(row, "location"));
    }

    /** The member picker, its centre list and the MDT centre's experts, as the form opens them; one expert chosen. */
    private void chooseFromMdtCentre(String expertName) {
        ConsultationFixtures.tap(activity.findViewById(R.id.ll_choice_doctor));
        // Each screen is built from the exact Intent the screen before it started for result, so
        // it receives the same extras.
        Intent pickerIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        SelectConsultationMemberActivity picker = Robolectric.buildActivity(SelectConsultationMemberActivity.class, pickerIntent).setup().get();
        ConsultationFixtures.tap(picker.findViewById(R.id.ll_select_center_expert));
        Intent centresIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        ConsultationCenterListActivity centres = Robolectric.buildActivity(ConsultationCenterListActivity.class, centresIntent).setup().get();
        ExpandableListView centreList = centres.findViewById(R.id.elv_consultation_center);
        // The centre list loads asynchronously; await until it has at least one group.
        TestServer.await("the centres", () -> centreList.getExpandableListAdapter().getGroupCount() > 0);
        ExpandableListAdapter a = centreList.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                // Every child whose entrance is "3" is clicked; the next
                // getNextStartedActivityForResult takes the first Intent so started.
                if ("3".equals(((ConsultationCenterBean) a.getChild(g, c)).getConsultationEntrance())) centres.onChildClick(centreList, null, g, c, 0);
            }
        }
        Intent expertsIntent = shadowOf(centres).getNextStartedActivityForResult().intent;
        ConsultationCenterExpertListActivity experts = Robolectric.buildActivity(ConsultationCenterExpertListActivity.class, expertsIntent).setup().get();
        ExpandableListView expertList = experts.findViewById(R.id.elv_consultation_center_expert);
        // Here the adapter itself is set only after loading, so the wait is for it to be non-null.
        TestServer.await("the experts", () -> expertList.getExpandableListAdapter() != null);
        ExpandableListAdapter e = expertList.getExpandableListAdapter();
        for (int g = 0; g < e.getGroupCount(); g++) {
            for (int c = 0; c < e.getChildrenCount(g); c++) {
                if (expertName.equals(((ConsultationCenterExpertBean) e.getChild(g, c)).getName())) {
                    // A child view built with a null convertView is clicked, selecting every
                    // expert whose name matches.
                    e.getChildView(g, c, false, null, expertList).findViewById(R.id.ll_org_friend_item).performClick();
                }
            }
        }
        // The header's right text confirms the selection and sets the experts screen's result.
        experts.findViewById(R.id.tv_basehead_right_text).performClick();
        // Results go back up by hand in reverse order, experts → centres → picker → form, each
        // with the code and Intent its child set.
        shadowOf(centres).receiveResult(expertsIntent, shadowOf(experts).getResultCode(), shadowOf(experts).getResultIntent());
        shadowOf(picker).receiveResult(centresIntent, shadowOf(centres).getResultCode(), shadowOf(centres).getResultIntent());
        // The picker needs its own confirm tap before its result exists for the form.
        ConsultationFixtures.tap(picker.findViewById(R.id.tv_basehead_right_text));
        shadowOf(activity).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Walks the view tree depth-first and adds each NumberPicker to the given list, which is
     * returned; other leaf views are ignored.
     */
    private static List<NumberPicker> wheels(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) found.add((NumberPicker) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) wheels(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }
}
