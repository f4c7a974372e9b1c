/*
 * Reads the serialized consultation member list from the "consultationMember" extra, collects each
 * member's user id into memberIds and shows that list as a toast when the screen is created.
 */
package com.elviro.annetconsultation.av.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

public class Reinvite extends BaseActivity implements View.OnClickListener{

    List<String> memberIds = new ArrayList();

    /**
     * Expects the extra to be present. Ids are appended in list order, so members "a" and "b" give
     * a toast of "[a, b]".
     */
    private void loadMembers() {
        Intent intent = getIntent();
        List<ConsultationMember> consultationMemberList = (List<ConsultationMember>) intent.getSerializableExtra("consultationMember");
        intent.getLongExtra("roomId",0);
        for (int i = 0; i < consultationMemberList.size(); i++) {
            memberIds.add(consultationMemberList.get(i).getUserId());
        }
        ToastUtils.show(memberIds.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_contacts_fragment);
        loadMembers();
    }

    @Override
    public void onClick(View v) {

    }
}
