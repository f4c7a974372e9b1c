/*
 * Tests SelectConsultationMemberActivity, the picker of consultation members. fresh clears the
 * hospital cache and the IM login before each test, so no state carries over. In the first test
 * the picker starts OrgFriendListNewActivity; the test builds that screen from the recorded
 * intent, picks a colleague there and feeds the result back with receiveResult, then confirms and
 * reads the member list from result 201. The second test answers both the center expert screen and
 * the colleague screen with hand-made intents. It checks that in single select the colleague
 * replaces the expert and the pre-control flag comes back false.
 */
package com.elviro.annetconsultation.activity.selectconsultationmember;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.OrgFriendListNewActivity;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationCenterExpertBean;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.tencent.IMLoginManager;
import com.elviro.hospital.szykyy.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedHashMap;
import java.util.List;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SelectConsultationMemberActivityTest {

    @Rule
    public TestServer server = new TestServer();

    @Before
    public void fresh() {
        HospitalCache.clear();
        IMLoginManager.getInstance().logout2();
        // Idling the main looper runs the tasks still queued, for example by the logout, before
        // the test starts.
        ShadowLooper.idleMainLooper();
    }

    /** Opened as the referral form opens it, the picker takes a colleague of the chosen hospital and hands him back as the member. */
    @Test
    public void pickAConsultationMember() {
        // A doctor is signed in before the picker opens in each test.
        SignedIn.asDoctor();
        NewHospitalBean hospital = new NewHospitalBean();
        hospital.setOrgCode("H002");
        hospital.setOrgName("示例第二医院");
        // The current hospital H002 is saved before the picker is built, so it is already cached
        // when the picker opens.
        HospitalCache.saveCurrentHospital(hospital);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SelectConsultationMemberActivity.class)
                .putExtra("mode", 1).putExtra("isConsultation", true).putExtra("consultation", new Consultation())
                .putExtra("isSingleSelect", true);
        SelectConsultationMemberActivity picker = Robolectric.buildActivity(SelectConsultationMemberActivity.class, open).setup().get();

        picker.findViewById(R.id.ll_select_org_colleague).performClick();
        // The intent recorded for the colleague screen is reused to build that screen, so it sees
        // the same extras the picker set.
        Intent colleaguesIntent = shadowOf(picker).getNextStartedActivity();
        assertEquals(OrgFriendListNewActivity.class.getName(), colleaguesIntent.getComponent().getClassName());
        OrgFriendListNewActivity colleagues = Robolectric.buildActivity(OrgFriendListNewActivity.class, colleaguesIntent).setup().get();
        RecyclerView list = colleagues.findViewById(R.id.rv_friends_list);
        // The colleague list loads asynchronously and its adapter may be null at first, so both
        // are checked.
        TestServer.await("the colleagues", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Rows exist only after layout, and row searches the laid-out views by text.
        layout(list);
        row(list, "李华").performClick();
        // The header's right text confirms the picks, which sets result 1001 on the colleague
        // screen.
        colleagues.findViewById(R.id.tv_basehead_right_text).performClick();
        assertEquals(1001, shadowOf(colleagues).getResultCode());

        // receiveResult delivers the colleague screen's result to the picker as if that screen had
        // just closed, with the same intent as the one recorded.
        shadowOf(picker).receiveResult(colleaguesIntent, 1001, shadowOf(colleagues).getResultIntent());
        picker.findViewById(R.id.tv_basehead_right_text).performClick();
        // Confirming in the picker sets result 201, with the members under "consultationMembers".
        assertEquals(201, shadowOf(picker).getResultCode());
        @SuppressWarnings("unchecked")
        List<ConsultationMember> members = (List<ConsultationMember>) shadowOf(picker).getResultIntent().getSerializableExtra("consultationMembers");
        assertEquals(1, members.size());
        // The single member must carry 李华's user id 10002, the one picked on the colleague screen.
        assertEquals("10002", members.get(0).getUserId());
    }

    /** Single select: a center expert with pre-control, then a colleague in his place; the colleague comes back uncontrolled. */
    @Test
    public void aColleagueReplacingACenterExpertDropsTheCenterControl() {
        SignedIn.asDoctor();
        NewHospitalBean hospital = new NewHospitalBean();
        hospital.setOrgCode("H002");
        HospitalCache.saveCurrentHospital(hospital);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SelectConsultationMemberActivity.class)
                .putExtra("consultation", new Consultation()).putExtra("isSingleSelect", true);
        SelectConsultationMemberActivity picker = Robolectric.buildActivity(SelectConsultationMemberActivity.class, open).setup().get();

        picker.findViewById(R.id.ll_select_center_expert).performClick();
        ConsultationCenterExpertBean expert = new ConsultationCenterExpertBean();
        expert.setUserId("20001");
        expert.setName("王专家");
        LinkedHashMap<String, Object> centerPick = new LinkedHashMap<>();
        centerPick.put("20001", expert);
        // The answer holds the expert under "selectMap" and isPreControl true, as a pick with
        // pre-control would.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), 1001,
                new Intent().putExtra("selectMap", centerPick).putExtra("isPreControl", true));

        picker.findViewById(R.id.ll_select_org_colleague).performClick();
        OrgFriendBean colleague = new OrgFriendBean();
        colleague.setUserId("10002");
        colleague.setName("李华");
        LinkedHashMap<String, Object> colleaguePick = new LinkedHashMap<>();
        colleaguePick.put("10002", colleague);
        // In single select this colleague pick takes the expert's place.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), 1001,
                new Intent().putExtra("selectMap", colleaguePick));

        picker.findViewById(R.id.tv_basehead_right_text).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        // The default passed is true, so reading false proves the extra was set to false and not
        // just left out.
        assertEquals(false, result.getBooleanExtra("isPreControl", true));
        // The default passed is false, so reading true proves IgnoreController was set to true.
        assertEquals(true, result.getBooleanExtra("IgnoreController", false));
    }

    /**
     * Exact specs give the list a 480 by 2000 frame, so a RecyclerView binds rows that row can
     * then search.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
    }

    /**
     * Searches depth first for a TextView with exactly the given text and climbs from it to the
     * direct child of the RecyclerView, which is the whole row; it returns null if no text
     * matches, and a match must lie inside a RecyclerView row.
     */
    private static View row(View view, String words) {
        // contentEquals compares the characters, so text held as another CharSequence type still
        // matches.
        if (view instanceof TextView && words.contentEquals(((TextView) view).getText())) {
            View v = view;
            while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
            return v;
        }
        if (view instanceof ViewGroup) {
            // Children are searched in order and the first match wins, so with two equal texts the
            // earlier row is returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), words);
                if (found != null) return found;
            }
        }
        return null;
    }
}
