/*
 * Collects consultation members from two pickers, consultation-center experts and colleagues of
 * the current hospital, into an ordered map keyed by user ID. Each picker is started for a result,
 * and onActivityResult merges its selectMap into selectedMembers while skipping the logged-in
 * user. Only the center picker also sets the control flags. refreshMembers rebuilds the shown
 * names from the map after every change, which keeps list rows and map order in step. Confirming
 * turns each stored bean into a ConsultationMember and returns the members and flags with result
 * code 201.
 */
package com.elviro.annetconsultation.activity.selectconsultationmember;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.OrgFriendListNewActivity;
import com.elviro.annetconsultation.activity.consultationcenterlist.ConsultationCenterListActivity;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationCenterExpertBean;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择会诊（转诊）成员：从会诊中心的专家或本院同事中挑选，已选的列在下面（长按移除），
 * “确定”把成员和会诊中心的控制方式返回（结果码201，extra "consultationMembers" 等）
 */
public class SelectConsultationMemberActivity extends MVPBaseActivity<SelectConsultationMemberContract.View,
        SelectConsultationMemberPresenter> implements SelectConsultationMemberContract.View, View.OnClickListener {

    /**
     * CENTER_REQUEST and COLLEAGUE_REQUEST tell the two pickers apart. A picker's selection is
     * read only when it returns SELECT_RESULT, and MEMBERS_RESULT is the code this screen sends
     * back.
     */
    private static final int CENTER_REQUEST = 1002;
    private static final int COLLEAGUE_REQUEST = 1003;
    private static final int SELECT_RESULT = 1001;
    private static final int MEMBERS_RESULT = 201;

    /**
     * Consultation passed in by the caller, possibly null. When it is null, the center picker gets
     * a fresh one and every member's consultation ID is null.
     */
    private Consultation consultation;
    /**
     * When true, each picker result replaces all earlier choices and resets the control flags.
     */
    private boolean singleSelect;
    /** 已选成员，以用户ID为键（ConsultationCenterExpertBean或OrgFriendBean） */
    private final LinkedHashMap<String, Object> selectedMembers = new LinkedHashMap<>();
    /**
     * Display strings in the same order as selectedMembers' values. The adapter reads this list
     * directly.
     */
    private final List<String> memberNames = new ArrayList<>();
    private ArrayAdapter<String> memberAdapter;
    /**
     * These flags and consultationEntrance come only from the center picker's result. They stay
     * false and null if only colleagues are chosen.
     */
    private boolean afterControl;
    private boolean preControl;
    private boolean referralPreControl;
    private String consultationEntrance;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_consultation_member);
        consultation = (Consultation) getIntent().getSerializableExtra("consultation");
        singleSelect = getIntent().getBooleanExtra("isSingleSelect", false);
        initHead();
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        backButton.setOnClickListener(this);
        rightButton.setVisibility(View.GONE);
        rightText.setOnClickListener(this);
        UiUtils.setTextSafe(titleView, getString(R.string.select_consultation_member));
        findViewById(R.id.ll_select_center_expert).setOnClickListener(this);
        findViewById(R.id.ll_select_org_colleague).setOnClickListener(this);
        ListView memberList = findViewById(R.id.lv_selected_members);
        memberAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, memberNames);
        memberList.setAdapter(memberAdapter);
        memberList.setOnItemLongClickListener((parent, view, position, id) -> {
            // Row position maps to the right user ID because refreshMembers builds the names by
            // iterating this same LinkedHashMap. The key set is copied into a list because a set
            // cannot be indexed.
            String userId = new ArrayList<>(selectedMembers.keySet()).get(position);
            selectedMembers.remove(userId);
            refreshMembers();
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        });
        // Runs once before anything is chosen so the confirm text gets its label and becomes
        // visible.
        refreshMembers();
    }

    private void refreshMembers() {
        memberNames.clear();
        for (Object bean : selectedMembers.values()) {
            ConsultationMember member = toMember(bean);
            // Null org or department names become empty strings instead of the text "null".
            memberNames.add(member.getName() + "  " + text(member.getOrgName()) + " " + text(member.getDepartmentName()));
        }
        memberAdapter.notifyDataSetChanged();
        // With members chosen, the count is added to the ok label. For example, three members give
        // the label followed by "(3)".
        UiUtils.setTextSafe(rightText, selectedMembers.isEmpty() ? getString(R.string.annet_ok)
                : getString(R.string.annet_ok) + "(" + selectedMembers.size() + ")");
        rightText.setVisibility(View.VISIBLE);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == rightText) {
            returnMembers();
        } else if (v.getId() == R.id.ll_select_center_expert) {
            Intent intent = new Intent(this, ConsultationCenterListActivity.class);
            // If a consultation was passed, its own org code is filled in place when blank.
            // Otherwise a throwaway object carries only the session's org code.
            Consultation center = consultation == null ? new Consultation() : consultation;
            if (CommonUtil.isBlank(center.getOrgCode())) {
                center.setOrgCode(UserSession.getOrgCode());
            }
            intent.putExtra("consultation", center);
            intent.putExtra("isSingleSelect", singleSelect);
            intent.putExtra("needSelect", true);
            startActivityForResult(intent, CENTER_REQUEST);
        } else if (v.getId() == R.id.ll_select_org_colleague) {
            // Picking colleagues needs a cached hospital. Without one the user sees a hint and
            // nothing opens.
            NewHospitalBean hospital = HospitalCache.getCurrentHospital();
            if (hospital == null) {
                ToastUtils.show(getString(R.string.select_hospital_first));
                return;
            }
            Intent intent = new Intent(this, OrgFriendListNewActivity.class);
            intent.putExtra("hospital", hospital);
            intent.putExtra("isConsultation", true);
            // An empty map is sent each time, so the colleague picker does not start with the
            // members already chosen here.
            intent.putExtra("selectMap", new LinkedHashMap<String, Object>());
            intent.putExtra("isSingleSelect", singleSelect);
            intent.putExtra("needSelect", true);
            startActivityForResult(intent, COLLEAGUE_REQUEST);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancels and any other result code, or a missing intent, leave the current selection
        // untouched.
        if (resultCode != SELECT_RESULT || data == null) {
            return;
        }
        HashMap<String, Object> selected = (HashMap<String, Object>) data.getSerializableExtra("selectMap");
        // An empty selection also returns here, so in single-select mode it does not wipe the
        // previous choice.
        if (selected == null || selected.isEmpty()) {
            return;
        }
        // In single-select mode the new result replaces everything, including the control state.
        // The flags are filled again below only when this result came from the center picker.
        if (singleSelect) {
            selectedMembers.clear();
            afterControl = false;
            preControl = false;
            referralPreControl = false;
            consultationEntrance = null;
        }
        for (Map.Entry<String, Object> entry : selected.entrySet()) {
            // The logged-in user is never added as a member, even if the picker returned them.
            if (!UserSession.getUserId().equals(entry.getKey())) {
                // Putting a key that already exists replaces its bean but keeps that member's
                // original place in the order.
                selectedMembers.put(entry.getKey(), entry.getValue());
            }
        }
        // In multi-select mode, a later center result overwrites the flags from an earlier one,
        // while colleague results leave them as they are.
        if (requestCode == CENTER_REQUEST) {
            afterControl = data.getBooleanExtra("isAfterControl", false);
            preControl = data.getBooleanExtra("isPreControl", false);
            referralPreControl = data.getBooleanExtra("referralPreControl", false);
            consultationEntrance = data.getStringExtra("consultationEntrance");
        }
        refreshMembers();
    }

    /**
     * Copies either bean type into a ConsultationMember. Any other object yields a member with
     * only the consultation ID and applicant flag set. Colleagues also carry department number and
     * role, which experts do not. isApplicant is always set to "0".
     */
    private ConsultationMember toMember(Object bean) {
        ConsultationMember member = new ConsultationMember();
        if (bean instanceof ConsultationCenterExpertBean) {
            ConsultationCenterExpertBean expert = (ConsultationCenterExpertBean) bean;
            member.setUserId(expert.getUserId());
            member.setName(expert.getName());
            member.setOrgCode(expert.getOrgCode());
            member.setOrgName(expert.getOrgName());
            member.setDepartmentName(expert.getDepartmentName());
        } else if (bean instanceof OrgFriendBean) {
            OrgFriendBean friend = (OrgFriendBean) bean;
            member.setUserId(friend.getUserId());
            member.setName(friend.getName());
            member.setOrgCode(friend.getOrgCode());
            member.setOrgName(friend.getOrgName());
            member.setDepartmentNo(friend.getDeptCode());
            member.setDepartmentName(friend.getDeptName());
            member.setRole(friend.getOffice());
        }
        member.setConsultationId(consultation == null ? null : consultation.getConsultationId());
        member.setIsApplicant("0");
        return member;
    }

    /**
     * 已选成员连同会诊中心的控制方式返回；会诊中心有前/后级控制时不忽略控制
     */
    private void returnMembers() {
        // Confirming with nobody chosen only shows a hint, and the screen stays open.
        if (selectedMembers.isEmpty()) {
            ToastUtils.show(getString(R.string.please_least_select_one_people));
            return;
        }
        // Members are built from the stored beans at confirm time, so they take the consultation
        // ID the field holds at that moment.
        ArrayList<ConsultationMember> members = new ArrayList<>();
        for (Object bean : selectedMembers.values()) {
            members.add(toMember(bean));
        }
        Intent data = new Intent();
        data.putExtra("consultationMembers", members);
        data.putExtra("isAfterControl", afterControl);
        data.putExtra("isPreControl", preControl);
        data.putExtra("referralPreControl", referralPreControl);
        // IgnoreController is true only when all three flags are false. Choosing only colleagues
        // gives true; a center result with isPreControl true gives false.
        data.putExtra("IgnoreController", !(afterControl || preControl || referralPreControl));
        data.putExtra("isCenterSelect", false);
        data.putExtra("consultationEntrance", consultationEntrance);
        setResult(MEMBERS_RESULT, data);
        finish();
    }
}
